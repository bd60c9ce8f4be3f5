package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.Font;

import org.jdesktop.swingx.JXLabel;

/**
 * Label for the sensor readings: large bold white text over the dark band of the sensor widgets.
 */
public class JXBigLabel extends JXLabel {

    public JXBigLabel() {
        super();
        setFont(new Font(Font.DIALOG, Font.BOLD, 24));
        setForeground(Color.WHITE);
    }
}
