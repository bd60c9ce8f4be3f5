/*
 * Draws a 602×126 status header that shows a device's name, model, nominal power and firmware
 * version, on a dark or a light blue background. registerListener stores the CommInterface and
 * subscribes this panel, and each dataChanged call then maps the VirtualUps night and status state
 * onto value and repaints. The two setVirtualUps overloads exclude each other, since setting one
 * clears the other. paint reads whichever source is non-null to choose the texts.
 */
package com.galberio.sunvision.guifx;

import com.galberio.CommInterface;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.ProtocolListener;
import com.galberio.sunvision.SunVisionUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class SunNominal extends JComponent implements ProtocolListener {
    /**
     * Starts at -2, so the panel uses the dark palette until dataChanged or setValue changes it.
     * paint only tests whether value equals -2.
     */
    int value = -2;
    VirtualUps vu;
    VirtualizedPVI vi;
    CommInterface commInterface;

    public SunNominal() {
        setPreferredSize(new Dimension(602, 126));
    }

    public void setValue(int b) {
        value = b;
    }

    public void setVirtualUps(VirtualUps vu) {
        this.vu = vu;
        // Clearing the other source makes paint take its texts from one object only.
        vi = null;
    }

    public void setVirtualUps(VirtualizedPVI vi) {
        this.vi = vi;
        vu = null;
    }

    /**
     * The source is stored before this listener is added, so dataChanged never sees a null commInterface.
     */
    public void registerListener(CommInterface commInterface) {
        this.commInterface = commInterface;
        commInterface.addProtocolListener(this);
    }

    @Override
    public void dataChanged() {
        // Only a VirtualUps drives value. With only a VirtualizedPVI set, this method just
        // repaints.
        if (vu != null) {
            // Night maps to -2 whatever the status code is.
            if (commInterface.isNight(vu)) {
                setValue(-2);
            } else {
                // Status codes outside 0 to 3 match no case and leave value as it was.
                switch (vu.STATUSCODE[0]) {
                    case 0:
                        // Idle with a large rating stays dark. For example, 30000 gives -2 and
                        // 5000 gives -1, which paints light.
                        if (vu.NOMINALPOWERVA > 20000) {
                            setValue(-2);
                        } else {
                            setValue(-1);
                        }
                        break;
                    case 1:
                        // Any percentage, even 0, differs from -2 and so selects the light
                        // palette.
                        setValue(vu.getCurrentPercent());
                        break;
                    case 2:
                        setValue(-3);
                        break;
                    case 3:
                        setValue(-3);
                        break;
                }
            }
        }
        // Sits outside the checks so that every notification refreshes the panel.
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Only x is scaled, so every coordinate below is in 602-wide design units. At a width of
        // 301, x values are halved while the 126 rows stay fixed.
        g2.scale(getWidth() / 602.0f, 1.0);

        if (value == -2) {
            g2.setColor(new Color(0, 85, 155));
        } else {
            g2.setColor(new Color(0, 185, 255));
        }
        // When SunVisionUtil.CONERGY is set, its fixed colours override the palette chosen above.
        // The same pattern repeats below.
        if (SunVisionUtil.CONERGY) {
            g2.setColor(SunVisionUtil.CONERGY_WHITE);
        }
        g2.fillRect(0, 0, 602, 126);
        if (value == -2) {
            g2.setColor(new Color(0, 135, 205));
        } else {
            g2.setColor(new Color(20, 205, 255));
        }
        if (SunVisionUtil.CONERGY) {
            g2.setColor(SunVisionUtil.CONERGY_BLUE);
        }
        // These are the boxes for model, power and firmware version. Their captions are drawn at
        // y=70, the top edge of each box.
        g2.fillRoundRect(2, 70, 145, 26, 10, 10);
        g2.fillRoundRect(308, 70, 132, 26, 10, 10);
        g2.fillRoundRect(448, 70, 151, 26, 10, 10);

        g2.setFont(g2.getFont().deriveFont(Font.PLAIN, 24.0f));
        FontMetrics fm = g2.getFontMetrics();
        String s = "";
        if (vu != null) {
            // The VirtualUps takes precedence over the VirtualizedPVI. With neither set, the title
            // is an empty string.
            s = new String(vu.TESTNUMBER).trim();
        } else if (vi != null) {
            s = vi.name;
        }
        int len = fm.stringWidth(s);
        // A darker copy one unit to the right gives the white text a shadow. The text is centred
        // in the first 185 units: a width of 85 puts it at x=50.
        g2.setColor(new Color(0, 145, 205));
        g2.drawString(s, 1 + (185 - len) / 2, 30);
        g2.setColor(Color.WHITE);
        g2.drawString(s, (185 - len) / 2, 30);

        g2.setFont(g2.getFont().deriveFont(Font.PLAIN, 14.0f));
        g2.setColor(new Color(150, 255, 255));
        if (SunVisionUtil.CONERGY) {
            g2.setColor(SunVisionUtil.CONERGY_BLUE);
        }
        // The captions are looked up in i18n/sunvision on every paint. A missing key throws
        // MissingResourceException.
        g2.drawString(ResourceBundle.getBundle(
                "i18n/sunvision").getString("power"), 315, 70);
        g2.drawString(ResourceBundle.getBundle(
                "i18n/sunvision").getString("model"), 7, 70);
        g2.drawString(ResourceBundle.getBundle(
                "i18n/sunvision").getString("fwver"), 455, 70);
        g2.setFont(g2.getFont().deriveFont(Font.PLAIN, 18.0f));
        fm = g2.getFontMetrics();
        if (vu != null) {
            s = new String(vu.UPSMODEL).trim();
        } else {
            s = "---";
        }
        len = fm.stringWidth(s);
        g2.setColor(new Color(0, 145, 205));
        g2.drawString(s, 3 + (145 - len) / 2, 91);
        g2.setColor(Color.WHITE);
        if (SunVisionUtil.CONERGY) {
            g2.setColor(SunVisionUtil.CONERGY_WHITE);
        }
        g2.drawString(s, 2 + (145 - len) / 2, 90);
        if (vu != null) {
            // The VirtualUps rating is always shown in W, even above 20000.
            s = new String(vu.NOMINALPOWERVA + " W");
        } else {
            // If neither source is set, s keeps the "---" left by the model step.
            if (vi != null) {
                int c = vi.getPowerVA();
                // Above 10000 the value is divided as an integer: 12500 shows "12 kW", while
                // exactly 10000 shows "10000 W".
                if (c > 10000) {
                    s = c / 1000 + " kW";
                } else {
                    s = c + " W";
                }
            }
        }
        len = fm.stringWidth(s);
        g2.setColor(new Color(0, 145, 205));
        g2.drawString(s, 309 + (132 - len) / 2, 91);
        g2.setColor(Color.WHITE);
        if (SunVisionUtil.CONERGY) {
            g2.setColor(SunVisionUtil.CONERGY_WHITE);
        }
        g2.drawString(s, 308 + (132 - len) / 2, 90);
        if (vu != null) {
            // Only the first five characters of the version are shown.
            s = new String(vu.UPSSWVERSION).substring(0, 5);
        } else {
            s = "---";
        }
        len = fm.stringWidth(s);
        g2.setColor(new Color(0, 145, 205));
        g2.drawString(s, 455 + (132 - len) / 2, 91);
        g2.setColor(Color.WHITE);
        if (SunVisionUtil.CONERGY) {
            g2.setColor(SunVisionUtil.CONERGY_WHITE);
        }
        g2.drawString(s, 454 + (132 - len) / 2, 90);
    }

}
