/*
 * Tracks UPS and PV inverter conditions as bit flags and turns each appearance or disappearance of
 * a flag into notifications. Producers call the short notify methods, which set or clear bits in
 * status under the object's lock. A handler thread, started by the constructor, wakes every 2 s
 * and compares status with action, the set of flags whose start has already been announced. For
 * each difference it calls whichever SNMP, email or SMS notifiers are present, writes an event log
 * entry and updates action. Loss of communication is debounced by counting commLost calls before
 * its flag is raised.
 */
package com.galberio.nsio;

import com.galberio.NetMan;
import com.galberio.data.VirtualUps;

import java.io.Serializable;

public class DefaultCommStatus implements CommStatus, Runnable, Serializable {
   
    /**
     * Number of commLost calls since the last commResumed. The COMMLOST bit is raised when this
     * reaches 4, and commResumed clears it only once the count has reached 4.
     */
    private int commTimeout = 0;
    

    /**
     * Bit flags for the events tracked in the status and action fields.
     */
    private static final int ONBATTERY = 1, OVERLOAD = 2, OVERTEMP = 4, BYPASSBAD = 8,
                             ONBYPASS = 16, BATTBAD = 32, BATTERYLW = 64, UPSFAIL = 128,  UPSLOCK = 256, 
                             ALARMSENT = 512, IALARMSEN = 1024, COMMLOST = 2048, IRMSBLACK = 4096,
                             IRMSOVRL = 8192, POWEROFF = 16384, SOLWAIT = 32768, SOLFAULT = 65536, SOLPFAULT = 131072;
    
    /**
     * Start and end texts come in pairs ordered by bit position: the flag with value 2^n uses
     * index 2n for its start and 2n+1 for its end. For example BATTERYLW is 64, bit 6, so its
     * texts are at 12 and 13; SOLPFAULT is 131072, bit 17, giving 34 and 35. The strings are held
     * as bytes in the platform default charset, as getBytes() gives them, and are passed to the
     * event log in that form.
     */
    private static final byte eventString[][] = {"start UPS on battery".getBytes(), "stop UPS on battery".getBytes(),                             
                             "start UPS Overload".getBytes(), "stop UPS Overload".getBytes(), 
                             "start UPS Overtemperature".getBytes(), "stop UPS Overtemperature".getBytes(),
                             "start UPS Bypass bad".getBytes(), "stop UPS Bypass bad".getBytes(),
                             "start UPS On bypass".getBytes(), "stop UPS On bypass".getBytes(),
                             "start UPS Battery bad".getBytes(), "stop UPS Battery bad".getBytes(),
                             "start UPS Battery low".getBytes(), "stop UPS Battery low".getBytes(),
                             "start UPS Fail".getBytes(), "stop UPS Fail".getBytes(),
                             "start UPS Lock".getBytes(), "stop UPS Lock".getBytes(),
                             "start UPS generic alarm".getBytes(), "stop UPS generic alarm".getBytes(),
                             "start UPS internal alarm".getBytes(), "stop UPS internal alarm".getBytes(),
                             "Communication lost".getBytes(), "Communication restored".getBytes(), 
                             "start IRMS Blackout".getBytes(), "stop IRMS Blackout".getBytes(), 
                             "start IRMS Overload".getBytes(), "stop IRMS Overload".getBytes(),
                             "UPS output off".getBytes(), "UPS output on".getBytes(),
                             "start PV wait".getBytes(), "stop PV wait".getBytes(),
                             "start PV fault".getBytes(), "stop PV fault".getBytes(),
                             "start PV permanent fault".getBytes(), "stop PV permanent fault".getBytes()};
    
    /**
     * Conditions currently present, one bit per flag. It is written only through the synchronized
     * add and remove methods, so concurrent read-modify-write updates do not lose bits. It is
     * volatile so the handler thread sees each change without taking the lock.
     */
    private volatile int status = 0;
    /**
     * Conditions whose start has been announced and whose end has not. A bit set here but absent
     * from status means an end is pending. A bit in status but absent here means a start is
     * pending. When both agree, nothing is done for that flag.
     */
    private int action = 0;
    
    private VirtualUps ups;
    
