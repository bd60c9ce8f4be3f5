/*
 * Shows a temperature as a thermometer gauge with a numeric label over a rounded gradient
 * background. The constructor first builds the child components, then gives the ShapeGauge a
 * tube-and-bulb outline, a red paint and a maximum of 75. setValue pushes each reading to both the
 * label and the gauge.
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class TempSensor extends JComponent {

    /**
     * Creates new form TempSensor
     */
    public TempSensor() {
        // This must run first, because shapeGauge1 and jXBigLabel1 are null until initComponents
        // creates them.
        initComponents();

        // create our shape
        GeneralPath thM = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // The tube is 10 wide, running from y 0 to 90 in a 20×100 outline, with a rounded top
        // drawn by the two quadTo calls.
        thM.moveTo(15, 10);
        thM.quadTo(15, 0, 10, 0);
        thM.quadTo(5, 0, 5, 10);
        thM.lineTo(5, 90);
        thM.lineTo(15, 90);
        thM.lineTo(15, 10);
        
        // The bulb is a circle of radius 10 centred on (10,90), made of four cubic curves. Both
        // subpaths run the same way round, so the non-zero rule fills their overlap.
        thM.moveTo(10, 80);
        thM.curveTo(3, 80, 0, 83, 0, 90);
        thM.curveTo(0, 97, 3, 100, 10, 100);
        thM.curveTo(17, 100, 20, 97, 20, 90);
        thM.curveTo(20, 83, 17, 80, 10, 80);

        // install the shape on our gauge
        shapeGauge1.setShape(thM);

        // set up the look we want
        shapeGauge1.setOrientation(ShapeGauge.Bottom.DOWN);
        shapeGauge1.setPaint(Color.RED);
        shapeGauge1.setFX(false, false, true);
        // Readings are measured against 75, so 37 fills about half of the gauge.
        shapeGauge1.setMaximum(75);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // The background fades from black at the top to white at the full height. The rounded
        // rectangle covers the middle half: at a height of 200 it spans y 50 to 150.
        g2.setPaint(new GradientPaint(0, 0, Color.BLACK, 0, this.getHeight(), Color.WHITE));
        g2.fillRoundRect(0, this.getHeight() / 4, this.getWidth(), this.getHeight() / 2, 20, 20);
    }

    public void setValue(float temp) {
        // The label keeps the float text, so 21.5 shows as "21.5°C", while the gauge gets the
        // truncated value 21.
        jXBigLabel1.setText(temp + "\u00b0C");
        shapeGauge1.setValue((int) temp);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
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

        // Absolute positions are used here. The label at x 100 overlaps the right part of the
        // 100-wide gauge placed at x 40.
        add(shapeGauge1, new AbsoluteConstraints(40, 0, 100, 100));

        jXBigLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jXBigLabel1.setText("jXBigLabel1");
        add(jXBigLabel1, new AbsoluteConstraints(100, 30, 100, 40));

    }// </editor-fold>
    private JXBigLabel jXBigLabel1;
    private ShapeGauge shapeGauge1;
}
