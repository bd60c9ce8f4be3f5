/*
 * Provides drawBehind and drawInfront hooks that a layer UI calls around painting this view; each
 * draws a fixed string at fractions of the size.
 */
package com.galberio.sunvision.guifx;

import java.awt.Graphics2D;

import javax.swing.JComponent;

public class XComponent extends JComponent {

	private static final long serialVersionUID = 1L;

	public XComponent() {
		super();
	}

	public void drawBehind(Graphics2D g2) {
		g2.drawString("Behind", getWidth() / 3, getHeight() / 4);
	}

	public void drawInfront(Graphics2D g2) {
		g2.drawString("Front", getWidth() / 2, getHeight() / 2);
	}
}
