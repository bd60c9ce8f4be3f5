/*
 * Exercises event.log writing and NetMan startup paths: the start and stop entries of a unit's PV
 * fault, a retry after a failing log call, loading a corrupt netman.config, and enabling the data
 * log without holding up the Swing event thread. Tests that swap NetMan.eventlog restore the
 * previous one in finally, since it is static and shared. Log checks read only the bytes added
 * after the file's length at test start, through awaitEntries, which polls because the event
 * handler writes every 2 s.
 */
package com.galberio;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.nsio.DefaultCommStatus;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;
import com.galberio.sunvision.guifx.StateList;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class EventLogTest {

    @Test
    public void aUnitsPvFaultWritesItsStartAndStopLinesWithTheUnitToEventLog() throws Exception {
        File file = new File("event.log");
        // Taken before any event, so earlier entries cannot match; File.length gives 0 when the
        // file does not exist yet.
        long from = file.length();
        EventLog before = NetMan.eventlog;
        NetMan.eventlog = new EventLog();
        try {
            VirtualUps vu = new VirtualUps();
            vu.TESTNUMBER = "PV1F000117      ".getBytes();
            vu.FULLSERIAL = "SUNWAY M3000    ".getBytes();
            // With this bit set, the expected entry lists solarAlarmString[0] as the one active
            // alarm.
            vu.B11 = (byte) 0x80;
            // Test number, a backslash, the full serial and a tab on one line, then the alarm
            // list.
            String unit = "PV1F000117      \\SUNWAY M3000    \t\nList of alarms active:\n" + StateList.solarAlarmString[0] + "\n";
            // as SISERBus does for status code 2, then 1
            vu.commStatus.solarFault();
            assertTrue(awaitEntries(file, from, "start PV fault\n" + unit));
            vu.commStatus.solarNormal();
            assertTrue(awaitEntries(file, from, "stop PV fault\n" + unit));
        } finally {
            NetMan.eventlog = before;
        }
    }

    @Test
    public void anEventWhoseLogFailsIsTriedAgainAfterTheHandlersWait() throws Exception {
        EventLog before = NetMan.eventlog;
        final int[] tries = {0};
        NetMan.eventlog = new EventLog() {
            public void log(byte[] msg) {
                tries[0]++;
                throw new IllegalStateException("event.log unavailable");
            }
        };
        DefaultCommStatus status = new DefaultCommStatus(new VirtualUps());
        try {
            // Every log call throws, so the event stays pending and the handler tries it again
            // after its wait.
            status.solarWait();
            // the handler looks every 2 s: one or two tries in 3 s
            Thread.sleep(3000);
            // A 2 s check period allows one or two tries within 3 s, so fewer means no retry and
            // more means no wait between tries.
            assertTrue(tries[0] >= 1 && tries[0] <= 2);
        } finally {
            status.solarNormal();
            NetMan.eventlog = before;
        }
    }

    @Test
    public void aCorruptNetmanConfigStartsFromTheDefaults() throws Exception {
        File config = new File("netman.config"), kept = new File("netman.config.kept");
        // renameTo keeps any real config aside; had is false when there was none, and then nothing
        // is renamed back.
        boolean had = config.renameTo(kept);
        try {
            byte[] corrupt = new byte[2048];
            Arrays.fill(corrupt, (byte) 0x80);
            Files.write(config.toPath(), corrupt);
            NetMan.load();
            // After loading unreadable bytes, the first SNMP community has its default value.
            assertEquals("public", new String(Configuration.dataSNMPcomm[0]));
        } finally {
            config.delete();
            if (had) kept.renameTo(config);
        }
    }

    @Test
    public void theDataLogWaitsForARatedPowerOffTheEventThread() throws Exception {
        VirtualUps vu = new VirtualUps();
        vu.TESTNUMBER = "EZ1F000101      ".getBytes(); // no rated power yet
        // The unit has no rated power, so the data log has to wait for it.
        NetMan.enableDataLog(null, new VirtualUps[]{vu});
        long t = System.currentTimeMillis();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        // invokeAndWait returning within 2 s shows the event thread is not held by that wait.
        assertTrue(System.currentTimeMillis() - t < 2000);
    }

    /** Waits up to 3 s (the event handler looks every 2 s) for text among the entries written since from, without their dates. */
    private static boolean awaitEntries(File file, long from, String text) throws Exception {
        // 60 polls of 50 ms give the 3 s window.
        for (int i = 0; i < 60; i++) {
            byte[] b = Files.readAllBytes(file.toPath());
            // The int casts limit this to logs under 2 GB; CRLF line ends are turned into LF so
            // the expected text matches on any platform.
            String entries = new String(b, (int) from, b.length - (int) from).replace("\r\n", "\n");
            // Each line loses everything before its first tab, so the dated prefix of an entry
            // does not affect the match.
            if (entries.replaceAll("(?m)^[^\t\n]*\t", "").contains(text)) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