    /**
     * Create an instance of a DefaultCommStatus object and start its event handler thread.
     */
    public DefaultCommStatus(VirtualUps ups) {
        // The field is assigned before the thread starts. The handler loop relies on it: it calls
        // resetValue, getBlackoutI and getOverloadI on it and passes it to the notifiers and the
        // log.
        this.ups = ups;
        // One handler thread per instance performs all notifications; the notify methods only flip
        // bits and return at once.
        Thread t = new Thread(this, "Event Handler");
        t.start();
    }
    
    /**
     * Add this event type to the status field.
     * @param event Integer event to add.
     */
    public synchronized void addToStatus(int event) {
        // Bitwise OR sets the given bits and leaves the others. Adding a flag that is already set
        // changes nothing, so repeated reports of the same condition raise one event. Example:
        // status 1 plus 64 gives 65.
        status = status | event;
    }
    
    /**
     * Remove this event type from the status field.
     * @param event Integer event to remove.
     */
    public synchronized void removeFromStatus(int event) {
        // Clears only the given bits; clearing a flag that is not set leaves status unchanged.
        // Example: 65 with 1 removed gives 64.
        status = status & ~event;
    }
    
    /**
     * Determine whether the event needs any actions performed.
     * @param event The event to look for.
     * @return boolean True if this event needs action triggered.
     */
    public boolean requireActionForEvent(int event) {
        // True when any bit of event is in status but not in action. Example: status 65 (ONBATTERY
        // and BATTERYLW) with action 1. For 64, ~1 & 65 & 64 is 64, so the result is true. For 1
        // the result is 0, so false, because that start was already announced.
        return ((~action & status & event) != 0);
    }

    /**
     * Mark the event as handled, implying that any required actions have taken place.
     * @param event The event to mark.
     */
    public void removeEvent(int event) {
        // Records that the start has been announced, so requireActionForEvent stays false for this
        // flag until its end has been handled.
        action = action | event;
    }
    
    /**
     * Determine whether the end of the event needs any actions performed.
     * @param event The event to look for.
     * @return boolean True if this event ending needs action triggered.
     */
    public boolean requireActionForEventEnd(int event) {
        // True when any bit of event is in action but no longer in status, meaning the condition
        // ended after its start was announced. Example: action 64, status 0: ~0 & 64 & 64 is 64,
        // so true. A flag that is set and cleared between two passes never reaches action, so
        // neither its start nor its end is reported.
        return ((~status & action & event) != 0);
    }

    /**
     * Mark the end of the event as handled.
     */
    public void removeEventEnd(int event) {
        // Clearing the bit returns the flag to its idle state, so a later set in status is
        // reported as a new start.
        action = action & ~event;
    }

