/*
 * Swing component that shows a humidity reading as a drop-shaped ShapeGauge with a right-aligned
 * percentage label beside it. Both sit in an AbsoluteLayout over a painted rounded band that
 * shades from black to white. The constructor must call initComponents first, because that creates
 * the gauge it then configures. setValue sends the same number to both the label and the gauge.
 */
package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class HumiditySensor extends JComponent {


    private JXBigLabel jXBigLabel1;
    private ShapeGauge shapeGauge1;


    public HumiditySensor() {
        initComponents();
        
        // drop shape
        GeneralPath p = new GeneralPath(GeneralPath.WIND_NON_ZERO);  
        // The drop fits a 100x100 box: a point at (50,0), straight sides down to (10,50) and
        // (90,50), and two cubic curves that form the round bottom and meet at (50,100).
        p.moveTo (50, 0);  
        p.lineTo (10, 50);  
        p.curveTo(0, 75, 25, 100, 50, 100);  
        p.curveTo(75, 100, 100, 75, 90, 50);  
        p.lineTo (50, 0);  
        shapeGauge1.setShape(p);
        shapeGauge1.setOrientation(ShapeGauge.Bottom.DOWN);
        shapeGauge1.setPaint(Color.BLUE);
        shapeGauge1.setFX(true, false, true);

    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d=(Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setPaint(new GradientPaint(0,0,Color.BLACK,0,getHeight(),Color.WHITE));
        // The band covers the middle half of the height. For example, a height of 200 gives a band
        // from y 50 to 150, shaded over the full height.
        g2d.fillRoundRect(0, getHeight()/4, getWidth(), getHeight()/2,20,20);

    }
    /**
     * No range check is done: v is shown with "%" appended and passed to the gauge unchanged.
     */
    public void setValue(int v){
        jXBigLabel1.setText(v+"%");
        shapeGauge1.setValue(v);
    }


    private void initComponents() {
        shapeGauge1 = new ShapeGauge();
        jXBigLabel1 = new JXBigLabel();

        setLayout(new AbsoluteLayout());

        // The gaps give the gauge a preferred size of 100x100. The -1, -1 AbsoluteConstraints
        // below make the layout use that preferred size.
        GroupLayout shapeGauge1Layout = new GroupLayout(shapeGauge1);
        shapeGauge1.setLayout(shapeGauge1Layout);
        shapeGauge1Layout.setHorizontalGroup(
            shapeGauge1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        shapeGauge1Layout.setVerticalGroup(
            shapeGauge1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        add(shapeGauge1, new AbsoluteConstraints(0, 0, -1, -1));

        jXBigLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jXBigLabel1.setText("jXBigLabel1");
        // The label is placed at (80,30), 120x40, overlapping the gauge's right edge. It shows
        // "jXBigLabel1" until setValue is first called.
        add(jXBigLabel1, new AbsoluteConstraints(80, 30, 120, 40));
    }
    
}
