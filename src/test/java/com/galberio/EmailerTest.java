/*
 * Checks that the emailer mails each PV event only to the recipients its emaillogic row selects,
 * that a communication-lost mail goes out before any PV event has set Emailer.id, and that a
 * 25-day report is not logged right after construction. Each test starts from Setup.resetDefaults
 * and then overwrites the static Configuration and NetMan fields it needs, so the tests share
 * global state and rely on that reset. With emailautentication set to 2, messages are appended to
 * mapi-outbox.txt, which the tests delete around each send and read back by its To: lines.
 */
package com.galberio;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;
import com.galberio.sunvision.SunVision;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class EmailerTest {

    @Test
    public void eachPvEventGoesToTheRecipientsItsEmaillogicRowChose() throws Exception {
        Setup.resetDefaults();
        String[] to = {"anna@example.org", "bruno@example.org", "carla@example.org"};
        // Slots 0 to 2 hold the three recipients, in the same order as columns 0 to 2 of every
        // logic row.
        for (int k = 0; k < 3; k++) Configuration.dataEmail[k] = to[k].getBytes();
        Configuration.dataEmail[3] = "pv@example.org".getBytes();
        // rows: wait, fault, permanent fault; columns: recipients 1..3
        boolean[][] chosen = {{true, false, true}, {false, true, false}, {false, false, false}};
        // Seven rows of three cells; only rows 0 to 2 follow chosen and rows 3 to 6 are all off,
        // so no other event adds recipients. Row 0 is on, off, on, so a wait mail should reach
        // anna and carla.
        byte[][][] logic = new byte[7][3][];
        for (int i = 0; i < 7; i++)
            for (int k = 0; k < 3; k++)
                logic[i][k] = i < 3 && chosen[i][k] ? Configuration.selectedON : Configuration.selectedOFF;
        Configuration.dataEmailLogic = logic;
        // Extended MAPI: its stand-in appends each message to mapi-outbox.txt, no SMTP server needed
        SunVision.emailautentication = 2;
        NetMan.debugOut = System.out;
        NetMan.eventlog = new EventLog();
        Emailer emailer = new Emailer(false);
        VirtualUps vu = new VirtualUps();
        vu.FULLSERIAL = "PV1F000117      ".getBytes();

        File outbox = new File("mapi-outbox.txt");
        for (int event = 0; event < 3; event++) {
            // Deleting before each event keeps earlier To: lines from being counted; when nothing
            // is sent the file is absent and got stays empty, which is what row 2, selecting no
            // one, expects.
            outbox.delete();
            if (event == 0) emailer.solWait(true, vu);
            else if (event == 1) emailer.solFault(true, vu);
            else emailer.solPermanentFault(true, vu);
            List<String> got = new ArrayList<String>();
            if (outbox.exists())
                for (String line : Files.readAllLines(outbox.toPath()))
                    if (line.startsWith("To: ")) got.add(line.substring(4));
            List<String> expected = new ArrayList<String>();
            for (int k = 0; k < 3; k++) if (chosen[event][k]) expected.add(to[k]);
            // Lists compare in order, so the recipients must appear in the same column order as
            // chosen.
            assertEquals("event " + event, expected, got);
        }
        outbox.delete();
    }

    @Test
    public void communicationLostBeforeAnyPvEventIsMailed() throws Exception {
        Setup.resetDefaults();
        Configuration.dataEmail[0] = "anna@example.org".getBytes();
        byte[][][] logic = new byte[7][3][];
        // Every cell starts off and only row 0, column 0 is turned on, selecting anna alone.
        for (byte[][] row : logic) Arrays.fill(row, Configuration.selectedOFF);
        logic[0][0] = Configuration.selectedON;
        Configuration.dataEmailLogic = logic;
        SunVision.emailautentication = 2;
        NetMan.debugOut = System.out;
        NetMan.eventlog = new EventLog();
        NetMan.u = new VirtualUps();
        Emailer.id = null; // no PV event yet
        Emailer emailer = new Emailer(false);
        File outbox = new File("mapi-outbox.txt");
        outbox.delete();
        emailer.commLost(true);
        // The && keeps a missing outbox a plain assertion failure instead of an exception from
        // readAllBytes.
        assertTrue(outbox.exists() && new String(Files.readAllBytes(outbox.toPath())).contains("Communication lost"));
        outbox.delete();
    }

    @Test
    public void aReportEvery25DaysWaitsForItsDay() throws Exception {
        Setup.resetDefaults();
        // Slot 5 holds the report period, here 25.
        Configuration.dataEmail[5] = "25".getBytes();
        final List<String> logged = new Vector<String>();
        EventLog before = NetMan.eventlog;
        // Every message logged during the test is collected; a Vector is used because logging can
        // come from another thread.
        NetMan.eventlog = new EventLog() {
            public synchronized void log(String msg) {
                logged.add(msg);
            }
        };
        try {
            new Emailer(true);
            // 300 ms gives a report that fired at once time to be logged, so an empty list shows
            // the report waits for its day.
            Thread.sleep(300);
            assertTrue("logged: " + logged.size(), logged.isEmpty());
        } finally {
            // NetMan.eventlog is static, so it is put back for the tests that follow.
            NetMan.eventlog = before;
        }
    }
}