    /**
     * Each pass handles the eighteen flags in a fixed order, start before end for each, then
     * sleeps 2 s. Because status can change between the two checks, a start and its end can both
     * be handled in the same pass. For every flag, removeEvent or removeEventEnd is the last step.
     * If a notifier or the event log throws, the flag stays pending and its whole handling,
     * notifications included, is repeated on a later pass.
     */
    public void run() {
        while (true) {
 
            try {
                // NetMan.snmp and NetMan.emailer are each skipped when null, so a flag is still
                // logged and marked when neither notifier is present.
                if (requireActionForEvent(ONBATTERY)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.onBattery();
                    if (NetMan.emailer != null)
                        NetMan.emailer.onBattery();

                    NetMan.eventlog.log(eventString[0]);
                    removeEvent(ONBATTERY);
                }
                
                if (requireActionForEventEnd(ONBATTERY)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.onLine();
                    if (NetMan.emailer != null)
                        NetMan.emailer.onLine();

                    NetMan.eventlog.log(eventString[1]);
                    removeEventEnd(ONBATTERY);
                }
                
                if (requireActionForEvent(OVERLOAD)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.overLoad(true);
                    if (NetMan.emailer != null)
                        NetMan.emailer.overLoad(true);
                     
                    NetMan.eventlog.log(eventString[2]);
                    removeEvent(OVERLOAD);
                }

                if (requireActionForEventEnd(OVERLOAD)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.overLoad(false);
                    if (NetMan.emailer != null)
                        NetMan.emailer.overLoad(false);
                     
                    NetMan.eventlog.log(eventString[3]);
                    removeEventEnd(OVERLOAD);
                }

                if (requireActionForEvent(OVERTEMP)) { 
                    if (NetMan.snmp != null)
                        NetMan.snmp.overtemperature(true);
                    if (NetMan.emailer != null)
                        NetMan.emailer.overtemperature(true);

                    NetMan.eventlog.log(eventString[4]);
                    removeEvent(OVERTEMP);
                }

                if (requireActionForEventEnd(OVERTEMP)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.overtemperature(false);
                    if (NetMan.emailer != null)
                        NetMan.emailer.overtemperature(false);

                    NetMan.eventlog.log(eventString[5]);
                    removeEventEnd(OVERTEMP);
                }

                // Bypass-bad reaches only SNMP and the event log; no email is sent for this flag,
                // nor for battery bad and output off below.
                if (requireActionForEvent(BYPASSBAD)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.bypassBad(true);

                    NetMan.eventlog.log(eventString[6]);
                    removeEvent(BYPASSBAD);
                }

                if (requireActionForEventEnd(BYPASSBAD)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.bypassBad(false);

                    NetMan.eventlog.log(eventString[7]);
                    removeEventEnd(BYPASSBAD);
                }
                
                //onBypass
                if (requireActionForEvent(ONBYPASS)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.onBypass(true);
                    if (NetMan.emailer != null)
                        NetMan.emailer.onBypass(true);
                     
                    NetMan.eventlog.log(eventString[8]);
                    removeEvent(ONBYPASS);
                }
                
                if (requireActionForEventEnd(ONBYPASS)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.onBypass(false);
                    if (NetMan.emailer != null)
                        NetMan.emailer.onBypass(false);
                      
                    NetMan.eventlog.log(eventString[9]);
                    removeEventEnd(ONBYPASS);
                }
                
                //battery bad
                if (requireActionForEvent(BATTBAD)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.batteryBad(true);

                    NetMan.eventlog.log(eventString[10]);
                    removeEvent(BATTBAD);
                }

                if (requireActionForEventEnd(BATTBAD)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.batteryBad(false);

                    NetMan.eventlog.log(eventString[11]);
                    removeEventEnd(BATTBAD);
                }
                
                //Battery low
                if (requireActionForEvent(BATTERYLW)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.lowBattery(true);
                    if (NetMan.emailer != null)
                        NetMan.emailer.lowBattery(true);

                    NetMan.eventlog.log(eventString[12]);
                    removeEvent(BATTERYLW);
                }
                
                if (requireActionForEventEnd(BATTERYLW)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.lowBattery(false);
                    if (NetMan.emailer != null)
                        NetMan.emailer.lowBattery(false);

                    NetMan.eventlog.log(eventString[13]);
                    removeEventEnd(BATTERYLW);
                }
                
                //UPS fail
                if (requireActionForEvent(UPSFAIL)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.upsFail(true);
                    if (NetMan.emailer != null)
                        NetMan.emailer.upsFail(true);

                    NetMan.eventlog.log(eventString[14]);
                    removeEvent(UPSFAIL);
                }

                if (requireActionForEventEnd(UPSFAIL)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.upsFail(false);
                    if (NetMan.emailer != null)
                        NetMan.emailer.upsFail(false);

                    NetMan.eventlog.log(eventString[15]);
                    removeEventEnd(UPSFAIL);
                }

                //UPS Lock
                if (requireActionForEvent(UPSLOCK)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.upsLock(true);
                    if (NetMan.emailer != null)
                        NetMan.emailer.upsLock(true);

                    NetMan.eventlog.log(eventString[16]);
                    removeEvent(UPSLOCK);
                }
                
                if (requireActionForEventEnd(UPSLOCK)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.upsLock(false);
                    if (NetMan.emailer != null)
                        NetMan.emailer.upsLock(false);

                    NetMan.eventlog.log(eventString[17]);
                    removeEventEnd(UPSLOCK);
                }

                //ALARMSENT
                if (requireActionForEvent(ALARMSENT)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.alarm(true);
                    if (NetMan.emailer != null)
                        NetMan.emailer.alarm(true);

                    NetMan.eventlog.log(eventString[18]);
                    removeEvent(ALARMSENT);
                }

                if (requireActionForEventEnd(ALARMSENT)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.alarm(false);
                    if (NetMan.emailer != null)
                        NetMan.emailer.alarm(false);

                    NetMan.eventlog.log(eventString[19]);
                    removeEventEnd(ALARMSENT);
                }
                
                //Internal alarm
                if (requireActionForEvent(IALARMSEN)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.internalAlarm(true);
                    if (NetMan.emailer != null)
                        NetMan.emailer.internalAlarm(true);

                    NetMan.eventlog.log(eventString[20]);
                    removeEvent(IALARMSEN);
                }
                
                if (requireActionForEventEnd(IALARMSEN)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.internalAlarm(false);
                    if (NetMan.emailer != null)
                        NetMan.emailer.internalAlarm(false);

                    NetMan.eventlog.log(eventString[21]);
                    removeEventEnd(IALARMSEN);
                }
                
                //Communication lost
                if (requireActionForEvent(COMMLOST)) {
                    // For loss of communication the log entry is written first, and
                    // ups.resetValue() runs before any notifier is called. NetMan.commLost is set
                    // to true here and back to false when the end is handled.
                    NetMan.eventlog.log(eventString[22]);

                    ups.resetValue();

                    if (NetMan.snmp != null)
                        NetMan.snmp.commLost(true);
                    if (NetMan.emailer != null)
                        NetMan.emailer.commLost(true);
                    NetMan.commLost = true;
                    removeEvent(COMMLOST);
                }
                
                if (requireActionForEventEnd(COMMLOST)) {
                    NetMan.eventlog.log(eventString[23]);  
                    
                    if (NetMan.snmp != null)
                        NetMan.snmp.commLost(false);
                    if (NetMan.emailer != null)
                        NetMan.emailer.commLost(false);

                    NetMan.commLost = false;
                    removeEventEnd(COMMLOST);
                }
                
                //IRMS Blackout
                if (requireActionForEvent(IRMSBLACK)) {
                    // The blackout value is read from ups at the moment of notification,
                    // separately for SNMP and for email.
                    if (NetMan.snmp != null)
                    	NetMan.snmp.irmsBlackout(true, ups.getBlackoutI());
                    if (NetMan.emailer != null)
                        NetMan.emailer.irmsBlackout(true, ups.getBlackoutI());

                    NetMan.eventlog.log(eventString[24]);
                    removeEvent(IRMSBLACK);
                }

                if (requireActionForEventEnd(IRMSBLACK)) {
                    if (NetMan.snmp != null)
                    	NetMan.snmp.irmsBlackout(false, ups.getBlackoutI());
                    if (NetMan.emailer != null)
                        NetMan.emailer.irmsBlackout(false, ups.getBlackoutI());

                    NetMan.eventlog.log(eventString[25]);
                    removeEventEnd(IRMSBLACK);
                }

                //IRMS Overload
                if (requireActionForEvent(IRMSOVRL)) {
                    // SNMP gets the IRMS-specific call with ups.getOverloadI(). The emailer gets
                    // the same overLoad(true/false) call used for the OVERLOAD flag.
                    if (NetMan.snmp != null)
                    	NetMan.snmp.irmsOverload(true, ups.getOverloadI());
                    if (NetMan.emailer != null)
                        NetMan.emailer.overLoad(true);

                    NetMan.eventlog.log(eventString[26]);
                    removeEvent(IRMSOVRL);
                }

                if (requireActionForEventEnd(IRMSOVRL)) {
                    if (NetMan.snmp != null)
                    	NetMan.snmp.irmsOverload(false, ups.getOverloadI());
                    if (NetMan.emailer != null)
                        NetMan.emailer.overLoad(false);
                    
                    NetMan.eventlog.log(eventString[27]);
                    removeEventEnd(IRMSOVRL);
                }
                
                // Output off and on go only to SNMP and the event log.
                if (requireActionForEvent(POWEROFF)) { 
                    if (NetMan.snmp != null)
                        NetMan.snmp.powerOFF(true);

                    NetMan.eventlog.log(eventString[28]);
                    removeEvent(POWEROFF);
                }

                if (requireActionForEventEnd(POWEROFF)) {
                    if (NetMan.snmp != null)
                        NetMan.snmp.powerOFF(false);

                    NetMan.eventlog.log(eventString[29]);
                    removeEventEnd(POWEROFF);
                }
                
                // The PV flags go to email and SMS rather than SNMP, and both notifiers receive
                // the ups object itself. solarWait, solarFault and solarPermanentFault each clear
                // the other two. SOLWAIT is checked before SOLFAULT, so a switch from fault to
                // wait seen in one pass is logged as start PV wait, then stop PV fault.
                if (requireActionForEvent(SOLWAIT)) {
                	if (NetMan.emailer != null)
                		NetMan.emailer.solWait(true, ups);
                    if (NetMan.smsmessager != null)
                    	NetMan.smsmessager.solWait(true, ups);

                    NetMan.eventlog.log(eventString[30]);
                    removeEvent(SOLWAIT);
                }

                if (requireActionForEventEnd(SOLWAIT)) {
                	if (NetMan.emailer != null)
                		NetMan.emailer.solWait(false, ups);
                    if (NetMan.smsmessager != null)
                    	NetMan.smsmessager.solWait(false, ups);
                    
                    NetMan.eventlog.log(eventString[31]);
                    removeEventEnd(SOLWAIT);
                }

                if (requireActionForEvent(SOLFAULT)) {
                	if (NetMan.emailer != null)
                		NetMan.emailer.solFault(true, ups);
                    if (NetMan.smsmessager != null)
                    	NetMan.smsmessager.solFault(true, ups);

                    NetMan.eventlog.log(eventString[32]);
                    // After the text, the ups object is passed to the event log as a further
                    // entry; this happens for fault and permanent fault, at both start and end.
                    NetMan.eventlog.log(ups);
                    removeEvent(SOLFAULT);
                }

                if (requireActionForEventEnd(SOLFAULT)) {
                	if (NetMan.emailer != null)
                		NetMan.emailer.solFault(false, ups);
                    if (NetMan.smsmessager != null)
                    	NetMan.smsmessager.solFault(false, ups);
                    
                    NetMan.eventlog.log(eventString[33]);
                    NetMan.eventlog.log(ups);
                    removeEventEnd(SOLFAULT);
                }
                
                if (requireActionForEvent(SOLPFAULT)) {
                	if (NetMan.emailer != null)
                		NetMan.emailer.solPermanentFault(true, ups);
                    if (NetMan.smsmessager != null)
                    	NetMan.smsmessager.solPermanentFault(true, ups);

                    NetMan.eventlog.log(eventString[34]);
                    NetMan.eventlog.log(ups);
                    removeEvent(SOLPFAULT);
                }

                if (requireActionForEventEnd(SOLPFAULT)) {
                	if (NetMan.emailer != null)
                		NetMan.emailer.solPermanentFault(false, ups);
                    if (NetMan.smsmessager != null)
                    	NetMan.smsmessager.solPermanentFault(false, ups);

                    NetMan.eventlog.log(eventString[35]);
                    NetMan.eventlog.log(ups);
                    removeEventEnd(SOLPFAULT);
                }
                
                // This pause bounds how long a new condition can wait before it is announced.
                Thread.sleep(2000);
                
            } catch (Exception e) {
                // Errors are printed and the loop goes on after the same 2 s wait; the handler
                // thread never leaves this loop.
                e.printStackTrace();
                try { Thread.sleep(2000); } catch (InterruptedException ie) {}
            }
        }
    }

