/*
 * Draws an overlay for two validity windows from a FinestreValidita. Each window is a dial of 16
 * hour sectors labelled 6 to 21, and sectors whose bit is set in F1 or F2 are filled green over a
 * yellow disc. Under the dials it writes each window's start date and a weight percentage. The
 * overlay fades with an opacity that a Trident Timeline drives on rollover, and paint puts the
 * composite back to opaque before it returns.
 */
package com.galberio.sunvision.guifx;

import com.galberio.data.FinestreValidita;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.pushingpixels.trident.Timeline;

public class FinestraValiditaWidget {

	int x, y, num;
	float opacity;
	boolean isRollover;
	Timeline rolloverTimeline;

	/**
	 * num chooses the vertical slot of the small tab at the left, 50 px per step.
	 */
	FinestraValiditaWidget(int x, int y, int num) {
		this.x = x;
		this.y = y;
		this.num = num;
		// create the timeline that will be used to fade
		// on rollover / roll away
		rolloverTimeline = new Timeline(this);
		rolloverTimeline.addPropertyToInterpolate(
                "opacity",
                0.0f,
                1.0f);
		rolloverTimeline.setDuration(1000);
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	/**
	 * Playback starts only when the rollover state actually changes.
	 */
	public void setRollover(boolean isRollover) {
		if (this.isRollover != isRollover) {
			this.isRollover = isRollover;
			if (this.isRollover) {
				rolloverTimeline.play();
			} else {
				rolloverTimeline.playReverse();
			}
		}
	}
	/**
	 * Calendar.MONTH counts from zero, hence the -1 below: M1 = 3 sets index 2, which is March.
	 * Only the day (set to the 1st, which every month has) and the month of this shared calendar
	 * are changed.
	 */
	GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();

	public void paint(Graphics g, FinestreValidita fin, int peso) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		g2d.setColor(new Color(20, 205, 255));
		// The tab's top is at y + num*50; for example, num 2 places it at y+100.
		g2d.fillRect(x - 47, y + num * 50, 27, 40);

		//rectangle mask
		g2d.fillRect(x - 20, 0, 300, 800);

		g2d.setColor(new Color(235, 235, 0));
		g2d.drawString(ResourceBundle.getBundle("i18n/sunvision").getString("nmonitored"), 300, 550);

		// Both discs are first filled yellow. Sectors that are set are later painted green over
		// them, so the yellow left showing matches the "nmonitored" legend.
		g2d.fillOval(x + 50, y - 50, 150, 150);
		g2d.fillOval(x + 50, y + 230, 150, 150);

		g2d.setColor(Color.WHITE);
		g2d.drawString(ResourceBundle.getBundle("i18n/sunvision").getString("finval"), 10, 580);


		g2d.setColor(new Color(0, 235, 0));
		g2d.drawString(ResourceBundle.getBundle("i18n/sunvision").getString("monitored"), 300, 580);

		// one sector per hour bit, starting at the top and going clockwise
		for (int i = 0; i < 16; i++) {
			// Sector i starts at 90 - 22.5*i degrees, which is 12 o'clock for i = 0, and sweeps 23
			// degrees clockwise. The int cast truncates, so i = 3 gives 90 - 67 = 23. The
			// 23-degree sweep is a little wider than the 22.5-degree step, so neighbouring sectors
			// overlap. Bits 16 and above are ignored.
			if (((fin.F1 >> i) & 1) != 0) {
				g2d.fillArc(x + 50, y - 50, 150, 150, 90 + (int) (-22.5 * i), -23);
			}
			if (((fin.F2 >> i) & 1) != 0) {
				g2d.fillArc(x + 50, y + 230, 150, 150, 90 + (int) (-22.5 * i), -23);
			}
		}
		g2d.setColor(Color.WHITE);

		for (int i = 0; i < 16; i++) {
			// Outlines use double angles with no truncation, so the borders fall on exact
			// 22.5-degree steps.
			g2d.draw(new Arc2D.Double(x + 50, y - 50, 150, 150, 90 - 22.5 * i, -23, Arc2D.PIE));
			g2d.draw(new Arc2D.Double(x + 50, y + 230, 150, 150, 90 - 22.5 * i, -23, Arc2D.PIE));
		}


		for (int i = 0; i < 16; i++) {
			// Hour text for sector i is 6+i, so the labels run from 6 to 21. It is passed to a
			// TextStroke that strokes an open arc. The previous stroke is saved and restored after
			// each pair of arcs.
			TextStroke ts = new TextStroke(" " + (6 + i) + " ", g2d.getFont());
			Stroke mem = g2d.getStroke();
			g2d.setStroke(ts);
			g2d.draw(new Arc2D.Double(x + 50, y - 50, 150, 150, 90 - 22.5 * i, -24, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(x + 50, y + 230, 150, 150, 90 - 22.5 * i, -24, Arc2D.OPEN));
			g2d.setStroke(mem);
		}


		gc.set(Calendar.DAY_OF_MONTH, 1);
		gc.set(Calendar.MONTH, fin.M1 - 1);
		String s = ResourceBundle.getBundle("i18n/sunvision").getString("from1") + " " + fin.D1 + " " + gc.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

		gc.set(Calendar.MONTH, fin.M2 - 1);
		String s2 = ResourceBundle.getBundle("i18n/sunvision").getString("from1") + " " + fin.D2 + " " + gc.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		// peso is in tenths of a percent: 125 becomes "12.5%".
		String s3 = ResourceBundle.getBundle("i18n/sunvision").getString("weight") + " " + ((float) peso) / 10 + "%";


		FontMetrics fm = g2d.getFontMetrics();
		g2d.setColor(new Color(0, 105, 45));
		// The oval at x+50 is 150 wide, so its centre is x+125. Subtracting half the text width
		// centres each string there, and the dark green copy is drawn one pixel lower and to the
		// right as a shadow.
		g2d.drawString(s, x + 126 - fm.stringWidth(s) / 2, y + 161);
		g2d.drawString(s2, x + 126 - fm.stringWidth(s2) / 2, y + 441);
		g2d.drawString(s3, x + 126 - fm.stringWidth(s3) / 2, y + 491);
		g2d.setColor(Color.WHITE);
		g2d.drawString(s, x + 125 - fm.stringWidth(s) / 2, y + 160);
		g2d.drawString(s2, x + 125 - fm.stringWidth(s2) / 2, y + 440);
		g2d.drawString(s3, x + 125 - fm.stringWidth(s3) / 2, y + 490);
		// Resetting the composite to opaque stops later painting on this Graphics from inheriting
		// the fade.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));

	}
}
