/*
 * Shows a modal dialog saying another SunVision instance is running, then ends the whole JVM with
 * exit status 0 once the dialog is closed.
 */
package com.galberio.sunvision;

import javax.swing.JOptionPane;

class AlreadyRunningMessage implements Runnable {

    final SunVision vision;

    AlreadyRunningMessage(SunVision vision) {
        this.vision = vision;
    }

    @Override
    public void run() {
        JOptionPane.showMessageDialog(null, "SunVision is already running. Only one instance can be run at the same time.");
        System.exit(0);
    }
}
