/*
 * Draws a value box: a caption above a 160x42 rounded rectangle, an icon at its left, a value
 * right-aligned to a fixed edge, and a unit after it. The value and unit are drawn twice, first in
 * dark blue shifted one pixel down and right, then in white.
 */
package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

public class BoxWidget {

    int x, y;
    String label, um;
    Image icon;

    public BoxWidget(int x, int y, String label, String um, Image icon) {
        this.x = x;
        this.y = y;
        this.label = label;
        this.um = um;
        this.icon = icon;
    }

    public void paint(Graphics g, String value) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(new Color(20, 205, 255));
        g2d.fillRoundRect(x, y, 160, 42, 10, 10);
        g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN, 20));
        FontMetrics fm = g2d.getFontMetrics();


        g2d.setColor(new Color(150, 255, 255));
        // The caption's baseline is the box's top edge, so the text sits just above the box.
        g2d.drawString(label, x + 5, y);
        // shadow text, offset by one pixel
        g2d.setColor(new Color(0, 145, 205));
        // Subtracting the string width keeps the value's right edge fixed whatever its length. For
        // example, a 40 px wide value starts at x+71 for the shadow and at x+70 for the white
        // copy.
        g2d.drawString(value, x + 111 - fm.stringWidth(value), y + 31);
        g2d.drawString(um, x + 121, y + 31);

        g2d.setColor(Color.WHITE);
        g2d.drawString(value, x + 110 - fm.stringWidth(value), y + 30);
        g2d.drawString(um, x + 120, y + 30);
        // The icon is drawn last, so it covers any text under it.
        g2d.drawImage(icon, x + 5, y + 5, null);
    }
}
