/*
 * Reads a file of fixed-size binary records into JFreeChart time series and shows them in two
 * chart windows, each of which stacks several subplots on one shared time axis. main builds those
 * windows without constructing this class. The class itself is a JFrame whose constructor runs
 * initialize, which must measure the screen first, because the window size and the GridBag margins
 * are both derived from screenSize and pixelAspectRatio. show then packs the frame and enlarges it
 * to at least windowSize.
 */
package com.galberio.sunvision.modules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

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

public class SEMCompatibility extends JFrame {
    private JPanel panel1;
    private JPanel panel2;

    /**
     * Width to height of the target window, 4:3.
     */
    private static final double ASPECT_RATIO = 1.3333333333333333;
    /**
     * Fraction of screenSize squared that the window should cover.
     */
    private static final double SCREEN_AREA_RATIO = 0.10;

    private String titleText;
    /**
     * A length in pixels, not an area: the widest 4:3 width that fits the screen.
     */
    private int screenSize;
    /**
     * Stays 1.0 except on a 1280x1024 screen, where it is 1024/960. Vertical lengths are
     * multiplied by it and horizontal lengths divided by it.
     */
    private double pixelAspectRatio;
    private Dimension windowSize;
    


	public static void main(String[] arg) {
		try {

			boolean ezLogger = false;

			// The path is resolved against the working directory; a missing file throws here and
			// ends up in the catch at the bottom.
			FileChannel in = new FileInputStream("2006062801.dat").getChannel();
			ByteBuffer bf = in.map(FileChannel.MapMode.READ_ONLY, 0, in.size());
			int index = 0;
			// With the flag false, the mapped buffer keeps ByteBuffer's default big-endian order;
			// true would read every field little-endian.
			if (ezLogger)
				bf.order(ByteOrder.LITTLE_ENDIAN);

			// A Second-based series holds at most one value per second, so a second record with
			// the same timestamp makes add throw.
			TimeSeries temp = new TimeSeries("Temp", Second.class);
			TimeSeries vpv = new TimeSeries ("Vpv", Second.class);
			TimeSeries iac = new TimeSeries ("Iac", Second.class);
			TimeSeries vac = new TimeSeries ("Vac", Second.class);
			TimeSeries fac = new TimeSeries ("Fac", Second.class);
			TimeSeries pac = new TimeSeries ("Pac", Second.class);
			TimeSeries zac = new TimeSeries ("Zac", Second.class);
			TimeSeries etot = new TimeSeries ("etot", Second.class);
			TimeSeries htot = new TimeSeries ("htot", Second.class);
			TimeSeries vpv1 = new TimeSeries ("Vpv1", Second.class);
			TimeSeries vpv2 = new TimeSeries ("Vpv2", Second.class);
			TimeSeries vpv3 = new TimeSeries ("Vpv3", Second.class);
			TimeSeries ipv1 = new TimeSeries ("Ipv1", Second.class);
			TimeSeries ipv2 = new TimeSeries ("Ipv2", Second.class);
			TimeSeries ipv3 = new TimeSeries ("Ipv3", Second.class);
			Second s;
			
			// Each record: timestamp in seconds, then fixed-point readings scaled by 10, 100 or 1
			while (bf.remaining() >= 4) {
				// Each record is 36 bytes in the buffer's byte order: a 4-byte timestamp, seven
				// shorts, the 4-byte etot, then seven more shorts. The timestamp is read outside
				// any try, so the loop needs its 4 bytes; fewer trailing bytes are left unread.
				// Multiplying by 1000L widens to long before the multiply, so the millisecond
				// value cannot overflow int.
				s = new Second(new Date(bf.getInt() * 1000L));
				// Each getShort is evaluated before add runs, so a rejected add (for example a
				// duplicate second) still advances the buffer and the next field stays aligned. A
				// short read in a truncated record throws here, is swallowed, and leaves fewer
				// than 4 bytes, which ends the loop.
				try {temp.add(s,bf.getShort() / 10.0F); } catch ( Throwable e) { e.printStackTrace(); }
				// Only the first field prints a stack trace; every later field drops its exception
				// silently.
				try {vpv.add(s,bf.getShort() / 10.0F); } catch ( Throwable e) { }
				try {iac.add(s,bf.getShort() / 10.0F); } catch ( Throwable e) { }
				try {vac.add(s,bf.getShort() / 10.0F); } catch ( Throwable e) { }
				// Scaled by 100 rather than 10, so a raw 5002 becomes 50.02.
				try {fac.add(s,bf.getShort() / 100.0F); } catch ( Throwable e) { }
				// pac, zac and htot are stored as the raw short with no scaling.
				try {pac.add(s,bf.getShort()); } catch ( Throwable e) { }
				try {zac.add(s,bf.getShort()); } catch ( Throwable e) { }
				// The only 4-byte reading, divided by 10, so a raw 123456 becomes 12345.6.
				try {etot.add(s,bf.getInt() / 10.0F); } catch ( Throwable e) { }
				try {htot.add(s,bf.getShort()); } catch ( Throwable e) { }
				try {vpv1.add(s,bf.getShort() / 10.0F); } catch ( Throwable e) { }
				try {vpv2.add(s,bf.getShort() / 10.0F); } catch ( Throwable e) { }
				try {vpv3.add(s,bf.getShort() / 10.0F); } catch ( Throwable e) { }
				try {ipv1.add(s,bf.getShort() / 10.0F); } catch ( Throwable e) { }
				try {ipv2.add(s,bf.getShort() / 10.0F); } catch ( Throwable e) { }
				try {ipv3.add(s,bf.getShort() / 10.0F); } catch ( Throwable e) { }

				// Prints a running count of each record read.
				System.out.println(index);
				index++;
			}
			
			System.out.println("loaded");

			TimeSeriesCollection datasettemp = new TimeSeriesCollection();
			datasettemp.addSeries(temp);
			// Each chart is built only so its XYPlot can be taken below; these charts are never
			// shown themselves.
			JFreeChart charttemp =  ChartFactory.createTimeSeriesChart("Netman log", "Time", "Temperature", datasettemp,true, true, false);
			
			TimeSeriesCollection datasetvpv = new TimeSeriesCollection();
			datasetvpv.addSeries(vpv);
			JFreeChart chartvpv =  ChartFactory.createTimeSeriesChart("Netman log", "Time", "vpv", datasetvpv,true, true, false);
			
			TimeSeriesCollection datasetiac = new TimeSeriesCollection();
			datasetiac.addSeries(iac);
			JFreeChart chartiac =  ChartFactory.createTimeSeriesChart("Netman log", "Time", "iac", datasetiac,true, true, false);
			
			TimeSeriesCollection datasetvac = new TimeSeriesCollection();
			datasetvac.addSeries(vac);
			JFreeChart chartvac =  ChartFactory.createTimeSeriesChart("Netman log", "Time", "vac", datasetvac,true, true, false);
			
			TimeSeriesCollection datasetfac = new TimeSeriesCollection();
			datasetfac.addSeries(fac);
			JFreeChart chartfac =  ChartFactory.createTimeSeriesChart("Netman log", "Time", "fac", datasetfac,true, true, false);
			
			TimeSeriesCollection datasetpac = new TimeSeriesCollection();
			datasetpac.addSeries(pac);
			JFreeChart chartpac =  ChartFactory.createTimeSeriesChart("Netman log", "Time", "pac", datasetpac,true, true, false);

			TimeSeriesCollection datasetzac = new TimeSeriesCollection();
			datasetzac.addSeries(zac);
			JFreeChart chartzac =  ChartFactory.createTimeSeriesChart("Netman log", "Time", "zac", datasetzac,true, true, false);

			TimeSeriesCollection datasetetot = new TimeSeriesCollection();
			datasetetot.addSeries(etot);
			JFreeChart chartetot =  ChartFactory.createTimeSeriesChart("Netman log", "Time", "etot", datasetetot,true, true, false);

			TimeSeriesCollection datasethtot = new TimeSeriesCollection();
			datasethtot.addSeries(htot);
			JFreeChart charthtot =  ChartFactory.createTimeSeriesChart("Netman log", "Time", "htot", datasethtot,true, true, false);

			// Three series in one dataset are drawn together in a single subplot, one line each.
			TimeSeriesCollection datasetvpvx = new TimeSeriesCollection();
			datasetvpvx.addSeries(vpv1);
			datasetvpvx.addSeries(vpv2);
			datasetvpvx.addSeries(vpv3);
			JFreeChart chartvpvx =  ChartFactory.createTimeSeriesChart("Netman log", "Time", "vpvx", datasetvpvx,true, true, false);

			TimeSeriesCollection datasetipv = new TimeSeriesCollection();
			datasetipv.addSeries(ipv1);
			datasetipv.addSeries(ipv2);
			datasetipv.addSeries(ipv3);
			JFreeChart chartipv =  ChartFactory.createTimeSeriesChart("Netman log", "Time", "ipv", datasetipv,true, true, false);

			// Every subplot is drawn against this one shared DateAxis. Each has weight 1, so they
			// get equal height, with a 10-unit gap between them.
			CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new DateAxis ("Time"));
			plot.setGap(10);
			plot.add((XYPlot)charttemp.getPlot(),1);
			plot.add((XYPlot)chartvpv.getPlot(),1);
			plot.add((XYPlot)chartiac.getPlot(),1);
			plot.add((XYPlot)chartvac.getPlot(),1);
			plot.add((XYPlot)chartfac.getPlot(),1);
		
			CombinedDomainXYPlot plot2 = new CombinedDomainXYPlot(new DateAxis ("Time"));
			plot2.setGap(10);
			plot2.add((XYPlot)chartpac.getPlot(),1);
			plot2.add((XYPlot)chartzac.getPlot(),1);
			plot2.add((XYPlot)chartetot.getPlot(),1);
			plot2.add((XYPlot)charthtot.getPlot(),1);
			plot2.add((XYPlot)chartvpvx.getPlot(),1);
			plot2.add((XYPlot)chartipv.getPlot(),1);
			plot2.setOrientation(PlotOrientation.VERTICAL);

			// The final true adds a legend, which lists the series of every subplot.
			ChartFrame c = new ChartFrame("Datalog for file" , new JFreeChart("Datalog for file",JFreeChart.DEFAULT_TITLE_FONT,plot,true));
			// The gradient is cyclic, so it repeats every 100 pixels along the diagonal from (0,0)
			// to (100,100).
			c.getChartPanel().getChart().setBackgroundPaint(new GradientPaint(0,0,Color.white,100,100,Color.green.darker(),true));
			c.setBounds(10, 10, 780, 580);
			c.show();
		
			ChartFrame c2 = new ChartFrame("Datalog for file" , new JFreeChart("Datalog for file",JFreeChart.DEFAULT_TITLE_FONT,plot2,true));
			c2.getChartPanel().getChart().setBackgroundPaint(new GradientPaint(0,0,Color.white,100,100,Color.green.darker(),true));
			// Same bounds as the first window, so this frame opens directly over it.
			c2.setBounds(10, 10, 780, 580);
			c2.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The title is the literal "Title", because getLocalizedText returns its argument unchanged.
     */
    public SEMCompatibility() {
        initialize();

        setTitle(titleText);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel1, BorderLayout.CENTER);
    }