    /**
     * upsFail and upsSuccess set and clear the same bit; the handler announces only the
     * transitions.
     */
    public void upsFail() {
        addToStatus(UPSFAIL);
    }

    public void upsSuccess() {
        removeFromStatus(UPSFAIL);
    }
    
    public void upsLock() {
        addToStatus(UPSLOCK);
    }
    
    public void upsSBlock() {
        removeFromStatus(UPSLOCK);
    }

    /**
     * Clears the bit set by upsOverload.
     */
    public void upsNorload() {
        removeFromStatus(OVERLOAD);
    }

    /**
     * Clears the bit set by onBattery, which the handler reports as the end of the on-battery
     * event.
     */
    public void onLine() {
        removeFromStatus(ONBATTERY);
    }

    /**
     * A resume after fewer than 4 failures only resets the counter, since COMMLOST was never
     * raised. Example: three commLost calls then commResumed leave status unchanged and the count
     * at 0. After four or more, COMMLOST is cleared and the handler reports communication
     * restored.
     */
    public void commResumed() {
    	NetMan.debugPrint("Comm resumed");
    	if (commTimeout < 4) {
    		commTimeout = 0;
    		return;
    	}
        commTimeout = 0;
        removeFromStatus(COMMLOST);
    }

    public void commLost() {
    	NetMan.debugPrint("SERIAL: Comm lost, timeout " + commTimeout);
    	commTimeout++;
    	// The equality test makes the fourth consecutive failure raise the flag once; later
    	// failures keep counting without adding it again.
    	if (commTimeout == 4) {
    		addToStatus(COMMLOST);
    	}
    }
    
