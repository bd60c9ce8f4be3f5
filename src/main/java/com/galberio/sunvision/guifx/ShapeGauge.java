/*
 * Swing component that fills a Shape in proportion to an int value and overlays optional gloss and
 * shadow effects. setValue turns the value into the empty rectangle, and paint subtracts that
 * rectangle from the shape before filling. setValue must therefore run again after setShape,
 * setMaximum or setMinimum for the fill to match. The outline is stroked with the static ssize,
 * which every instance shares.
 */
package com.galberio.sunvision.guifx;

import com.jhlabs.image.LinearColormap;
import com.jhlabs.image.ShapeFilter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;

@SuppressWarnings("serial")
public class ShapeGauge extends JComponent {

    /**
     * Side the fill grows from: DOWN fills upward from the bottom edge, UP downward from the top,
     * RIGHT leftward from the right edge, and LEFT rightward from the left edge.
     */
    public static enum Bottom {

        DOWN, UP, RIGHT, LEFT
    };

    boolean highlight = false;
    private boolean showLightArc = true;
    private boolean showShadowBack = false;
    private boolean showShadowArc = false;
    private boolean showOpaqueShadow = true;

    Bottom orientation = Bottom.DOWN;

    int maximum = 100;
    int minimum = 0;

    static int ssize = 2;
    Shape shape = new Ellipse2D.Double(0, 0, maximum, maximum);
    Paint paint = Color.RED;
    Rectangle empty = new Rectangle(0, 0, 0, 50);

    /**
     * Mask used by the gloss and shadow helpers; lightArc subtracts from this field in place,
     * while shadowArc and shadowBack replace it.
     */
    Area egloss = new Area(new Rectangle(0, 0, maximum, maximum));