    @Override
    public void show() {
        // pack sizes the frame to its preferred size. Since panel2 prefers 0x0, the packed size is
        // mostly the frame's decorations, and the max with windowSize usually decides the result.
        // Neither dimension ends up below its packed value.
        pack();
        setSize(new Dimension(
             Math.max(getWidth(), windowSize.width), 
             Math.max(getHeight(), windowSize.height)));
        // A null argument centres the frame on the screen.
        setLocationRelativeTo(null);
        super.show();
    }
    
    private String getLocalizedText(String text) {
        return text;
    }

    /**
     * Order matters: the two calculate steps set the fields that layoutComponents reads through
     * translateMargins, and the panels must exist before they are configured and laid out.
     */
    private void initialize() {
        titleText = getLocalizedText("Title");
        calculateScreenSize();
        calculateWindowSize();
        createComponents();
        initComponents();
        layoutComponents();
	}

    private void createComponents() {
        panel1 = new JPanel();
        panel2 = new JPanel();
   }

    private void initComponents() {
        panel1.setLayout(new GridBagLayout());

        panel2.setPreferredSize(new Dimension(0, 0));

	}

    /**
     * Weights of 1.0 with BOTH fill make panel2 take all of panel1's space. All four margins are
     * zero.
     */
    private void layoutComponents() {
        panel1.add(panel2, new GridBagConstraints(
             0, 0, 1, 1, 1.0, 1.0,
             GridBagConstraints.CENTER,
             GridBagConstraints.BOTH,
             translateMargins(0,0,0,0), 0, 0));
    }

