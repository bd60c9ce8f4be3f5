/*
 * Swing panel that lets the user pick a measurement, a data source and a time range, then opens a
 * JFreeChart window for the chosen unit's history. Each chart button calls showLog with a type
 * code. showLog memory-maps one or two log files, and loadLog (40-byte .snv payloads) or loadLogV
 * (36-byte .snvv payloads) decodes them into shared TimeSeries and daily or monthly bar datasets,
 * dropping records that rejectRecord filters out by the selected range. seekOldest finds where a
 * circular log wraps, so its two halves can be loaded oldest first. setRoot picks whether vu or vi
 * is the unit read and which buttons apply. LogUpdater can keep appending live values to an open
 * chart until its window closes.
 */
package com.galberio.sunvision;

import com.galberio.CommInterface;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.ProtocolListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class LogPanel extends JPanel {
	/**
	 * The unit whose logs showLog reads. The two setRoot overloads each null the other field, so
	 * after any setRoot call at most one of vi and vu is non-null.
	 */
	VirtualizedPVI vi = null;
	VirtualUps vu = null;
	/**
	 * Used only by showLog to add and remove the realtime LogUpdater; it stays null until
	 * registerListener runs.
	 */
	CommInterface commInterface;

	/**
	 * Selects the first VirtualUps the interface reports. When it reports none, a fresh VirtualUps
	 * is used, so vu is never null after this call.
	 */
	public void registerListener(CommInterface commInterface) {
		// getVirtualUps() is called twice, once for the length test and once for element 0, so
		// both calls must return the same array contents.
		if (commInterface.getVirtualUps().length == 0) {
			setRoot(new VirtualUps());
		}
		else {
			setRoot(commInterface.getVirtualUps()[0]);
		}
		// Stored after setRoot; neither setRoot overload reads commInterface, so the order has no
		// effect on them.
		this.commInterface = commInterface;
	}

	/**
	 * Selects a virtual unit whose .snvv logs carry only AC, frequency and energy data. It
	 * disables impedance (8), PV voltage (4), PV current (5), PV power (6), hours (15) and
	 * temperature (16), because loadLogV fills none of those series and the vi branch of showLog
	 * has no chart for them.
	 */
	public void setRoot(VirtualizedPVI vi) {
		this.vi = vi;
		vu = null;
		// Buttons are fields created in createComponents, so setRoot must not be called before the
		// constructor's initialize has run.
		button8.setEnabled(false);
		button4.setEnabled(false);
		button5.setEnabled(false);
		button6.setEnabled(false);
		button15.setEnabled(false);
		button16.setEnabled(false);
	}

	/**
	 * Selects a unit with full .snv logs. It re-enables the buttons the other overload disabled,
	 * gating impedance and PV current on the unit's own values.
	 */
	public void setRoot(VirtualUps vu) {
		this.vu = vu;
		vi = null;
		button4.setEnabled(true);
		button6.setEnabled(true);
		button15.setEnabled(true);
		button16.setEnabled(true);
		// With no unit (null), both gated buttons are enabled. showLog then has no vu branch to
		// run, and reads only the luna logs or a chosen file.
		if (vu == null) {
			button8.setEnabled(true);
			button5.setEnabled(true);
		}
		else {
			// 65535 in GRIDIMPEDANCE or OUTPUTCURRENT disables the matching chart. LogUpdater
			// skips the same value when it feeds those series live.
			button8.setEnabled(vu.GRIDIMPEDANCE != 65535);
			button5.setEnabled(vu.OUTPUTCURRENT != 65535);
		}
	}

	/**
	 * initialize must run first: the listener wiring below dereferences the button fields that
	 * createComponents assigns.
	 */
	public LogPanel() {
		initialize();
		setLayout(new BorderLayout());
		add(panel1, BorderLayout.CENTER);
		// Each chart button passes a fixed type code to showLog, which picks the series to plot: 1
		// Iac, 2 Vac, 3 Fac, 5 Ipv, 6 Vpv, 8 Zac, 9 Pac, 13 CO2, 14 etot, 15 htot, 16 temperature,
		// 17 revenue, 19 daily bars, 20 monthly bars.
		button20.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(20);
			}
		});
		button19.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(19);
			}
		});
		button13.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(13);
			}
		});
		button17.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(17);
			}
		});
		button15.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(15);
			}
		});
		button14.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(14);
			}
		});
		button16.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(16);
			}
		});
		button6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(6);
			}
		});
		button5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(5);
			}
		});
		// button4 (photoinverter voltage) passes 6, the code that plots the Vpv series. button6,
		// wired to 6 as well, is hidden below.
		button4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(6);
			}
		});

		button8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(8);
			}
		});
		button9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(9);
			}
		});
		button3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(3);
			}
		});
		button1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(1);
			}
		});
		button2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog(2);
			}
		});
		// Browse button: a confirmed choice fills textfield1 with the absolute path. Cancelling
		// leaves the text unchanged.
		button25.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser jf = new JFileChooser();
				int returnVal = jf.showOpenDialog(LogPanel.this);
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					textfield1.setText(jf.getSelectedFile().getAbsolutePath());
				}
				// Selecting the file-source radio runs whether or not the dialog was confirmed, so
				// a later showLog reads whatever path textfield1 holds.
				button24.setSelected(true);
			}
		});
		// Choosing the slow log re-enables the bar-chart buttons. Bar charts (types 19 and 20)
		// read only the slow or merged file (in2 in showLog).
		button26.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				button19.setEnabled(true);
				button20.setEnabled(true);
			}
		});
		// Choosing the fast log disables the bar-chart buttons, since their code path ignores this
		// choice and would still read the slow file.
		button27.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				button19.setEnabled(false);
				button20.setEnabled(false);
			}
		});
		button6.setVisible(false);
		// Day count for the "last N days" range: starts at 1, allowed 1 to 365, step 1;
		// rejectRecord reads it as an Integer.
		spinner1.setModel(new SpinnerNumberModel(1, 1, 365, 1));
		// Both date spinners start at the moment they are built, so the from/to range spans almost
		// no time until the user edits it.
		spinner2.setModel(new SpinnerDateModel());
		spinner3.setModel(new SpinnerDateModel());
		// Defaults: internal HistLog source, slow log, the "all" range (no record rejected) and
		// realtime updates on.
		button23.setSelected(true);
		button26.setSelected(true);
		button18.setSelected(true);
		checkbox1.setSelected(true);
		// The icon path is resolved relative to the SunVision class's package through getResource.
		button25.setIcon(new ImageIcon(SunVision.class.getResource("images/16/folder_out.png")));
	}

        /**
         * Wrap point of a .snv log (40-byte payload) or, when virtual, a .snvv log (36).
         */
        public static long seekOldest(InputStream bf,boolean virtual) {
            // Chooses the payload size from the flag (36 for .snvv, 40 for .snv) and delegates, so
            // records advance by 40 or 44 bytes.
            return seekOldest(bf, virtual ? 36 : 40);
        }

        /**
         * Wrap point of a log file, its record layout told by its name: a SunVision 1.2 .dat
         * (32-byte payload), a .snvv (36) or a .snv (40).
         */
        public static long seekOldest(File f) throws IOException {
            String n = f.getName();
            // .dat is tested before .snvv; any other name, .snv included, is read with the 40-byte
            // layout. The stream opened here is passed on to the scanning overload.
            return seekOldest(new FileInputStream(f), n.endsWith(".dat") ? 32 : n.endsWith(".snvv") ? 36 : 40);
        }

        /**
         * Finds where a circular log wraps. Each record is a 4-byte big-endian Unix time in
         * seconds followed by a fixed payload of offset bytes: 40 for .snv (loadLog), 36 for .snvv
         * (loadLogV), 32 for the SunVision 1.2 .dat. The method returns the byte offset of the
         * first record whose time is earlier than the one before it. For 44-byte records, if the
         * third record is older than the second, it returns 88. It returns 0 when times never go
         * backwards or reading fails, and in that case the caller treats the whole file as already
         * in order.
         */
        public static long seekOldest(InputStream bf,int offset) {
            // Byte offset of the record currently being read; it grows by offset+4 for each
            // record, so it always points at a timestamp.
            long record = 0;
            Date old = null;
            try {
                // available() is the only end test; for a file stream it reports the bytes left,
                // so the loop ends after the last whole record.
                while(bf.available() > 0) {
                    // Four unsigned bytes, most significant first, give the seconds. For example,
                    // bytes 0x00 0x00 0x01 0x00 give 256 seconds, scaled by 1000 to milliseconds
                    // for Date.
                    Date d = new Date(1000l*(
                            bf.read()*(256*256*256)+
                            bf.read()*(256*256)+
                            bf.read()*(256)+
                            bf.read())
                            );
                    System.out.println(old);
                    // Only a strictly earlier time counts as the wrap, so two records with the
                    // same second do not end the scan.
                    if(old != null && old.after(d))
                        return record;
                    old = d;
                    record+=offset+4;
                    // Jumps over the payload to the next timestamp; together with the 4 bytes just
                    // read, that consumes offset+4 bytes per record.
                    bf.skip(offset);
                }
            } catch (IOException ex) {
                Logger.getLogger(LogPanel.class.getName()).log(Level.SEVERE, null, ex);
                return 0;
            }
            return 0;
        }

	/**
	 * Reads consecutive 44-byte records (4-byte time plus 40-byte payload) and adds each field to
	 * its series, in file order. Fields are tenths except frequency (hundredths) and power,
	 * impedance and hours (raw). For example, a raw voltage of 2305 gives 230.5 and a raw
	 * frequency of 5001 gives 50.01. It also builds per-day and per-month energy bars from the
	 * cumulative etot counter. The return value is the energy of the last, still open day (daily)
	 * or month. The caller passes it back as pretemp so it is added to the first bars of a
	 * following pass, which continue that day or month.
	 */
	private float loadLog(ByteBuffer bf, TimeSeries temp, TimeSeries iac1, TimeSeries iac2, TimeSeries iac3, TimeSeries vac1,
			TimeSeries vac2, TimeSeries vac3, TimeSeries fac, TimeSeries pac, TimeSeries zac, TimeSeries etot,
			TimeSeries rtot, TimeSeries co2tot, TimeSeries htot, TimeSeries vpv1, TimeSeries vpv2, TimeSeries vpv3,
			TimeSeries ipv1, TimeSeries ipv2, TimeSeries ipv3, int index, DefaultCategoryDataset
			etotbar, DefaultCategoryDataset etotbar2, float pretemp, boolean daily)
	{
		// gc holds the calendar of the current record. sold holds the previous accepted record's
		// calendar and stays null until the first record is accepted, which is how the first
		// record is detected.
		GregorianCalendar gc = new GregorianCalendar();
		GregorianCalendar sold = null;
		Date snew = null;
		// c is the latest etot counter in kWh, cprev the counter of the previous accepted record.
		// cstartDay and cstartMonth are the counter values at which the open day and month bars
		// start.
		float c = 0;
		float cstartDay = 0;
		float cstartMonth = 0;
		float cprev = 0;

		// A trailing partial record makes the field reads throw, and the per-field catches below
		// swallow that; the loop needs the 4 bytes of a timestamp.
		while(bf.remaining() >= 4) {
			// The cast to long comes before the multiply, so times past about 24 days in seconds
			// do not overflow int when converted to milliseconds. ByteBuffer reads big-endian by
			// default, which matches seekOldest's byte order.
			snew = new Date((long)bf.getInt()*1000);
			// Series are keyed by Second, so two records in the same second collapse into one
			// point and the later one wins through addOrUpdate.
			Second s = new Second(snew);
			// A rejected record skips its 40-byte payload in the else branch, keeping the buffer
			// aligned on the next timestamp.
			if(!rejectRecord(s)) {
				// The reads below follow the payload layout in order: temperature, three AC
				// currents, three AC voltages, frequency, 4-byte power, impedance, 4-byte etot,
				// hours, three PV voltages, three PV currents, for 40 bytes in all. Reordering
				// them shifts every later field.
				try {
					// getShort is signed, so a raw value of -50 gives -5.0; only this field prints
					// its failure, and the rest fail silently.
					temp.addOrUpdate(s,bf.getShort()/10f);
				}
				catch(Throwable et) {
					et.printStackTrace();
				}
				try { iac1.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				try { iac2.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				try { iac3.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				try { vac1.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				try { vac2.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				try { vac3.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				try { fac.addOrUpdate(s,bf.getShort()/100f); } catch (Throwable et) {}
				// Power and impedance are plotted as read, with no scaling.
				try { pac.addOrUpdate(s,bf.getInt()); } catch (Throwable et) {}
				try { zac.addOrUpdate(s,bf.getShort()); } catch (Throwable et) {}
				// Revenue and CO2 are derived from the same counter. For a raw 12345, c is 1234.5,
				// CO2 is 1234.5 × 0.6747 ≈ 832.9 and revenue is 1234.5 × remunerationFee. If
				// getInt fails, c keeps the previous record's value.
				try { c = bf.getInt()/10f; etot.addOrUpdate(s,c);
				rtot.addOrUpdate(s,c*SunVisionUtil.remunerationFee);
				co2tot.addOrUpdate(s,c*0.6747);} catch (Throwable et) {};
				try { htot.addOrUpdate(s,bf.getShort()); } catch (Throwable et) {}
				try { vpv1.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				try { vpv2.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				try { vpv3.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				try { ipv1.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				try { ipv2.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				try { ipv3.addOrUpdate(s,bf.getShort()/10f); } catch (Throwable et) {}
				gc.setTime(snew);
				// For the first accepted record, all baselines start at its counter value, so the
				// first bar measures growth from this point rather than from zero. pretemp, the
				// open day or month an earlier pass carried in, goes to this first bar.
				if(sold == null) {
					sold = new GregorianCalendar();
					cprev = c;
					cstartMonth = c-pretemp;
					cstartDay = c-pretemp;
				}
				else {
					// A day boundary is detected by a change of day of month between consecutive
					// accepted records. The finished day's bar is cprev − cstartDay: a day that
					// started at 1234.5 and last read 1250.0 gets 15.5, keyed by the previous
					// record's Day.
					if(gc.get(GregorianCalendar.DAY_OF_MONTH) != sold.get(GregorianCalendar.DAY_OF_MONTH)) {
						System.out.println(sold.getTime());
						etotbar.addValue(cprev-cstartDay,"etot",new Day(sold.getTime()));
						// The next day starts from the last reading of the day before, so energy
						// between that reading and the next day's first record counts toward the
						// new day.
						cstartDay = cprev;
					}
					// The month check is separate from the day check: a record that opens a new
					// month closes both a day bar and a month bar.
					if(gc.get(GregorianCalendar.MONTH) != sold.get(GregorianCalendar.MONTH)) {
						System.out.println(sold.getTime());
						etotbar2.addValue(cprev-cstartMonth,"etot",new Month(sold.getTime()));
						cstartMonth = cprev;
					}
				}
				// cprev is updated only after the boundary checks, so a closing bar uses the last
				// counter of the finished period, not the counter of the record that opened the
				// new one.
				cprev = c;
				// sold is a separate calendar that copies gc's time; assigning gc itself would
				// make the next comparison always equal.
				sold.setTime(gc.getTime());
				// index is a parameter, so the count printed here is local to this call and does
				// not carry over between passes.
				System.out.println(index);
				index++;
			}
			else {
				// Skips the 40-byte payload of the rejected record.
				bf.position(bf.position()+40);
			}
		}
		// Today bars
		System.out.println(gc.getTime());
		// Closes the still open day and month. In a JFreeChart category dataset, addValue for a
		// key pair that already exists replaces the earlier value.
		if(c != 0) {
			etotbar.addValue(c-cstartDay,"etot",new Day(gc.getTime()));
			etotbar2.addValue(c-cstartMonth,"etot",new Month(gc.getTime()));
		}
		// With no accepted record c, cstartDay and cstartMonth all stay 0, so the method returns 0
		// and adds no closing bar.
		if(daily)
			return c-cstartDay;
		return c-cstartMonth;
	}
	/**
	 * Same per-day and per-month bar logic as loadLog, for the 36-byte .snvv payload: three 4-byte
	 * AC currents, three 2-byte AC voltages, three 4-byte phase powers, 2-byte frequency and a
	 * 4-byte etot counter. There is no temperature, impedance, hours or PV data.
	 */
	private float loadLogV(ByteBuffer bf, TimeSeries iac1, TimeSeries iac2, TimeSeries iac3, TimeSeries vac1,
			TimeSeries vac2, TimeSeries vac3, TimeSeries pac, TimeSeries pac2, TimeSeries pac3, TimeSeries pacs, TimeSeries fac, TimeSeries etot,
			TimeSeries rtot, TimeSeries co2tot, int index, DefaultCategoryDataset
			etotbar, DefaultCategoryDataset etotbar2, float pretemp, boolean daily)
	{
		GregorianCalendar gc = new GregorianCalendar();
		GregorianCalendar sold = null;
		Date snew = null;
		float c = 0;
		float cstartDay = 0;
		float cstartMonth = 0;
		float cprev = 0;

		// Unlike loadLog, these reads are not guarded. A trailing partial record throws
		// BufferUnderflowException, which leaves this method and is printed by showLog's catch,
		// and no chart opens.
		while(bf.hasRemaining()) {
			snew = new Date((long)bf.getInt()*1000);
			Second s = new Second(snew);
			if(!rejectRecord(s)) {
				// Currents here are 4-byte values scaled by tenths. For example, raw 125 gives
				// 12.5 A.
				iac1.addOrUpdate(s,bf.getInt()/10f);
				iac2.addOrUpdate(s,bf.getInt()/10f);
				iac3.addOrUpdate(s,bf.getInt()/10f);
				vac1.addOrUpdate(s,bf.getShort()/10f);
				vac2.addOrUpdate(s,bf.getShort()/10f);
				vac3.addOrUpdate(s,bf.getShort()/10f);
				// The three phase powers are read into locals so each gets its own series and
				// their sum can be stored as well.
				int ipac1=bf.getInt();
                                int ipac2=bf.getInt();
                                int ipac3=bf.getInt();
                                pac.addOrUpdate(s,ipac1);
                                pac2.addOrUpdate(s,ipac2);
				pac3.addOrUpdate(s,ipac3);
				// The total power series is the integer sum of the three phases. For example, 1000
				// + 1200 + 900 gives 3100 W.
				pacs.addOrUpdate(s,ipac1+ipac2+ipac3);
				fac.addOrUpdate(s,bf.getShort()/100f);
				// Same scaling as loadLog: a raw 12345 gives 1234.5 kWh, which feeds revenue and
				// CO2 and the bar baselines below.
				c = bf.getInt()/10f; 
                                etot.addOrUpdate(s,c);
				rtot.addOrUpdate(s,c*SunVisionUtil.remunerationFee);
				co2tot.addOrUpdate(s,c*0.6747);
				gc.setTime(snew);
				if(sold == null) {
					sold = new GregorianCalendar();
					cprev = c;
					cstartMonth = c-pretemp;
					cstartDay = c-pretemp;
				}
				else {
					if(gc.get(GregorianCalendar.DAY_OF_MONTH) != sold.get(GregorianCalendar.DAY_OF_MONTH)) {
						System.out.println(sold.getTime());
						etotbar.addValue(cprev-cstartDay,"etot",new Day(sold.getTime()));
						cstartDay = cprev;
					}
					if(gc.get(GregorianCalendar.MONTH) != sold.get(GregorianCalendar.MONTH)) {
						System.out.println(sold.getTime());
						etotbar2.addValue(cprev-cstartMonth,"etot",new Month(sold.getTime()));
						cstartMonth = cprev;
					}
				}
				cprev = c;
				sold.setTime(gc.getTime());
				System.out.println(index);
				index++;
			}
			else {
				// Skips the 36-byte payload of a rejected record.
				bf.position(bf.position()+36);
			}
		}
		// Today bars
		System.out.println(gc.getTime());
		// Closes the open day and month as loadLog does; replacing an existing key keeps one bar
		// per Day or Month across passes.
		if(c != 0) {
			etotbar.addValue(c-cstartDay,"etot",new Day(gc.getTime()));
			etotbar2.addValue(c-cstartMonth,"etot",new Month(gc.getTime()));
		}
		if(daily)
			return c-cstartDay;
		return c-cstartMonth;
	}
        /**
         * Builds fresh series on every call, fills them from the selected source and opens one
         * ChartFrame for the given type code. The method has three paths: a user-chosen .snv file,
         * the internal HistLog .snv files of the luna name or of vu, and the .snvv files of vi,
         * which builds its own charts and returns early.
         */
        private void showLog(int type) {
		try {
			FileChannel in = null;
			FileChannel in2 = null;
			ByteBuffer bf1 = null;
			ByteBuffer bf2 = null;
			int index = 0;
			String name = null;
			// The series are local, so each window owns its data. Only a realtime LogUpdater keeps
			// adding to them after this method returns.
			TimeSeries temp = new TimeSeries("Temp", Second.class);
			TimeSeries iac1 = new TimeSeries("Iac1", Second.class);
			TimeSeries iac2 = new TimeSeries("Iac2", Second.class);
			TimeSeries iac3 = new TimeSeries("Iac3", Second.class);
			TimeSeries vac1 = new TimeSeries("Vac1", Second.class);
			TimeSeries vac2 = new TimeSeries("Vac2", Second.class);
			TimeSeries vac3 = new TimeSeries("Vac3", Second.class);
			TimeSeries fac = new TimeSeries("Temp", Second.class);
			TimeSeries pac = new TimeSeries("Pac1", Second.class);
                        TimeSeries pac2 = new TimeSeries("Pac2", Second.class);
			TimeSeries pac3 = new TimeSeries("Pac3", Second.class);
                        TimeSeries pacs = new TimeSeries("\u03A3 Pac", Second.class);
			TimeSeries zac = new TimeSeries("Irradiance", Second.class);
			TimeSeries etot = new TimeSeries("etot", Second.class);
			DefaultCategoryDataset etotbar=new DefaultCategoryDataset();
			DefaultCategoryDataset etotbar2=new DefaultCategoryDataset();
			TimeSeries rtot = new TimeSeries("rtot", Second.class);
			TimeSeries co2tot = new TimeSeries("co\u2082tot", Second.class);
			TimeSeries htot = new TimeSeries("htot", Second.class);
			TimeSeries vpv1 = new TimeSeries("Vpv1", Second.class);
			TimeSeries vpv2 = new TimeSeries("Vpv2", Second.class);
			TimeSeries vpv3 = new TimeSeries("Vpv3", Second.class);
			TimeSeries ipv1 = new TimeSeries("Ipv1", Second.class);
			TimeSeries ipv2 = new TimeSeries("Ipv2", Second.class);
			TimeSeries ipv3 = new TimeSeries("Ipv3", Second.class);
			// The file-source radio is selected, so the path typed into or chosen for textfield1
			// is read as a .snv log.
			if(button24.isSelected()) {
				File f = new File(textfield1.getText());
				// The chart title uses the first 10 characters of the file name. A shorter name
				// throws StringIndexOutOfBoundsException, which the catch below prints.
				name = f.getName().substring(0,10);
				in = new FileInputStream(f).getChannel();
				// Loaded from its wrap point on, so the bars follow time order.
				long oldest = seekOldest(new FileInputStream(f),false);
				// Two mapped passes put a circular file in time order: first the older tail from
				// the wrap point to the end, then the newer head from 0 to the wrap point. When
				// seekOldest returns 0 the head map is empty and the second pass adds nothing.
				float pretemp = loadLog(in.map(FileChannel.MapMode.READ_ONLY,oldest,in.size()-oldest), temp, iac1, iac2, iac3, vac1, vac2, vac3, fac, pac, zac, etot, rtot, co2tot, htot, vpv1, vpv2, vpv3, ipv1, ipv2, ipv3, index, etotbar, etotbar2, 0f, type == 19);
				loadLog(in.map(FileChannel.MapMode.READ_ONLY,0,oldest), temp, iac1, iac2, iac3, vac1, vac2, vac3, fac, pac, zac, etot, rtot, co2tot, htot, vpv1, vpv2, vpv3, ipv1, ipv2, ipv3, index, etotbar, etotbar2, pretemp, type == 19);
			}
			else {
			// Internal mode reads the HistLog files under the luna name, then under vu's name. If
			// both are set, both blocks run and add into the same series.
			if (SunVision.luna != null) {
				name = SunVision.luna;
				// A merged file, if present, stands for both the fast and slow logs, so in and in2
				// become the same channel.
				File f = new File("HistLog/"+SunVision.luna+"_merged.snv" );
				if(f.exists())
					in = in2 = new FileInputStream("HistLog/"+SunVision.luna+"_merged.snv").getChannel();
				else {
					in = new FileInputStream("HistLog/"+SunVision.luna+".fast.snv").getChannel();
					in2 = new FileInputStream("HistLog/"+SunVision.luna+".slow.snv").getChannel();
				}
                                // Types 19 and 20 (bars) always read in2, the slow or merged log,
                                // whatever the fast/slow radio says.
                                if(type>18) {
                                    long oldestSlow=0;
                                    // Only a separate slow file is scanned for its wrap point; a
                                    // merged file is read from offset 0 as one ordered pass.
                                    if (in!=in2) {
                                        oldestSlow = seekOldest(new FileInputStream("HistLog/"+name+".slow.snv"),false);
                                    }
                                    bf2 = in2.map(FileChannel.MapMode.READ_ONLY,oldestSlow, in2.size()-oldestSlow);
                                    // pretemp carries the open period from the tail pass. For
                                    // example, if the tail ends with 3.2 kWh on its last day and
                                    // the head's first record reads 1500.0, the head pass starts
                                    // that day at 1496.8, so the day's bar comes out whole.
                                    float pretemp=loadLog(bf2, temp, iac1, iac2, iac3, vac1, vac2, vac3, fac, pac, zac, etot, rtot, co2tot, htot, vpv1, vpv2, vpv3, ipv1, ipv2, ipv3, index, etotbar, etotbar2, 0f, type == 19);
                                    bf2 = in2.map(FileChannel.MapMode.READ_ONLY,0, oldestSlow);
                                    loadLog(bf2, temp, iac1, iac2, iac3, vac1, vac2, vac3, fac, pac, zac, etot, rtot, co2tot, htot, vpv1, vpv2, vpv3, ipv1, ipv2, ipv3, index, etotbar, etotbar2, pretemp , type == 19);
                                }
                                else {
                                    // Line charts map both files but load only the one whose radio
                                    // is selected: button26 for slow, button27 for fast. The two
                                    // share a ButtonGroup, so at most one pass runs.
                                    bf1 = in.map(FileChannel.MapMode.READ_ONLY,0,in.size());
                                    bf2 = in2.map(FileChannel.MapMode.READ_ONLY,0,in2.size());
                                    if (button26.isSelected())
                                        loadLog(bf2, temp, iac1, iac2, iac3, vac1, vac2, vac3, fac, pac, zac, etot, rtot, co2tot, htot, vpv1, vpv2, vpv3, ipv1, ipv2, ipv3, index, etotbar, etotbar2, 0f, type == 19);
                                    if (button27.isSelected())
                                        loadLog(bf1, temp, iac1, iac2, iac3, vac1, vac2, vac3, fac, pac, zac, etot, rtot, co2tot, htot, vpv1, vpv2, vpv3, ipv1, ipv2, ipv3, index, etotbar, etotbar2, 0f, type == 19);

                                }


			}
			if(vu != null){
				// The unit name is the first 10 characters of TESTNUMBER with spaces trimmed; the
				// HistLog file names are built from it.
				name = new String(vu.TESTNUMBER).substring(0,10).trim();
				File f = new File("HistLog/"+name+"_merged.snv" );
				if(f.exists()) {
				  in = in2 = new FileInputStream("HistLog/"+name+"_merged.snv").getChannel();

				}
                                else {
                                    in = new FileInputStream("HistLog/"+name+".fast.snv").getChannel();
                                    in2 = new FileInputStream("HistLog/"+name+".slow.snv").getChannel();

                                }
                                if(type>18) {
                                    long oldestSlow=0;
                                    if (in!=in2) {
                                        oldestSlow = seekOldest(new FileInputStream("HistLog/"+name+".slow.snv"),false);
                                    }
                                    bf2 = in2.map(FileChannel.MapMode.READ_ONLY,oldestSlow, in2.size()-oldestSlow);
                                    float pretemp=loadLog(bf2, temp, iac1, iac2, iac3, vac1, vac2, vac3, fac, pac, zac, etot, rtot, co2tot, htot, vpv1, vpv2, vpv3, ipv1, ipv2, ipv3, index, etotbar, etotbar2, 0f, type == 19);
                                    bf2 = in2.map(FileChannel.MapMode.READ_ONLY,0, oldestSlow);
                                    loadLog(bf2, temp, iac1, iac2, iac3, vac1, vac2, vac3, fac, pac, zac, etot, rtot, co2tot, htot, vpv1, vpv2, vpv3, ipv1, ipv2, ipv3, index, etotbar, etotbar2, pretemp , type == 19);
                                }
                                else {
                                    bf1 = in.map(FileChannel.MapMode.READ_ONLY,0,in.size());
                                    bf2 = in2.map(FileChannel.MapMode.READ_ONLY,0,in2.size());
                                    if (button26.isSelected())
                                        loadLog(bf2, temp, iac1, iac2, iac3, vac1, vac2, vac3, fac, pac, zac, etot, rtot, co2tot, htot, vpv1, vpv2, vpv3, ipv1, ipv2, ipv3, index, etotbar, etotbar2, 0f, type == 19);
                                    if (button27.isSelected())
                                        loadLog(bf1, temp, iac1, iac2, iac3, vac1, vac2, vac3, fac, pac, zac, etot, rtot, co2tot, htot, vpv1, vpv2, vpv3, ipv1, ipv2, ipv3, index, etotbar, etotbar2, 0f, type == 19);

                                }
			}
			// Virtual units keep separate fast and slow .snvv files, with no merged variant, and
			// both are opened.
			if (vi != null) {
				name = vi.name;
				in = new FileInputStream("HistLog/"+name+".fast.snvv").getChannel();
				in2 = new FileInputStream("HistLog/"+name+".slow.snvv").getChannel();
                                if(type>18) {
                                    // true selects the 36-byte .snvv record size for the wrap
                                    // scan.
                                    long oldestSlow=seekOldest(new FileInputStream("HistLog/"+name+".slow.snvv"),true);
                                    bf2 = in2.map(FileChannel.MapMode.READ_ONLY,oldestSlow, in2.size()-oldestSlow);
                                    float pretemp = loadLogV(bf2,iac1, iac2, iac3, vac1, vac2, vac3, pac, pac2, pac3, pacs, fac, etot, rtot, co2tot, index, etotbar, etotbar2, 0f, type == 19);
                                    bf2 = in2.map(FileChannel.MapMode.READ_ONLY,0, oldestSlow);
                                    loadLogV(bf2, iac1, iac2, iac3, vac1, vac2, vac3, pac, pac2, pac3, pacs, fac, etot, rtot, co2tot, index, etotbar, etotbar2, pretemp , type == 19);
                                }
                                else {
                                    bf1 = in.map(FileChannel.MapMode.READ_ONLY,0,in.size());
                                    bf2 = in2.map(FileChannel.MapMode.READ_ONLY,0,in2.size());
                                    if (button26.isSelected())
                                        loadLogV(bf2, iac1, iac2, iac3, vac1, vac2, vac3, pac, pac2, pac3, pacs, fac, etot, rtot, co2tot, index, etotbar, etotbar2, 0f, type == 19);
                                    if (button27.isSelected())
                                        loadLogV(bf1, iac1, iac2, iac3, vac1, vac2, vac3, pac, pac2, pac3, pacs, fac, etot, rtot, co2tot, index, etotbar, etotbar2, 0f, type == 19);

                                }
				// Only the series that loadLogV fills get charts. Types 5, 6, 8, 15 and 16 match
				// nothing below and would show an empty plot, and setRoot(VirtualizedPVI) disables
				// those buttons.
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
				TimeSeriesCollection datasetpac = new TimeSeriesCollection();
				datasetpac.addSeries(pac);
				datasetpac.addSeries(pac2);
				datasetpac.addSeries(pac3);
				datasetpac.addSeries(pacs);
                                JFreeChart chartpac = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Pac (W)", datasetpac, true, true, false);
				TimeSeriesCollection datasetfac = new TimeSeriesCollection();
				datasetfac.addSeries(fac);
				JFreeChart chartfac = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Fac (Hz)", datasetfac, true, true, false);
				TimeSeriesCollection datasetetot = new TimeSeriesCollection();
				datasetetot.addSeries(etot);
				JFreeChart chartetot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Etot (KWh)", datasetetot, true, true, false);
				TimeSeriesCollection datasetrtot = new TimeSeriesCollection();
				datasetrtot.addSeries(rtot);
				JFreeChart chartrtot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Revenue (\u20ac)", datasetrtot, true, true, false);
				TimeSeriesCollection datasetco2tot = new TimeSeriesCollection();
				datasetco2tot.addSeries(co2tot);
				JFreeChart chartco2tot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "CO\u2082 (Kg)", datasetco2tot, true, true, false);
				JFreeChart chartetotbar = ChartFactory.createBarChart3D("Netman log", "Time", "Etot (KWh)", etotbar, PlotOrientation.VERTICAL, true, true, false);
				JFreeChart chartetotbar2 = ChartFactory.createBarChart3D("Netman log", "Time", "Etot (KWh)", etotbar2, PlotOrientation.VERTICAL, true, true, false);
				// Time charts share one DateAxis through the combined plot. Each type code matches
				// at most one branch, so the plot has one subplot or none.
				CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new DateAxis("Time"));
				plot.setGap(10.0);
				CategoryPlot ch = null;
				if (type == 2)
					plot.add((XYPlot) chartvac.getPlot(), 1);
				if (type == 3)
					plot.add((XYPlot) chartfac.getPlot(), 1);
				if (type == 9)
					plot.add((XYPlot) chartpac.getPlot(), 1);
				if (type == 1)
					plot.add((XYPlot) chartiac.getPlot(), 1);
				if(type == 13)
					plot.add((XYPlot) chartco2tot.getPlot(), 1);
				if(type == 14)
					plot.add((XYPlot) chartetot.getPlot(), 1);
				if(type == 17)
					plot.add((XYPlot) chartrtot.getPlot(), 1);
				if(type == 19)
					ch = chartetotbar.getCategoryPlot();
				if(type == 20)
					ch = chartetotbar2.getCategoryPlot();
				// Bar types set ch, which takes precedence. Otherwise the combined XY plot is
				// shown.
				Object o1 = ch;
				if(o1 == null)
					o1 = plot;
				ChartFrame c = new ChartFrame("Datalog for "+name,
						new JFreeChart(
								"Datalog for "+name,
								JFreeChart.DEFAULT_TITLE_FONT,
								(Plot) o1,
								true)
				);
				// Background fades from white at y = 750 to orange at y = 0; the last argument
				// makes the gradient repeat.
				c.getChartPanel().getChart().setBackgroundPaint(new GradientPaint(0,750,Color.white,0,0,Color.orange,true));
				c.setBounds(10, 10, 780, 580);
				c.show();
				in.close();
				// The early return keeps the .snv chart code and the realtime hookup below from
				// running for a virtual unit.
				return;
			}
			}
			System.out.println("loaded");
			// This part serves the file path and the internal luna and vu paths, all of which were
			// decoded by loadLog into the same series.
			TimeSeriesCollection datasettemp = new TimeSeriesCollection();
			datasettemp.addSeries(temp);
			JFreeChart charttemp = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Temperature (\u00b0C)", datasettemp, true, true, false);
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
			TimeSeriesCollection datasetzac = new TimeSeriesCollection();
			datasetzac.addSeries(zac);
			boolean irragg = true;
			// The first impedance value decides whether the power chart gets its extra axes; a
			// value of -1 leaves the plain Pac chart. When no record was loaded, zac has no item
			// 0, the exception reaches the catch below and no window opens.
			if(zac.getValue(0).intValue() == -1) {
				irragg = false;
			}
			JFreeChart chartzac = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Zac (m\u03A9)", datasetzac, true, true, false);
			TimeSeriesCollection datasetpac = new TimeSeriesCollection();
			datasetpac.addSeries(pac);
			JFreeChart chartpac = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Pac (W)", datasetpac, true, true, false);
			// The Pac line is drawn black on axis 0. datasetfac is overlaid on a red right-hand
			// axis labelled °C and fixed to −10..80, and datasetzac on a blue right-hand axis in
			// W/m². Each dataset is mapped to its own axis index and renderer.
			if(irragg) {
				((XYPlot)chartpac.getPlot()).getRenderer(0).
				setSeriesPaint(0,Color.BLACK);
				NumberAxis axis2 = new NumberAxis("\u00B0C");
				axis2.setTickLabelPaint(Color.red);
				axis2.setLabelPaint(Color.red);
				axis2.setUpperBound(80);
				axis2.setLowerBound(-10);
				((XYPlot)chartpac.getPlot()).setRangeAxis(1,axis2);
				((XYPlot)chartpac.getPlot()).setRangeAxisLocation(1,(AxisLocation.BOTTOM_OR_RIGHT));
				((XYPlot)chartpac.getPlot()).setDataset(1,datasetfac);
				((XYPlot)chartpac.getPlot()).mapDatasetToRangeAxis(1,1);
				StandardXYItemRenderer renderer2 = new StandardXYItemRenderer();
				renderer2.setSeriesPaint(0, Color.red);
				((XYPlot)chartpac.getPlot()).setRenderer(1, renderer2);
				NumberAxis axis3 = new NumberAxis("W/m\u00B2");
				axis3.setTickLabelPaint(Color.blue);
				axis3.setLabelPaint(Color.blue);
				((XYPlot)chartpac.getPlot()).setRangeAxis(2,axis3);
				((XYPlot)chartpac.getPlot()).setRangeAxisLocation(2,(AxisLocation.BOTTOM_OR_RIGHT));
				((XYPlot)chartpac.getPlot()).setDataset(2,datasetzac);
				((XYPlot)chartpac.getPlot()).mapDatasetToRangeAxis(2,2);
				StandardXYItemRenderer renderer3 = new StandardXYItemRenderer();
				renderer3.setSeriesPaint(0, Color.blue);
				((XYPlot)chartpac.getPlot()).setRenderer(2, renderer3);
			}
			TimeSeriesCollection datasetetot = new TimeSeriesCollection();
			datasetetot.addSeries(etot);
			JFreeChart chartetot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Etot (KWh)", datasetetot, true, true, false);
			TimeSeriesCollection datasetrtot = new TimeSeriesCollection();
			datasetrtot.addSeries(rtot);
			JFreeChart chartrtot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "Revenue (\u20ac)", datasetrtot, true, true, false);
			TimeSeriesCollection datasetco2tot = new TimeSeriesCollection();
			datasetco2tot.addSeries(co2tot);
			JFreeChart chartco2tot = ChartFactory.createTimeSeriesChart("Netman log", "Time", "CO\u2082 (Kg)", datasetco2tot, true, true, false);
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
			JFreeChart chartetotbar = ChartFactory.createBarChart3D("Netman log", "Time", "Etot (KWh)", etotbar, PlotOrientation.VERTICAL, true, true, false);
			JFreeChart chartetotbar2 = ChartFactory.createBarChart3D("Netman log", "Time", "Etot (KWh)", etotbar2, PlotOrientation.VERTICAL, true, true, false);
			// Every chart above is built whatever the type; only the plot matching the type code
			// is used.
			CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new DateAxis("Time"));
			plot.setGap(10.0);
			CategoryPlot ch = null;
			if(type == 16) 
				plot.add((XYPlot) charttemp.getPlot(), 1);
			if (type == 1)
				plot.add((XYPlot) chartiac.getPlot(), 1);
			if (type == 2)
				plot.add((XYPlot) chartvac.getPlot(), 1);
			if (type == 3)
				plot.add((XYPlot) chartfac.getPlot(), 1);
			// The power plot is added with the default weight, which equals the weight 1 given to
			// the others.
			if (type == 9)
				plot.add((XYPlot) chartpac.getPlot());
			if(type == 8)
				plot.add((XYPlot) chartzac.getPlot(), 1);
			if(type == 13)
				plot.add((XYPlot) chartco2tot.getPlot(), 1);
			if(type == 14)
				plot.add((XYPlot) chartetot.getPlot(), 1);
			if(type == 19)
				ch = chartetotbar.getCategoryPlot();
			if(type == 20)
				ch = chartetotbar2.getCategoryPlot();
			if(type == 15)
				plot.add((XYPlot) charthtot.getPlot(), 1);
			if(type == 17)
				plot.add((XYPlot) chartrtot.getPlot(), 1);
			if(type == 5)
				plot.add((XYPlot) chartipv.getPlot(), 1);
			if(type == 6)
				plot.add((XYPlot) chartvpvx.getPlot(), 1);
			Object o1 = ch;
			if(o1 == null)
				o1 = plot;
			ChartFrame c = new ChartFrame("Datalog for "+name,
					new JFreeChart(
							"Datalog for "+name,
							JFreeChart.DEFAULT_TITLE_FONT,
							(Plot) o1,
							true)
			);
			c.getChartPanel().getChart().setBackgroundPaint(new GradientPaint(0,750,Color.white,0,0,Color.orange,true));
			c.setBounds(10, 10, 780, 580);
			c.show();
			// Closes the primary channel after the window is shown. The mapped buffers were
			// already consumed into the series.
			in.close();
			// Realtime mode adds live points to the same series the chart shows, so the chart
			// grows while it is open. This needs commInterface; a moon node has no live unit (vu null).
			if(checkbox1.isSelected() && vu != null) {
				// The updater gets the same series objects the charts display, plus vu as its live
				// data source. Each showLog call registers a new updater of its own.
				final LogUpdater lu = new LogUpdater(temp, iac1, iac2, iac3, vac1, vac2, vac3,
						fac, pac, zac, etot, rtot, co2tot, htot, vpv1, vpv2, vpv3, ipv1, ipv2, ipv3, vu);
				commInterface.addProtocolListener(lu);

				// The listener is removed only when the window's close event fires. Until then,
				// every dataChanged call keeps adding points to this window's series.
				c.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						commInterface.removeProtocolListener(lu);
					}
				});
			}
		} catch (Exception ex) {
			// Every failure, whether missing HistLog files, a short name or a malformed record, is
			// only printed, and the user sees no window.
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true when a record lies outside the range chosen by the radio group: today, this
	 * week, this month, this year, the last N days, or between two dates. The "all" radio matches
	 * no branch, so every record is kept. The current time is read again for each record.
	 */
	boolean rejectRecord(Second s) {
		Date d = s.getStart();
		GregorianCalendar g = new GregorianCalendar();
		GregorianCalendar now = new GregorianCalendar();
		g.setTime(d);
		if (button7.isSelected()) {
			// Comparing year as well keeps the same day of a different year out. Week and month
			// use the same pairing.
			return !(g.get(GregorianCalendar.DAY_OF_YEAR) == now.get(GregorianCalendar.DAY_OF_YEAR) && g.get(GregorianCalendar.YEAR) == now.get(GregorianCalendar.YEAR));
		}
		else if (button10.isSelected()) {
			// WEEK_OF_YEAR follows the default locale's week rules, so the week's first day and
			// week 1 depend on the platform locale.
			return !(g.get(GregorianCalendar.WEEK_OF_YEAR) == now.get(GregorianCalendar.WEEK_OF_YEAR) && g.get(GregorianCalendar.YEAR) == now.get(GregorianCalendar.YEAR));
		}
		else if (button21.isSelected()) {
			return !(g.get(GregorianCalendar.MONTH) == now.get(GregorianCalendar.MONTH) && g.get(GregorianCalendar.YEAR) == now.get(GregorianCalendar.YEAR));
		}
		else if (button22.isSelected()) {
			return !(g.get(GregorianCalendar.YEAR) == now.get(GregorianCalendar.YEAR));
		}
		else if(button11.isSelected()) {
			// Shifts the record time forward by N days and rejects it if that is still before now.
			// With N = 1, a record 30 hours old lands 6 hours in the past and is rejected, while
			// one 20 hours old lands 4 hours ahead and is kept.
			g.add(GregorianCalendar.DAY_OF_YEAR,(Integer) spinner1.getValue());   
			return g.before(now);
		}
		else if(button12.isSelected()) {
			// Uses strict before and after, so a record exactly at the from or to instant is kept.
			return g.getTime().before((Date) spinner2.getValue()) || g.getTime().after((Date) spinner3.getValue());
		}
		return false;
	}

	/**
	 * ProtocolListener that appends the unit's current values to a chart's series each time the
	 * protocol reports new data. It holds references to the same TimeSeries that showLog
	 * displayed, so each append also updates the open chart.
	 */
	class LogUpdater implements ProtocolListener {
		TimeSeries temp;
		TimeSeries iac1;
		TimeSeries iac2;
		TimeSeries iac3;
		TimeSeries vac1;
		TimeSeries vac2;
		TimeSeries vac3;
		TimeSeries fac;
		TimeSeries pac;
		TimeSeries zac;
		TimeSeries etot;
		TimeSeries rtot;
		TimeSeries co2tot;
		TimeSeries htot;
		TimeSeries vpv1;
		TimeSeries vpv2;
		TimeSeries vpv3;
		TimeSeries ipv1;
		TimeSeries ipv2;
		TimeSeries ipv3;
		VirtualUps vu;
		LogUpdater(TimeSeries temp, TimeSeries iac1, TimeSeries iac2, TimeSeries iac3, TimeSeries vac1,
				TimeSeries vac2, TimeSeries vac3, TimeSeries fac, TimeSeries pac, TimeSeries zac, TimeSeries etot,
				TimeSeries rtot, TimeSeries co2tot, TimeSeries htot, TimeSeries vpv1, TimeSeries vpv2,
				TimeSeries vpv3, TimeSeries ipv1, TimeSeries ipv2, TimeSeries ipv3, VirtualUps vu) {
			this.temp = temp;
			this.iac1 = iac1;
			this.iac2 = iac2;
			this.iac3 = iac3;
			this.vac1 = vac1;
			this.vac2 = vac2;
			this.vac3 = vac3;
			this.fac  = fac;
			this.pac  = pac;
			this.zac  = zac;
			this.etot = etot;
			this.rtot = rtot;
			this.co2tot = co2tot;
			this.htot = htot;
			this.vpv1 = vpv1;
			this.vpv2 = vpv2;
			this.vpv3 = vpv3;
			this.ipv1 = ipv1;
			this.ipv2 = ipv2;
			this.ipv3 = ipv3;
			this.vu   = vu;
		}
		/**
		 * Each call stamps all values with the current second, so two calls within one second
		 * replace that second's points through addOrUpdate.
		 */
		public void dataChanged() {
			Second s = new Second();
			// Temperature, frequency, power, etot, revenue, CO2 and hours are always added. The
			// phase and PV values are skipped when they read 65535, leaving a gap instead of a
			// point.
			temp.addOrUpdate(s, vu.SYSTEMTEMP/10.0f);
			if(vu.CURRENTTOGRID != 65535)
				iac1.addOrUpdate(s, vu.CURRENTTOGRID/10.0f);
			if(vu.CURRENTTOGRID2 != 65535)
				iac2.addOrUpdate(s, vu.CURRENTTOGRID2/10.0f);
			if(vu.CURRENTTOGRID3 != 65535)
				iac3.addOrUpdate(s, vu.CURRENTTOGRID3/10.0f);
			if(vu.INPUTVOLTAGE != 65535)
				vac1.addOrUpdate(s, vu.INPUTVOLTAGE/10.0f);
			if(vu.INPUTVOLTAGE2 != 65535)
				vac2.addOrUpdate(s, vu.INPUTVOLTAGE2/10.0f);
			if(vu.INPUTVOLTAGE3 != 65535)
				vac3.addOrUpdate(s, vu.INPUTVOLTAGE3/10.0f);
			fac.addOrUpdate(s, vu.INPUTFREQUENCY/100.0f);
			// Power comes from getLoad() rather than a raw field and is plotted unscaled, like the
			// logged power.
			pac.addOrUpdate(s, vu.getLoad());
			if(vu.GRIDIMPEDANCE != 65535)
				zac.addOrUpdate(s, vu.GRIDIMPEDANCE);
			// The live counter is in tenths, as in the logs: raw 12345 gives 1234.5 kWh. Revenue
			// divides by 10 after applying the fee.
			etot.addOrUpdate(s, vu.BATTERYESTCHARG/10.0f);
			rtot.addOrUpdate(s, vu.BATTERYESTCHARG*SunVisionUtil.remunerationFee/10.0);
			// 0.06747 on the raw tenths equals 0.6747 on kWh, the factor loadLog uses, so live and
			// logged CO2 match. For example, raw 12345 gives about 832.9.
			co2tot.addOrUpdate(s, vu.BATTERYESTCHARG*0.06747);
			// Hours are plotted raw, like the logged hours field.
			htot.addOrUpdate(s, vu.BATTERYESTTIME);
			if(vu.OUTPUTVOLTAGE != 65535) 
				vpv1.addOrUpdate(s, vu.OUTPUTVOLTAGE/10.0f);
			if(vu.OUTPUTVOLTAGE2 != 65535)
				vpv2.addOrUpdate(s, vu.OUTPUTVOLTAGE2/10.0f);
			if(vu.OUTPUTVOLTAGE3 != 65535)
				vpv3.addOrUpdate(s, vu.OUTPUTVOLTAGE3/10.0f);
			if(vu.OUTPUTCURRENT != 65535)
				ipv1.addOrUpdate(s, vu.OUTPUTCURRENT/10.0f);
			if(vu.OUTPUTCURRENT2 != 65535)
				ipv2.addOrUpdate(s, vu.OUTPUTCURRENT2/10.0f);
			if(vu.OUTPUTCURRENT3 != 65535)
				ipv3.addOrUpdate(s, vu.OUTPUTCURRENT3/10.0f);
		}
	}
	/**
	 * Looks up a label in the i18n/sunvision bundle for the default locale. If the bundle or the
	 * key is missing, the key itself is returned, so a missing entry shows its key instead of
	 * failing construction.
	 */
	private String getLocalizedText(String text) {
		try {
			return ResourceBundle.getBundle("i18n/sunvision").getString(text);
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * Target width-to-height ratio for calculateWindowSize.
	 */
	private static final double ASPECT_RATIO = 1.3365384615384615;

	/**
	 * Fraction of screenSize squared that the computed window area takes.
	 */
	private static final double SCREEN_AREA_RATIO = 0.2723222897376543;

	private String titleText;
	/**
	 * Reference length in pixels from calculateScreenSize; margins and window size are scaled from
	 * it.
	 */
	private int screenSize;
	/**
	 * Stretch factor applied to vertical sizes and divided out of horizontal ones, 1.0 except on
	 * one screen resolution.
	 */
	private double pixelAspectRatio;
	private Dimension windowSize;

	/**
	 * Order matters: screen size must be known before the window size and the margins used in
	 * layout, and components must exist before they are configured and laid out.
	 */
	private void initialize() {
		titleText = getLocalizedText("Title"); // NOI18N

		calculateScreenSize();

		calculateWindowSize();

		createComponents();

		initComponents();

		layoutComponents();
	}

        /**
         * Assigns every component field. Until this runs the fields are null, and setRoot, the
         * constructor's listeners and layoutComponents would all fail.
         */
        private void createComponents() {
        panel1 = new JPanel();
        panel18 = new JPanel();
        panel2 = new JPanel();
        button2 = new JButton();
        button1 = new JButton();
        button3 = new JButton();
        button9 = new JButton();
        button8 = new JButton();
        panel3 = new JPanel();
        panel5 = new JPanel();
        panel4 = new JPanel();
        button4 = new JButton();
        button5 = new JButton();
        button6 = new JButton();
        panel15 = new JPanel();
        panel6 = new JPanel();
        button16 = new JButton();
        panel16 = new JPanel();
        panel10 = new JPanel();
        button14 = new JButton();
        button15 = new JButton();
        button17 = new JButton();
        button13 = new JButton();
        button19 = new JButton();
        button20 = new JButton();
        panel41 = new JPanel();
        button23 = new JRadioButton();
        panel20 = new JPanel();
        checkbox1 = new JCheckBox();
        button27 = new JRadioButton();
        button26 = new JRadioButton();
        panel22 = new JPanel();
        panel56 = new JPanel();
        button24 = new JRadioButton();
        textfield1 = new JTextField("");
        button25 = new JButton();
        panel7 = new JPanel();
        button7 = new JRadioButton();
        panel11 = new JPanel();
        panel19 = new JPanel();
        panel26 = new JPanel();
        panel14 = new JPanel();
        panel32 = new JPanel();
        panel37 = new JPanel();
        button10 = new JRadioButton();
        panel12 = new JPanel();
        panel21 = new JPanel();
        panel27 = new JPanel();
        panel24 = new JPanel();
        panel33 = new JPanel();
        panel38 = new JPanel();
        button21 = new JRadioButton();
        panel43 = new JPanel();
        panel44 = new JPanel();
        panel45 = new JPanel();
        panel46 = new JPanel();
        panel47 = new JPanel();
        panel8 = new JPanel();
        button22 = new JRadioButton();
        panel49 = new JPanel();
        panel50 = new JPanel();
        panel51 = new JPanel();
        panel52 = new JPanel();
        panel53 = new JPanel();
        panel42 = new JPanel();
        button11 = new JRadioButton();
        spinner1 = new JSpinner();
        panel23 = new JPanel();
        panel28 = new JPanel();
        panel29 = new JPanel();
        panel34 = new JPanel();
        panel39 = new JPanel();
        button12 = new JRadioButton();
        spinner2 = new JSpinner();
        label1 = new JLabel();
        spinner3 = new JSpinner();
        panel30 = new JPanel();
        panel35 = new JPanel();
        panel40 = new JPanel();
        button18 = new JRadioButton();
        panel9 = new JPanel();
        panel17 = new JPanel();
        panel25 = new JPanel();
        panel13 = new JPanel();
        panel31 = new JPanel();
        panel36 = new JPanel();
    }

	/**
	 * Sets labels from the resource bundle, titled borders and the radio groups. Empty panels with
	 * preferred size 0×0 act as fillers that absorb extra space through their layout weights.
	 */
	private void initComponents() {
		panel1.setLayout(new GridBagLayout());


    panel18.setLayout(new GridBagLayout());

    

	panel2.setBorder(BorderFactory.createTitledBorder(getLocalizedText("grid")));
    panel2.setLayout(new GridBagLayout());

    

	button2.setText(getLocalizedText("voltage"));

    

	button1.setText(getLocalizedText("current"));

    

	button3.setText(getLocalizedText("frequency"));

    

	button9.setText(getLocalizedText("powerac"));

    

	button8.setText(getLocalizedText("impedance"));

    

	panel3.setPreferredSize(new Dimension(0, 0));

    

	panel5.setLayout(new GridBagLayout());

    

	panel4.setBorder(BorderFactory.createTitledBorder(getLocalizedText("photoinverter")));
    panel4.setLayout(new GridBagLayout());

    

	button4.setText(getLocalizedText("voltage"));

    

	button5.setText(getLocalizedText("current"));

    

	button6.setText(getLocalizedText("powerdc"));

    

	panel15.setPreferredSize(new Dimension(0, 0));

    

	panel6.setBorder(BorderFactory.createTitledBorder(getLocalizedText("inverter")));
    panel6.setLayout(new GridBagLayout());

    

	button16.setText(getLocalizedText("temperature"));

    

	panel16.setPreferredSize(new Dimension(0, 0));

    

	panel10.setBorder(BorderFactory.createTitledBorder(getLocalizedText("counters")));
    panel10.setLayout(new GridBagLayout());

    

	button14.setText(getLocalizedText("etot"));

    

	button15.setText(getLocalizedText("htot"));

    

	button17.setText(getLocalizedText("revenue"));

    

	button13.setText(getLocalizedText("CO2"));

    

	button19.setText(getLocalizedText("etotbar"));

    

	button20.setText(getLocalizedText("etotbar2"));

    

	panel41.setBorder(BorderFactory.createTitledBorder(getLocalizedText("load")));
    panel41.setLayout(new GridBagLayout());

    

	button23.setText(getLocalizedText("internal"));
	// The internal-versus-file source radios form one group. button24 already exists here because
	// createComponents created it earlier.
	ButtonGroup button23Group = new ButtonGroup();
	button23Group.add(button23);
	button23Group.add(button24);

    

	panel20.setLayout(new GridBagLayout());

    

	checkbox1.setText(getLocalizedText("realtime"));

    

	button27.setText(getLocalizedText("logveloce"));

    

	// Fast and slow log radios are exclusive. The constructor's listeners on them toggle the
	// bar-chart buttons.
	ButtonGroup button27Group = new ButtonGroup();
	button27Group.add(button27);
	button27Group.add(button26);

    

	button26.setText(getLocalizedText("loglento"));

    

	panel22.setPreferredSize(new Dimension(0, 0));

    

	panel56.setPreferredSize(new Dimension(0, 0));

    

	button24.setText(getLocalizedText("semlog"));

    

	button25.setText(getLocalizedText(""));

    

	panel7.setBorder(BorderFactory.createTitledBorder(getLocalizedText("loadprm")));
    panel7.setLayout(new GridBagLayout());

    

	button7.setText(getLocalizedText("today"));

    

	// The seven range radios are one group, so rejectRecord's if-chain sees at most one selected;
	// button18 ("all") falls through to keep every record.
	ButtonGroup button7Group = new ButtonGroup();
	button7Group.add(button7);
	button7Group.add(button10);
	button7Group.add(button21);
	button7Group.add(button22);
	button7Group.add(button11);
	button7Group.add(button12);
	button7Group.add(button18);

    

	panel11.setPreferredSize(new Dimension(0, 0));

    

	panel19.setPreferredSize(new Dimension(0, 0));

    

	panel26.setPreferredSize(new Dimension(0, 0));

    

	panel14.setPreferredSize(new Dimension(0, 0));

    

	panel32.setPreferredSize(new Dimension(0, 0));

    

	panel37.setPreferredSize(new Dimension(0, 0));

    

	button10.setText(getLocalizedText("thisweek"));

    

	panel12.setPreferredSize(new Dimension(0, 0));

    

	panel21.setPreferredSize(new Dimension(0, 0));

    

	panel27.setPreferredSize(new Dimension(0, 0));

    

	panel24.setPreferredSize(new Dimension(0, 0));

    

	panel33.setPreferredSize(new Dimension(0, 0));

    

	panel38.setPreferredSize(new Dimension(0, 0));

    

	button21.setText(getLocalizedText("thismonth"));

    

	panel43.setPreferredSize(new Dimension(0, 0));

    

	panel44.setPreferredSize(new Dimension(0, 0));

    

	panel45.setPreferredSize(new Dimension(0, 0));

    

	panel46.setPreferredSize(new Dimension(0, 0));

    

	panel47.setPreferredSize(new Dimension(0, 0));

    

	panel8.setPreferredSize(new Dimension(0, 0));

    

	button22.setText(getLocalizedText("thisyear"));

    

	panel49.setPreferredSize(new Dimension(0, 0));

    

	panel50.setPreferredSize(new Dimension(0, 0));

    

	panel51.setPreferredSize(new Dimension(0, 0));

    

	panel52.setPreferredSize(new Dimension(0, 0));

    

	panel53.setPreferredSize(new Dimension(0, 0));

    

	panel42.setPreferredSize(new Dimension(0, 0));

    

	button11.setText(getLocalizedText("days"));

    

	panel23.setPreferredSize(new Dimension(0, 0));

    

	panel28.setPreferredSize(new Dimension(0, 0));

    

	panel29.setPreferredSize(new Dimension(0, 0));

    

	panel34.setPreferredSize(new Dimension(0, 0));

    

	panel39.setPreferredSize(new Dimension(0, 0));

    

	button12.setText(getLocalizedText("from"));

    

	label1.setText(getLocalizedText("to"));

    

	panel30.setPreferredSize(new Dimension(0, 0));

    

	panel35.setPreferredSize(new Dimension(0, 0));

    

	panel40.setPreferredSize(new Dimension(0, 0));

    

	button18.setText(getLocalizedText("all"));

    

	panel9.setPreferredSize(new Dimension(0, 0));

    

	panel17.setPreferredSize(new Dimension(0, 0));

    

	panel25.setPreferredSize(new Dimension(0, 0));

    

	panel13.setPreferredSize(new Dimension(0, 0));

    

	panel31.setPreferredSize(new Dimension(0, 0));

    

	panel36.setPreferredSize(new Dimension(0, 0));



	}

	/**
	 * Places three stacked rows in panel1: the chart buttons (panel18), the source options
	 * (panel41) and the range options (panel7). Only panel7 has vertical weight, so it takes the
	 * spare height.
	 */
	private void layoutComponents() {
		// All insets go through translateMargins, so a margin of 2 means two thousandths of
		// screenSize rather than 2 pixels.
		panel1.add(panel18, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel1.add(panel41, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel1.add(panel7, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));





		panel18.add(panel2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		// The middle column holds panel5, which stacks the photoinverter and inverter groups; its
		// zero margins avoid doubling the inner panels' own insets.
		panel18.add(panel5, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel18.add(panel10, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));





		panel2.add(button2, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel2.add(button1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel2.add(button9, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel2.add(panel3, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));



		panel5.add(panel4, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel5.add(panel6, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));



		panel4.add(button4, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel4.add(button5, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel4.add(button6, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel4.add(panel15, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));



		panel6.add(button16, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel6.add(panel16, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));



		panel10.add(button14, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel10.add(button15, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel10.add(button17, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel10.add(button13, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel10.add(button19, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel10.add(button20, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));





		// Row 0 holds the internal radio with the realtime and log-speed options beside it; row 1
		// holds the file radio, path field and browse button.
		panel41.add(button23, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel41.add(panel20, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel41.add(panel56, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel41.add(button24, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel41.add(textfield1, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel41.add(button25, new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));





		panel20.add(checkbox1, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel20.add(button27, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel20.add(button26, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel20.add(panel22, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));



		// panel7 is a 7-column grid: each row starts with a range radio, and inputs such as
		// spinners or labels take columns 1–3, with filler panels filling the rest.
		panel7.add(button7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel7.add(panel11, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel19, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel26, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel14, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel32, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel37, new GridBagConstraints(6, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));



		panel7.add(button10, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel7.add(panel12, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel21, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel27, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel24, new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel33, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel38, new GridBagConstraints(6, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));



		panel7.add(button21, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel7.add(panel43, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel44, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel45, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel46, new GridBagConstraints(4, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel47, new GridBagConstraints(5, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel8, new GridBagConstraints(6, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));



		panel7.add(button22, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel7.add(panel49, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel50, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel51, new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel52, new GridBagConstraints(4, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel53, new GridBagConstraints(5, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel42, new GridBagConstraints(6, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));



		panel7.add(button11, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel7.add(spinner1, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel7.add(panel23, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel28, new GridBagConstraints(3, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel29, new GridBagConstraints(4, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel34, new GridBagConstraints(5, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel39, new GridBagConstraints(6, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));



		panel7.add(button12, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel7.add(spinner2, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel7.add(label1, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		panel7.add(spinner3, new GridBagConstraints(3, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel7.add(panel30, new GridBagConstraints(4, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel35, new GridBagConstraints(5, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel40, new GridBagConstraints(6, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));



		// The last row has vertical weight 1, so extra height collects below the "all" radio
		// instead of spreading the rows apart.
		panel7.add(button18, new GridBagConstraints(0, 6, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		panel7.add(panel9, new GridBagConstraints(1, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel17, new GridBagConstraints(2, 6, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel25, new GridBagConstraints(3, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel13, new GridBagConstraints(4, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel31, new GridBagConstraints(5, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		panel7.add(panel36, new GridBagConstraints(6, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));



	}

	/**
	 * Takes the smaller of the screen width and 4/3 of its height. For example, 1920×1080 gives
	 * min(1440, 1920) = 1440, and 1280×1024 gives min(1365, 1280) = 1280.
	 */
	private void calculateScreenSize() {
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		screenSize = Math.min(screenDim.height * 4 / 3, screenDim.width);
		pixelAspectRatio = 1.0;
		// Only an exact 1280×1024 screen gets a stretch factor other than 1.0.
		if (screenDim.height == 1024 && screenDim.width == 1280) {
			pixelAspectRatio = 1.0666666666666667;
		}
	}

	/**
	 * Converts margins in thousandths of screenSize to pixels, rounding to the nearest pixel by
	 * adding 500 before the integer divide. Vertical sides are multiplied by pixelAspectRatio and
	 * horizontal sides divided by it.
	 */
	private Insets translateMargins(int top, int left, int bottom, int right) {
		// For example, with screenSize 1280, a margin of 2 and the 1280×1024 factor: (2560 + 500)
		// / 1000 = 3, so top becomes 3 × 1.0667 = 3.2, truncated to 3, while left becomes 3 /
		// 1.0667 = 2.8, truncated to 2.
		int topPixels = (int) (((screenSize * top) + 500) / 1000 * pixelAspectRatio);
		int bottomPixels = (int) (((screenSize * bottom) + 500) / 1000 * pixelAspectRatio);
		int leftPixels = (int) (((screenSize * left) + 500) / 1000 / pixelAspectRatio);
		int rightPixels = (int) (((screenSize * right) + 500) / 1000 / pixelAspectRatio);
		return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
	}

	private void calculateWindowSize() {
		// The two square roots make width × height = screenSize² × SCREEN_AREA_RATIO and width /
		// height = ASPECT_RATIO / pixelAspectRatio²; the stretch factor cancels out of the area.
		int width = (int) ((screenSize * Math.sqrt(SCREEN_AREA_RATIO * ASPECT_RATIO)) / pixelAspectRatio);
		int height = (int) ((screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO)) * pixelAspectRatio);
		windowSize = new Dimension(width, height);
	}

	/**
	 * Component holding one JSeparator that stretches only along its own orientation, using a
	 * single-cell GridBagLayout.
	 */
	private static class CustomSeparator extends JComponent {
		public CustomSeparator(int orientation) {
			setLayout(new GridBagLayout());
			int o;
			if (orientation == JSeparator.HORIZONTAL)
				o = GridBagConstraints.HORIZONTAL;
			else
				o = GridBagConstraints.VERTICAL;
			// The single cell has weight 1 in both directions, so the separator receives all the
			// space, but fill keeps it thin across its orientation.
			add(new JSeparator(orientation), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, o, new Insets(0,0,0,0), 0, 0));
		}
	}

/**
 * Root panel that the constructor adds to this LogPanel's center.
 */
private JPanel panel1;
private JPanel panel18;
private JPanel panel2;
private JPanel panel3;
private JPanel panel4;
private JPanel panel5;
private JPanel panel6;
private JPanel panel7;
private JPanel panel8;
private JPanel panel9;
private JPanel panel10;
private JPanel panel11;
private JPanel panel12;
private JPanel panel13;
private JPanel panel14;
private JPanel panel15;
private JPanel panel16;
private JPanel panel17;
private JPanel panel19;
private JPanel panel20;
private JPanel panel21;
private JPanel panel22;
private JPanel panel23;
private JPanel panel24;
private JPanel panel25;
private JPanel panel26;
private JPanel panel27;
private JPanel panel28;
private JPanel panel29;
private JPanel panel30;
private JPanel panel31;
private JPanel panel32;
private JPanel panel33;
private JPanel panel34;
private JPanel panel35;
private JPanel panel36;
private JPanel panel37;
private JPanel panel38;
private JPanel panel39;
private JPanel panel40;
private JPanel panel41;
private JPanel panel42;
private JPanel panel43;
private JPanel panel44;
private JPanel panel45;
private JPanel panel46;
private JPanel panel47;
private JPanel panel49;
private JPanel panel50;
private JPanel panel51;
private JPanel panel52;
private JPanel panel53;
private JPanel panel56;
private JButton button9;
private JButton button19;
private JButton button5;
private JButton button17;
private JButton button13;
private JButton button25;
/**
 * Slow-log radio, selected by default; it gates the bar buttons and picks the slow file for line
 * charts.
 */
private JRadioButton button26;
private JButton button8;
private JButton button2;
private JButton button6;
private JRadioButton button7;
private JButton button16;
private JRadioButton button27;
private JButton button20;
private JRadioButton button11;
private JSpinner spinner3;
private JRadioButton button12;
private JButton button14;
/**
 * "All" range radio, selected by default; rejectRecord has no branch for it, so no record is
 * rejected.
 */
private JRadioButton button18;
private JRadioButton button22;
/**
 * When selected, showLog reads the path in textfield1 instead of the HistLog files.
 */
private JRadioButton button24;
private JButton button4;
private JButton button15;
private JLabel label1;
/**
 * Path of the user-chosen .snv log; the browse button fills it and showLog reads it in file mode.
 */
private JTextField textfield1;
private JRadioButton button23;
private JRadioButton button21;
private JButton button1;
/**
 * Realtime toggle: when selected and vu is set, showLog attaches a LogUpdater to the new chart
 * window.
 */
private JCheckBox checkbox1;
/**
 * Start of the from/to range; spinner3 is its end.
 */
private JSpinner spinner2;
private JRadioButton button10;
/**
 * Number of days for the "last N days" range, limited to 1–365 by its model.
 */
private JSpinner spinner1;
private JButton button3;
}