    public ShapeGauge() {
        shape = new Ellipse2D.Double(0, 0, maximum, maximum);

        // Pulse thread: it steps ssize from 2 up to 10 and back to 2 every 20 ms and repaints,
        // giving a throbbing outline; it is started only when highlight is true.
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {

                    ssize++;
                    if (ssize > 10) {
                        ssize = 2;
                    }

                    try {
                        Thread.sleep(20);
                        repaint();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ShapeGauge.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    ;

                }
            }
        });
        if (highlight) {
            t.start();
        }
        
    }

    public ShapeGauge(Shape shape, Bottom orientation) {
        this.shape = shape;
        // Setting the orientation also computes the empty rectangle for a full gauge.
        setOrientation(orientation);
    }

    public void setShape(Shape shape) {
        this.shape = shape;
        // Preferred size follows the shape's bounding box, so the component lays out at the
        // shape's size.
        setPreferredSize(new Dimension(shape.getBounds().width, shape.getBounds().height));
    }

    public Shape getShape() {
        return shape;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * Example with DOWN, a 100-pixel-high shape, minimum 0, maximum 100 and value 30: the empty
     * height is 100 - 100*30/100 = 70, so the top 70 pixels are blanked and the bottom 30 stay
     * filled. Multiplying before dividing keeps integer precision; maximum equal to minimum makes
     * tmax 0, and the division throws ArithmeticException.
     */
    public void setValue(int value) {
        int tmax = maximum - minimum;
        int tvalue = value - minimum;

        if (minimum < 0) {
            minimum = 0;
        }

        switch (orientation) {

            case DOWN: {
                empty.setBounds(0, 0, shape.getBounds().width, shape.getBounds().height - shape.getBounds().height * tvalue / tmax);
            }
            break;
            case UP: {
                empty.setBounds(0, shape.getBounds().height * tvalue / tmax, shape.getBounds().width, shape.getBounds().height);
            }
            break;
            case RIGHT: {
                empty.setBounds(0, 0, shape.getBounds().width - shape.getBounds().width * tvalue / tmax, shape.getBounds().height);
            }
            break;
            case LEFT: {
                empty.setBounds(shape.getBounds().width * tvalue / tmax, 0, shape.getBounds().width, shape.getBounds().height);
            }
            break;
        }
    }

    public void setOrientation(Bottom orientation) {
        this.orientation = orientation;
        setValue(maximum);
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    /**
     * enable visual embellishments
     * @param lightArc bling
     * @param shadowArc shadow arc
     * @param opaqueShadow filtered shaded fill
     */
    public void setFX(boolean lightArc, boolean shadowArc, boolean opaqueShadow) {
        this.showLightArc = lightArc;
        this.showShadowArc = shadowArc;
        // Back shadow is always switched off here, whatever the arguments.
        this.showShadowBack = false;
        this.showOpaqueShadow = opaqueShadow;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Area fill = new Area(shape);
        
     // This branch casts paint to Color, so a non-Color Paint gets the plain fill below; a
     // zero-size shape makes BufferedImage throw.
     if (showOpaqueShadow && paint instanceof Color) {
        // Opaque-shadow path: the shape is rasterised, ShapeFilter shades it from transparent to
        // the paint colour, and a gradient is layered on top, running from the solid colour at
        // (40,40) to the same colour fully transparent at (60,60).
        BufferedImage i1 = new BufferedImage(shape.getBounds().width, shape.getBounds().height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g3d = i1.createGraphics();
        g3d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g3d.fill(fill);
            ShapeFilter f = new ShapeFilter();
            f.setFactor(2);
            f.setColormap(new LinearColormap(0, ((Color)paint).getRGB()));
            i1=f.filter(i1, null);
            
     ImagePainter ip = new ImagePainter(i1);
    MattePainter gp = new MattePainter(
                new GradientPaint(40, 40,      (Color)paint, 
                         60,60, new Color(((Color)paint).getRed(),((Color)paint).getGreen(),((Color)paint).getBlue(),0)));
    CompoundPainter cp = new CompoundPainter(new Painter[]{ip,gp});
    fill.subtract(new Area(empty));
     
     // Clipping to fill, which already excludes empty, keeps the painters inside the filled part;
     // setClip(null) afterwards removes any clip entirely.
     g2d.setClip(fill);
    cp.paint(g2d, null, shape.getBounds().width, shape.getBounds().height);
     g2d.setClip(null);
        } else {
            g2d.setPaint(paint);
            fill.subtract(new Area(empty));
            g2d.fill(fill);
        }


        // The white outline is stroked around the whole shape, filled or not.
        g2d.setColor(Color.WHITE);
        g2d.setStroke(new BasicStroke(ssize));
        g2d.draw(new Area(shape));

        if (showLightArc) {
            lightArc(g2d);
        }
        if (showShadowBack) {
            shadowBack(g2d);
        }
        if (showShadowArc) {
            shadowArc(g2d);
        }
    }

    //compute vertical lighted arc
    private void lightArc(Graphics2D g2d) {
        g2d.setPaint(new GradientPaint(0, 0, Color.WHITE, 0, shape.getBounds().height, new Color(255, 255, 255, 0)));

        Area bling = new Area(shape);
        egloss.subtract(bling.createTransformedArea(AffineTransform.getScaleInstance(1.3, 1.3)));
        bling.intersect(egloss);
        // bling keeps the parts of the shape outside its own 1.3× enlargement, both scaled from
        // the origin, which for a circle is a crescent along the upper-left. It is then shrunk to
        // 90% and shifted by 5% of the bounds, so a 100-wide shape ends 90 wide starting at x = 5.
        g2d.fill(bling.createTransformedArea(AffineTransform.getScaleInstance(0.9, 0.9)).createTransformedArea(AffineTransform.getTranslateInstance(shape.getBounds().width * 0.05, shape.getBounds().height * 0.05)));


    }

    //compute shadow linked to shape
    private void shadowArc(Graphics2D g2d) {
        g2d.setPaint(new GradientPaint(0, 0, new Color(0, 0, 0, 0), 0, shape.getBounds().height / 2, Color.BLACK));

        Area bling = new Area(shape);

        egloss = new Area(new Rectangle(0, 0, (int) shape.getBounds().getWidth(), (int) shape.getBounds().getHeight()));
        // The 1.3× copy is moved back by 30% of the bounds before the subtraction, so for a circle
        // at the origin the remaining crescent lies along the lower-right edge.
        egloss.subtract(bling.createTransformedArea(AffineTransform.getScaleInstance(1.3, 1.3)).createTransformedArea(AffineTransform.getTranslateInstance(shape.getBounds().width * -0.3, shape.getBounds().height * -0.3)));

        bling.intersect(egloss);

        bling.transform(AffineTransform.getScaleInstance(0.9, 0.9));
        bling.transform(AffineTransform.getTranslateInstance(shape.getBounds().width * 0.05, shape.getBounds().height * 0.05));


        // Subtracting empty limits the shadow to the filled part of the gauge.
        bling.subtract(new Area(empty));
        g2d.fill(bling);


    }

    //compute shadow linked to shape
    private void shadowBack(Graphics2D g2d) {

        Area shape3 = new Area(new Ellipse2D.Double(0, 0, 50, 50));

        g2d.setPaint(new GradientPaint(0, 0, new Color(0, 0, 0, 0), 0, shape.getBounds().height, Color.BLACK));

        Area bling = new Area(shape);


        egloss = new Area(new Rectangle(0, 0, (int) shape.getBounds().getWidth(), (int) shape.getBounds().getHeight()));

        egloss.subtract(shape3);

        bling.intersect(egloss);

        g2d.fill(bling);


    }
}
