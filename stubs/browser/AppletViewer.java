/*
 * Stand-in for the web browser that shows the applet page served by SunVision's HTTP server: like
 * the browser's Java plug-in it gives the applet an AppletStub whose code base and document base
 * are the page's address, http://localhost:<HTTP port>/, puts it in a frame, then calls init() and
 * start(). The applet class comes from this program's class path instead of the served jar.
 *   java -cp target/sunvision.jar browser.AppletViewer <HTTP port> [applet class]
 * The applet class defaults to com.galberio.sunvision.SunApplet (SunAppletDebug prints the fee).
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletViewer implements AppletStub {

    static URL page;
    static Applet applet;
    static JFrame frame;
    static boolean active = false;

    public static void main(String[] args) throws Exception {
        page = new URL("http://localhost:" + args[0] + "/");
        applet = (Applet) Class.forName(args.length > 1 ? args[1] : "com.galberio.sunvision.SunApplet").newInstance();
        applet.setStub(new AppletViewer());
        SwingUtilities.invokeAndWait(new Runnable() {

            public void run() {
                frame = new JFrame(page.toString());
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(applet);
                frame.setSize(640, 480);
                frame.setVisible(true);
            }
        });
        applet.init();
        active = true;
        applet.start();
    }

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return page;
    }

    public URL getCodeBase() {
        return page;
    }

    // The page gives the applet no <param> tags.
    public String getParameter(String name) {
        return null;
    }

    // Neither applet asks for its context (other applets, status line, showDocument).
    public AppletContext getAppletContext() {
        return null;
    }

    // The applet sized itself (setSize): the frame is fitted round it, as the page's box would be.
    public void appletResize(int width, int height) {
        frame.getContentPane().setPreferredSize(new Dimension(width, height));
        frame.pack();
    }
}
