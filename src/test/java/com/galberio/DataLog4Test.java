/*
 * Checks the data loggers on real files: a fast-log record built from set VirtualUps values is
 * exported back to text with the same values, loggers whose folder does not exist fail in their
 * constructor, and a string monitor writes a day-first date under the Italian locale and shows a
 * dialog when its log cannot be opened. Tests that change the default locale get it back after
 * each test. Besides the temporary folder they write under HistLog in the working directory.
 */
package com.galberio;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.LogPanel;
import com.galberio.sunvision.SunVision;
import com.galberio.sunvision.ToolsPanel;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataLog4Test {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void aRecordWrittenByTheFastLoggerIsExportedWithTheSameValues() throws Exception {
        // US format gives the comma grouping and dot decimals expected in the exported line.
        Locale.setDefault(Locale.US);
        // Each test sets this entry before building any logger.
        Configuration.dataNetConf[2] = new byte[]{1};
        VirtualUps vu = new VirtualUps();
        vu.TESTNUMBER = "TESTLOG001      ".getBytes();
        vu.IOCONFIGURATION = '1';
        vu.SYSTEMTEMP = 251;
        vu.CURRENTTOGRID = 123;
        // 65535 marks a missing value: these fields come back as N/A in the export.
        vu.CURRENTTOGRID2 = vu.CURRENTTOGRID3 = 65535;
        vu.INPUTVOLTAGE = 2305;
        vu.INPUTVOLTAGE2 = vu.INPUTVOLTAGE3 = 65535;
        vu.INPUTFREQUENCY = 5001;
        vu.OUTPUTLOAD = 2750;
        vu.GRIDIMPEDANCE = 65535;
        vu.BATTERYESTCHARG = 123456;
        vu.BATTERYESTTIME = 2509;
        vu.OUTPUTVOLTAGE = 3741;
        vu.OUTPUTVOLTAGE2 = vu.OUTPUTVOLTAGE3 = 65535;
        vu.OUTPUTCURRENT = 72;
        vu.OUTPUTCURRENT2 = vu.OUTPUTCURRENT3 = 65535;
        File snv = new File(dir.getRoot(), "TESTLOG001.fast.snv");
        new File("HistLog").mkdirs();
        DataLog4.Logger fast = new DataLog4(vu).new Logger(new File(dir.getRoot(), "TESTLOG001.fast.idx"), snv, 1000, true);
        // Taken in whole seconds; the exported time, also in seconds, must fall within 2 s of it.
        long before = System.currentTimeMillis() / 1000;
        fast.dataChanged();
        fast.log();

        File txt = dir.newFile("TESTLOG001.log");
        new ToolsPanel().exportSunVision13(new FileInputStream(snv).getChannel(), new FileOutputStream(txt),
                LogPanel.seekOldest(new FileInputStream(snv), false));

        BufferedReader r = new BufferedReader(new FileReader(txt));
        assertEquals("Date\tTemp\tIac1\tIac2\tIac3\tVac1\tVac2\tVac3\tFac\tPac\tZac\tEtot\tHtot\tVpv1\tVpv2\tVpv3\tIpv1\tIpv2\tIpv3", r.readLine());
        String[] line = r.readLine().split("\t", 2);
        // One record written, so the export holds the header and exactly one line.
        assertNull(r.readLine());
        r.close();
        long t = new SimpleDateFormat("dd/MM/yy HH.mm.ss").parse(line[0]).getTime() / 1000;
        assertTrue(t >= before && t <= before + 2);
        // Traced from the fields: SYSTEMTEMP 251 gives 25.1, CURRENTTOGRID 123 gives 12.3,
        // INPUTVOLTAGE 2305 gives 230.5, INPUTFREQUENCY 5001 gives 50.01, OUTPUTLOAD 2750 gives
        // 2,750, BATTERYESTCHARG 123456 gives 12,345.6, OUTPUTVOLTAGE 3741 gives 374.1 and
        // OUTPUTCURRENT 72 gives 7.2.
        assertEquals("25.1\t12.3\tN/A\tN/A\t230.5\tN/A\tN/A\t50.01\t2,750\tN/A\t12,345.6\t2,509\t374.1\tN/A\tN/A\t7.2\tN/A\tN/A", line[1]);
    }

    @Test
    public void aLoggerThatCannotOpenItsFilesFailsItsOwnerWhichShowsTheError() throws Exception {
        Configuration.dataNetConf[2] = new byte[]{1};
        new File("HistLog").mkdirs();
        VirtualUps vu = new VirtualUps();
        vu.TESTNUMBER = "TESTLOG001      ".getBytes();
        // Never created, so no logger can open files inside it.
        File missing = new File(dir.getRoot(), "missing");
        try {
            new DataLog4(vu).new Logger(new File(missing, "a.idx"), new File(missing, "a.snv"), 1000, true);
            fail("DataLog4");
        } catch (Exception e) {
            assertTrue(e instanceof FileNotFoundException);
        }
        try {
            new DataLogVirtual(new VirtualizedPVI("TESTLOG002", new VirtualUps[0])).new Logger(new File(missing, "a.idx"), new File(missing, "a.snv"), 1000, true);
            fail("DataLogVirtual");
        } catch (Exception e) {
            assertTrue(e instanceof FileNotFoundException);
        }
        try {
            new DataLog3(vu).new Logger(new File(missing, "a.idx"), new File(missing, "a.snv"), 1000);
            fail("DataLog3");
        } catch (Exception e) {
            assertTrue(e instanceof FileNotFoundException);
        } finally {
            for (String d : new String[]{"Daily", "Weekly", "Monthly", "Yearly"}) {
                // Removes TESTLOG001 files the loggers may have left under HistLog; these paths
                // use backslash separators.
                new File("HistLog\\" + d + "\\TESTLOG001.idx").delete();
                new File("HistLog\\" + d + "\\TESTLOG001.snv").delete();
            }
        }
    }

    @Test
    public void aStringMonitorLogsAfterAStopThatLeftItsIndexEmptyWithItalianDatesDayFirst() throws Exception {
        Locale.setDefault(Locale.ITALY);
        Configuration.dataNetConf[2] = new byte[]{1};
        new File("HistLog").mkdirs();
        File idx = new File("HistLog/SMTEST0001.idx");
        File smv = new File("HistLog/SMTEST0001.smv.log");
        smv.delete();
        // An index that exists but holds no record yet.
        new FileOutputStream(idx).close(); // created, no record yet
        VirtualUps vu = new VirtualUps();
        vu.TESTNUMBER = "SMTEST0001      ".getBytes();
        DataLogStringMonitor m = new DataLogStringMonitor(vu);
        // log is private, so it is called by reflection, here with all values zero.
        Method log = DataLogStringMonitor.class.getDeclaredMethod("log", int[].class, int.class, int.class,
                float.class, float.class, int.class, int.class, short.class, short.class);
        log.setAccessible(true);
        log.invoke(m, new int[8], 0, 0, 0f, 0f, 0, 0, (short) 0, (short) 0);
        String text = new String(Files.readAllBytes(smv.toPath()), "ISO-8859-1");
        // From offset 150 the log must start with today's date as dd/MM/yy, which shows the day
        // comes first under Locale.ITALY; the whole text is the failure message.
        assertTrue(text, text.substring(150).startsWith(new SimpleDateFormat("dd/MM/yy ").format(new Date())));

        // a log that cannot be opened (a folder in its place) is reported
        final VirtualUps blocked = new VirtualUps();
        blocked.TESTNUMBER = "SMTEST0002      ".getBytes();
        File folder = new File("HistLog/SMTEST0002.smv.log");
        // A folder at the log path makes opening the log fail.
        folder.mkdirs();
        try {
            // Built on its own thread so the test thread stays free to look for the dialog.
            new Thread(() -> new DataLogStringMonitor(blocked)).start();
            Window shown = null;
            // Polls up to 60 times every 50 ms, about 3 s, for a showing JDialog titled with the
            // application name.
            for (int i = 0; i < 60 && shown == null; i++) {
                Thread.sleep(50);
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && SunVision.appName.equals(((JDialog) w).getTitle())) shown = w;
            }
            assertNotNull(shown);
            // Closed on the event thread so later tests do not find it.
            SwingUtilities.invokeLater(shown::dispose);
        } finally {
            folder.delete();
        }
    }
}
