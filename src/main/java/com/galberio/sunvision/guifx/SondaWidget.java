/*
 * Draws a probe readout at a fixed position: a caption above a rounded 160×40 box, with centred
 * text drawn twice one pixel apart as a dark shadow under white. One overload prints a given
 * string; the other also draws a bar sized by percent.
 */
package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class SondaWidget {
	
	int x,y;
	
	public SondaWidget(int x,int y) {
		this.x=x;this.y=y;
	}
	
	public void paint(Graphics g, String str, byte[] name) {
		Graphics2D g2d = (Graphics2D) g;
		FontMetrics fm = g2d.getFontMetrics();
		g2d.setColor(new Color(150,255,255));
		// name is decoded with the platform charset and must yield at least 11 characters, or
		// substring throws.
		g2d.drawString(new String(name).substring(0, 11),x+5,y);
		g2d.setColor(new Color(20,205,255));
		g2d.fillRoundRect(x, y, 160, 40, 10, 10);
		g2d.setColor(new Color(0,185,0));
		g2d.setColor(new Color(0,105,45));
        g2d.drawString(str, x+81-fm.stringWidth(str)/2, y+28);
        g2d.setColor(Color.WHITE);
        g2d.drawString(str, x+80-fm.stringWidth(str)/2, y+27);
	}

	public void paint(Graphics g, double value,double percent, byte[] name) {
		Graphics2D g2d = (Graphics2D) g;
		FontMetrics fm = g2d.getFontMetrics();
		g2d.setColor(new Color(150,255,255));
		g2d.drawString(new String(name).substring(0, 11),x+5,y);
		g2d.setColor(new Color(20,205,255));
		g2d.fillRoundRect(x, y, 160, 40, 10, 10);
		g2d.setColor(new Color(0,185,0));
		// The bar spans percent×150 pixels, so 0.5 gives 75; the gloss strip on top is 10 pixels
		// narrower.
		int i=(int)(percent*150);
		g2d.fillRoundRect(x+5, y+5, i, 30, 10, 10);
        g2d.setPaint(new GradientPaint(0, y+10, new Color(255, 255, 255, 255), 0, y+20, new Color(255, 255, 255, 0)));
		g2d.fillRoundRect(x+10, y+10, i-10, 30, 10, 10);
		g2d.setColor(new Color(0,105,45));
		// Truncates to two decimals: 12.345 becomes 12.34.
		String str = (((int)(value*100))/100f)+"";
        g2d.drawString(str, x+81-fm.stringWidth(str)/2, y+28);
        g2d.setColor(Color.WHITE);
        g2d.drawString(str, x+80-fm.stringWidth(str)/2, y+27);
	}
	
}
