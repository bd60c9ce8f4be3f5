/*
 * Checks that SEMCompatibility.main charts a .dat log of 36-byte records placed in the working
 * directory, with each field scaled to its unit. The test writes the records with a ByteBuffer,
 * then searches every displayable frame titled "Datalog for file" and reads the time series from
 * each subplot. A second case checks that a trailing partial record does not stop the whole record
 * before it from being charted. cleanUp deletes the log and queues each chart window for disposal.
 */
package com.galberio.sunvision.modules;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.After;
import org.junit.Test;

public class SEMCompatibilityTest {

    static final int T = 1151460000;

    final File dat = new File("2006062801.dat");

    @After
    public void cleanUp() {
        dat.delete();
        for (Frame f : Frame.getFrames()) {
            if (f instanceof ChartFrame && f.getTitle().equals("Datalog for file")) {
                SwingUtilities.invokeLater(f::dispose);
            }
        }
    }

    @Test
    public void theRecordsOfTheSunVision12LogAreChartedWithTheirScale() throws Exception {
        // Each record takes 36 bytes: a 4-byte time, seven shorts, a 4-byte Etot, a Htot short and
        // six string shorts, written big-endian.
        ByteBuffer b = ByteBuffer.allocate(2 * 36);
        // time, temp, Vpv, Iac, Vac, Fac, Pac, Zac, Etot, Htot, Vpv1-3, Ipv1-3
        b.putInt(T).putShort((short) 251).putShort((short) 3741).putShort((short) 123).putShort((short) 2305)
                .putShort((short) 5001).putShort((short) 1000).putShort((short) 420).putInt(45000).putShort((short) 1200)
                .putShort((short) 3741).putShort((short) 3652).putShort((short) 3563)
                .putShort((short) 72).putShort((short) 63).putShort((short) 54);
        b.putInt(T + 300).putShort((short) 262).putShort((short) 3830).putShort((short) 134).putShort((short) 2316)
                .putShort((short) 4999).putShort((short) 1100).putShort((short) 421).putInt(45011).putShort((short) 1201)
                .putShort((short) 3830).putShort((short) 3741).putShort((short) 3652)
                .putShort((short) 81).putShort((short) 72).putShort((short) 63);
        Files.write(dat.toPath(), b.array());

        SEMCompatibility.main(new String[0]);

        Map<String, double[]> expected = new HashMap<String, double[]>();
        // Temperature, voltages and currents are in tenths (251 gives 25.1), Fac is in hundredths
        // (5001 gives 50.01), Etot is in tenths (45000 gives 4500.0), and Pac, Zac and htot are
        // unscaled.
        expected.put("Temp", new double[]{25.1, 26.2});
        expected.put("Vpv", new double[]{374.1, 383.0});
        expected.put("Iac", new double[]{12.3, 13.4});
        expected.put("Vac", new double[]{230.5, 231.6});
        expected.put("Fac", new double[]{50.01, 49.99});
        expected.put("Pac", new double[]{1000, 1100});
        expected.put("Zac", new double[]{420, 421});
        expected.put("etot", new double[]{4500.0, 4501.1});
        expected.put("htot", new double[]{1200, 1201});
        expected.put("Vpv1", new double[]{374.1, 383.0});
        expected.put("Vpv2", new double[]{365.2, 374.1});
        expected.put("Vpv3", new double[]{356.3, 365.2});
        expected.put("Ipv1", new double[]{7.2, 8.1});
        expected.put("Ipv2", new double[]{6.3, 7.2});
        expected.put("Ipv3", new double[]{5.4, 6.3});
        // two windows share the series between them
        for (Frame f : Frame.getFrames()) {
            if (f instanceof ChartFrame && f.isDisplayable() && f.getTitle().equals("Datalog for file")) {
                CombinedDomainXYPlot plot = (CombinedDomainXYPlot) ((ChartFrame) f).getChartPanel().getChart().getPlot();
                for (Object p : plot.getSubplots()) {
                    TimeSeriesCollection c = (TimeSeriesCollection) ((XYPlot) p).getDataset();
                    for (int k = 0; k < c.getSeriesCount(); k++) {
                        TimeSeries s = c.getSeries(k);
                        // Removing each key as it is found makes a series charted twice fail here,
                        // because the second lookup returns null.
                        double[] v = expected.remove(s.getKey());
                        assertNotNull("unexpected or repeated " + s.getKey(), v);
                        assertEquals(2, s.getItemCount());
                        for (int i = 0; i < 2; i++) {
                            // 300L keeps the sum in long arithmetic, since T × 1000 is about
                            // 1.15e12, which is past the int range; record i starts at T + 300·i
                            // seconds.
                            assertEquals((T + 300L * i) * 1000, s.getTimePeriod(i).getFirstMillisecond());
                            assertEquals(s.getKey().toString(), v[i], s.getValue(i).doubleValue(), 1e-3);
                        }
                    }
                }
            }
        }
        // All fifteen expected series must have been found across the chart windows.
        assertTrue("not charted: " + expected.keySet(), expected.isEmpty());
    }

    @Test
    public void aLogWhoseLastRecordIsCutShortIsStillCharted() throws Exception {
        // one whole record, then the first 2 bytes of the next: the logger stopped mid-write
        ByteBuffer b = ByteBuffer.allocate(36 + 2);
        // Only the time and temperature are set; every other field of the whole record, and the
        // two trailing bytes, stay zero.
        b.putInt(T).putShort((short) 251);
        Files.write(dat.toPath(), b.array());
        // windows of an earlier test are closed first
        SwingUtilities.invokeAndWait(() -> { });

        SEMCompatibility.main(new String[0]);

        TimeSeries temp = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof ChartFrame && f.isDisplayable() && f.getTitle().equals("Datalog for file")) {
                XYPlot p = (XYPlot) ((CombinedDomainXYPlot) ((ChartFrame) f).getChartPanel().getChart().getPlot()).getSubplots().get(0);
                TimeSeries s = ((TimeSeriesCollection) p.getDataset()).getSeries(0);
                if (s.getKey().equals("Temp")) {
                    temp = s;
                }
            }
        }
        assertNotNull("no chart", temp);
        // The two trailing bytes add no point, only the single whole record.
        assertEquals(1, temp.getItemCount());
        assertEquals(25.1, temp.getValue(0).doubleValue(), 1e-3);
    }
}
