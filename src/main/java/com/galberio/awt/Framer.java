package com.galberio.awt;

import java.awt.Window;

/**
 * Window placement helpers.
 */
public class Framer {

    /** Sizes the window and centres it on the screen. */
    public static void center(Window w, int width, int height) {
        w.setSize(width, height);
        w.setLocationRelativeTo(null);
    }
}
