/*
 * Connects to a solar-inverter data logger over a serial port or TCP through Serial. It assembles
 * incoming bytes into frames in accept, decodes each frame in decode into one VirtualUps per
 * inverter, and notifies listeners when readings change. init sends a login frame and then one
 * info query per known unit. The login reply sizes the unit list and the valid flags, each info
 * reply marks one unit valid and builds a channel query, and each realtime reply fills the next
 * unit in turn. Receive state lives in fields, so a frame split across accept calls resumes where
 * it stopped, and EZCommStatus counts lost exchanges until a frame decodes again.
 */
package com.galberio.nsio;

import com.galberio.CommInterface;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.sunvision.SunVision;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class EZLogger extends Protocol implements CommInterface {

    public void addProtocolListener(ProtocolListener l) {
        protocolListeners.add(l);
    }

    public void removeProtocolListener(ProtocolListener l) {
        protocolListeners.remove(l);
    }
    Vector<ProtocolListener> protocolListeners = new Vector<ProtocolListener>();

    public void fireDataChangedEvent() {
        // The loop walks a copy of the list, so a listener may add or remove listeners inside
        // dataChanged without disturbing the iteration.
        for (ProtocolListener l : new Vector<ProtocolListener>(protocolListeners)) {
            l.dataChanged();
        }
    }
    VirtualizedPVI virtualizedpvi[] = new VirtualizedPVI[0];

    public VirtualizedPVI[] getVirtualPVI() {
        return virtualizedpvi;
    }

    /**
     * Treats a unit as idle once more than 40000 ms have passed since decode last stamped
     * u.lastCommTime; for example, a last frame 45 s ago gives 45000 > 40000, so the readings are
     * cleared and true is returned.
     */
    public boolean isNight(VirtualUps u) {
        boolean b = (System.currentTimeMillis() - u.lastCommTime.getTime()) > 40000;
        if (b) {
            u.SYSTEMTEMP = 0;
            u.OUTPUTLOAD = 0;
            u.OUTPUTVOLTAGE = 0;
            u.CURRENTTOGRID = 0;
            u.INPUTFREQUENCY = 0;
            u.INPUTVOLTAGE = 0;
            // For the second and third phase, a field that holds 0xFFFF keeps that value and any
            // other value drops to 0.
            u.CURRENTTOGRID2 = u.CURRENTTOGRID2 == 0xFFFF ? 0xFFFF : 0;
            u.CURRENTTOGRID3 = u.CURRENTTOGRID3 == 0xFFFF ? 0xFFFF : 0;
            u.INPUTVOLTAGE2 = u.INPUTVOLTAGE2 == 0xFFFF ? 0xFFFF : 0;
            u.INPUTVOLTAGE3 = u.INPUTVOLTAGE3 == 0xFFFF ? 0xFFFF : 0;
            u.OUTPUTLOAD2 = u.OUTPUTLOAD2 == 0xFFFF ? 0xFFFF : 0;
            u.OUTPUTLOAD3 = u.OUTPUTLOAD3 == 0xFFFF ? 0xFFFF : 0;
        }
        return b;
    }

    public VirtualUps[] getVirtualUps() {
        // Returns a fresh array copied from the vector, so callers can iterate it while decode
        // keeps adding units.
        return vu.toArray(new VirtualUps[]{});
    }
    /**
     * Reallocated by each login reply, with one flag per reported inverter, and set per unit by
     * its info reply.
     */
    boolean[] valid;

    public boolean isValid(int i) {
        // An index past the array, such as a unit added before the latest login reply shrank the
        // count, reads as not valid.
        if (i >= valid.length) {
            return false;
        }
        return valid[i];
    }
    /**
     * Holds one entry per inverter index; the login reply only ever appends, so the list never
     * shrinks here.
     */
    Vector<VirtualUps> vu = new Vector<VirtualUps>();
    SunVision app;
    /**
     * Static, so the address from the last TCP constructor is shared by every instance.
     */
    public static String ip;

    /**
     * Serial port version
     *
     * Creates a new instance of EZLogger
     */
    public EZLogger(SunVision app, String port, PrintStream log, int speed) {
        this.app = app;
        setCommStatus(new EZCommStatus());
        try {
            // The speed argument is in hundreds of baud, for example 96 opens the port at 9600.
            serial = new Serial(port, speed * 100, 8, 1, 0, true, this, log);
        } catch (Exception e) {
            e.printStackTrace();
            // As for the SISER bus: without its port the process exits, with status 0.
            JOptionPane.showMessageDialog(null, "Can't open serial port " + port, SunVision.appName, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        serial.setParams(0x14, 5, System.out, true);
    }

    /**
     * TCP/IP version
     *
     * Creates a new instance of EZLogger
     */
    public EZLogger(SunVision app, String ip, PrintStream log) {
        this.app = app;
        EZLogger.ip = ip;
        setCommStatus(new EZCommStatus());
        try {
            serial = new Serial(ip, this, log);
        } catch (Exception e) {
            e.printStackTrace();
            // As on a serial port: without its logger the process exits, with status 0.
            JOptionPane.showMessageDialog(null, "Can't connect to " + ip, SunVision.appName, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }
    byte rxBuffer[] = new byte[200];
    byte rxByte;
    int rxPointer;
    int counter = 200;

    /**
     * Reads the bytes that are available and returns 1 if input runs dry before a frame is
     * complete, 2 if the buffer overflows or reading throws, and 0 once a complete frame has been
     * decoded.
     */
    @Override
    public int accept(byte[] b, InputStream ins) {
        try {

            // This flag is local, so the 0x55 0xAA start pair is recognised only when both bytes
            // arrive in the same call.
            boolean prev55 = false;
            if (ins.available() == 0) {
                return 1;
            }
            do {
                if (ins.available() <= 0) {
                    return 1;
                }

                rxByte = (byte) ins.read();

                // 0x55 0xAA marks the start of a frame: restart the buffer
                if (rxByte == (byte) 0xaa && prev55) {
                    prev55 = false;
                    rxPointer = 0;
                    // These writes leave rxPointer at 1; the ordinary store below then writes 0xAA
                    // again at index 1 and moves to 2, so the header takes indexes 0 and 1.
                    rxBuffer[rxPointer] = (byte) 0x55;
                    rxPointer++;
                    rxBuffer[rxPointer] = (byte) 0xAA;
                }
                if (rxByte == (byte) (0x55)) {
                    prev55 = true;
                } else {
                    prev55 = false;
                }
                // rxPointer is not reset after a decoded frame, so bytes between frames keep
                // advancing it, and reaching 200 without a new start pair ends here.
                if (rxPointer < 0 || rxPointer >= rxBuffer.length) {
                    // frame does not fit the buffer: drop it and wait for the next start marker
                    rxPointer = 0;
                    counter = rxBuffer.length;
                    return 2;
                }
                rxBuffer[rxPointer] = rxByte;
                rxPointer++;
                // Before the fifth byte, counter can run below zero without ending the loop; it
                // only counts down the payload once it has been set below.
                counter--;

                // the fifth byte holds the payload length
                if (rxPointer == 5) {
                    // For example, a length byte of 3 at index 4 sets counter to 3, so three more
                    // bytes are read and the frame ends at 8 bytes.
                    counter = rxByte;
                }
            } while (counter != 0);

            // decode returns true on every path, so each completed frame resets the lost-exchange
            // count.
            if (decode(b, rxBuffer)) {
                commStatus.commResumed();
                return 0;
            } else {

                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }
    /**
     * Starts at -1, so the first realtime frame goes to unit 0.
     */
    int dumbidx = -1;

    InputStream in;

    OutputStream out;

    /**
     * Dispatches on the command byte at offset 2. The request frame is read only to find the unit
     * index that an info reply answers.
     */
    private boolean decode(byte[] req, byte[] resp) {
        try {
            String risp = new String(resp);
            System.out.println("RISP: " + risp);

            switch (resp[2]) {
                case 2:
                    if (resp[5] == 0) {
                        System.out.println("Login OK");
                    }
                    System.out.println("Inverter total " + resp[6]);
                    // Appends units up to the reported count but never removes any, so a smaller
                    // count keeps the extra entries.
                    for (int j = vu.size(); j < resp[6]; j++) {
                        vu.add(new VirtualUps());
                    }
                    // The new array is all false, so each unit counts as valid again only after
                    // its own info reply.
                    valid = new boolean[resp[6]];
                    for (int i = 7; i < 37; i++) {
                        System.out.print(((char) resp[i]));
                    }
                    System.out.println();
                    // These counters are assembled high byte first, unlike the realtime fields,
                    // which use word and qword on reversed offsets.
                    System.out.println("Free space: " + (resp[37] * 0x01000000 + resp[38] * 0x00010000 + resp[39] * 0x00000100 + resp[40]) + " *256 bytes");
                    System.out.println("Used space: " + (resp[41] * 0x01000000 + resp[42] * 0x00010000 + resp[43] * 0x00000100 + resp[44]) + " *256 bytes");
                    System.out.println("Version " + resp[45]);
                    break;
                case 17:
                    if (resp[4] == (byte) 'a') {
                        System.out.println("PVI 1phase");
                    }
                    if (resp[4] == (byte) 'r') {
                        System.out.println("PVI 3phase");
                    }
                    if (resp[4] == (byte) '!') {
                        System.out.println("IDX exceed!");
                    }
                    if (resp[5] == 0) {
                        System.out.println("IDX ok");
                    } else {
                        System.out.println("IDX exceed!");
                    }
                    for (int i = 6; i < 22; i++) {
                        System.out.print(((char) resp[i]));
                    }
                    System.out.println();
                    for (int i = 22; i < 38; i++) {
                        System.out.print(((char) resp[i]));
                    }

                    // channel query carrying the 16 bytes received at offset 22
                    byte[] cmd = new byte[]{(byte) 0x55, (byte) 0xaa, (byte) 0x12, 0x00, (byte) 16, 0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00};
                    // Copies the 16 received bytes to offsets 5 to 20 of the 24-byte frame, which
                    // leaves offsets 21 to 23 zero.
                    System.arraycopy(resp, 22, cmd, 5, 16);

                    // req[5] is the unit index that infoQuery placed in the request, so the reply
                    // marks and fills that same unit.
                    valid[req[5]] = true;
                    System.arraycopy(resp, 22, vu.elementAt(req[5]).TESTNUMBER, 0, 16);
                    Integrity.crc16(cmd);
                    // The channel query is queued only while serial reports that it has not
                    // started.
                    if (!serial.isStarted()) {
                        scheduleCommand(cmd, 1);
                    }
                    break;

                case 19:

                    // Units are filled in rotation rather than by an index in the frame; with 3
                    // units, frames go to 0, 1, 2, 0 and so on. With no units, the modulo throws
                    // ArithmeticException, which the catch below logs.
                    VirtualUps v = vu.elementAt((++dumbidx) % vu.size());

                    if (resp[4] == 0x40) {
                        v.IOCONFIGURATION = '1';
                        System.out.println("Status: " + resp[6]);
                        // The timestamp is in seconds, read least significant byte first from
                        // offsets 7 to 10, and is multiplied by 1000 for Date.
                        System.out.println("CTime " + new Date(qword(resp[10], resp[9], resp[8], resp[7]) * 1000l));
                        // Values are little-endian pairs, for example 0x2C at 11 and 0x01 at 12
                        // give 0x012C = 300, which becomes 30 here after integer division.
                        v.SYSTEMTEMP = word(resp[12], resp[11]) / 10;
                        System.out.println("Vpv " + word(resp[14], resp[13]) / 10f);
                        v.OUTPUTVOLTAGE = word(resp[16], resp[15]);
                        v.OUTPUTVOLTAGE2 = word(resp[18], resp[17]);
                        v.OUTPUTVOLTAGE3 = word(resp[20], resp[19]);
                        v.OUTPUTCURRENT = word(resp[22], resp[21]);
                        v.INPUTVOLTAGE = word(resp[24], resp[23]);
                        v.INPUTFREQUENCY = word(resp[26], resp[25]);
                        v.OUTPUTLOAD = word(resp[28], resp[27]);
                        v.GRIDIMPEDANCE = word(resp[30], resp[29]);
                        v.BATTERYESTCHARG = qword(resp[34], resp[33], resp[32], resp[31]);
                        v.BATTERYESTTIME = qword(resp[38], resp[37], resp[36], resp[35]);
                        v.STATUSCODE[0] = resp[39];
                        // A status outside 0 to 3 leaves commStatus as it was; because commStatus
                        // is shared, it ends up showing the unit decoded last.
                        switch (v.STATUSCODE[0]) {
                            case 0:
                                commStatus.solarWait();
                                break;
                            case 1:
                                commStatus.solarNormal();
                                break;
                            case 2:
                                commStatus.solarFault();
                                break;
                            case 3:
                                commStatus.solarPermanentFault();
                                break;
                        }

                        System.out.println("Etoday " + (qword(resp[44], resp[43], resp[42], resp[41])));
                        System.out.println("Emsg " + (qword(resp[48], resp[47], resp[46], resp[45])));
                        v.CURRENTTOGRID = word(resp[50], resp[49]);
                        v.CURRENTTOGRID2 = word(resp[52], resp[51]);
                        v.CURRENTTOGRID3 = word(resp[54], resp[53]);
                        System.out.println("Mode " + resp[68]);


                        for (int i = 7; i < 68; i++) {
                            System.out.print(" " + (0xff & resp[i]));
                        }
                    } else {
                        v.IOCONFIGURATION = '3';
                        System.out.println("Status: " + resp[6]);
                        System.out.println("CTime " + new Date(qword(resp[10], resp[9], resp[8], resp[7]) * 1000l));
                        // In this branch the temperature is stored without the division by 10.
                        v.SYSTEMTEMP = word(resp[12], resp[11]);
                        System.out.println("Vpv " + word(resp[14], resp[13]) / 10f);
                        v.OUTPUTVOLTAGE = word(resp[16], resp[15]);
                        v.OUTPUTVOLTAGE2 = word(resp[18], resp[17]);
                        v.OUTPUTVOLTAGE3 = word(resp[20], resp[19]);
                        v.OUTPUTCURRENT = word(resp[22], resp[21]);
                        v.INPUTVOLTAGE = word(resp[24], resp[23]);
                        v.INPUTFREQUENCY = word(resp[26], resp[25]);
                        v.OUTPUTLOAD = word(resp[28], resp[27]);
                        v.GRIDIMPEDANCE = word(resp[30], resp[29]);
                        v.BATTERYESTCHARG = qword(resp[34], resp[33], resp[32], resp[31]);
                        v.BATTERYESTTIME = qword(resp[38], resp[37], resp[36], resp[35]);
                        v.STATUSCODE[0] = resp[39];
                        switch (v.STATUSCODE[0]) {
                            case 0:
                                commStatus.solarWait();
                                break;
                            case 1:
                                commStatus.solarNormal();
                                break;
                            case 2:
                                commStatus.solarFault();
                                break;
                            case 3:
                                commStatus.solarPermanentFault();
                                break;
                        }

                        System.out.println("Etoday " + (qword(resp[44], resp[43], resp[42], resp[41])));
                        System.out.println("Emsg " + (qword(resp[48], resp[47], resp[46], resp[45])));
                        v.CURRENTTOGRID = word(resp[50], resp[49]);
                        v.CURRENTTOGRID2 = word(resp[52], resp[51]);
                        v.CURRENTTOGRID3 = word(resp[54], resp[53]);
                        v.INPUTCURRENT = word(resp[78], resp[77]);
                        v.INPUTCURRENT2 = word(resp[80], resp[79]);
                        v.INPUTCURRENT3 = word(resp[82], resp[81]);
                        // This replaces the value read from offsets 23 and 24 earlier in the
                        // branch.
                        v.INPUTVOLTAGE = word(resp[84], resp[83]);
                        v.INPUTVOLTAGE2 = word(resp[86], resp[85]);
                        v.INPUTVOLTAGE3 = word(resp[88], resp[87]);

                        System.out.println("fac2 " + (word(resp[92], resp[91]) / 10f));
                        System.out.println("fac3 " + (word(resp[94], resp[93]) / 10f));
                        System.out.println("Mode " + resp[68]);
                    }
                    // No rating in the frame: every unit gets 9900 VA (the sun tab divides by it)
                    v.NOMINALPOWERVA = 9900;
                    // isNight measures idle time from this stamp.
                    v.lastCommTime = new Date();
                    fireDataChangedEvent();

                    break;
                case 21:
                    System.out.println("Parameters (not used): " + resp[5]);
                    for (int i = 6; i < 25; i++) {
                        System.out.print(((char) resp[i]));
                    }
                    break;
            }
        } catch (Exception ex) {
            // Exceptions are only logged; the method still returns true, so accept reports the
            // frame as decoded.
            Logger.getLogger(EZLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * The loop bound is read from vu, which only the login reply grows. Each byte index goes to
     * offset 5 of its query, where decode reads it back as req[5].
     */
    public void init() {
        try {
            preInitExecute(login());
            for (byte i = 0; i < vu.size(); i++) {
                preInitExecute(infoQuery(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        app.registerListener(this);
    }

    /**
     * Command 0x01 with a zero length byte; Integrity.crc16 runs over the finished frame.
     */
    public static byte[] login() {
        byte[] b = new byte[]{0x55, (byte) 0xaa, 0x01, 0x00, 0x00, 0x00, 0x00};
        Integrity.crc16(b);
        return b;
    }

    /**
     * Command 0x10 with length 1 and the unit index n at offset 5, which the info reply handler
     * reads back to pick the unit.
     */
    public byte[] infoQuery(byte n) {
        byte[] b = new byte[]{0x55, (byte) 0xaa, 0x10, 0x00, 0x01, n, 0x00, 0x00};
        Integrity.crc16(b);
        return b;
    }

    /**
     * Copies n into the 24-byte frame starting at offset 4, so n may be at most 20 bytes or
     * arraycopy throws.
     */
    public byte[] channelQuery(byte n[]) {
        byte[] b = new byte[]{0x55, (byte) 0xaa, 0x12, 0x00, 0x10, 0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00};
        System.arraycopy(n, 0, b, 4, n.length);
        Integrity.crc16(b);
        return b;
    }

    /**
     * Builds a six-byte command 0x46 frame and runs Integrity.crc16 over it.
     */
    public byte[] sensorQuery(byte n) {
        byte[] b = new byte[]{0x55, (byte) 0xaa, 0x46, 0x00, 0x00, 0x00,};
        Integrity.crc16(b);
        return b;
    }

    /**
     * Combines four bytes as unsigned values, with the first argument most significant; for
     * example, (0, 0, 0x27, 0x10) gives 10000. A first byte of 0x80 or more overflows int and
     * gives a negative result.
     */
    public int qword(byte vh, byte h, byte l, byte vl) {
        return (0xff & vh) * 0x1000000 + (0xff & h) * 0x10000 + (0xff & l) * 0x100 + (0xff & vl);
    }

    /**
     * Combines two bytes as unsigned values, high byte first, into 0 to 65535; for example, (0x01,
     * 0x2C) gives 300.
     */
    public int word(byte h, byte l) {
        return (0xff & h) * 0x100 + (0xff & l);
    }

    /**
     * Counts consecutive lost exchanges; accept calls commResumed on every decoded frame, which
     * resets the count.
     */
    class EZCommStatus extends DefaultCommStatus {

        int commTimeout;

        EZCommStatus() {
            super(null);
        }

        @Override
        public void commLost() {
            commTimeout++;

            // From the eleventh consecutive loss onward, every further loss notifies listeners
            // again.
            if (commTimeout > 10) {
                EZLogger.this.fireDataChangedEvent();
            }
        }

        @Override
        public void commResumed() {
            commTimeout = 0;
        }
    }
}
