/*
 * Paints several guifx widgets into off-screen images and checks the results. ShapeGauge is
 * checked for the side it fills from at a quarter value, and for painting with a gradient.
 * SunBlockScheme is checked for the value it derives from a unit's status code.
 * FinestraValiditaWidget is checked for drawing the same picture on the first and the last day of
 * January. XContainer is checked for taking in the view it is given when built empty.
 */
package com.galberio.sunvision.guifx;

import static org.junit.Assert.*;

import com.galberio.data.FinestreValidita;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Calendar;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class WidgetsTest {

    @Test
    public void aGaugeFillsAQuarterFromTheSideItsBottomIsOn() {
        // UP: the bottom is at the top, LEFT at the left; points at 10 and 60 of 100
        assertArrayEquals(new boolean[]{true, false}, filled(ShapeGauge.Bottom.UP, 50, 10, 50, 60));
        // For LEFT the fill starts at x = 0, so (10, 50) in the first quarter is red and (60, 50)
        // is not; the UP case checks the same along y.
        assertArrayEquals(new boolean[]{true, false}, filled(ShapeGauge.Bottom.LEFT, 10, 50, 60, 50));
    }

    @Test
    public void aGaugeWithAGradientPaintsWithTheOpaqueShadowOn() {
        ShapeGauge g = new ShapeGauge(new Rectangle(0, 0, 100, 100), ShapeGauge.Bottom.DOWN);
        g.setPaint(new GradientPaint(0, 0, Color.RED, 0, 100, Color.BLUE));
        // No assertion: the test passes when painting with the gradient completes without an
        // exception.
        g.paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB).createGraphics());
    }

    /** Whether the gauge at a quarter of its range paints the two points, plain fill and no effects. */
    static boolean[] filled(ShapeGauge.Bottom side, int x1, int y1, int x2, int y2) {
        ShapeGauge g = new ShapeGauge(new Rectangle(0, 0, 100, 100), side);
        // Effects are off so a filled pixel can be compared with Color.RED directly.
        g.setFX(false, false, false);
        // Expected to fill a quarter of the 100-pixel side.
        g.setValue(25);
        BufferedImage i = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        g.paint(i.createGraphics());
        return new boolean[]{i.getRGB(x1, y1) == Color.RED.getRGB(), i.getRGB(x2, y2) == Color.RED.getRGB()};
    }

    @Test
    public void aGroupOfStandbyOrFaultyUnitsIsNotDrawnRunning() throws Exception {
        VirtualUps u = new VirtualUps();
        SunBlockScheme s = new SunBlockScheme();
        s.setVirtualUps(new VirtualizedPVI("Roof", new VirtualUps[]{u}));
        int[] value = new int[4];
        // Codes 0 to 3 on the group's one unit; after dataChanged runs on the event thread, value
        // is expected to be -1, 1, -3 and -3.
        for (byte code = 0; code < 4; code++) {
            u.STATUSCODE[0] = code;
            SwingUtilities.invokeAndWait(s::dataChanged);
            value[code] = s.value;
        }
        assertArrayEquals(new int[]{-1, 1, -3, -3}, value);
    }

    @Test
    public void theMonthOfAWindowIsNamedAlikeOnTheFirstAndTheLastDayOfALongerMonth() {
        int[][] pixels = new int[2][];
        for (int k = 0; k < 2; k++) {
            FinestraValiditaWidget w = new FinestraValiditaWidget(500, 100, 0);
            w.setOpacity(1);
            // January 1 and January 31 of the same year, so only the day differs between the two
            // images.
            w.gc.set(2027, Calendar.JANUARY, k == 0 ? 1 : 31);
            BufferedImage i = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
            // both windows start in February
            w.paint(i.createGraphics(), new FinestreValidita((short) 0, (short) 0, (byte) 2, (byte) 1, (byte) 2, (byte) 15), 500);
            // All pixels as ARGB ints, row by row, so the two images can be compared whole.
            pixels[k] = i.getRGB(0, 0, 800, 600, null, 0, 800);
        }
        assertArrayEquals(pixels[0], pixels[1]);
    }

    @Test
    public void aContainerBuiltEmptyShowsTheViewItIsGiven() {
        XContainer<XComponent> c = new XContainer<XComponent>();
        XComponent view = new XComponent();
        // Setting the view on a container built with none is expected to make the view its
        // descendant.
        c.setView(view);
        assertTrue(SwingUtilities.isDescendingFrom(view, c));
    }
}
