/*
 * Runs a Swing window for editing the settings stored in netman.config. main applies the
 * command-line flags, then on the event thread it sets the skin, loads the SunVision
 * configuration, builds the frame, shows it and loads the file. Loading runs from the file to
 * Setup.b, then to Configuration, then to each panel's load(). Saving runs the reverse way: each
 * panel's save(), then encodeFlash into Setup.b, then a write of all 2048 bytes. The static noquit
 * flag decides whether finishing closes only this window or exits the JVM.
 */
package com.galberio.setup;

import com.galberio.sunvision.SunVision;
import com.galberio.sunvision.SunVisionUtil;
import com.galberio.sunvision.guifx.SunVisionSkin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jvnet.substance.SubstanceLookAndFeel;

public class SunSetup extends JFrame implements WindowListener {
    public FeedingConfiguration feed;
    public SMSConfig smsc;
    public SMSLogicSun smsl;
    public EZConfig ezc;
    public NetmanConfig nmc;
    public EmailConfig emailc;
    public EmailLogicSun emaill;
    public ServicesConfig services;
    public LogConfig logconfig;

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Both the window close button and Cancel end up here. A No answer leaves the window open,
     * because the frame uses DO_NOTHING_ON_CLOSE. The event is never read, so Cancel can pass
     * null.
     */
    public void windowClosing(WindowEvent e) {
        if (JOptionPane.showConfirmDialog(this, getLocalizedText("quitsure"), getLocalizedText("quit"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            if (SunSetup.noquit)
                dispose();
            else
                System.exit(0);
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Set by -noquit. When it is true, quitting or saving disposes this frame instead of calling
     * System.exit.
     */
    public static boolean noquit = false;
    private JTabbedPane tabbedpane1;
    private IPConfig ipc;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel panel1;
    private JPanel panel2;
    private JPanel panel5;
    private JPanel panel6;

    /**
     * Both ratios are read only by calculateWindowSize.
     */
    private static final double ASPECT_RATIO = 1.992063492063492;
    private static final double SCREEN_AREA_RATIO = 0.14146592881944444444;

    private String titleText;
    /**
     * Reference length in pixels, set by calculateScreenSize; margins and the window size are
     * derived from it.
     */
    private int screenSize;
    private double pixelAspectRatio;
    private Dimension windowSize;

    public static void main(String[] args) {
        // Each flag is tested on its own for every argument. If both branding flags are given, the
        // one that comes later in args sets appName.
        for (String argv : args) {
            if (argv.equals("-noquit"))
                SunSetup.noquit = true;
            if (argv.equals("-conergy")) {
                SunVisionUtil.CONERGY = true;
                SunVision.appName = "Conergy Central Vision";
            }
            if (argv.equals("-mxgroup")) {
                SunVisionUtil.MXGROUP = true;
                SunVision.appName = "Wave Vision";
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SubstanceLookAndFeel.setSkin(new SunVisionSkin());
                // Load the configuration
                SunVision.loadConfiguration();

                SunSetup s = new com.galberio.setup.SunSetup();
                // show() must run before loadFlash, because it creates the tabbed panels whose
                // load() methods loadFlash calls.
                s.show();
                s.loadFlash();

                // From here on, closing is left entirely to windowClosing; the listener is added
                // only after loading has finished.
                s.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                s.addWindowListener(s);
            }
        });
    }

    /**
     * initialize() builds and sizes every component before the title and content pane are set.
     */
    public SunSetup() {
        // Create the dialog
        initialize();

        // Set the title
        setTitle(titleText);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel1, BorderLayout.CENTER);

        // Cancel goes through the same confirmation as the window close button.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                windowClosing(null);
            }
        });

