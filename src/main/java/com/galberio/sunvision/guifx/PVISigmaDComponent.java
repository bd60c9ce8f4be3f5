/*
 * Paints a summary card for an array of VirtualUps units. dataChanged adds up their nominal power
 * and load into two display strings and asks for a repaint. paint then draws a blurred two-tone
 * gradient card with a sigma glyph, the load and the nominal power stacked on it. setVirtualUps
 * must receive a non-null array before dataChanged runs, because the loop reads its length. The
 * load and nomPower strings are the only data passed from dataChanged to paint; paint rebuilds the
 * font fields on every call.
 */
package com.galberio.sunvision.guifx;

import com.galberio.data.VirtualUps;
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

public class PVISigmaDComponent extends JComponent implements ProtocolListener
{
	Font font1,font2,font3;
	/**
	 * Three-by-three smoothing kernel: the centre pixel weighs 0.3 and each of the eight
	 * neighbours 0.1.
	 */
	public static float[] BLUR = { 0.1f, 0.1f, 0.1f, 0.1f, 0.3f, 0.1f, 0.1f, 0.1f, 0.1f};
	/**
	 * All instances share this op. Built without an edge condition, ConvolveOp zero-fills the
	 * one-pixel border of its output.
	 */
	public static ConvolveOp blurOp = new ConvolveOp(new Kernel(3, 3, BLUR));

	int value = 100 ;
	VirtualUps [] vu;
	String load = "";
	String nomPower = "";
	Image logo = new ImageIcon(SunVision.class.getResource("images/conergylogo.png")).getImage();

	public void setValue(int value)
	{
		this.value = value;
	}

	public void setVirtualUps(VirtualUps[] vu)
	{
		this.vu = vu;
	}

	public void dataChanged()
	{

		// Sums nominal power in VA and load over every unit, then scales the power to thousands.
		// For example, three units of 5000 VA give 15000, which becomes 15 and is shown as "15k".
		int nomPower = 0;
		int tot = 0;
		for(int i = 0 ; i < vu.length ; i ++)
		{
			nomPower += vu[i].NOMINALPOWERVA;
			tot += vu[i].getLoad();
		}
		nomPower /= 1000;
		// Load switches to kW only above 100000: 120000 becomes "120kW" by integer division, while
		// exactly 100000 stays "100000W".
		if(tot > 100000)
		{
			load = ((tot/1000) + "kW");
		}
		else
		{
			load = ((tot) + "W");
		}
		this.nomPower = (nomPower + "k");
		this.repaint();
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

		// Width picks the font sizes and corner arc. Over 150 px gives 24/48/24 pt and arc 20, 81
		// to 150 px gives 12/24/12 pt and arc 10, and anything narrower gives 12 pt throughout and
		// arc 3.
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

		// h/4 is integer division before widening to float: at h = 150, h2 is 75 and h4 is 37.
		float h2 = h/2;
		float h4 = h/4;

		// Closed shape along the lower right: from the bottom-left corner it curves up to
		// mid-height, runs across, curves to the top-right corner and drops to the bottom-right.
		// At w = h = 150 the straight run from (75,75) to (75,75) has zero length.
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

		// The rounded card minus the path leaves the upper-left region, which takes the first
		// gradient; the path takes the second, so the two fills meet along the curve.
		Area area = new Area(fillArea);
		area.subtract(new Area(path));

		Color vStartColor = new Color(10, 0, 40);
		Color vEndColor = new Color(255, 245, 0);

		// When this SunVisionUtil flag is set, both ends of each gradient get one colour, so each
		// region is flat.
		if(SunVisionUtil.CONERGY)
		{
			vStartColor = SunVisionUtil.CONERGY_BLUE;
			vEndColor = SunVisionUtil.CONERGY_BLUE;
		}

		Paint p = new GradientPaint (0 , 0, vStartColor, 0, h, vEndColor);
		bg2d.setPaint (p);
		bg2d.fill (area);

		vStartColor = new Color (5 , 0, 50);
		vEndColor = new Color(185, 180, 0);

		if(SunVisionUtil.CONERGY)
		{
			vStartColor = SunVisionUtil.CONERGY_WHITE;
			vEndColor = SunVisionUtil.CONERGY_WHITE;
		}

		p = new GradientPaint (0 , 0, vStartColor, 0, h, vEndColor);
		bg2d.setPaint (p);
		bg2d.fill(path);

		// filter with a null destination returns a new image, so vBuffer now refers to the blurred
		// copy.
		vBuffer = blurOp.filter (vBuffer, null);
		bg2d = vBuffer.createGraphics ();

		int insetX = 0;
		int insetY = 0;

		g2d.translate (insetX,insetY);
		Composite composite = g2d.getComposite ();
		// Card and text are drawn at 90% opacity, and the saved composite is restored afterwards.
		// Clipping to the rounded card hides the square corners of the buffer.
		g2d.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.9f));
		Shape clip = g2d.getClip ();
		g2d.setClip (fillArea);
		g2d.drawImage (vBuffer, 0, 0, null);
		g2d.setClip (clip);

		String name = "\u03A3";

		g.setFont(font1);
		FontMetrics metrics = g.getFontMetrics();
		Rectangle2D   stringBounds = metrics.getStringBounds(name, g);
		x  = (w - (int)stringBounds.getWidth())/2;
		// Baseline is 5 px below the top plus ascent minus descent. Each string is drawn twice: a
		// translucent black shadow offset by 2 px, then the white text.
		y  = 5 + (metrics.getAscent() - metrics.getDescent());

		g2d.setColor(new Color(0,0,0,70));
		g2d.drawString(name, x+2, y+2);
		g2d.setColor(Color.WHITE);
		g2d.drawString(name, x, y);
		
		g.setFont(font1);
		metrics = g.getFontMetrics();
		stringBounds = metrics.getStringBounds(load, g);
		x  = (w - (int)stringBounds.getWidth())/2;
		// Load is centred on the half-height line and nominal power on the three-quarter line,
		// both with font1 and both centred across w.
		y  = (h/2) + ((metrics.getAscent() - metrics.getDescent())/2);

		g2d.setColor(new Color(0,0,0,70));
		g2d.drawString(load, x+2, y+2);
		g2d.setColor(Color.WHITE);
		g2d.drawString(load, x, y);

		g.setFont(font1);
		metrics = g.getFontMetrics();
		stringBounds = metrics.getStringBounds(nomPower, g);
		x  = (w - (int)stringBounds.getWidth())/2;
		y  = ((h/4)*3) + ((metrics.getAscent() - metrics.getDescent())/2);

		g2d.setColor(new Color(0,0,0,70));
		g2d.drawString(nomPower, x+2, y+2);
		g2d.setColor(Color.WHITE);
		g2d.drawString(nomPower, x, y);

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
	 * Draws s centred across w with font3 at a fixed baseline of 65, shadow first, and leaves the
	 * 90% composite set on g2d.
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