    private void calculateScreenSize() {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        // Picks the widest 4:3 width that fits. On 1920x1080, 1080*4/3 = 1440, which beats 1920.
        // On 1280x1024, 1365 is cut to 1280.
        screenSize = Math.min(screenDim.height * 4 / 3, screenDim.width);
        pixelAspectRatio = 1.0;
        if (screenDim.height == 1024 && screenDim.width == 1280) {
            pixelAspectRatio = 1024.0 / 960.0;    // 1.0666666666666667
        }
    }

    private Insets translateMargins(int top, int left, int bottom, int right) {

        // The integer division rounds to the nearest thousandth of screenSize before the double
        // scaling. With screenSize 1440 and top 10, (14400+500)/1000 = 14. An argument of 0 always
        // gives 500/1000 = 0.
        int topPixels = (int)((screenSize * top + 500) / 1000 
                                * pixelAspectRatio);

        int bottomPixels = (int)((screenSize * bottom + 500) / 1000 
                                * pixelAspectRatio);

        int leftPixels = (int)((screenSize * left + 500) / 1000
                                / pixelAspectRatio);

        int rightPixels = (int)((screenSize * right + 500) / 1000 
                                / pixelAspectRatio);

        return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);    
    }

    private void calculateWindowSize() {
        // The width is screenSize*sqrt(0.1333)/ratio and the height is
        // screenSize*sqrt(0.075)*ratio, so width*height is 0.1*screenSize squared. For 1440 at
        // ratio 1.0 that is 525x394; for 1280x1024 it is 438x373.
        int width = (int)(screenSize * Math.sqrt(ASPECT_RATIO * 
                    SCREEN_AREA_RATIO) / pixelAspectRatio);
        int height = (int)(screenSize * Math.sqrt(SCREEN_AREA_RATIO / 
                    ASPECT_RATIO) * pixelAspectRatio);
        windowSize = new Dimension(width, height);
    }
    
	/**
	 * Wraps a JSeparator in a GridBag so it stretches along its own orientation and stays centred
	 * across it. Any orientation other than HORIZONTAL gets vertical fill.
	 */
	private static class CustomSeparator extends JComponent {
		public CustomSeparator(int orientation) {
			setLayout(new GridBagLayout());
			int o = (orientation == SwingConstants.HORIZONTAL) ? 
					GridBagConstraints.HORIZONTAL : GridBagConstraints.VERTICAL;
			add(new JSeparator(orientation), 
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
						GridBagConstraints.CENTER, o, new Insets(0, 0, 0, 0), 0, 0));
		}
	}
}