        // OK saves the configuration and, on success, exits the JVM (with -noquit it closes this window only).
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveFlash();
            }
        });
    }

    /**
     * Works like Setup.readFlash but catches Exception, so a decode failure here is also silent.
     * loadFlash then decodes again and handles that case.
     */
    public static void readFlash(byte data[]) {
        try {
            FileInputStream fis1 = new FileInputStream(new File("netman.config"));
            fis1.read(Setup.b);
            fis1.close();
            Configuration.decodeFlash(Setup.b);
            System.out.println("Loaded configuration!");
        } catch (Exception e) {
        }
    }

    /**
     * The panels are saved before encodeFlash so that Configuration holds the edited values. If
     * encodeFlash returns false, nothing is written and the window stays open. An IOException is
     * printed and also leaves the window open.
     */
    public void saveFlash() {
        try {
            // Prepare the confs
            ipc.save();
            feed.save();
            emailc.save();
            emaill.save();
            smsc.save();
            smsl.save();

            services.save();

            if (!Configuration.encodeFlash(Setup.b))
                return;

            // Write the conf file
            FileOutputStream output = new FileOutputStream(new File("netman.config"));
            output.write(Setup.b);
            output.close();

            System.out.println("Saved configuration!");

            if (SunSetup.noquit) dispose(); else System.exit(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * readFlash has already decoded once; the explicit decode below repeats it so that a failure
     * can fall back to the defaults.
     */
    private void loadFlash() {
        readFlash(Setup.b);

        // A first byte of 0xff counts as no stored configuration. Defaults are installed and the
        // method returns before any panel load, so the panels keep their initial contents.
        if (Setup.b[0] == (byte) 0xff) {
            Setup.resetDefaults();
            return;
        }

        try {
            Configuration.decodeFlash(Setup.b);
        } catch (Exception e) {
            // After a failed decode the defaults are installed and, unlike the 0xff case, the
            // panels are then loaded from them.
            Setup.resetDefaults();
        }

        // Loads the same seven panels that saveFlash saves.
        ipc.load();
        feed.load();
        emailc.load();
        emaill.load();
        smsc.load();
        smsl.load();

        services.load();
    }

    /**
     * pack() runs while only the General tab exists, and the size is then raised to at least
     * windowSize. The nine tabs added afterwards come after General in the tab order. Each call
     * creates new panels and appends another nine tabs.
     */
    public void show() {
        pack();
        setSize(new Dimension(
                Math.max(getWidth(), windowSize.width),
                Math.max(getHeight(), windowSize.height)
        ));
        setLocationRelativeTo(null);

        tabbedpane1.add(getLocalizedText("ezlogger"), ezc = new EZConfig());
        tabbedpane1.add(getLocalizedText("netman"), nmc = new NetmanConfig());
        tabbedpane1.add(getLocalizedText("feeding"), feed = new FeedingConfiguration());
        tabbedpane1.add(getLocalizedText("services"), services  = new ServicesConfig());
        tabbedpane1.add(getLocalizedText("sms"), smsc = new SMSConfig());
        tabbedpane1.add(getLocalizedText("smslogic"), smsl = new SMSLogicSun());
        tabbedpane1.add(getLocalizedText("email"), emailc = new EmailConfig());
        tabbedpane1.add(getLocalizedText("emaillogic"), emaill = new EmailLogicSun());
        tabbedpane1.add(getLocalizedText("logconfig"), logconfig = new LogConfig());

        // Component.show makes the frame visible.
        super.show();
    }

    /**
     * Looks up the key in the i18n/sunvision bundle. A missing bundle or key returns the key
     * itself, so the title falls back to appName followed by " setup".
     */
    private String getLocalizedText(String text) {
        try {
            return ResourceBundle.getBundle("i18n/sunvision").getString(text);
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * The order matters. The screen size must be known before the window size and the margins are
     * computed, and the components must exist before they are configured and laid out.
     */
    private void initialize() {
        // Load the title text
        titleText = getLocalizedText(SunVision.appName + " setup");
        // Default sizes based on screen
        calculateScreenSize();
        calculateWindowSize();
        // Initialize the components
        createComponents();
        initComponents();
        layoutComponents();
    }

    private void createComponents() {
        // Container elements
        panel1 = new JPanel();
        tabbedpane1 = new JTabbedPane(JTabbedPane.TOP);
        panel2 = new JPanel();
        // Created here rather than in show(), because layoutComponents places it in the General
        // tab.
        ipc = new IPConfig();
        panel5 = new JPanel();
        panel6 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
    }

    private void initComponents() {
        // Container elements
        panel1.setLayout(new GridBagLayout());
        panel2.setLayout(new GridBagLayout());
        panel5.setLayout(new GridBagLayout());

        // A zero-size filler with weight 1 in column 0 takes all spare width, which pushes OK and
        // Cancel to the right.
        panel6.setPreferredSize(new Dimension(0,0));

        okButton.setText(getLocalizedText("ok"));
        cancelButton.setText(getLocalizedText("cancel"));
    }

    /**
     * The tabs take row 0 with all the vertical weight; button row 1 has weighty 0 and keeps its
     * preferred height.
     */
    private void layoutComponents() {
        // Main container
        panel1.add(tabbedpane1, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
        panel1.add(panel5, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
        // General panel
        tabbedpane1.addTab(getLocalizedText("general"), panel2);
        panel2.add(ipc, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
        // Button panel
        panel5.add(panel6, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                translateMargins(0, 0, 0, 0), 0, 0));
        panel5.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
        panel5.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    }

    /**
     * For example, a 1920x1080 screen gives min(1440, 1920) = 1440. A 1280x1024 screen gives
     * min(1365, 1280) = 1280, with pixelAspectRatio 1024/960 ≈ 1.067.
     */
    private void calculateScreenSize() {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        // Reference size in pixels: the width of the largest 4:3 area fitting the screen.
        // Margins are given in thousandths of this size.
        screenSize = Math.min(screenDim.height * 4 / 3, screenDim.width);
        // Pixels are assumed square, except for 1280x1024 screens.
        pixelAspectRatio = 1;
        if (screenDim.height == 1024 && screenDim.width == 1280)
            pixelAspectRatio = 1024.0 / 960.0; // 4:3 screen
    }

    /**
     * Adding 500 before the integer division rounds to the nearest pixel, and the double factor is
     * applied after that division. Example at screenSize 1280 with ratio 1.067: a margin of 2
     * gives (2560 + 500) / 1000 = 3. Top and bottom stay 3, while left and right become 3 / 1.067
     * = 2.8, truncated to 2.
     */
    private Insets translateMargins(int top, int left, int bottom, int right) {
        // top and bottom map with screensize's height, left and right margins map with screen width.
        top = (int)((screenSize * top + 500) / 1000 * pixelAspectRatio);
        bottom = (int)((screenSize * bottom + 500) / 1000 * pixelAspectRatio);
        left = (int)((screenSize * left + 500) / 1000 / pixelAspectRatio);
        right = (int)((screenSize * right + 500) / 1000 / pixelAspectRatio);
        return new Insets(top, left, bottom, right);
    }

    /**
     * width × height equals screenSize² × SCREEN_AREA_RATIO, and width / height equals
     * ASPECT_RATIO / pixelAspectRatio². At screenSize 1440 with square pixels this gives 764 by
     * 383, which show() uses as the minimum size.
     */
    private void calculateWindowSize() {
        int width = (int)(screenSize * Math.sqrt(SCREEN_AREA_RATIO * ASPECT_RATIO) / pixelAspectRatio);
        int height = (int)(screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO) * pixelAspectRatio);
        windowSize = new Dimension(width, height);
    }

    /**
     * Wraps a JSeparator in a GridBag cell that stretches it only along its own orientation.
     */
    private static class CustomSeparator extends JComponent {
        public CustomSeparator(int s) {
            final int orientation = s;
            setLayout(new GridBagLayout());

            // Hack, avoid inner separator to steal all the room.
            int fill = (orientation == SwingConstants.HORIZONTAL) ? GridBagConstraints.HORIZONTAL
                    : GridBagConstraints.VERTICAL;
            JSeparator s2 = new JSeparator(orientation);
            add(s2, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, fill,
                    new Insets(0, 0, 0, 0), 0, 0));
        }
    }
}
