/*
 * Shows one inverter card for either a single VirtualUps or a VirtualizedPVI, which groups units
 * in four phase lists. Only one source is set at a time; both setVirtualUps overloads clear the
 * other source and reset to the blank -5 state. When dataChanged is called through
 * ProtocolListener, it turns the last communication time and the status into a value code, stores
 * it with six readings, and repaints. paint colours a blurred gradient card by that code, then
 * draws the name and the readings, skipping any reading equal to 0xffff.
 */
package com.galberio.sunvision.guifx;

import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.ProtocolListener;
import com.galberio.sunvision.SunVision;
import com.galberio.sunvision.SunVisionUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 Displays the details of a single inverter or a virtualized PVI.
 **/

public class PVIDetailComponent
    extends JComponent
    implements ProtocolListener
{

	/**
	 * The weights sum to 1.1 (eight times 0.1 plus 0.3), so the blur also brightens each pixel by
	 * about ten percent, with channels clamped at their maximum; the operator is shared by every
	 * instance.
	 */
	public static float[] BLUR =
	     { .1f,     .1f,     .1f,
	       .1f,     .3f,     .1f,
	       .1f,     .1f,     .1f };
	public static ConvolveOp blurOp =
		new ConvolveOp( new Kernel(3, 3, BLUR));

	Font font1;
	Font font2;
	Font font3;

	String name = "";
	String nomPower = "";
	/**
	 * State code read by paint: -5 draws only the card, -2 means no recent communication, -1, -3
	 * and -4 stand for status codes 0, 2 and 3, and zero or more is the current percent while the
	 * status is 1.
	 */
	int value = -5;
	VirtualUps vu;
	public VirtualizedPVI vi;

	/**
	 * Raw readings: Zac, Vac, Iac and Temp are in tenths, Fac in hundredths and Pac in watts;
	 * 0xffff hides the line.
	 */
	private int zac;
	private int vac;
	private int iac;
	private int temp;
	private int fac;
	private int pac;

	Image logo = new ImageIcon(SunVision.class.getResource("images/conergylogo.png")).getImage();

	/**
	 * Holds a single unit; the getters below check vu first, so vi is cleared, and the card stays
	 * blank until the next dataChanged.
	 */
	public void setVirtualUps(VirtualUps vu)
	{
		this.vu = vu;

		vi = null;
		setName("");
		setValue(-5, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * Holds an aggregate; vu is cleared so every getter falls through to the phase lists.
	 */
	public void setVirtualUps(VirtualizedPVI vi)
	{
		this.vi = vi;

		vu = null;
		setName("");
		setValue(-5, 0, 0, 0, 0, 0, 0);
	}

	private String getNamePVI()
	{
		// TESTNUMBER is converted to a String and trimmed of surrounding whitespace.
		if(vu != null)
			return new String(vu.TESTNUMBER).trim();
		else if (vi != null)
			return vi.name;
		else
			return "";
	}

	/**
	 * An aggregate gives the newest communication time of any member; with no members it stays 0,
	 * so dataChanged reports a timeout. With no source it gives the current time, which never
	 * times out.
	 */
	private long getlastComm()
	{
		long c = 0;

		if(vu != null)
			return vu.lastCommTime.getTime();
		else if (vi != null)
		{
			for (VirtualUps temp : vi.phase1)
				c = Math.max(temp.lastCommTime.getTime(), c);

			for (VirtualUps temp : vi.phase2)
				c = Math.max(temp.lastCommTime.getTime(), c);

			for (VirtualUps temp : vi.phase3)
				c = Math.max(temp.lastCommTime.getTime(), c);

			for (VirtualUps temp : vi.tphase)
				c = Math.max(temp.lastCommTime.getTime(), c);

			return c;
		}
		else
			return System.currentTimeMillis();
	}

	/**
	 * Normally the highest member code wins, but a 1 seen while the running result is 2 lowers it
	 * to 1. The outcome depends on order: codes 2 then 1 give 1, while 1 then 2 give 2. No members
	 * gives 0.
	 */
	private int getStatus()
	{
		int status = 0;

		if(vu != null)
			return vu.STATUSCODE[0];
		else if (vi != null)
		{
			for (VirtualUps v: vi.phase1)

				if(v.STATUSCODE[0] == 1 && status == 2)
					status = 1;
				else
					status = Math.max(v.STATUSCODE[0], status);

			for (VirtualUps v: vi.phase2)

				if(v.STATUSCODE[0] == 1 && status == 2)
					status = 1;
				else
					status = Math.max(v.STATUSCODE[0], status);

			for (VirtualUps v: vi.phase3)

				if(v.STATUSCODE[0] == 1 && status == 2)
					status = 1;
				else
					status = Math.max(v.STATUSCODE[0], status);

			for (VirtualUps v: vi.tphase)

				if(v.STATUSCODE[0] == 1 && status == 2)
					status = 1;
				else
					status = Math.max(v.STATUSCODE[0], status);

			return status;
		}
		else
			return 0;
	}

	/**
	 * Used only for status 1. A single unit passes its own readings. An aggregate sums the loads
	 * and averages the percents with integer division, e.g. 40, 45 and 50 give 135 / 3 = 45, and
	 * hides every other reading. getStatus returns 1 only when some member has code 1, so i is at
	 * least 1 here.
	 */
	private void setValue()
	{
		if(vu != null)
			setValue(vu.getCurrentPercent(), vu.GRIDIMPEDANCE, vu.getVoltageAC(), vu.getIAC(), vu.SYSTEMTEMP, (int)vu.INPUTFREQUENCY, vu.getLoad());
		else
		{
			int c = 0;
			int i = 0;
			int load = 0;

			for (VirtualUps temp : vi.phase1)
			{
				c += temp.getCurrentPercent();
				load += temp.getLoad();
				i++;
			}
			for (VirtualUps temp : vi.phase2)
			{
				c += temp.getCurrentPercent();
				load += temp.getLoad();
				i++;
			}
			for (VirtualUps temp : vi.phase3)
			{
				c += temp.getCurrentPercent();
				load += temp.getLoad();
				i++;
			}
			for (VirtualUps temp : vi.tphase)
			{
				c += temp.getCurrentPercent();
				load += temp.getLoad();
				i++;
			}

			setValue(c / i, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, load);
		}
	}

	/**
	 * The timeout is checked before the status, so stale data shows as -2 whatever the last status
	 * was. A status outside 0 to 3 matches no case and keeps the stored value and readings.
	 */
	public void dataChanged()
	{
		if(vi != null || vu != null)
		{
			setName(getNamePVI());

			if(System.currentTimeMillis() - getlastComm() > SunVision.getTimeoutTime())
			{
				// On timeout every reading is hidden, leaving only the name and the grey card.
				setValue(-2, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff);
			}
			else
			{
				switch(getStatus())
				{
					case 0:
						if (vu != null)
							setValue(-1, vu.GRIDIMPEDANCE, vu.getVoltageAC(), vu.getIAC(),
									 vu.SYSTEMTEMP, (int) vu.INPUTFREQUENCY, vu.getLoad());
						else
							setValue(-1, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff);
						break;
					case 1:
						setValue();
						break;
					case 2:
						if (vu != null)
							setValue(-3, vu.GRIDIMPEDANCE, vu.getVoltageAC(), vu.getIAC(),
									 vu.SYSTEMTEMP, (int) vu.INPUTFREQUENCY, vu.getLoad());
						else
							setValue(-3, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff);
						break;
					case 3:
						if (vu != null)
							setValue(-4, vu.GRIDIMPEDANCE, vu.getVoltageAC(), vu.getIAC(),
									 vu.SYSTEMTEMP, (int) vu.INPUTFREQUENCY, vu.getLoad());
						else
							setValue(-4, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff);
						break;
				}
			}
		}

		repaint();
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(int value, int zac, int vac, int iac, int temp, int fac, int pac)
	{
		this.value = value;

		this.zac = zac;
		this.vac = vac;
		this.iac = iac;
		this.temp = temp;
		this.fac = fac;
		this.pac = pac;
	}

	/**
	 * Everything is drawn into a 150 by 150 buffer and then copied onto the component, with text
	 * and symbols on top.
	 */
	public void paint(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Sizes depend on the width: above 150 the name font is 24 points, otherwise 12. font2 is
		// derived at 12 points in every branch, so the readings are always 12 points. arc is the
		// corner radius: 20, 10 or 3.
		font1 = g.getFont();
		font2 = g.getFont();
		font3 = g.getFont();

		Dimension size = getSize();
	    int h = size.height;
	    int w = size.width;
	    int arc = 0;

		if(size.width > 150)
		{
			font1 = font1.deriveFont(Font.PLAIN, 24);
			font2 = font1.deriveFont(Font.PLAIN, 12);
			font3 = font1.deriveFont(Font.PLAIN, 24);
			arc = 20;
		}
		else
	    if (size.width > 80)
		{
			font1 = font1.deriveFont(Font.PLAIN, 12);
			font2 = font1.deriveFont(Font.PLAIN, 12);
			font3 = font1.deriveFont(Font.PLAIN, 12);
			arc = 10;
	    }
	    else
	    {
			font1 = font1.deriveFont(Font.PLAIN, 12);
			font2 = font1.deriveFont(Font.PLAIN, 12);
			font3 = font1.deriveFont(Font.PLAIN, 12);
			arc = 3;
	    }

		int preferredWidth = 150;
		int preferredHeight = 150;

	    // The card is at most 150 by 150 and anchored at the top-left corner; the buffer and the
	    // fixed text and symbol positions below assume that size.
	    w = Math.min (preferredWidth, w);
	    h = Math.min (preferredHeight, h);
	    int x = (size.width - w) / 2;
	    int y = (size.height - h) / 2;

		float h2 = h / 2;
		float h4 = h / 4;

		// The wave starts at the bottom-left corner, curves up to half height, runs straight
		// across, curves up to the top-right corner and goes down the right edge. Filling closes
		// it along the bottom. At h = 150, h2 is 75 and h4 is 37, because h / 4 is integer
		// division before the float conversion.
		GeneralPath path = new GeneralPath();

		path.moveTo(0,h);
		path.curveTo(0, h-h4, h4, h2, h2, h2);
		path.lineTo(w-h2, h2);
		path.curveTo(w-h4, h2, w, h4, w, 0);
		path.lineTo(w,h);

		BufferedImage vBuffer = new BufferedImage(preferredWidth, preferredHeight, BufferedImage.TYPE_INT_RGB );
		Graphics2D bg2d = vBuffer.createGraphics();
		bg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		RoundRectangle2D fillArea = new RoundRectangle2D.Double(0.0, 0.0, w, h, arc, arc);
		bg2d.setClip(fillArea);

		// The rounded card minus the wave leaves the upper region, which gets the first gradient;
		// the wave gets the darker second one.
		Area area = new Area(fillArea);
		area.subtract(new Area(path));

		Color vStartColor = new Color(10, 0, 40);
		Color vEndColor;

		// The end colour follows the code: green for a percent, white for status 0, light grey on
		// timeout, red for -3 and -4, and dark grey otherwise, including the blank -5.
		if(value > -1)
			vEndColor = new Color(0, 255, 0);
		else if(value == -1)
			vEndColor = new Color(255, 255, 255);
		else if(value == -2)
			vEndColor = new Color(192, 192, 192);
		else if(value == -3 || value == -4)
			vEndColor = new Color(255, 0, 0);
		else
			vEndColor = new Color(165, 165, 165);

        // With CONERGY set, both ends become one flat colour, so the state no longer shows in the
        // colour.
        if ( SunVisionUtil.CONERGY )
        {
            vEndColor = vStartColor = SunVisionUtil.CONERGY_BLUE;
        }

		Paint p =
			new GradientPaint(0.0f, 0.0f, vStartColor,
				 			  0.0f, h, vEndColor);

		bg2d.setPaint(p);
		bg2d.fill(area);

		vStartColor = new Color(5, 0, 50);
		if(value > -1)
			vEndColor = new Color(0, 190, 0);
		else if(value == -1)
			vEndColor = new Color(185, 185, 185);
		else if(value == -2)
			vEndColor = new Color(122, 122, 122);
		else if(value == -3 || value == -4)
			vEndColor = new Color(185, 0, 0);
		else
			vEndColor = new Color(100, 100, 100);

        if ( SunVisionUtil.CONERGY )
        {
            vEndColor = vStartColor = SunVisionUtil.CONERGY_WHITE ;
        }

		p =
			new GradientPaint(0.0f, 0.0f, vStartColor,
				 			  0.0f, h, vEndColor);

		bg2d.setPaint(p);
		bg2d.fill(path);

		// ConvolveOp zero-fills its one-pixel border by default, which darkens the outline. filter
		// returns a new image.
		vBuffer = blurOp.filter(vBuffer, null);

		bg2d = vBuffer.createGraphics();

		int insetX = 0;
		int insetY = 0;


		g2d.translate( insetX, insetY );
		Composite composite = g2d.getComposite();
		g2d.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.9f ) );

		// The buffer is a rectangle with black outside the card, so drawing through the rounded
		// clip keeps the corners. The previous clip is restored afterwards.
		Shape clip = g2d.getClip();
		g2d.setClip(fillArea);
		g2d.drawImage( vBuffer, 0, 0, null );
		g2d.setClip(clip);

		if(value != -5)
		{
			g.setFont(font1);
			FontMetrics metrics = g.getFontMetrics();
			Rectangle2D stringBounds = metrics.getStringBounds(name, g);
			// The name is centred within the card width w, and its baseline sits 5 pixels plus
			// ascent minus descent below the top.
			x = (w-(int)stringBounds.getWidth()) / 2;
			y = 5 + (metrics.getAscent() - metrics.getDescent());

			g2d.setColor(new Color(0,0,0, 70));
			g2d.drawString(name, x+2, y+2);
			g2d.setColor(Color.WHITE);
			g2d.drawString(name, x, y);

			g.setFont(font2);
			x = 20;
			y = 45;
			// Only a single unit that is not a string monitor lists readings. Lines are 20 pixels
			// apart from y = 45, and hidden ones are skipped so later lines move up. For example,
			// vac 2305 shows "Vac: 230.5V" and fac 5002 shows "Fac: 50.02Hz".
			if(vu != null && !vu.STRINGMONITOR)
			{
				if(zac != 0xffff)
				{
					drawDataString("Zac: " + zac / 10.0 + "m\u03a9", x, y, g2d);
					y += 20;
				}

				if(vac != 0xffff)
				{
					drawDataString("Vac: " + vac / 10.0 + "V", x, y, g2d);
					y += 20;
				}

				if(iac != 0xffff)
				{
					drawDataString("Iac: " + iac / 10.0 + "A", x, y, g2d);
					y += 20;
				}

				if(temp != 0xffff)
				{
					drawDataString("Temp: " + temp / 10.0 + "\u00b0C", x, y, g2d);
					y += 20;
				}

				if(fac != 0xffff)
				{
					drawDataString("Fac: " + fac / 100.0 + "Hz", x, y, g2d);
					y += 20;
				}

				if(pac != 0xffff)
				{
					drawDataString("Pac: " + pac + "W", x, y, g2d);
					y += 20;
				}

			}
			else if (vu != null)
			{
				// A string monitor shows the total of its eight string currents, in tenths: a sum
				// of 123 shows "I: 12.3A".
				int ampere = 0;
				for(int i = 0; i < 8; i++)
					ampere += vu.STRINGCURRENT[i];

				drawDataString("I: " + ampere / 10.0f + "A", x, 65, g2d);
			}
		}

		// An aggregate gets a green disc with a shadow 3 pixels lower, a white highlight fading
		// downward, and a white plus sign. All are at fixed coordinates centred on x = 75 of the
		// 150-wide card.
		if(vi!=null)
		{
			g.setColor(Color.BLACK);
			g.fillOval(50, 83, 50, 50);
			g.setColor(new Color(0, 205, 0));
			g.fillOval(50, 80, 50, 50);

			g2d.setPaint(new GradientPaint(0.0f, 85.0f, new Color(255, 255, 255, 255),
				 			  				  0.0f, 105.0f, new Color(255, 255, 255, 0)));
			g.fillOval(55, 85, 40, 40);

			g.setColor(Color.WHITE);
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
			g2d.draw(new Line2D.Float(75, 92, 75, 118));
			g2d.draw(new Line2D.Float(62, 105, 88, 105));
			g2d.setStroke(stroke);
		}


		// The composite is restored before the outline so the border is drawn opaque.
		g2d.setComposite(composite);

		Color vWrapColor = new Color(175, 165, 225);

		g2d.setColor(vWrapColor);
		g2d.drawRoundRect(0, 0, w, h, arc, arc);
		
	    if(SunVisionUtil.CONERGY)
		    g2d.drawImage(logo, 110, 120, this);
	    

		g2d.translate(-insetX, -insetY);
	}

	/**
	 * A translucent black copy offset by 2 pixels under the white text gives a drop shadow, the
	 * same style as the name.
	 */
	private void drawDataString(String s, int x, int y, Graphics2D g2d)
	{
		g2d.setColor(new Color(0,0,0, 70));
		g2d.drawString(s, x+2, y+2);
		g2d.setColor(Color.WHITE);
		g2d.drawString(s, x, y);
	}

	private void drawCentralString(Graphics g, Graphics2D g2d, int w, String s)
	{
			g.setFont(font3);
			FontMetrics metrics = g.getFontMetrics();
			Rectangle2D stringBounds = metrics.getStringBounds(s, g);
			int x = (w-(int)stringBounds.getWidth()) / 2;
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));

			g2d.setColor(new Color(0,0,0, 70));
			g2d.drawString(s, x+2, 67);
			g2d.setColor(Color.WHITE);
			g2d.drawString(s, x, 65);
	}
}
