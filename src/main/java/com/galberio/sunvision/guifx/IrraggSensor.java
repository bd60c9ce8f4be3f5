package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Irradiance gauge (W/m²): a sun-shaped ShapeGauge and a text label, laid out as HumiditySensor.
 */
public class IrraggSensor extends JComponent {


    private JXBigLabel jXBigLabel1;
    private ShapeGauge shapeGauge1;


    public IrraggSensor() {
        initComponents();
        
        // sun shape: a disc of radius 28 and 8 rays reaching the 100x100 bounds
        Area sun = new Area(new Ellipse2D.Double(22, 22, 56, 56));
        for (int k = 0; k < 8; k++) {
            double a = Math.toRadians(45 * k);
            GeneralPath ray = new GeneralPath();
            ray.moveTo(50 + 50 * Math.cos(a), 50 + 50 * Math.sin(a));
            ray.lineTo(50 + 30 * Math.cos(a - 0.2), 50 + 30 * Math.sin(a - 0.2));
            ray.lineTo(50 + 30 * Math.cos(a + 0.2), 50 + 30 * Math.sin(a + 0.2));
            ray.closePath();
            sun.add(new Area(ray));
        }
        shapeGauge1.setShape(sun);
        shapeGauge1.setOrientation(ShapeGauge.Bottom.DOWN);
        shapeGauge1.setPaint(Color.ORANGE);
        shapeGauge1.setFX(true, false, true);
        // full scale at 1000 W/m², the standard full-sun irradiance
        shapeGauge1.setMaximum(1000);

    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d=(Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setPaint(new GradientPaint(0,0,Color.BLACK,0,getHeight(),Color.WHITE));
        g2d.fillRoundRect(0, getHeight()/4, getWidth(), getHeight()/2,20,20);

    }
    /**
     * The same value goes to the text and to the gauge; negative values leave the gauge empty.
     */
    public void setValue(int v){
        jXBigLabel1.setText(v+" W/m\u00b2");
        shapeGauge1.setValue(v);
    }


    private void initComponents() {
        shapeGauge1 = new ShapeGauge();
        jXBigLabel1 = new JXBigLabel();

        setLayout(new AbsoluteLayout());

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
        // The label starts right of the sun and is wider than the humidity one: the unit text is
        // longer.
        add(jXBigLabel1, new AbsoluteConstraints(100, 30, 140, 40));
    }
    
}
