/*
 * Checks how the NetMan card module turns downloaded log files into an export table and into
 * charts, by writing log files into the working directory and calling readLogs, viewLogUPS or
 * viewLogPVI directly. The 44-byte card records are built by snv, and the UPS log is plain text
 * with CRLF line ends. readLogs is run on the Swing event thread, and each chart is found
 * afterwards by searching the open frames for its title. The remuneration fee is shared static
 * state, so cleanUp puts it back and also deletes every file and chart window after each test.
 */
package com.galberio.sunvision.modules;

import static org.junit.Assert.*;

import com.galberio.sunvision.SunVisionUtil;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.After;
import org.junit.Test;

public class NetmanFTPLoginServiceTest {

    /**
     * Base epoch second for every record; the record times are offsets of 200, 300 or 600 seconds
     * from it.
     */
    static final int T = 1151460000;

    final double fee = SunVisionUtil.remunerationFee;
    final File a = new File("10.0.0.1-data.snv"), b = new File("10.0.0.2-data.snv"), export = new File("exportNetman.log");
    final File ups = new File("10.0.0.1-data.log");

    /**
     * Disposing through invokeAndWait makes the windows close before the next test starts looking
     * through Frame.getFrames for its own chart.
     */
    @After
    public void cleanUp() throws Exception {
        SunVisionUtil.remunerationFee = fee;
        a.delete();
        b.delete();
        export.delete();
        ups.delete();
        for (Frame f : Frame.getFrames()) {
            if (f instanceof ChartFrame && f.getTitle().startsWith("Datalog for ")) {
                SwingUtilities.invokeAndWait(f::dispose);
            }
        }
    }

    @Test
    public void twoCardLogsAreSummedPerInstantIntoTheExport() throws Exception {
        // At 0.5 per kWh the expected revenue is half of Etot, for example 6500.0 kWh gives
        // 3250.0.
        SunVisionUtil.remunerationFee = 0.5;
        // records: second, Pac, Etot (tenths of kWh); the second card's ring has wrapped
        Files.write(a.toPath(), snv(T, 1000, 45000, T + 300, 1100, 45010, T + 600, 1200, 45020));
        // Worked first row: 1000 + 500 W gives 1500, and 45000 + 20000 tenths gives 6500.0 kWh;
        // the expected CO2 values are 0.6747 per kWh, so 6500 gives 4385.55.
        Files.write(b.toPath(), snv(T + 600, 700, 20010, T, 500, 20000, T + 200, 600, 20005));

        // as authenticate calls it once both downloads are in
        SwingUtilities.invokeAndWait(() -> new NetmanFTPLoginService().readLogs(new Vector<String>(Arrays.asList(a.getName(), b.getName()))));

        BufferedReader r = new BufferedReader(new FileReader(export));
        assertEquals("Date\tPac(W)\tEtot\tRevenue\tCO2", r.readLine());
        // a card with no record at an instant counts with its last one
        double[][] rows = {
                {T, 1500, 6500.0, 3250.0, 4385.55},
                {T + 200, 1600, 6500.5, 3250.25, 4385.88735},
                {T + 300, 1700, 6501.5, 3250.75, 4386.56205},
                {T + 600, 1900, 6503.0, 3251.5, 4387.5741}};
        for (double[] row : rows) {
            String[] line = r.readLine().split("\t");
            // The Date column is expected in Date.toString form, in the JVM's default time zone,
            // for the record's second times 1000.
            assertEquals(new Date((long) row[0] * 1000).toString(), line[0]);
            for (int k = 1; k < row.length; k++) {
                assertEquals(line[0] + " column " + k, row[k], Double.parseDouble(line[k]), 1e-6);
            }
        }
        // Exactly four rows, one for each distinct instant across both cards.
        assertNull(r.readLine());
        r.close();
    }

    @Test
    public void aDownloadWithNoWholeRecordGivesAnExportWithItsHeaderOnly() throws Exception {
        // Twenty zero bytes are fewer than one 44-byte record, so no row can be read.
        Files.write(a.toPath(), new byte[20]);
        SwingUtilities.invokeAndWait(() -> new NetmanFTPLoginService().readLogs(new Vector<String>(Arrays.asList(a.getName()))));
        assertEquals(Arrays.asList("Date\tPac(W)\tEtot\tRevenue\tCO2"), Files.readAllLines(export.toPath()));
    }

    @Test
    public void aUpsLogShorterThanTheBufferIsCharted() throws Exception {
        // four header lines, two records: date, time, Vin1-3, Fin, Vout1-3, Pout1-3
        Files.write(ups.toPath(), ("h1\r\nh2\r\nh3\r\nh4\r\n"
                + "03/15/09 12:30:45 230 231 232 50.0 229 230 231 1000 1100 1200\r\n"
                + "03/15/09 12:31:45 231 232 233 50.1 230 231 232 1010 1110 1210\r\n").getBytes());
        new NetmanFTPLoginService().viewLogUPS("10.0.0.1");
        for (Frame f : Frame.getFrames()) {
            if (f instanceof ChartFrame && f.isDisplayable() && f.getTitle().equals("Datalog for 10.0.0.1")) {
                // Subplot 0 holds the input voltages; series 0 is Vin1, and its second value is
                // the 231 from the second record.
                XYPlot vin = (XYPlot) ((CombinedDomainXYPlot) ((ChartFrame) f).getChartPanel().getChart().getPlot()).getSubplots().get(0);
                TimeSeries vin1 = ((TimeSeriesCollection) vin.getDataset()).getSeries(0);
                assertEquals(2, vin1.getItemCount());
                assertEquals(231, vin1.getValue(1).intValue());
                return;
            }
        }
        fail("no chart");
    }

    @Test
    public void aCardLogWhoseLastRecordIsCutShortIsCharted() throws Exception {
        // 44 + 2 bytes are one whole record followed by the first two zero bytes of another.
        Files.write(a.toPath(), Arrays.copyOf(snv(T, 1000, 45000), 44 + 2));
        new NetmanFTPLoginService().viewLogPVI("10.0.0.1");
        for (Frame f : Frame.getFrames()) {
            if (f instanceof ChartFrame && f.isDisplayable() && f.getTitle().equals("Datalog for 10.0.0.1")) {
                // Subplot 2 is expected to hold Pac; its first value must be the 1000 taken from
                // the whole record.
                XYPlot pac = (XYPlot) ((CombinedDomainXYPlot) ((ChartFrame) f).getChartPanel().getChart().getPlot()).getSubplots().get(2);
                assertEquals(1000, ((TimeSeriesCollection) pac.getDataset()).getSeries(0).getValue(0).intValue());
                return;
            }
        }
        fail("no chart");
    }

    /** 44-byte log records from triples of second, Pac and Etot; the other fields 0. */
    static byte[] snv(int... v) {
        // Integer division drops a trailing incomplete triple. Each record lays out the second at
        // byte 0, Pac at 20, a zero short at 24, Etot at 26, and zero padding to byte 44, all
        // big-endian.
        ByteBuffer b = ByteBuffer.allocate(v.length / 3 * 44);
        for (int i = 0; i < v.length; i += 3) {
            b.putInt(v[i]).position(b.position() + 16);
            b.putInt(v[i + 1]).putShort((short) 0).putInt(v[i + 2]).position(b.position() + 14);
        }
        return b.array();
    }
}
