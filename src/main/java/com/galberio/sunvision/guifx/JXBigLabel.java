package com.galberio.sunvision.guifx;

import java.awt.Font;

import org.jdesktop.swingx.JXLabel;

/**
 * Label of the sensor readings: the reading in large bold type over the band of the sensor
 * widgets.
 */
public class JXBigLabel extends JXLabel {

    public JXBigLabel() {
        super();
        setFont(new Font(Font.DIALOG, Font.BOLD, 24));
    }
}
