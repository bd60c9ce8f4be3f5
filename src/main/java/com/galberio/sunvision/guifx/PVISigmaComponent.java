/*
 * Shows a card with a Σ title and the combined nominal power of an array of VirtualUps, in
 * thousands with a "k" suffix. When called through ProtocolListener, dataChanged recomputes that
 * text from the array passed to setVirtualUps and requests a repaint. paint draws the same blurred
 * wave-shaped gradient card as the detail view, but in fixed yellow tones, then centres both
 * strings. setVirtualUps must come before the first dataChanged, since the loop reads vu.length.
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

/**
 Displays the summed nominal power of a group of inverters.
 **/

public class PVISigmaComponent
    extends JComponent
    implements ProtocolListener
{
	/**
	 * The weights sum to 1.1, so the blur brightens each pixel by about ten percent as well as
	 * softening it; the operator is shared by every instance.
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

	int value = 100;
	VirtualUps[] vu;
	/**
	 * Text drawn under the Σ; it stays empty until the first dataChanged, so at first the card
	 * shows only the title.
	 */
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
		// Sum of the nominal power of all inverters, shown in thousands.
		int nomPower = 0;
		// The total is truncated by integer division: three units of 1500 give 4500 / 1000, shown
		// as "4k", and any total under 1000 shows "0k".
		for (int i = 0; i < vu.length; i++)
		{
			nomPower += vu[i].NOMINALPOWERVA;
		}
		nomPower /= 1000;
		this.nomPower = nomPower+"k";

		repaint();
	}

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

		// font2 carries the power figure: 48 points above width 150, 24 above 80, else 12; the Σ
		// uses 24 or 12.
		if(size.width > 150)
		{
			font1 = font1.deriveFont(Font.PLAIN, 24);
			font2 = font1.deriveFont(Font.PLAIN, 48);
			font3 = font1.deriveFont(Font.PLAIN, 24);
			arc = 20;
		}
		else
		if (size.width > 80)
		{
			font1 = font1.deriveFont(Font.PLAIN, 12);
			font2 = font1.deriveFont(Font.PLAIN, 24);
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

		// The card is capped at 150 by 150 and drawn from the top-left corner; the logo position
		// assumes that size.
		w = Math.min (preferredWidth, w);
		h = Math.min (preferredHeight, h);
		int x = (size.width - w) / 2;
		int y = (size.height - h) / 2;

		float h2 = h / 2;
		float h4 = h / 4;

		// The same wave as the detail card: it splits the card into an upper region and a lower
		// band at half height.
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

		Area area = new Area(fillArea);
		area.subtract(new Area(path));

		Color vStartColor = new Color(10, 0, 40);
		// Unlike the detail card, the colours do not depend on any state; they are fixed yellow
		// tones unless CONERGY replaces them with flat colours.
		Color vEndColor = new Color(255, 245, 0);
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
		vEndColor = new Color(185, 180, 0);
        if ( SunVisionUtil.CONERGY )
        {
            vEndColor = vStartColor = SunVisionUtil.CONERGY_WHITE;
        }
		p =
			new GradientPaint(0.0f, 0.0f, vStartColor,
							  0.0f, h, vEndColor);

		bg2d.setPaint(p);
		bg2d.fill(path);
		
		// The zero-filled edge of ConvolveOp darkens the one-pixel border of the new image.
		vBuffer = blurOp.filter(vBuffer, null);

		bg2d = vBuffer.createGraphics();

		int insetX = 0;
		int insetY = 0;


		g2d.translate( insetX, insetY );
		Composite composite = g2d.getComposite();
		g2d.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.9f ) );

		Shape clip = g2d.getClip();
		// The clip trims the rectangular buffer to the rounded card.
		g2d.setClip(fillArea);
		g2d.drawImage( vBuffer, 0, 0, null );
		g2d.setClip(clip);

		// Sigma symbol as title
		String s = "\u03a3";
		g.setFont(font1);
		FontMetrics metrics = g.getFontMetrics();
		Rectangle2D stringBounds = metrics.getStringBounds(s, g);
		x = (w-(int)stringBounds.getWidth()) / 2;
		y = 5 + (metrics.getAscent() - metrics.getDescent());

		g2d.setColor(new Color(0,0,0, 70));
		g2d.drawString(s, x+2, y+2);
		g2d.setColor(Color.WHITE);
		g2d.drawString(s, x, y);

		// The summed nominal power
		g.setFont(font2);
		metrics = g.getFontMetrics();
		stringBounds = metrics.getStringBounds(nomPower, g);
		x = (w-(int)stringBounds.getWidth()) / 2;
		// The figure is centred around three quarters of the height: at h = 150, h/4*3 is 37 * 3 =
		// 111, plus half of ascent minus descent, which places it in the lower band.
		y = (h/4*3) + (metrics.getAscent() - metrics.getDescent())/2;

		g2d.setColor(new Color(0,0,0, 70));
		g2d.drawString(nomPower, x+2, y+2);
		g2d.setColor(Color.WHITE);
		g2d.drawString(nomPower, x, y);


		// The composite is restored so the border is drawn opaque rather than at 0.9 alpha.
		g2d.setComposite(composite);

		Color vWrapColor = new Color(175, 165, 225);

		g2d.setColor(vWrapColor);
		g2d.drawRoundRect(0, 0, w, h, arc, arc);
	    
	    if(SunVisionUtil.CONERGY)
		    g2d.drawImage(logo, 110, 120, this);


		g2d.translate(-insetX, -insetY);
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
