/*
 * Shows a small window whose progress bar tracks the stages of sending an SMS to one destination.
 * Labels come from the i18n/sunvision bundle. Callers pass stage numbers 0 to 5 to changeState
 * from any thread, since each update is posted to the Swing event thread, then call finish to hide
 * the window.
 */
package com.galberio.util;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 *
 * Status window showing the progress of an SMS being sent
 *
 *
 */
public class SmsConf extends JFrame {

    public int state=0;
    private JProgressBar jProgressBar1;

    public SmsConf(String dest) {
        initComponents(dest);
    }

    private void initComponents(String dest) {
        jProgressBar1 = new JProgressBar();

        // With a null layout, the bar is placed only by the setBounds call below.
        getContentPane().setLayout(null);

        setTitle(java.util.ResourceBundle.getBundle("i18n/sunvision").getString("smssend1")+" "+dest);
        // Closing only hides the frame instead of disposing it.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        jProgressBar1.setMaximum(5);
        jProgressBar1.setString(java.util.ResourceBundle.getBundle("i18n/sunvision").getString("smstart"));
        jProgressBar1.setStringPainted(true);
        getContentPane().add(jProgressBar1);
        jProgressBar1.setBounds(20, 20, 270, 40);

    }

    public void changeState(int state) {
        // Copied into a final local so the anonymous Runnable can read it.
        final int scale=state;
        Runnable r=new Runnable()
        {
            public void run()
            {
            String n = jProgressBar1.getString();
            switch(scale)
            {
                // Stage 0 marks failure: the bar turns red, and 7 is above the maximum of 5, so
                // the model clamps it and the bar shows full.
                case 0:
                    jProgressBar1.setForeground(Color.red);
                    jProgressBar1.setValue(7);
                    jProgressBar1.setString(java.util.ResourceBundle.getBundle("i18n/sunvision").getString("smssend2"));
                    return;
                case 1:
                    n=java.util.ResourceBundle.getBundle("i18n/sunvision").getString("smssend1");
                    break;
                case 2:
                    n=java.util.ResourceBundle.getBundle("i18n/sunvision").getString("smssend1");
                    break;
                case 3:
                    n=java.util.ResourceBundle.getBundle("i18n/sunvision").getString("smssend1");
                    break;
                case 4:
                    n=java.util.ResourceBundle.getBundle("i18n/sunvision").getString("smssend1");
                    break;
                case 5:
                    n=java.util.ResourceBundle.getBundle("i18n/sunvision").getString("smssend3");
            }
            // Values outside 0 to 5 keep the current label and are clamped into range by the bar's
            // model.
            jProgressBar1.setValue(scale);
            jProgressBar1.setString(n);
            }
        };
        SwingUtilities.invokeLater(r);
    }

    public void finish()
    {
        try
        {
          // Blocks the calling thread for five seconds so the last state stays readable before
          // hiding.
          Thread.sleep(5000);
          setVisible(false);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
    }
}