    public void bypassBad() {
        addToStatus(BYPASSBAD);
    }

    public void bypassGood() {
        removeFromStatus(BYPASSBAD);
    }
    
    public void batteryLow() {
        addToStatus(BATTERYLW);
    }

    public void batteryNotLow() {
        removeFromStatus(BATTERYLW);
    }
    
    public void overtemperature() {
        addToStatus(OVERTEMP);
    }

    public void normaltemperature() {
        removeFromStatus(OVERTEMP);
    }
    
    /**
     * ONBYPASS is set here and cleared by inverter.
     */
    public void bypass() {
        addToStatus(ONBYPASS);
    }

    /**
     * Clears the bit set by batteryDepleted.
     */
    public void batteryNormal() {
        removeFromStatus(BATTBAD);
    }
    
    public void inverter() {
        removeFromStatus(ONBYPASS);
    }
    
    public void batteryDepleted() {
        addToStatus(BATTBAD);
    }
    
    public void onBattery() {
        addToStatus(ONBATTERY);
    }
    
    public void upsOverload() {
        addToStatus(OVERLOAD);
    }
    
    /**
     * Notify the communication manager that the UPS output is powered off.
     */
    public void powerOFF() {
        // powerOFF sets and powerON clears this bit. The handler logs "UPS output off" and "UPS
        // output on" on the transitions.
        addToStatus(POWEROFF);
    }
    
