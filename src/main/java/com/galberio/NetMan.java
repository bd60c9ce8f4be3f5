/*
 * Holds the program's shared state in static fields and wires its startup together. main opens
 * debug.log, load() fills Setup.b from netman.config or falls back to defaults, and run() creates
 * the UPS model u and the event log. run() then calls serial() to pick and start the communication
 * protocol p from the first UPS configuration entry, and finally starts HTTP, email, SMS and SNMP
 * as configured. The command methods send requests through whichever GPSER or SENTR protocol p
 * holds, and sstring() turns u's flags into a fixed-width status text. u and eventlog must exist
 * before serial(), the enable and disable methods, endComm() or sstring() are called.
 */
package com.galberio;

import com.galberio.data.VirtualUps;
import com.galberio.nsio.EZLogger;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;
import com.galberio.nsio.SENTR;
import com.galberio.nsio.SISER;
import com.galberio.nsio.SISERBus;
import com.galberio.server.web.NanoHTTPD;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;
import com.galberio.snmp.SnmpServer;
import com.galberio.sunvision.Netcomm;
import com.galberio.sunvision.SunVision;
import com.galberio.sunvision.guifx.PVITreeNode;
import com.galberio.sunvision.modules.BrowseDialog;
import com.galberio.util.SmsMessager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class NetMan {
    public static final boolean DEBUG = true;
    public static final boolean DEBUGPIN = false;

    public static final boolean ENABLE_VIRTUALGPSER = false;
    public static final boolean DISABLE_WATCHDOG = false;
    public static final boolean AUTOSTART = false;
    public static final int EEPROM_SIZE = 2048;

    /**
     * An output stream for debugging purposes.
     **/
    public static java.io.PrintStream debugOut;
    /**
     * Whether the SNMP server should use secure requests.
     **/
    public static boolean secureSNMP = false;
    /**
     * HTTP port setting.
     **/
    public static int HTTPPort = 80;
    /**
     * Log retention counts: daily, weekly, monthly and yearly.
     **/
    public static int logDaily = 60 * 3, logWeekly = 21;
    public static int logMonthly = 1, logYearly = 18;
    /**
     * Keep track of the communications status.
     **/
    public static boolean commLost = false;
    /**
     * Active communication protocol
     */
    public static Protocol p;
    /**
     * A UPS monitored by this NetMan system
     */
    public static VirtualUps u;
    /**
     * PRTK for Currently viewed data
     */
    public static byte[] prtkBytes;
    /**
     * enableUDP assigns udp, and isEnabledUDP and disableUDP read it; a null thread counts as not
     * running.
     */
    public static Thread udp,//network UDP inputs
            hs;                //HTTP web server

    /**
     * Created and started by enableSNMP; isEnabledSNMP and disableSNMP treat null as not running.
     */
    public static SnmpServer snmp;
    public static Emailer emailer;
    /**
     * Created in run() before any service starts; enableSNMP, enableHTTP and the disable methods
     * log through it, so calling them before run() would dereference null.
     */
    public static EventLog eventlog;

    public static SmsMessager smsmessager;

    /**
     * Set only by serial() when the protocol string starts with SISER; enableHTTP passes it to
     * NanoHTTPD even when it is still null.
     */
    static SunVision sunVision;


    /**
     * Writes to standard output, not to debugOut.
     */
    public static void debugPrint(String s) {
        System.out.println(s);
    }

    /**
     * Stops the active protocol if one was chosen, then clears the UPS model's values; u must
     * already have been created by run().
     */
    public static void endComm() {
        if (p != null) p.endComm();
        u.resetValue();
    }

    /**
     * Ignores its argument and reads netman.config into Setup.b with a single read call, so at
     * most Setup.b.length bytes are loaded. A missing file or a failed decode is swallowed, and
     * Setup.b keeps whatever it held before.
     */
    public static void readFlash(byte[] flash) {
        try {
            FileInputStream in = new FileInputStream(new File("netman.config"));
            in.read(Setup.b);
            in.close();
            Configuration.decodeFlash(Setup.b);
            System.out.println("Loaded configuration!");
        } catch (Exception e) {
            return;
        }

    }

    /**
     * If debug.log cannot be opened, the trace is printed, debugOut stays null and startup
     * continues.
     */
    public static void main(String args[]) {
        try {
            debugOut = new PrintStream(new FileOutputStream("debug.log"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        load();
        new NetMan().run();
    }


    public void end() {
        System.exit(0);
    }

    /**
     * Checks Setup.b after readFlash, so a failed read leads to the same checks on the earlier
     * buffer contents.
     */
    public static void load() {
        readFlash(Setup.b);
        // A first byte of -1 (0xFF) is taken as erased memory, and defaults are used without
        // decoding.
        if (Setup.b[0] == -1) {
            Setup.resetDefaults();
            return;
        } // erased Eprom
        // Any decoding error also falls back to defaults.
        try {
            Configuration.decodeFlash(Setup.b);
        } catch (Exception e) {
            Setup.resetDefaults();
        }
    }




    /**
     * Constructs a new NetMan device
     */

    public NetMan() {
    }

    /**
     * Creates the UPS model and event log, starts communication
     * and the enabled services.
     **/
    public void run() {
        // u and eventlog come first because serial() and every service use them. serial() runs
        // before checkEnableHTTP so that sunVision is set when it reaches NanoHTTPD. An exception
        // in any step skips all later steps and is only printed.
        try {
            u = new VirtualUps();
            eventlog = new EventLog();
            serial();
            checkEnableHTTP();
            checkEnableEmail();
            checkEnableSMS();
            checkEnableSNMP();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void serial() throws Exception {
        CommThread commThread;
        String serial;
        // The protocol string comes from the first UPS configuration entry, and the serial port
        // name from the first network configuration entry.
        prtkBytes = Configuration.dataUPSConf[0];
        serial = new String(Configuration.dataNetConf[0]);

        BrowseDialog bd;
        EZLogger ezlogger = null;
        // Builds the line speed from the ASCII digits at indices 6 and 7. For example, '1' and '9'
        // give (49-48)*10 + (57-48) = 19. A string shorter than 8 bytes throws here, and run()
        // catches it.
        int speed = (prtkBytes[6] - 48) * 10 + (prtkBytes[7] - 48);

        String prtk = new String(prtkBytes).toUpperCase();
        // The comparison uses the uppercased string, so the prefix test ignores case. Only SISER
        // strings set anything up here; for any other prefix, p is left unchanged and only u.PRTK
        // is set.
        if (prtk.startsWith("SISER")) {
            sunVision = new SunVision();
            bd = new BrowseDialog(sunVision);
            // The browse dialog is shown only when telnet is not enabled.
            if (!Configuration.isEnabledTelnet()) bd.view();
            bd.setApp(sunVision);
            SISERBus siserBus;
            switch (SunVision.commtype) {
                case 0: {

                    // Local bus on the serial port. Both commands are scheduled, with arguments 0
                    // and 1, before the bus thread starts and before startComm.
                    siserBus = new SISERBus(bd, serial, System.out, speed);
                    siserBus.scheduleCommand(SISER.reRegistration(), 0);
                    siserBus.scheduleCommand(SISER.offlineEnquiry(), 1);
                    p = siserBus;
                    bd.setBus(siserBus);
                    Thread t = new Thread(siserBus);

                    t.start();
                    p.startComm();

                    break;
                }
                case 1: {        //browse remote devices on the network
                    commThread = new CommThread();
                    // Browsing runs on its own thread so serial() can return. Up to 10 rounds run
                    // until the dialog is stopped, with progress (i+1)*2 out of 20, giving 2, 4 …
                    // 20.
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            commThread.resetBrowse();
                            HashMap<String, PVITreeNode> netmans = new HashMap<String, PVITreeNode>();
                            for (int i = 0; i < 10; i++)
                                if (!bd.stopped) {
                                    bd.setBrowse(((i + 1) * 2), 20);
                                    // Each round sends a general browse and then a query to every
                                    // configured NetMan address.
                                    commThread.BrowseRemoteUPS();
                                    for (String nip : SunVision.netmanIP) {
                                        commThread.BrowseRemoteUPS(nip);
                                    }
                                    try {
                                        for (int i1 = 0; i1 < commThread.BrowseDataIndex; i1++) {
                                            // Entries with an empty name are skipped. The key is
                                            // ip and port joined as a string, so a device
                                            // answering in several rounds is listed once.
                                            if (0 < commThread.BrowseData[i1].Name.length()) {
                                                PVITreeNode n = new PVITreeNode(commThread.BrowseData[i1].IPAddress,
                                                        commThread.BrowseData[i1].port, commThread.BrowseData[i1].Name,
                                                        commThread.BrowseData[i1].DeviceNo, PVITreeNode.nodeType.REMOTE_TYPE, 0,
                                                        new VirtualUps(), null);
                                                if (!netmans.containsKey(n.ip + n.port)) {
                                                    bd.println(n.ip + " " + n.port + " " + n.name);
                                                    netmans.put(n.ip + n.port, n);
                                                } else
                                                    System.out.println("### Ignoring duplicate " + n.ip + n.port + "###");
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Keeps receiving until udp_receive returns a nonzero value,
                                    // so queued replies are read before the next round.
                                    try {
                                        while (commThread.udp_receive(commThread.active_udp_socket) == 0) ;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            Collection<PVITreeNode> cn = netmans.values();
                            try {
                                // Passes every collected node to Netcomm. If construction fails,
                                // the process exits before the application window is shown.
                                new Netcomm(cn, sunVision, bd.checkbox1.isSelected());
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.exit(0);
                            }
                            bd.showApp();
                        }
                    });
                    t.start();

                    break;
                }
                // No break here: case 2 falls through into case 3 and uses the serial EZLogger it
                // just created. Case 3 on its own builds one from the first configured EZ address.
                case 2: {        //ez logger (serial)
                    ezlogger = new EZLogger(sunVision, serial, System.out, speed);
                }
                case 3: {        //ez logger browse
                    if (ezlogger == null) ezlogger = new EZLogger(sunVision, SunVision.ezIP.elementAt(0), System.out);
                    p = ezlogger;
                    ezlogger.init();
                    p.startComm();
                    bd.showApp();
                    break;
                }
            }
        }

        // Recorded for every protocol string, not only SISER.
        u.PRTK = prtk;
    }

    // **** SNMP Server *****
    public static void checkEnableSNMP() {
        if (Configuration.isEnabledSNMP()) enableSNMP();
    }

    /**
     * Binds the server to u with the second UPS configuration entry, the model and the software
     * version. Managers from dataSNMP are added on port 162, the standard SNMP trap port.
     */
    public static void enableSNMP() {
        snmp = new SnmpServer();
        snmp.start();
        snmp.setUPS(u, Configuration.dataUPSConf[1], u.UPSMODEL, u.UPSSWVERSION);
        snmp.addManager(Configuration.dataSNMP, 162);
        eventlog.log("SNMP Agent started");
    }

    public static boolean isEnabledSNMP() {
        return snmp != null && snmp.isAlive();
    }

    /**
     * A server that exists but is no longer alive is left alone and nothing is logged. Otherwise
     * its socket is closed before its thread is stopped.
     */
    public static void disableSNMP() {
        if (snmp == null) return;
        if (snmp.isAlive()) {
            snmp.closeSocket();
            snmp.stop();
            System.out.println("SNMP server (agent) stopped");
            eventlog.log("SNMP Agent stopped.");
        }
    }

    // ***** Network Management Thread *****

    public static void checkEnableUDP() {
        if (Configuration.isEnabledUDP()) enableUDP();
    }

    /**
     * The thread body only prints a status line and returns, so isEnabledUDP reports true only
     * briefly after this call.
     */
    public static void enableUDP() {
        udp = new Thread(new Runnable() {
            public void run() {
                System.out.print("[        Starting UDP server...         ] [SKIP]\r\n");
            }
        }, "UDP");

        udp.start();
        debugPrint("UDP server started");
    }

    public static boolean isEnabledUDP() {
        return udp != null && udp.isAlive();
    }

    public static void disableUDP() {
        if (udp == null) return;
        if (udp.isAlive()) {
            udp.stop();
            System.out.println("UDP server stopped");
            eventlog.log("UDP server stopped");
        }
    }

    // ***** HTTP Thread *****

    public static void checkEnableHTTP() {
        if (Configuration.isEnabledHTTP()) enableHTTP();
    }

    /**
     * The NanoHTTPD object is not kept. A failure to open the port is shown in a dialog on the
     * Swing event thread, and nothing is logged in that case.
     */
    public static void enableHTTP() {
        System.out.print("[        Starting HTTP server...        ]\r\n");
        try {
            new NanoHTTPD(sunVision, HTTPPort);
            eventlog.log("HTTP server started");
        } catch (IOException ex) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(null, "Failed to initialize HTTP service!");
                }
            });
        }
    }

    public static boolean isEnabledHTTP() {
        return hs != null && hs.isAlive();
    }

    public static void disableHTTP() {
        if (hs == null) return;
        if (hs.isAlive()) {
            hs.stop();
            System.out.println("HTTP server stopped");
            eventlog.log("HTTP server stopped");
        }
    }

    // ***** Email Thread *****

    public static void checkEnableEmail() {
        if (Configuration.isEnabledEmail()) enableEmail();
    }

    public static void enableEmail() {
        System.out.print("[      Starting Email service...        ]\r\n");
        // The emailer receives the configured spam-mail flag.
        emailer = new Emailer(Configuration.isEnabledSPAMmail());
    }

    // **** SMS Thread *****

    public static void checkEnableSMS() {
        if (Configuration.isEnabledModemReceive()) enableSMS();
    }

    public static void enableSMS() {
        System.out.print("[       Starting SMS service...         ]\r\n");
        // Passes modem configuration entries 6, 5, 3 and 4 to SmsMessager.set, in that order,
        // before the messager is created.
        SmsMessager.set(
                new String(Configuration.dataModem[6]),
                new String(Configuration.dataModem[5]),
                new String(Configuration.dataModem[3]),
                new String(Configuration.dataModem[4]));
        smsmessager = new SmsMessager("", "");
    }

    // **** Data Logging Threads *****

    public static void checkEnableDataLog(final CommInterface c, final VirtualUps[] vu) {
        if (Configuration.isEnabledDataLog()) enableDataLog(c, vu);
    }

    /**
     * In demo mode it returns before any thread starts. Units are handled one after another on a
     * single background thread.
     */
    public static void enableDataLog(final CommInterface c, final VirtualUps[] vu) {
        debugPrint("Starting data log");
        if (SunVision.ISDEMO) return;
        new Thread(
                new Runnable() {
                    public void run() {
                        for (VirtualUps v : vu) {
                            System.out.println(v.TESTNUMBER[0]);
                            int timeout = 100;
                            // Waits up to 100 sleeps of 100 ms, about 10 seconds per unit, for the
                            // nominal power to be reported. An interrupted sleep does not count
                            // down the timeout.
                            while (timeout > 0 && v.NOMINALPOWERW == 0) {
                                try {
                                    Thread.sleep(100);
                                    timeout--;
                                    System.out.println("Wait because Nominalpower=0");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // String-monitor units get their log whatever their power. Other units
                            // are logged only once a nonzero nominal power arrived, and their fast
                            // and slow loggers are then registered as listeners on c.
                            if (v.STRINGMONITOR) {
                                DataLogStringMonitor dsm = new DataLogStringMonitor(v);        //string monitor log
                                Thread t = new Thread(dsm);
                                t.start();
                            } else if (v.NOMINALPOWERW > 0) {
                                DataLog4 d = new DataLog4(v);
                                Thread t = new Thread(d);
                                t.start();
                                if (d.getLoggerFast() != null) c.addProtocolListener(d.getLoggerFast());
                                if (d.getLoggerSlow() != null) c.addProtocolListener(d.getLoggerSlow());
                                System.out.println("+++ LOG STARTED FOR " + new String(v.TESTNUMBER));
                            } else System.out.println("--- LOG NOT STARTED FOR " + new String(v.TESTNUMBER));
                        }
                    }
                }
        ).start();
    }

    /**
     * Taken once, when NetMan is initialized and before load() runs. grantAccessFor uses this
     * count, not the current array length.
     */
    static int fireSize = Configuration.accessMask.length;

    /**
     * Only masks exactly 4 bytes long are tested, and the first match grants access. With no
     * usable mask, access is refused.
     */
    public static boolean grantAccessFor(byte[] address) {
        for (int i = 0; i < fireSize; i++)
            if (Configuration.accessMask[i].length == 4 && isAccessListGranted(address, Configuration.accessMask[i]))
                return true;
        return false;
    }

    private static boolean isAccessListGranted(byte[] address, byte[] access) {
        return (address[12] == access[0] || access[0] == (byte) 255) &&
                (address[13] == access[1] || access[1] == (byte) 255) &&
                (address[14] == access[2] || access[2] == (byte) 255) &&
                (address[15] == access[3] || access[3] == (byte) 255);
    }

    /**
     * Shutdown the attached device for the specified number of
     * seconds, then restart after the specified number of minutes.
     */
    public static void commandShutdownRestore(int secShutdown, int minRestore) {
        try {
            // A restore time of -257 means shutdown only. Otherwise both times are capped at
            // 61440, so minRestore 70000 becomes 61440.
            if (minRestore == -257) {
                // Shutdown only
                if (p instanceof GPSER) {
                    GPSER g = (GPSER) p;
                    g.asyncExecute(g.commandShutdown(secShutdown));
                }
                if (p instanceof SENTR) {
                    SENTR s = (SENTR) p;
                    s.asyncExecute(SENTR.commandShutdown(secShutdown));
                }
            } else {
                if (minRestore > 61440) minRestore = 61440;
                if (secShutdown > 61440) secShutdown = 61440;
                if (p instanceof GPSER) {
                    GPSER g = (GPSER) p;
                    g.asyncExecute(g.commandRestore(secShutdown, minRestore));
                }
                if (p instanceof SENTR) {
                    SENTR s = (SENTR) p;
                    // For SENTR the restart delay is sent first, as its own command, and the
                    // restore command then carries only the shutdown time.
                    s.asyncExecute(SENTR.setRestartDelay(minRestore));
                    s.asyncExecute(SENTR.commandRestore(secShutdown));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the delete command through whichever GPSER or SENTR protocol is active. Errors are
     * swallowed, and nothing is sent for other protocols.
     */
    public static void commandDelete() {
        try {
            if (p instanceof GPSER) {
                GPSER g = (GPSER) p;
                g.asyncExecute(g.commandDelete());
            }
            if (p instanceof SENTR) {
                SENTR s = (SENTR) p;
                s.asyncExecute(SENTR.commandDelete());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Request the UPS to start an automatic check of battery system
     * integrity.
     */
    public static void testBattery() {
        // GPSER receives the test with argument 5, while SENTR takes no argument. Errors are
        // swallowed.
        try {
            if (p instanceof GPSER) {
                GPSER g = (GPSER) p;
                g.asyncExecute(g.testBattery(5));
            }
            if (p instanceof SENTR) {
                SENTR s = (SENTR) p;
                s.asyncExecute(SENTR.testBattery());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Request the UPS to perform a front panel test.
     */
    public static void testPanel() {
        // Only GPSER protocols receive this request.
        if (p instanceof GPSER) {
            GPSER g = (GPSER) p;
            try {
                g.asyncExecute(g.testPanel());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Request the UPS to come on-bypass if possible.  This command is
     * only sent to Sentra devices.
     */
    public static void commandOnBypass() {
        if (p instanceof SENTR) {
            SENTR s = (SENTR) p;
            try {
                s.asyncExecute(s.commandOnBypass());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike isIRSER and isSISER, this method has no guard, so an empty first entry throws.
     */
    public static boolean isGPSER() {
        // the first PRTK character identifies the protocol
        return (Configuration.dataUPSConf[0][0] == 'G' ||
                Configuration.dataUPSConf[0][0] == 'g');
    }

    public static boolean isIRSER() {
        try {
            return (Configuration.dataUPSConf[0][0] == 'I' ||
                    Configuration.dataUPSConf[0][0] == 'i');
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tests the second character. "SISER" yields 'I' and true, while "GPSER" yields 'P' and false.
     */
    public static boolean isSISER() {
        try {
            return (Configuration.dataUPSConf[0][1] == 'I' ||
                    Configuration.dataUPSConf[0][1] == 'i');
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Every entry is 28 bytes. Entry 4 keeps positions 23 to 26 blank after "min " so that sstring
     * can write the remaining minutes there.
     */
    final static byte[][] stats = {
            "On Line                     ".getBytes(),        //0
            "Overload                    ".getBytes(),        //1
            "On Bypass                   ".getBytes(),        //2
            "AC fail, battery low        ".getBytes(),        //3
            "AC fail! Remaninig min      ".getBytes(),        //4
            "Low battery                 ".getBytes(),        //5
            "Line interactive            ".getBytes(),        //6
            "AC fail                     ".getBytes(),        //7
            "Stand-by                    ".getBytes(),        //8
            "Communication lost          ".getBytes()};    // 9

    /**
     * Starts as the communication-lost text until sstring first runs. It points into the shared
     * stats arrays rather than holding a copy.
     */
    public static byte[] status = stats[9];


    final static byte[][] cstats = {
            "OK   ".getBytes(),
            "Lost ".getBytes()
    };
    static byte[] comstatus = cstats[0];

    /**
     * Each later check overrides the earlier ones, so the priority ends with battery low on
     * battery and then lost communication.
     */
    public static void sstring() {
        status = stats[0];
        comstatus = cstats[0];

        if (u.ALARMOVERLOAD) {
            status = stats[1];
        }
        if (u.ONBYPASS) {
            status = stats[2];
        }
        if (isGPSER()) {
            // For GPSER, on-battery shows the minutes text when the estimate is below 4095 and
            // plain "AC fail" otherwise. A powered-down output overrides both with stand-by.
            if (u.OLLI.equals("LI")) status = stats[6];
            if (u.BATTERYWORK) {
                if (u.BATTERYESTTIME < 4095) status = stats[4];
                else status = stats[7];
            }
            if (!u.OUTPUTPOWERED) status = stats[8];
        } else {
            if (u.BATTERYWORK) {
                status = stats[4];
                // These digits are written into stats[4] itself, so they remain in that shared
                // array after this call.
                status[23] = ' ';
                status[24] = ' ';
                status[25] = ' ';
                status[26] = ' ';
                // Leading zeros become spaces. An estimate of 125 writes ' ', '1', '2', '5' at
                // positions 23 to 26, and 7 writes three spaces then '7'.
                if (u.BATTERYESTTIME > 999) status[23] = (byte) (48 + u.BATTERYESTTIME / 1000);
                if (u.BATTERYESTTIME > 99) status[24] = (byte) (48 + (u.BATTERYESTTIME / 100) % 10);
                if (u.BATTERYESTTIME > 9) status[25] = (byte) (48 + (u.BATTERYESTTIME / 10) % 10);
                status[26] = (byte) (48 + (u.BATTERYESTTIME) % 10);
            }
            // A low battery is shown this way only while on line power, because the on-battery
            // case is handled further down.
            if (u.BATTERYLOW && !u.BATTERYWORK)
                status = stats[5];
        }

        if (u.BATTERYWORK && u.BATTERYLOW) status = stats[3];

        if (commLost) {
            status = stats[9];
            comstatus = cstats[1];
        }


    }
}
