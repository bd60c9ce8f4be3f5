/*
 * Shows one inverter source as a card with its name, a status bar and its nominal power. The
 * source is either a single VirtualUps or a VirtualizedPVI grouping units across phase1, phase2,
 * phase3 and tphase. The two setVirtualUps overloads make the sources mutually exclusive and reset
 * the display. dataChanged reads name, power, last contact time and status from whichever source
 * is set, folds them into name, nomPower and value, and repaints. value doubles as a code: 0 and
 * up is a load percentage, and -1 to -4 select the Wait, Comm. lost, Fault and K.O. bars.
 */
package com.galberio.sunvision.guifx;

import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.ProtocolListener;
import com.galberio.sunvision.SunVision;
import com.galberio.sunvision.SunVisionUtil;

import java.awt.AlphaComposite;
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
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class PVISummaryComponent extends JComponent implements ProtocolListener
{
	Font font1,font2,font3;
	public static float[] BLUR = { 0.1f, 0.1f, 0.1f, 0.1f, 0.3f, 0.1f, 0.1f, 0.1f, 0.1f};
	public static ConvolveOp blurOp = new ConvolveOp(new Kernel(3, 3, BLUR));

	String name = "";
	String nomPower = "";
	/**
	 * -5 matches no branch in paint, so a new or reset card shows no bar until dataChanged assigns
	 * a status.
	 */
	int value = -5;
	VirtualUps vu=null;
	VirtualizedPVI vi=null;
	Image logo = new ImageIcon(SunVision.class.getResource("images/conergylogo.png")).getImage();

	/**
	 * Setting one source clears the other, so each getter below tests vu first and falls back to
	 * vi.
	 */
	public void setVirtualUps(VirtualUps vu)
	{
		this.vu = vu;
		vi = null;
		setName("","");
		setValue(-5);
	}

	public void setVirtualUps(VirtualizedPVI vi)
	{
		this.vi = vi;
		vu = null;
		setName("","");
		setValue(-5);
	}

	private String getNamePVI()
	{
		if(vu!=null)
		{
			return (new String(vu.TESTNUMBER)).trim();
		}
		if(vi!=null)
		{
			return vi.name;
		}
		return "";
	}

	/**
	 * For a group, sums NOMINALPOWERVA over all four phase lists; for example, units of 5000 VA on
	 * each of three phases give 15000.
	 */
	private int getNominalPower()
	{
		int c = 0;
		if(vu!=null)
			return vu.NOMINALPOWERVA;
		else
			if(vi!=null)
			{
				for(VirtualUps temp : vi.phase1)
					c += temp.NOMINALPOWERVA;
				for(VirtualUps temp : vi.phase2)
					c += temp.NOMINALPOWERVA;
				for(VirtualUps temp : vi.phase3)
					c += temp.NOMINALPOWERVA;
				for(VirtualUps temp : vi.tphase)
					c += temp.NOMINALPOWERVA;
				return c;
			}
		return 0;
	}


	/**
	 * Load as an integer percentage of nominal power: 3000 of 5000 gives 60. Any exception, such
	 * as a division by zero nominal power, sets 0 instead. Results above 100 are kept.
	 */
	private void setValue()
	{
		try
		{

		if(vu!=null)
		{
			this.setValue((vu.getLoad()*100)/vu.NOMINALPOWERVA);
		}
		else
		{
			this.setValue((vi.getLoad()*100)/vi.getPowerVA());
		}
		}
		catch(Exception e)
		{
			this.setValue(0);
		}
	}

	/**
	 * Returns the newest lastCommTime among the units, so a group stays in contact while any unit
	 * answers. With no source it returns the current time, which gives an elapsed time near zero.
	 */
	private long getlastComm()
	{
		long c = 0;
		if(vu!=null)
			return vu.lastCommTime.getTime();
		else
			if(vi!=null)
			{
				for(VirtualUps temp : vi.phase1)
					c = Math.max(temp.lastCommTime.getTime(),c);
				for(VirtualUps temp : vi.phase2)
					c = Math.max(temp.lastCommTime.getTime(),c);
				for(VirtualUps temp : vi.phase3)
					c = Math.max(temp.lastCommTime.getTime(),c);
				for(VirtualUps temp : vi.tphase)
					c = Math.max(temp.lastCommTime.getTime(),c);
				return c;
			}
		return System.currentTimeMillis();
	}

	/**
	 * Combines status codes by taking the largest, except that a 1 met while the running result is
	 * 2 pulls it back to 1. The result depends on order: 2 then 1 gives 1, 1 then 2 gives 2, and 3
	 * then 1 stays 3.
	 */
	private int getStatus()
	{
		int status = 0;
		if(vu!=null)
		{
			return (int)vu.STATUSCODE[0];
		}
		else
			if(vi!=null)
			{
				for(VirtualUps v : vi.phase1)
				{
				   if((int)v.STATUSCODE[0] == 1 && status == 2 )
					   status = 1;
				   else
					   status = Math.max((int)v.STATUSCODE[0],status);
				}
				for(VirtualUps v : vi.phase2)
				{
					if((int)v.STATUSCODE[0] == 1 && status == 2 )
						   status = 1;
					   else
				           status = Math.max((int)v.STATUSCODE[0],status);
				}
				for(VirtualUps v : vi.phase3)
				{
					if((int)v.STATUSCODE[0] == 1 && status == 2 )
						   status = 1;
					   else
				           status = Math.max((int)v.STATUSCODE[0],status);
				}
				for(VirtualUps v : vi.tphase)
				{
					if((int)v.STATUSCODE[0] == 1 && status == 2 )
						   status = 1;
					   else
				           status = Math.max((int)v.STATUSCODE[0],status);
				}
				return status;
			}
		return 0;
	}

	/**
	 * A single unit uses getIAC; otherwise sums CURRENTTOGRID over all phases, which needs vi to
	 * be non-null when vu is null.
	 */
	private int getCurrent()
	{
		int c = 0;
		if(vu!=null)
		{
			return vu.getIAC();
		}
		else
		{
			for(VirtualUps temp : vi.phase1)
				c += temp.CURRENTTOGRID;
			for(VirtualUps temp : vi.phase2)
				c += temp.CURRENTTOGRID;
			for(VirtualUps temp : vi.phase3)
				c += temp.CURRENTTOGRID;
			for(VirtualUps temp : vi.tphase)
				c += temp.CURRENTTOGRID;
			return c;
		}
	}


	public void dataChanged()
	{
		if(vi!=null||vu!=null)
		{

			// Power above 99000 is shown in thousands: 250000 becomes "250k", while 99000 stays
			// "99000".
			setName(getNamePVI(),(getNominalPower()>99000?(getNominalPower()/1000)+"k":(getNominalPower()+"")));
			//see if there's a timeout...
			if((System.currentTimeMillis()-getlastComm())>SunVision.getTimeoutTime())
			{
				// Reached when the time since the newest contact exceeds
				// SunVision.getTimeoutTime(). The message goes to standard output on each call,
				// and -2 overrides whatever status the units report.
				if(vu==null)
					System.out.println("*** TIMEOUT ***"+getNamePVI()+" "+(System.currentTimeMillis()-getlastComm()));
				else
					System.out.println("*** TIMEOUT ***"+(new String(vu.TESTNUMBER))+" "+(System.currentTimeMillis()-getlastComm()));

				setValue(-2);
			}
			else
			{
				// Status 0 sets Wait (-1), 1 computes the load percentage, 2 sets Fault (-3) and 3
				// sets K.O. (-4). Any other code keeps the previous value.
				switch(getStatus())
				{
					case 0:
					{
						setValue(-1);
						break;
					}
					case 1:
					{

						setValue();
						break;
					}
					case 2:
					{
						setValue(-3);
						break;
					}
					case 3:
					{
						setValue(-4);
						break;
					}
					default:break;

				}
			}
		}
		// The repaint happens even with no source set, so the card redraws with its last strings.
		this.repaint();
	}

	public void setName(String name, String nomPower)
	{
		this.name = name;
		this.nomPower = nomPower;
	}

	public void setValue(int value)
	{
		this.value = value;
	}


	@Override
	public void paint(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		font1 = g.getFont();
		font2 = g.getFont();
		font3 = g.getFont();

		Dimension size = getSize();
		int h = size.height;
		int w = size.width;

		int arc = 0;

		// Same width thresholds as the sum card: over 150 px gives 24/48/24 pt and arc 20, over 80
		// px gives 12/24/12 pt and arc 10, else 12 pt and arc 3.
		if (size.width > 150)
		{
			font1 = font1.deriveFont(Font.PLAIN, 24.0f);
			font2 = font1.deriveFont(Font.PLAIN, 48.0f);
			font3 = font1.deriveFont(Font.PLAIN, 24.0f);
			arc = 20;
		}
		else if (size.width > 80)
		{
			font1 = font1.deriveFont(Font.PLAIN, 12.0f);
			font2 = font1.deriveFont(Font.PLAIN, 24.0f);
			font3 = font1.deriveFont(Font.PLAIN, 12.0f);
			arc = 10;
		}
		else
		{
			font1 = font1.deriveFont(Font.PLAIN, 12.0f);
			font2 = font1.deriveFont(Font.PLAIN, 12.0f);
			font3 = font1.deriveFont(Font.PLAIN, 12.0f);
			arc = 3;
		}

		int preferredWidth = 150;
		int preferredHeight = 150;
		w = Math.min(preferredWidth, w);
		h = Math.min(preferredHeight, h);
		int x = (size.width - w)/2;
		int y = (size.height - h)/2;

		float h2 = h/2;
		float h4 = h/4;

		// Same lower-right curved shape as the sum card. The card minus it gets the
		// dark-to-lavender gradient and the path gets the darker one, before blurring.
		GeneralPath path = new GeneralPath();
		path.moveTo(0f,h);
		path.curveTo(0f,h-h4,h4,h2,h2,h2);
		path.lineTo(w-h2,h2);
		path.curveTo(w-h4,h2,w,h4,w,0);
		path.lineTo(w,h);

		BufferedImage vBuffer = new BufferedImage(preferredWidth,preferredHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D bg2d = vBuffer.createGraphics();
		bg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		RoundRectangle2D fillArea = new RoundRectangle2D.Double(0,0,w,h,arc,arc);
		bg2d.setClip(fillArea);

		Area area = new Area(fillArea);
		area.subtract(new Area(path));

		Color vStartColor = new Color(10, 0, 40);
		Color vEndColor = new Color(175,165,225);

		if(SunVisionUtil.CONERGY)
		{
			vStartColor = SunVisionUtil.CONERGY_BLUE;
			vEndColor = SunVisionUtil.CONERGY_BLUE;
		}

		Paint p = new GradientPaint (0 , 0, vStartColor, 0, h, vEndColor);
		bg2d.setPaint (p);
		bg2d.fill (area);

		vStartColor = new Color (5 , 0, 50);
		vEndColor = new Color(105,100,155);

		if(SunVisionUtil.CONERGY)
		{
			vStartColor = SunVisionUtil.CONERGY_WHITE;
			vEndColor = SunVisionUtil.CONERGY_WHITE;
		}

		p = new GradientPaint (0 , 0, vStartColor, 0, h, vEndColor);
		bg2d.setPaint (p);
		bg2d.fill(path);

		vBuffer = blurOp.filter (vBuffer, null);
		bg2d = vBuffer.createGraphics ();

		int insetX = 0;
		int insetY = 0;

		g2d.translate (insetX,insetY);
		Composite composite = g2d.getComposite ();
		g2d.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.9f));
		Shape clip = g2d.getClip ();
		g2d.setClip (fillArea);
		g2d.drawImage (vBuffer, 0, 0, null);
		g2d.setClip (clip);

		g.setFont(font1);
		FontMetrics metrics = g.getFontMetrics();
		Rectangle2D   stringBounds = metrics.getStringBounds(name, g);
		x  = (w - (int)stringBounds.getWidth())/2;
		y  = 5 + (metrics.getAscent() - metrics.getDescent());

		g2d.setColor(new Color(0,0,0,70));
		g2d.drawString(name, x+2, y+2);
		g2d.setColor(Color.WHITE);
		g2d.drawString(name, x, y);


		g.setFont(font2);
		metrics = g.getFontMetrics();
		stringBounds = metrics.getStringBounds(nomPower, g);

		// Nominal power appears only for a single unit that is not a string monitor, so grouped
		// sources never show it.
		if(vu!=null&&!vu.STRINGMONITOR)
		{
			x  = (w - (int)stringBounds.getWidth())/2;
			y  = ((h/4)*3) + ((metrics.getAscent() - metrics.getDescent())/2);

			g2d.setColor(new Color(0,0,0,70));
			g2d.drawString(nomPower, x+2, y+2);
			g2d.setColor(Color.WHITE);
			g2d.drawString(nomPower, x, y);
		}

		// Bars are drawn at 50% opacity in a 140 by 40 track at (5,40). drawCentralString switches
		// to 90% for its label, and the saved composite is restored afterwards.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		if(value>-1)
		{
			g.setColor(Color.GREEN.darker());
			g.fillRoundRect(5,40,140,40,10,10);
			g.setColor(Color.GREEN);
			// Fill width scales with the percentage: 60 gives 140*60/100 = 84 px. String monitors
			// show OK instead of the number.
			g.fillRoundRect(5,40,(140*value)/100,40,10,10);
			if(vu!=null&&vu.STRINGMONITOR)
				drawCentralString(g, g2d, w, "OK");
			else
				drawCentralString(g, g2d, w, value+"%");
		}
		else
		{
			// Each negative code fills the full track in its own colour with its label; -5 and any
			// other value draw nothing.
			if(value==-1)
			{
				g.setColor(Color.WHITE);
				g.fillRoundRect(5,40,140,40,10,10);
				drawCentralString(g, g2d, w, "Wait");
			}
			else
			{
				if(value == -2)
				{
					g.setColor(Color.GRAY.brighter());
					g.fillRoundRect(5,40,140,40,10,10);
					drawCentralString(g, g2d, w, "Comm. lost");
				}
				else
				{
					if(value == -3)
					{
						g.setColor(Color.YELLOW);
						g.fillRoundRect(5,40,140,40,10,10);
						drawCentralString(g, g2d, w, "Fault");
					}
					else
					{
						if(value == -4)
						{
							g.setColor(Color.RED);
							g.fillRoundRect(5,40,140,40,10,10);
							drawCentralString(g, g2d, w, "K.O.");
						}
					}
				}
			}
		}

		g2d.setComposite (composite);

		Color vWrapColor = new Color (175, 165, 225);

		g2d.setColor (vWrapColor);
		g2d.drawRoundRect (0, 0, w, h, arc, arc);

		if(SunVisionUtil.CONERGY)
		{
			g2d.drawImage(logo,110,120,this);
		}

		g2d.translate (-insetX,-insetY);
	}

	/**
	 * Centres s across w with font3 at baseline 65, inside the 40 to 80 bar, with a 2 px
	 * translucent shadow. It leaves a 90% composite on g2d.
	 */
	private void drawCentralString(Graphics g, Graphics2D g2d, int w, String s)
	{
		g.setFont(font3);
		FontMetrics metrics = g.getFontMetrics();
		Rectangle2D   stringBounds = metrics.getStringBounds(s, g);
		int  x  = (w - (int)stringBounds.getWidth())/2;

		g2d.setComposite (AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
		g2d.setColor(new Color(0,0,0,70));
		g2d.drawString(s, x+2, 65+2);
		g2d.setColor(Color.WHITE);
		g2d.drawString(s, x, 65);
	}
}