    /**
     * Notify the communication manager that the UPS output is powered on.
     */
    public void powerON() {
        removeFromStatus(POWEROFF);
    }
    
    /**
     * Notify the manager that an alarm is sent
     */
    public void alarmSENTR() {
        addToStatus(ALARMSENT);
    }
    
    public void endalarmSENTR() {
        removeFromStatus(ALARMSENT);
    }
    
    /**
     * Notify the manager that an internal alarm is sent
     */
    public void internalalarmSENTR() {
        addToStatus(IALARMSEN);
    }
    
    public void endinternalalarmSENTR() {
        removeFromStatus(IALARMSEN);
    }
    
    /**
     * Notify the status that there is IRMS blackout
     */
    public void irmsBlackout() {
    	addToStatus(IRMSBLACK);
    }
    
    public void endirmsBlackout() {
    	removeFromStatus(IRMSBLACK);
    }
    
    /**
     * Notify the status that there is IRMS overload
     */
    public void irmsOverload() {
    	addToStatus(IRMSOVRL);
    }
    
    public void endirmsOverload() {
    	removeFromStatus(IRMSOVRL);
    }
    
    /** Notify the status that PV inverter is waiting
     * 
     */
    public void solarWait() {
    	// The three PV states exclude each other: setting one clears the other two. Each of the
    	// three calls takes the lock separately, so a handler pass can run between them and see
    	// the new bit alongside an old one. The old state's end is then reported on a later pass.
    	addToStatus(SOLWAIT);
    	removeFromStatus(SOLFAULT);
    	removeFromStatus(SOLPFAULT);
    }
    
    /** Notify the status that PV inverter is faulted
     * 
     */
    public void solarFault() {
    	addToStatus(SOLFAULT);
    	removeFromStatus(SOLWAIT);
    	removeFromStatus(SOLPFAULT);
    }
    
    
    /** Notify the status that PV inverter has a permanent fault. 
     * 
     */
    public void solarPermanentFault() {
    	addToStatus(SOLPFAULT);
    	removeFromStatus(SOLWAIT);
    	removeFromStatus(SOLFAULT);
    }
    
    /** Notify the status that PV inverter is normal
     * 
     */
    public void solarNormal() {
    	// Clears every PV state; each state that had been announced gets its stop entry on the
    	// next pass.
    	removeFromStatus(SOLWAIT);
    	removeFromStatus(SOLFAULT);
    	removeFromStatus(SOLPFAULT);
    }


}
