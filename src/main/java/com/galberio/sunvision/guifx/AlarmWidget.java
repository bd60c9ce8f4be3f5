/*
 * Draws an alarm panel: a caption above a 180x190 rounded box, and inside it one localized message
 * for each of the ten low bits of a status word that is set. The ten messages are read from the
 * "i18n/sunvision" bundle when the widget is constructed. Each paint call rebuilds the list of
 * visible messages from the status it is given.
 */
package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ResourceBundle;

public class AlarmWidget {

    int x, y;
    String label;
    String alarms[];

    /**
     * Index i holds the message for bit i of the status word. If any key is absent, construction
     * throws MissingResourceException.
     */
    String[] alarmString = {
        ResourceBundle.getBundle("i18n/sunvision").getString("smalarm1"),
        ResourceBundle.getBundle("i18n/sunvision").getString("smalarm2"),
        ResourceBundle.getBundle("i18n/sunvision").getString("smalarm3"),
        ResourceBundle.getBundle("i18n/sunvision").getString("smalarm4"),
        ResourceBundle.getBundle("i18n/sunvision").getString("smalarm5"),
        ResourceBundle.getBundle("i18n/sunvision").getString("smalarm6"),
        ResourceBundle.getBundle("i18n/sunvision").getString("smalarm7"),
        ResourceBundle.getBundle("i18n/sunvision").getString("smalarm8"),
        ResourceBundle.getBundle("i18n/sunvision").getString("smalarm9"),
        ResourceBundle.getBundle("i18n/sunvision").getString("smalarm10")
    };

    AlarmWidget(int x, int y, String label) {
        this.x = x;
        this.y = y;
        this.label = label;
    }

    public void paint(Graphics g, short status) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(new Color(150, 255, 255));
        g2d.drawString(label, x + 5, y);
        g2d.setColor(new Color(20, 205, 255));
        g2d.fillRoundRect(x, y, 180, 190, 10, 10);


        g2d.setColor(Color.WHITE);
        g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN, 10));

        // one entry per set bit of the status word, listed in bit order
        alarms = new String[10];

        // j counts the set bits found so far, so the messages are packed with no gaps. For
        // example, status 0b101 puts smalarm1 in row 0 and smalarm3 in row 1. Bits above bit 9 are
        // never read.
        int j = 0;
        for (int i = 0; i < 10; i++) {
            if (((status >>> i) & 1) == 1) {
                alarms[j] = alarmString[i];
                j++;
            }
        }

        // Rows are 15 px apart, starting at y+20. The slots after the last set bit stay null and
        // are skipped, so only the packed messages are drawn.
        for (int i = 0; i < 10; i++) {
            if (alarms[i] != null) {
                g2d.drawString(alarms[i], x + 5, y + 20 + i * 15);
            }
        }

    }
}
