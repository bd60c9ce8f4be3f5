/*
 * Draws a 50x50 rounded box that fades in on rollover and fades out on roll-away. A Trident
 * Timeline interpolates the box's opacity from 0 to 1 over one second. setRollover starts the
 * timeline in one direction or the other, and paint draws with whatever opacity the timeline last
 * set.
 */
package com.galberio.sunvision.guifx;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.pushingpixels.trident.Timeline;

public class Balloon {

	int x, y;
	float opacity;
	boolean isRollover;
	Timeline rolloverTimeline;

	public Balloon(int x, int y) {
		this.x = x;
		this.y = y;
		// create the timeline that will be used to fade
		// on rollover / roll away
		rolloverTimeline = new Timeline(this);
		rolloverTimeline.addPropertyToInterpolate("opacity",
                0.0f,
                1.0f);
		rolloverTimeline.setDuration(1000);
	}

	/**
	 * The timeline drives the "opacity" property through this setter on each pulse, so the name
	 * must match the property string.
	 */
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public void setRollover(boolean isRollover) {
		// If the state has not changed, the method returns early and a running fade is not
		// restarted.
		if (this.isRollover == isRollover)
			return;

		this.isRollover = isRollover;
		if (this.isRollover) {
			rolloverTimeline.play();
		} else {
			rolloverTimeline.playReverse();
		}
	}

	public void paint(Graphics g) {

		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(new Color(0, 155, 255));
		// The composite stays on g after paint returns, so anything drawn later with the same
		// Graphics is faded too.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		g2d.fillRoundRect(x, y, 50, 50, 10, 10);
		g2d.setColor(new Color(205, 205, 255));
		g2d.drawString("Irradiance: 10K", x + 5, y + 20);

	}
}
