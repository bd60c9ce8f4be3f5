/*
 * Logs in to one or more remote devices over FTP, downloads each device's binary sample log, and
 * charts the data with JFreeChart. authenticate walks a ';'-separated server list and saves
 * "<ip>-data.snv" in the working directory, plus "<ip>-data.log" unless NetmanCompatibility.PV is
 * set. It then runs readLogs on the Swing event thread. readLogs merges every downloaded binary
 * log by timestamp into running sums, writes them to exportNetman.log and shows one stacked chart,
 * while viewLogUPS charts a device's text log and viewLogPVI charts one binary log on its own. The
 * methods share no fields; they pass data only through files named after each server address and
 * through the 44-byte record layout that readDate, readValueInstant, readValueTotal and viewLogPVI
 * all assume.
 */
package com.galberio.sunvision.modules;

import com.galberio.sunvision.SunVisionUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.auth.LoginService;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * A LoginService whose authenticate counts an accepted FTP login as a successful login and, along
 * the way, downloads and charts each server's data.
 */
public class NetmanFTPLoginService extends LoginService {

    /**
     * {@inheritDoc}
     */
    public boolean authenticate(String servers, char[] password, String options) throws Exception {

        // A single wrapper is reused for every server in the list; the logout and disconnect in
        // the finally below run before the next address is tried.
        JakartaFtpWrapper ftp = new JakartaFtpWrapper();
        boolean loggedIn = false;

        try {
            // An empty server string gives no tokens, so no login is tried. readLogs still runs
            // with an empty list, writing only the header row and opening an empty chart, and
            // false is returned.
            StringTokenizer st = new StringTokenizer(servers, ";");
            // Holds the local names of the data.snv files whose download finished without an
            // exception; it is final so the Runnable below can read it.
            final Vector<String> logs = new Vector<String>();
            while (st.hasMoreTokens()) {
                String ip = st.nextToken();

                // The result is discarded; the call only checks that the name resolves. An unknown
                // host throws straight to the outer catch, which skips any servers still in the
                // list and the charts, and returns false.
                InetAddress.getByName(ip);

                // The user name is fixed to "root", and the password array is turned into a String
                // for the call; a rejected login skips this server without an error.
                if (ftp.connectAndLogin(ip, "root", new String(password))) {

                    System.out.println("Connected to " + ip);

                    try {
                        System.out.println("Welcome message:\n" + ftp.getReplyString());
                        ftp.setPassiveMode(true);
                        System.out.println("Downloading data...");
                        // Binary type keeps the bytes of the fixed-size records unchanged in
                        // transit, which the offset-based parsing in readLogs depends on.
                        ftp.binary();
                        // A UPS card's own log, saved as "<ip>-data.log" for viewLogUPS; a card
                        // without one still gives its data.snv below.
                        if (!NetmanCompatibility.PV) {
                            try {
                                ftp.downloadFile("data.log", ip + "-data.log");
                            } catch (Exception upse) {
                                upse.printStackTrace();
                            }
                        }
                        // If this download throws, the catch below leaves the file out of logs,
                        // yet loggedIn is still set, so a login with no usable data still counts
                        // as success.
                        ftp.downloadFile("data.snv", ip + "-data.snv");
                        logs.add(ip + "-data.snv");
                    } catch (Exception ftpe) {
                        ftpe.printStackTrace();
                    } finally {
                        ftp.logout();
                        ftp.disconnect();
                    }

                    if (!NetmanCompatibility.PV) {
                        // Charts this card's downloaded "<ip>-data.log".
                        viewLogUPS(ip);
                    }
                    loggedIn = true;
                }
            }

            // authenticate runs on the login pane's worker thread; the charts are built on the
            // event thread, and a failure there still ends in the catch below.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    readLogs(logs);
                }
            });
            // True when at least one server accepted the login, whatever happened to its
            // downloads.
            return loggedIn;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Merges several binary logs into one running total per instant. Each log is parsed into
     * date-keyed maps, and the maps are then drained in date order. Each step takes the earliest
     * remaining sample of any log, makes it that log's current value, and writes the sum of all
     * logs' current values. A log with no sample at a given instant contributes its most recent
     * value, so totals are carried forward between samples.
     */
    public void readLogs(Vector<String> logs) {
        TimeSeries s = new TimeSeries("Pac", Second.class);
        TimeSeries stot = new TimeSeries("Energy Tot", Second.class);
        TimeSeries r = new TimeSeries("Revenue Tot", Second.class);
        TimeSeries co2 = new TimeSeries("CO₂ Tot", Second.class);

        int numberOfLogs = logs.size();
        FileInputStream in[] = new FileInputStream[numberOfLogs];
        // Current Pac and Etot per log, indexed like logs; they start at 0 and are overwritten as
        // that log's samples are taken.
        int potIstant[] = new int[numberOfLogs];
        int potTot[] = new int[numberOfLogs];
        ByteBuffer bf[] = new ByteBuffer[numberOfLogs];
        // Date-keyed maps per log. If one log repeats a timestamp, the later record replaces the
        // earlier one. hm and hmtot always share the same keys because both are filled from the
        // same record.
        HashMap<Date, Integer> hm[] = new HashMap[numberOfLogs];
        HashMap<Date, Integer> hmtot[] = new HashMap[numberOfLogs];
        Date oldest = null;

        try {

            // Created or truncated in the working directory on each call, with tab-separated
            // columns and CRLF line ends.
            FileOutputStream out = new FileOutputStream("exportNetman.log");
            out.write("Date\tPac(W)\tEtot\tRevenue\tCO2\r\n".getBytes());

            for (int i = 0; i < numberOfLogs; i++) {
                in[i] = new FileInputStream(logs.elementAt(i));
                FileChannel fc = in[i].getChannel();
                // A freshly mapped buffer is big-endian, so getInt in readDate and the value
                // readers take the most significant byte first.
                bf[i] = (fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size()));
                hm[i] = new HashMap<Date, Integer>();
                hmtot[i] = new HashMap<Date, Integer>();
                // Records are 44 bytes. readDate takes offsets 0-3, readValueInstant reads Pac at
                // 20, and readValueTotal reads Etot at 26, leaving the position at 30. The 14
                // bytes after that are skipped. A record is read while a whole 44 bytes
                // remain.
                while (bf[i].remaining() >= 44) {

                    Date d = readDate(bf[i]);
                    hm[i].put(d, readValueInstant(bf[i]));
                    hmtot[i].put(d, readValueTotal(bf[i]));

                    // skip the rest of the record
                    bf[i].position(bf[i].position() + 14);

                }

                // Seeds each log's held values with its earliest sample and removes it; a log with
                // no whole record adds nothing. After the loop, oldest is the earliest date of the
                // last such log only, and that one date labels the first summed row.
                if (hm[i].isEmpty())
                    continue;
                oldest = oldest(hm[i]);
                // hm and hmtot are filled together, so this get on hmtot finds the same date and
                // the unboxing cannot meet null.
                potIstant[i] = hm[i].get(oldest);
                potTot[i] = hmtot[i].get(oldest);
                hm[i].remove(oldest);
                hmtot[i].remove(oldest);
            }

            // No row while no log holds a record (no download, or only short ones).
            if (oldest != null)
                sigma(potIstant, potTot, numberOfLogs, oldest, s, stot, r, co2, out);
            // Example with two logs and times t0 < t1 < t2. A holds t0 and t2, B holds t1 and t2,
            // and t0 and t1 were taken as seeds above, the first row being labelled t1. Next o is
            // A, since ties go to the lowest index. A's t2 is taken, and B also starts at t2, so
            // no row is written yet. Then B's t2 is taken, o becomes -1, and one row for t2 holds
            // both new values.
            int o = oldest(hm);
            while (o != -1) {

                oldest = oldest(hm[o]);
                potIstant[o] = hm[o].get(oldest);
                potTot[o] = hmtot[o].get(oldest);
                hm[o].remove(oldest);
                hmtot[o].remove(oldest);
                o = oldest(hm);
                // A log with a record at the same instant is taken in before the sum is written.
                if (o == -1 || !oldest.equals(oldest(hm[o])))
                    sigma(potIstant, potTot, numberOfLogs, oldest, s, stot, r, co2, out);
            }

            // Each running series goes into its own dataset, so each gets its own subplot and
            // range axis below.
            TimeSeriesCollection datasets = new TimeSeriesCollection();
            datasets.addSeries(s);

            TimeSeriesCollection datasetstot = new TimeSeriesCollection();
            datasetstot.addSeries(stot);

            TimeSeriesCollection datasetr = new TimeSeriesCollection();
            datasetr.addSeries(r);

            TimeSeriesCollection datasetco2 = new TimeSeriesCollection();
            datasetco2.addSeries(co2);

            JFreeChart charts = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Pac (W)", datasets, true, true, false);
            JFreeChart chartstot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Energy Tot (KWh)", datasetstot, true, true, false);
            JFreeChart chartrtot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Revenue (€)", datasetr, true, true, false);
            JFreeChart chartco2tot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "CO₂ (Kg)", datasetco2, true, true, false);

            // The four subplots share this time axis; each is added with weight 1, so they get
            // equal height, with a gap of 10 between them.
            CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new DateAxis("Time"));
            plot.setGap(10.0);

            plot.add((XYPlot) charts.getPlot(), 1);
            plot.add((XYPlot) chartstot.getPlot(), 1);
            plot.add((XYPlot) chartrtot.getPlot(), 1);
            plot.add((XYPlot) chartco2tot.getPlot(), 1);

            plot.setOrientation(PlotOrientation.VERTICAL);

            ChartFrame c = new ChartFrame("Datalog for ", new JFreeChart("Datalog Total", JFreeChart.DEFAULT_TITLE_FONT, plot, true));
            c.getChartPanel().getChart().setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
            c.setBounds(10, 10, 780, 580);

            // This runs inside invokeAndWait, so authenticate returns only after the frame has
            // been built and shown.
            c.show();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * True only if every buffer still holds a whole 44-byte record. It prints each remaining count
     * as it goes and stops at the first short buffer; an empty array gives true.
     */
    boolean logNotFinished(ByteBuffer in[]) {
        for (int i = 0; i < in.length; i++) {
            System.out.println(in[i].remaining());
            if (in[i].remaining() < 44) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the index of the map whose earliest key is earliest overall, or -1 when every map is
     * empty. Only a strictly earlier date replaces the current pick, so ties go to the lowest
     * index: earliest keys t2, t1, t1 give 1.
     */
    int oldest(HashMap<Date, Integer> dx[]) {
        Date oldest[] = new Date[dx.length];
        Date oldestest = null;
        int iold = -1;
        for (int i = 0; i < dx.length; i++) {
            oldest[i] = oldest(dx[i]);
            if (oldest[i] != null && (oldestest == null || oldestest.after(oldest[i]))) {
                oldestest = oldest[i];
                if (oldestest != null) {
                    iold = i;
                }
            }
        }
        return iold;
    }

    /**
     * Scans every key, so each call costs the size of the map; it returns null for an empty map,
     * which the array version above treats as having nothing left.
     */
    Date oldest(HashMap<Date, Integer> dx) {
        Set<Date> date = dx.keySet();
        Iterator<Date> i = date.iterator();
        Date oldest = null;
        while (i.hasNext()) {
            Date temp = i.next();
            if (oldest == null || oldest.after(temp)) {
                oldest = temp;
            }
        }
        return oldest;
    }

    Date readDate(ByteBuffer bf) {
        // Multiplying by 1000L widens to long before the product; in int arithmetic any value
        // above 2,147,483 seconds would overflow. The stored int is signed.
        return new Date(bf.getInt() * 1000L);
    }

    int readValueInstant(ByteBuffer bf) {
        // Expects the position right after readDate, at offset 4; the 16 bytes skipped are the
        // seven shorts that viewLogPVI reads as Temp, Iac1-3, Vac1-3 and Fac. The read leaves the
        // position at 24 for readValueTotal.
        bf.position(bf.position() + 16);
        return bf.getInt();
    }

    int readValueTotal(ByteBuffer bf) {
        // Expects offset 24; the 2 bytes skipped are the short that viewLogPVI charts as Zac.
        bf.position(bf.position() + 2);
        return bf.getInt();
    }

    /**
     * Adds up the current values of the first numberOfLogs logs into one row. Pac is summed as is,
     * Etot is divided by 10, revenue is Etot times SunVisionUtil.remunerationFee over 10, and CO2
     * is the raw Etot times 0.06747. The row goes to out and to the four series.
     */
    void sigma(int potIstant[], int potTot[], int numberOfLogs, Date d, TimeSeries s, TimeSeries stot, TimeSeries r, TimeSeries co2, FileOutputStream out) throws IOException {
        double sigma = 0;
        double sigmaTot = 0;
        double sigmaR = 0;
        double sigmaCO2 = 0;
        for (int i = 0; i < numberOfLogs; i++) {
            sigma += potIstant[i];
            // Example: potTot {1234, 766} gives 123.4 + 76.6 = 200.0 here and (1234 + 766) ×
            // 0.06747 = 134.94 for CO2. The division is done in float before widening, so small
            // float rounding can show in the file.
            sigmaTot += (double) (potTot[i] / 10F);
            sigmaR += potTot[i] * SunVisionUtil.remunerationFee / 10.0;
            sigmaCO2 += (potTot[i] * 0.06747);
        }
        System.out.println(d + " " + sigma + " " + sigmaTot);
        out.write((d.toString() + '\t' + sigma + '\t' + sigmaTot + '\t' + sigmaR + '\t' + sigmaCO2 + "\r\n").getBytes());
        // addOrUpdate replaces the value if this second already has one. If the first row's date
        // recurs later, for instance when one log's seed date matches another log's later sample,
        // the chart keeps only the later sum while the file keeps both rows.
        s.addOrUpdate(new Second(d), sigma);
        stot.addOrUpdate(new Second(d), sigmaTot);
        r.addOrUpdate(new Second(d), sigmaR);
        co2.addOrUpdate(new Second(d), sigmaCO2);
    }

    /**
     * Reads "<serverName>-data.log", skips four header lines, and charts input voltages, input
     * frequency, output voltages and output powers per timestamp. Any exception, including a
     * malformed line, ends the method through the catch with no frame shown.
     */
    public void viewLogUPS(String serverName) {
        try {
            FileInputStream in = new FileInputStream(serverName + "-data.log");

            // Only the first 16 KiB is read, in a single read call; only the bytes read are used.
            byte b[] = new byte[16 * 1024];

            // read returns -1 for an empty file, which makes the String constructor below throw; a
            // file longer than 16 KiB, or a short read, leaves later lines out.
            int letti = in.read(b);
            System.out.println("loaded");

            String s = new String(b, 0, letti);

            // Lines are split on carriage return only, so with CRLF line ends every line after the
            // first begins with its line feed. The fixed character positions below leave position
            // 0 unread.
            StringTokenizer st = new StringTokenizer(s, "\r");

            // Fewer than four lines make nextToken throw NoSuchElementException, which the catch
            // below handles.
            System.out.println("skip:" + st.nextToken());
            System.out.println("skip:" + st.nextToken());
            System.out.println("skip:" + st.nextToken());
            System.out.println("skip:" + st.nextToken());

            TimeSeries vin1 = new TimeSeries("Vin1", Second.class);
            TimeSeries vin2 = new TimeSeries("Vin2", Second.class);
            TimeSeries vin3 = new TimeSeries("Vin3", Second.class);
            TimeSeries fin = new TimeSeries("Fin", Second.class);

            TimeSeries vout1 = new TimeSeries("Vout1", Second.class);
            TimeSeries vout2 = new TimeSeries("Vout2", Second.class);
            TimeSeries vout3 = new TimeSeries("Vout3", Second.class);
            TimeSeries pout1 = new TimeSeries("Pout1", Second.class);
            TimeSeries pout2 = new TimeSeries("Pout2", Second.class);
            TimeSeries pout3 = new TimeSeries("Pout3", Second.class);

            while (st.hasMoreTokens()) {
                String record = st.nextToken();
                // A short token, such as a bare line feed at the end of the text, stops the loop.
                if (record.length() < 5) { // we have reached the end of the file
                    break;
                }

                System.out.println(record);

                // Each field takes two digit characters and keeps their low four bits, so '7'
                // (0x37) becomes 7. The deprecated Date constructor counts years from 1900 and
                // months from 0, hence the +100 (two-digit year yy becomes 2000+yy) and the -1; it
                // uses the default time zone.
                Date d = new Date(
                        (record.charAt(7) & 0xf) * 10 + (record.charAt(8) & 0xf) + 100, // year
                        (record.charAt(1) & 0xf) * 10 + (record.charAt(2) & 0xf) - 1, // month
                        (record.charAt(4) & 0xf) * 10 + (record.charAt(5) & 0xf), // day
                        (record.charAt(10) & 0xf) * 10 + (record.charAt(11) & 0xf), // hour
                        (record.charAt(13) & 0xf) * 10 + (record.charAt(14) & 0xf), // minutes
                        (record.charAt(16) & 0xf) * 10 + (record.charAt(17) & 0xf) // seconds
                        );

                System.out.println(d);

                // Splits on whitespace. The first two tokens are printed and not charted; the next
                // ten are read in fixed order: three input voltages as ints, frequency as a float,
                // then three output voltages and three output powers as ints.
                StringTokenizer st2 = new StringTokenizer(record);
                System.out.println(st2.nextToken()); // unused
                System.out.println(st2.nextToken()); // unused

                // TimeSeries.add throws if the second is already present, so a repeated timestamp,
                // like a non-integer voltage, ends parsing in the catch below.
                vin1.add(new Second(d), Integer.parseInt(st2.nextToken()));
                vin2.add(new Second(d), Integer.parseInt(st2.nextToken()));
                vin3.add(new Second(d), Integer.parseInt(st2.nextToken()));
                fin.add(new Second(d), Float.parseFloat(st2.nextToken()));

                vout1.add(new Second(d), Integer.parseInt(st2.nextToken()));
                vout2.add(new Second(d), Integer.parseInt(st2.nextToken()));
                vout3.add(new Second(d), Integer.parseInt(st2.nextToken()));

                pout1.add(new Second(d), Integer.parseInt(st2.nextToken()));
                pout2.add(new Second(d), Integer.parseInt(st2.nextToken()));
                pout3.add(new Second(d), Integer.parseInt(st2.nextToken()));
            }

            // The three phase voltages share one dataset and so one subplot; frequency gets its
            // own.
            TimeSeriesCollection datasetvin1 = new TimeSeriesCollection();
            datasetvin1.addSeries(vin1);
            datasetvin1.addSeries(vin2);
            datasetvin1.addSeries(vin3);

            JFreeChart chartvin = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Input voltage", datasetvin1, true, true, false);

            TimeSeriesCollection datasetfin = new TimeSeriesCollection();
            datasetfin.addSeries(fin);

            JFreeChart chartfin = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Input frequency", datasetfin, true, true, false);


            TimeSeriesCollection datasetvout = new TimeSeriesCollection();
            datasetvout.addSeries(vout1);
            datasetvout.addSeries(vout2);
            datasetvout.addSeries(vout3);

            JFreeChart chartvout = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Output voltage", datasetvout, true, true, false);


            TimeSeriesCollection datasetpout = new TimeSeriesCollection();
            datasetpout.addSeries(pout1);
            datasetpout.addSeries(pout2);
            datasetpout.addSeries(pout3);

            JFreeChart chartpout = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Output power", datasetpout, true, true, false);

            // Four subplots (input voltage, frequency, output voltage, output power) are stacked
            // top to bottom with equal weight on one time axis.
            CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new DateAxis("Time"));
            plot.setGap(10.0);
            plot.add((XYPlot) chartvin.getPlot(), 1);
            plot.add((XYPlot) chartfin.getPlot(), 1);
            plot.add((XYPlot) chartvout.getPlot(), 1);
            plot.add((XYPlot) chartpout.getPlot(), 1);

            plot.setOrientation(PlotOrientation.VERTICAL);

            ChartFrame c = new ChartFrame("Datalog for " + serverName, new JFreeChart("Datalog for " + serverName, JFreeChart.DEFAULT_TITLE_FONT, plot, true));
            c.getChartPanel().getChart().setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.green.darker(), true));
            c.setBounds(10, 10, 780, 580);
            c.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Charts a single "<serverName>-data.snv" without merging, decoding every field of the 44-byte
     * record. Each field is read in its own try, so a throw while adding one value does not stop
     * the others.
     */
    public void viewLogPVI(String serverName) {
        try {
            FileChannel in = new FileInputStream(serverName + "-data.snv").getChannel();
            ByteBuffer bf = in.map(FileChannel.MapMode.READ_ONLY, 0, in.size());
            TimeSeries temp = new TimeSeries("Temp", Second.class);
            TimeSeries iac1 = new TimeSeries("Iac1", Second.class);
            TimeSeries iac2 = new TimeSeries("Iac2", Second.class);
            TimeSeries iac3 = new TimeSeries("Iac3", Second.class);
            TimeSeries vac1 = new TimeSeries("Vac1", Second.class);
            TimeSeries vac2 = new TimeSeries("Vac2", Second.class);
            TimeSeries vac3 = new TimeSeries("Vac3", Second.class);
            TimeSeries fac = new TimeSeries("Fac", Second.class);
            TimeSeries pac = new TimeSeries("Pac", Second.class);
            TimeSeries zac = new TimeSeries("Zac", Second.class);
            TimeSeries etot = new TimeSeries("etot", Second.class);
            TimeSeries rtot = new TimeSeries("rtot", Second.class);
            TimeSeries co2tot = new TimeSeries("co2tot", Second.class);
            TimeSeries htot = new TimeSeries("htot", Second.class);

            TimeSeries vpv1 = new TimeSeries("Vpv1", Second.class);
            TimeSeries vpv2 = new TimeSeries("Vpv2", Second.class);
            TimeSeries vpv3 = new TimeSeries("Vpv3", Second.class);

            TimeSeries ipv1 = new TimeSeries("Ipv1", Second.class);
            TimeSeries ipv2 = new TimeSeries("Ipv2", Second.class);
            TimeSeries ipv3 = new TimeSeries("Ipv3", Second.class);

            // Each record is 44 big-endian bytes: int epoch seconds, then shorts for Temp, Iac1-3
            // and Vac1-3, short Fac, int Pac, short Zac, int Etot, short Htot, and shorts for
            // Vpv1-3 and Ipv1-3. readLogs relies on this same layout. The loop needs the 4 bytes
            // of a timestamp.
            while (bf.remaining() >= 4) {

                // This Second is shared by every field of the record; the timestamp is decoded by
                // the same rule as readDate.
                Second s = new Second((new Date((bf.getInt() * 1000L))));

                try {
                    // Temperature, currents and voltages are stored in tenths, so a short of 231
                    // becomes 23.1. The get runs before add, so when add throws on a repeated
                    // second the position has still moved past the field and later fields stay
                    // aligned. Only this field prints its stack trace; the others fail silently.
                    temp.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                    et.printStackTrace();
                }

                try {
                    iac1.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }

                try {
                    iac2.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }

                try {
                    iac3.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }

                try {
                    vac1.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }
                try {
                    vac2.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }

                try {
                    vac3.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }

                try {
                    // Frequency is stored in hundredths: 5002 becomes 50.02.
                    fac.add(s, bf.getShort() / 100F);
                } catch (Throwable et) {
                }

                try {
                    // Pac, and Zac below, are charted raw, without scaling.
                    pac.add(s, bf.getInt());
                } catch (Throwable et) {
                }

                try {
                    zac.add(s, bf.getShort());
                } catch (Throwable et) {
                }

                try {
                    // One Etot int feeds three series: kWh as c/10, revenue as c × remunerationFee
                    // / 10, and CO2 as c × 0.06747, the same formulas sigma applies to summed
                    // logs. A float holds 24 bits of mantissa, so counters above 16,777,216 are
                    // rounded before scaling.
                    float c = (float) bf.getInt();
                    etot.add(s, c / 10F);
                    rtot.add(s, c * SunVisionUtil.remunerationFee / 10.0);
                    co2tot.add(s, (double) c * 0.06747);
                } catch (Throwable et) {
                }

                try {
                    // Htot is charted raw.
                    htot.add(s, bf.getShort());
                } catch (Throwable et) {
                }

                try {
                    vpv1.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }
                try {
                    vpv2.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }
                try {
                    vpv3.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }

                try {
                    ipv1.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }

                try {
                    ipv2.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }

                try {
                    ipv3.add(s, bf.getShort() / 10F);
                } catch (Throwable et) {
                }
            }

            // Each quantity gets its own dataset and chart; each phase triplet shares one.
            TimeSeriesCollection datasettemp = new TimeSeriesCollection();
            datasettemp.addSeries(temp);

            JFreeChart charttemp = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Temperature (°C)", datasettemp, true, true, false);

            TimeSeriesCollection datasetiac = new TimeSeriesCollection();
            datasetiac.addSeries(iac1);
            datasetiac.addSeries(iac2);
            datasetiac.addSeries(iac3);

            JFreeChart chartiac = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Iac (A)", datasetiac, true, true, false);

            TimeSeriesCollection datasetvac = new TimeSeriesCollection();
            datasetvac.addSeries(vac1);
            datasetvac.addSeries(vac2);
            datasetvac.addSeries(vac3);

            JFreeChart chartvac = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Vac (V)", datasetvac, true, true, false);

            TimeSeriesCollection datasetfac = new TimeSeriesCollection();
            datasetfac.addSeries(fac);

            JFreeChart chartfac = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Fac (Hz)", datasetfac, true, true, false);

            TimeSeriesCollection datasetpac = new TimeSeriesCollection();
            datasetpac.addSeries(pac);

            JFreeChart chartpac = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Pac (W)", datasetpac, true, true, false);

            TimeSeriesCollection datasetzac = new TimeSeriesCollection();
            datasetzac.addSeries(zac);

            JFreeChart chartzac = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Zac (mΩ)", datasetzac, true, true, false);

            TimeSeriesCollection datasetetot = new TimeSeriesCollection();
            datasetetot.addSeries(etot);

            JFreeChart chartetot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Etot (KWh)", datasetetot, true, true, false);

            TimeSeriesCollection datasetrtot = new TimeSeriesCollection();
            datasetrtot.addSeries(rtot);

            JFreeChart chartrtot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Revenue (€)", datasetrtot, true, true, false);

            TimeSeriesCollection datasetco2tot = new TimeSeriesCollection();
            datasetco2tot.addSeries(co2tot);

            JFreeChart chartco2tot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "CO2 (Kg)", datasetco2tot, true, true, false);

            TimeSeriesCollection datasethtot = new TimeSeriesCollection();
            datasethtot.addSeries(htot);

            JFreeChart charthtot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "hours", datasethtot, true, true, false);

            TimeSeriesCollection datasetvpvx = new TimeSeriesCollection();
            datasetvpvx.addSeries(vpv1);
            datasetvpvx.addSeries(vpv2);
            datasetvpvx.addSeries(vpv3);

            JFreeChart chartvpvx = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Vpv (V)", datasetvpvx, true, true, false);


            TimeSeriesCollection datasetipv = new TimeSeriesCollection();
            datasetipv.addSeries(ipv1);
            datasetipv.addSeries(ipv2);
            datasetipv.addSeries(ipv3);

            JFreeChart chartipv = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Ipv (A)", datasetipv, true, true, false);

            // Stacks the temperature, Iac, Pac, Etot and Htot subplots with equal weight on one
            // time axis.
            CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new DateAxis("Time"));
            plot.setGap(10.0);
            plot.add((XYPlot) charttemp.getPlot(), 1);
            plot.add((XYPlot) chartiac.getPlot(), 1);
            plot.add((XYPlot) chartpac.getPlot(), 1);
            plot.add((XYPlot) chartetot.getPlot(), 1);
            plot.add((XYPlot) charthtot.getPlot(), 1);

            plot.setOrientation(PlotOrientation.VERTICAL);

            ChartFrame c = new ChartFrame("Datalog for " + serverName, new JFreeChart("Datalog for " + serverName, JFreeChart.DEFAULT_TITLE_FONT, plot, true));
            // The cyclic gradient repeats every 100 units from the top-left corner.
            c.getChartPanel().getChart().setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
            c.setBounds(10, 10, 780, 580);

            c.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
