/*
 * Checks how LogPanel charts an external log file of 44-byte records kept as a ring, where newer
 * records overwrite the start of the file. Each test writes records with a big-endian ByteBuffer
 * into a temporary folder and drives the panel on the Swing thread. external picks the
 * external-file option and types the path. The find and all helpers locate buttons by their i18n
 * label or components by type, and chart presses a chart button and reads the series from the
 * window it opens. The remuneration fee is static, so it is restored after each test.
 */
package com.galberio.sunvision;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogPanelTest {

    /**
     * Base time in seconds since the epoch; the records lie 300 s apart from it.
     */
    static final int T = 1151460000;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Read when the test instance is made, so restoreFee can put back the value in force before
     * the test changed it.
     */
    final double fee = SunVisionUtil.remunerationFee;

    @After
    public void restoreFee() {
        SunVisionUtil.remunerationFee = fee;
    }

    @Test
    public void aWrappedExternalLogChartsPacAndRevenueOfThePeriodInTimeOrder() throws Exception {
        SunVisionUtil.remunerationFee = 0.5;
        // a ring: records 3 and 4 overwrote the start, record 0 is the oldest; Pac 1000 + i, Etot 4500.0 + i kWh
        int[] order = {3, 4, 0, 1, 2};
        // A record is time 4 + eight shorts 16 + Pac 4 + Zac 2 + Etot 4 + Htot 2 + six shorts 12 =
        // 44 bytes, which puts Pac at offset 20 and Etot at 26.
        ByteBuffer b = ByteBuffer.allocate(44 * order.length);
        for (int i : order) {
            // time, temp, Iac1-3, Vac1-3, Fac, Pac, Zac (-1: no sensor), Etot, Htot, Vpv1-3, Ipv1-3
            b.putInt(T + 300 * i).putShort((short) 251).putShort((short) 123).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 2305).putShort((short) 0).putShort((short) 0).putShort((short) 5001)
                    .putInt(1000 + i).putShort((short) -1).putInt(45000 + 10 * i).putShort((short) 1200)
                    .putShort((short) 3741).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 72).putShort((short) 0).putShort((short) 0);
        }
        File snv = dir.newFile("PV1F000199.slow.snv");
        FileOutputStream o = new FileOutputStream(snv);
        o.write(b.array());
        o.close();

        final ResourceBundle text = ResourceBundle.getBundle("i18n/sunvision");
        final LogPanel lp = external(snv);
        // The panel is built and the period applied on the event thread, and invokeAndWait makes
        // both finish before any chart is read.
        SwingUtilities.invokeAndWait(() -> {
            // period from record 1 to record 3, both ends kept
            List<JSpinner> fromTo = new ArrayList<JSpinner>();
            for (JSpinner s : ToolsPanelUpdateTest.all(lp, JSpinner.class)) {
                if (s.getModel() instanceof SpinnerDateModel) {
                    fromTo.add(s);
                }
            }
            // T + 300 and T + 900 are the times of records 1 and 3. Date wants milliseconds, and
            // the 1000L keeps the product in long.
            fromTo.get(0).setValue(new Date((T + 300) * 1000L));
            fromTo.get(1).setValue(new Date((T + 900) * 1000L));
            ToolsPanelUpdateTest.find(lp, AbstractButton.class, text.getString("from")).doClick();
        });

        TimeSeries pac = chart(ToolsPanelUpdateTest.find(lp, AbstractButton.class, text.getString("powerac")));
        TimeSeries revenue = chart(ToolsPanelUpdateTest.find(lp, AbstractButton.class, text.getString("revenue")));
        assertEquals(3, pac.getItemCount());
        assertEquals(3, revenue.getItemCount());
        for (int k = 0; k < 3; k++) {
            int i = k + 1;
            // Point k is record k + 1, so the points come out in time order whatever the file
            // order: k = 0 gives T + 300 and Pac 1001.
            assertEquals((T + 300L * i) * 1000, pac.getTimePeriod(k).getFirstMillisecond());
            assertEquals(1000 + i, pac.getValue(k).doubleValue(), 0);
            assertEquals((T + 300L * i) * 1000, revenue.getTimePeriod(k).getFirstMillisecond());
            // Revenue is Etot in kWh times the fee; for record 1 that is 4501 × 0.5 = 2250.5.
            assertEquals((4500 + i) * 0.5, revenue.getValue(k).doubleValue(), 1e-9);
        }
    }

    @Test
    public void dailyBarsOfAWrappedLogWhoseNewerPartSpansTwoDays() throws Exception {
        Calendar noon = Calendar.getInstance();
        noon.set(2026, Calendar.JUNE, 1, 12, 0, 0);
        // d1 is noon of one day and d2 noon of the next, in seconds. Starting from noon keeps the
        // added hours inside the same local day.
        int d1 = (int) (noon.getTimeInMillis() / 1000), d2 = d1 + 86400;
        // file order: the newer records (day 1 evening, day 2) overwrote the start; Etot in tenths of kWh
        int[][] records = {{d1 + 8 * 3600, 10100}, {d2, 10150}, {d2 + 6 * 3600, 10200}, {d1, 10000}, {d1 + 6 * 3600, 10100}};
        ByteBuffer b = ByteBuffer.allocate(44 * records.length);
        for (int[] r : records) {
            // Only the time (offset 0) and Etot (offset 26) are written. The skips of 22 and 14
            // leave the other fields zero and keep each record at 44 bytes.
            b.putInt(r[0]).position(b.position() + 22);
            b.putInt(r[1]).position(b.position() + 14);
        }
        File snv = dir.newFile("PV1F000199.slow.snv");
        FileOutputStream o = new FileOutputStream(snv);
        o.write(b.array());
        o.close();

        final ResourceBundle text = ResourceBundle.getBundle("i18n/sunvision");
        final CategoryDataset[] bars = new CategoryDataset[1];
        SwingUtilities.invokeAndWait(() -> {
            LogPanel lp = new LogPanel();
            ToolsPanelUpdateTest.find(lp, AbstractButton.class, text.getString("semlog")).doClick();
            for (JTextField f : ToolsPanelUpdateTest.all(lp, JTextField.class)) {
                // The exact-class check passes over JTextField subclasses such as the spinners'
                // formatted editors and leaves the path field.
                if (f.getClass() == JTextField.class) {
                    f.setText(snv.getPath());
                }
            }
            ToolsPanelUpdateTest.find(lp, AbstractButton.class, text.getString("etotbar")).doClick();
            for (Frame f : Frame.getFrames()) {
                // Only a displayable window with this title is taken, so windows closed by earlier
                // tests are not matched.
                if (f instanceof ChartFrame && f.isDisplayable() && f.getTitle().equals("Datalog for PV1F000199")) {
                    bars[0] = ((CategoryPlot) ((ChartFrame) f).getChartPanel().getChart().getPlot()).getDataset();
                    f.dispose();
                }
            }
        });
        assertEquals(10.0, bars[0].getValue("etot", new Day(new Date(d1 * 1000L))).doubleValue(), 1e-3);
        assertEquals(10.0, bars[0].getValue("etot", new Day(new Date(d2 * 1000L))).doubleValue(), 1e-3);
    }

    @Test
    public void aLogWhoseLastRecordIsCutShortIsCharted() throws Exception {
        File snv = dir.newFile("PV1F000199.slow.snv");
        FileOutputStream o = new FileOutputStream(snv);
        // one record with Pac 1000, then the first 2 bytes of the next
        ByteBuffer b = ByteBuffer.allocate(44 + 2);
        // Pac is at offset 20. The two bytes after the 44 are a record cut short, and one full
        // point must still be charted.
        b.putInt(T).position(20);
        o.write(b.putInt(1000).array());
        o.close();
        final ResourceBundle text = ResourceBundle.getBundle("i18n/sunvision");
        LogPanel lp = external(snv);
        TimeSeries pac = chart(ToolsPanelUpdateTest.find(lp, AbstractButton.class, text.getString("powerac")));
        assertEquals(1, pac.getItemCount());
        assertEquals(1000, pac.getValue(0).intValue());
    }

    @Test
    public void aLogThatNeverWrappedStartsAtTheBeginning() {
        // Times rise through the whole file, so no record is older than the one before it and the
        // oldest starts at offset 0.
        assertEquals(0L, LogPanel.seekOldest(new ByteArrayInputStream(ring(44, 1000100, 1000200, 1000300)), false));
    }

    /** Ring log of records of the given size with these times in file order; payload bytes 0x7F. */
    static byte[] ring(int size, int... times) {
        ByteBuffer b = ByteBuffer.allocate(size * times.length);
        for (int t : times) {
            byte[] payload = new byte[size - 4];
            Arrays.fill(payload, (byte) 0x7F);
            b.putInt(t).put(payload);
        }
        return b.array();
    }

    /** Presses the chart button and gives the first series of the chart window it opened, which it closes. */
    static TimeSeries chart(AbstractButton button) throws Exception {
        // The window is looked up only after the click has run on the event thread.
        SwingUtilities.invokeAndWait(button::doClick);
        for (Frame f : Frame.getFrames()) {
            if (f instanceof ChartFrame && f.isDisplayable() && f.getTitle().equals("Datalog for PV1F000199")) {
                // The chart is a combined plot, and the pressed quantity is the first series of
                // the first subplot's first dataset.
                CombinedDomainXYPlot plot = (CombinedDomainXYPlot) ((ChartFrame) f).getChartPanel().getChart().getPlot();
                // The window is disposed before returning, so later lookups by title do not find
                // it.
                SwingUtilities.invokeAndWait(f::dispose);
                return ((TimeSeriesCollection) ((XYPlot) plot.getSubplots().get(0)).getDataset(0)).getSeries(0);
            }
        }
        throw new AssertionError("no chart window opened");
    }

    /** A log panel loading from the external file snv. */
    static LogPanel external(File snv) throws Exception {
        // A one-element array lets the lambda hand back the panel it builds on the event thread.
        final LogPanel[] lp = new LogPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            lp[0] = new LogPanel();
            ToolsPanelUpdateTest.find(lp[0], AbstractButton.class, ResourceBundle.getBundle("i18n/sunvision").getString("semlog")).doClick();
            for (JTextField f : ToolsPanelUpdateTest.all(lp[0], JTextField.class)) {
                if (f.getClass() == JTextField.class) {
                    f.setText(snv.getPath());
                }
            }
        });
        return lp[0];
    }
}
