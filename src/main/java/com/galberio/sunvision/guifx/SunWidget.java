/*
 * Paints a sun or moon into a caller's Graphics inside a 50×50 box at x, y. When value is -2 it
 * draws a crescent moon. Otherwise it draws eight fading red rays around a yellow disc with a
 * white highlight. setRay turns an animation counter into the ray position and opacity, so a
 * caller advances the counter and then calls paint.
 */
package com.galberio.sunvision.guifx;

import com.galberio.sunvision.SunVisionUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class SunWidget {

    int x;
    int y;
    float opacity;
    public int value = -2;
    /**
     * Row 0 holds the x corners and row 1 the y corners of one triangle above the disc. Its apex
     * is at the centre column x+25, and its base runs from x+15 to x+35.
     */
    int[][] ray;

    public SunWidget(int x, int y) {
        this.x = x;
        this.y = y;
        ray = new int[][]{
            {x + 25, x + 15, x + 35},
            {y - 20, y, y}
        };
    }

    public void setRay(float count) {
        // The counter wraps every 50 and pushes the ray up. For count 10, the apex is at y-10, the
        // base at y+10 and the opacity is 0.8.
        ray[1][0] = (int) (y - count % 50);
        ray[1][1] = (int) (y + 20 - (count % 50));
        ray[1][2] = (int) (y + 20 - (count % 50));
        // The count is a float, so this divides as a float, giving 1 at 0 and near 0 close to 50.
        // A negative count gives an opacity above 1, which AlphaComposite.getInstance rejects.
        opacity = ((50 - (count % 50)) / 50);

    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        if (value == -2) {
            g2.setColor(new Color(255, 255, 205));
            // The crescent fills the box at x and y. The second oval covers part of the first in
            // the background colour.
            g2.fillOval(x, y, 50, 50);
            g2.setColor(new Color(0, 85, 155));
            if (SunVisionUtil.CONERGY) {
                g2.setColor(SunVisionUtil.CONERGY_WHITE);
            }
            g2.fillOval(x + 10, y - 10, 50, 50);
            return;
        }
        g2.setColor(Color.RED);
        // Each ray is drawn and then the graphics is turned 45 degrees about the centre (x+25,
        // y+25). After eight turns the transform is back where it started.
        g2.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, opacity));
        g2.fillPolygon(ray[0], ray[1], 3);

        g2.rotate(Math.PI / 4, x + 25, y + 25);
        g2.fillPolygon(ray[0], ray[1], 3);
        g2.rotate(Math.PI / 4, x + 25, y + 25);
        g2.fillPolygon(ray[0], ray[1], 3);

        g2.rotate(Math.PI / 4, x + 25, y + 25);

        g2.fillPolygon(ray[0], ray[1], 3);
        g2.rotate(Math.PI / 4, x + 25, y + 25);
        g2.fillPolygon(ray[0], ray[1], 3);
        g2.rotate(Math.PI / 4, x + 25, y + 25);

        g2.fillPolygon(ray[0], ray[1], 3);
        g2.rotate(Math.PI / 4, x + 25, y + 25);
        g2.fillPolygon(ray[0], ray[1], 3);
        g2.rotate(Math.PI / 4, x + 25, y + 25);

        g2.fillPolygon(ray[0], ray[1], 3);
        g2.setColor(new Color(255, 230, 0));
        g2.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, 1.0f));
        g2.rotate(Math.PI / 4, x + 25, y + 25);

        // The disc is drawn fully opaque over the ray bases.
        g2.fillOval(x, y, 50, 50);
        // Opaque white at y+5 fades to clear by y+25, which lights the top of the inner disc. The
        // gradient stays set on g2 afterwards.
        g2.setPaint(new GradientPaint(0, y + 5, new Color(255, 255, 255, 255),
                0, y + 25, new Color(255, 255, 255, 0)));
        g2.fillOval(x + 5, y + 5, 40, 40);
        return;
    }
}
