/*
 * Tests the Update button of the tools panel against an FTP server running in the test, and holds
 * helpers the other tests share. The test seeds a merged .snv log and starts a thread that answers
 * one FTP control session, sending a prepared log over a passive data connection. It clicks Update
 * through the event queue and answers the password and port dialogs from the test thread. It then
 * checks the commands seen, the downloaded temp file and the merged result. The helpers find
 * components, answer option panes by polling, build a window with demo units, and build 44-byte
 * log records.
 */
package com.galberio.sunvision;

import static org.junit.Assert.*;

import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.SISERBus;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

public class ToolsPanelUpdateTest {

    /**
     * Base time in seconds; the records below use T to T + 3.
     */
    static final int T = 1151460000;

    @Test(timeout = 60000)
    public void updateMergesTheDownloadedLogOneRecordPerSecondInTimeOrder() throws Exception {
        new File("HistLog").mkdirs();
        File merged = new File("HistLog/PV1F000117_merged.snv");
        File temp = new File("HistLog/PV1F000117_temp.snv");
        // The merged log already holds T and T + 2; the download brings T + 3, T + 1 and T + 2,
        // out of order.
        Files.write(merged.toPath(), snv(T, 'm', T + 2, 'm'));
        final byte[] data = snv(T + 3, 'd', T + 1, 'd', T + 2, 'd');

        // a tiny FTP server: the replies commons-net's passive RETR waits for
        final InetAddress lo = InetAddress.getByName("127.0.0.1");
        // Both sockets listen on loopback with backlog 1: ctl for the control session, pasv for
        // the one data connection the PASV reply points to.
        final ServerSocket ctl = new ServerSocket(0, 1, lo), pasv = new ServerSocket(0, 1, lo);
        // Makes a pending accept fail after 30 seconds if the client never connects, so the server
        // thread ends instead of hanging.
        ctl.setSoTimeout(30000);
        pasv.setSoTimeout(30000);
        final List<String> seen = new CopyOnWriteArrayList<String>();
        Thread ftpd = new Thread(() -> {
            try (Socket s = ctl.accept()) {
                s.setSoTimeout(30000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
                OutputStream out = s.getOutputStream();
                String reply = "220 ready";
                // The first pass uses an empty line so the 220 greeting goes out before any
                // command is read; the loop ends at end of stream or once 221 is sent.
                for (String l = ""; l != null && !reply.startsWith("221"); l = in.readLine()) {
                    if (!l.isEmpty()) {
                        seen.add(l);
                        // Replies depend on the command word only; any command not listed gets
                        // 502.
                        String c = l.split(" ")[0].toUpperCase();
                        int p = pasv.getLocalPort();
                        // The PASV reply splits the port into high and low bytes; port 50000, for
                        // example, gives 195,80.
                        reply = c.equals("USER") ? "331 password" : c.equals("PASS") ? "230 in" : c.equals("TYPE") ? "200 type"
                                : c.equals("PASV") ? "227 Passive (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")"
                                : c.equals("QUIT") ? "221 bye" : c.equals("RETR") ? "150 sending" : "502 no";
                    }
                    out.write((reply + "\r\n").getBytes("US-ASCII"));
                    // After 150 the whole log goes over one data connection; closing it ends the
                    // transfer, and 226 follows on the control connection.
                    if (reply.startsWith("150")) {
                        try (Socket d = pasv.accept()) {
                            d.getOutputStream().write(data);
                        }
                        out.write("226 done\r\n".getBytes("US-ASCII"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        ftpd.start();

        Setup.resetDefaults();
        Configuration.dataIRMSConf[0] = "0.45".getBytes(); // the feeding tariff SunVision starts from
        final SunVision[] sv = new SunVision[1];
        final JButton[] update = new JButton[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                sv[0] = window("PV1F000117");
                // Row 1 is the first unit under the root, PV1F000117.
                find(sv[0], JTree.class, null).setSelectionRow(1);
                update[0] = find(find(sv[0], ToolsPanel.class, null), JButton.class,
                        ResourceBundle.getBundle("i18n/sunvision").getString("update"));
            });
            assertEquals("127.0.0.1", sv[0].getSelectedInverter().ip);
            // The click goes through invokeLater because Update shows modal dialogs the test
            // thread has to answer.
            SwingUtilities.invokeLater(() -> update[0].doClick());
            answer("Password:", "s3cret");
            answer("Port:", "" + ctl.getLocalPort());
            // A null message takes the next option pane that shows, expected to be the Finished
            // notice.
            assertEquals("Finished", answer(null, null));

            assertTrue(seen.toString(), seen.containsAll(Arrays.asList("USER root", "PASS s3cret", "RETR data.snv")));
            assertArrayEquals(data, Files.readAllBytes(temp.toPath()));
            // the second both files hold keeps the merged copy; the new ones come in, in time order
            assertArrayEquals(snv(T, 'm', T + 1, 'd', T + 2, 'm', T + 3, 'd'), Files.readAllBytes(merged.toPath()));
        } finally {
            ctl.close();
            pasv.close();
            // The sockets are closed first so a server thread still waiting in accept fails and
            // join can return.
            ftpd.join(5000);
            merged.delete();
            temp.delete();
            if (sv[0] != null) {
                SwingUtilities.invokeLater(sv[0]::dispose);
            }
        }
    }

    /** Waits for the option pane showing message (any, if null), types text into it, presses OK; gives its message. */
    static Object answer(Object message, final String text) throws Exception {
        return answer(message, text, UIManager.getString("OptionPane.okButtonText"));
    }

    /** The same, pressing the button that shows the given text. */
    static Object answer(Object message, final String text, final String button) throws Exception {
        // Polls every 50 ms with no limit of its own; the calling test's timeout ends a wait that
        // never matches.
        while (true) {
            for (Window w : Window.getWindows()) {
                // Hidden windows are skipped, since Window.getWindows also lists windows that are
                // not showing.
                final JOptionPane op = w.isShowing() ? find(w, JOptionPane.class, null) : null;
                // The message is compared with equals, so it has to match the pane's message
                // object.
                if (op != null && (message == null || message.equals(op.getMessage()))) {
                    SwingUtilities.invokeAndWait(() -> {
                        if (text != null) {
                            find(op, JTextField.class, null).setText(text);
                        }
                        find(op, JButton.class, button).doClick();
                    });
                    return op.getMessage();
                }
            }
            Thread.sleep(50);
        }
    }

    /**
     * Gives the first component of the type in depth-first order, or with non-null text the first
     * such button whose label equals it; null when none matches. Components that are not buttons
     * never match a non-null text.
     */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (T k : all(c, type)) {
            if (text == null || k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return k;
            }
        }
        return null;
    }

    /** Components of the given type inside c, in layout order. */
    public static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth-first: each child comes before its own descendants.
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(type.cast(k));
            }
            if (k instanceof Container) {
                found.addAll(all((Container) k, type));
            }
        }
        return found;
    }

    /** SunVision with these units in its bus slots (marked as -demo marks them) and no groups (no VirtualizedPVI.xml), joined as a finished scan joins it; on the event thread. */
    static SunVision window(String... serials) {
        SunVision sv = new SunVision();
        SISERBus bus = new SISERBus();
        bus.setValidDemo();
        for (int i = 0; i < serials.length; i++) {
            // Serials fill the first slots in order; the remaining slots keep what setValidDemo
            // set.
            bus.getVirtualUps()[i].TESTNUMBER = serials[i].getBytes();
        }
        bus.virtualpvi = new VirtualizedPVI[0];
        sv.registerListener(bus);
        return sv;
    }

    /** Log records: pairs of second and a byte filling the 40-byte payload. */
    static byte[] snv(int... v) {
        // Each record is 44 bytes: a big-endian int second, then the byte repeated 40 times;
        // snv(T, 'm', T + 2, 'm') gives 88 bytes.
        ByteBuffer b = ByteBuffer.allocate(v.length / 2 * 44);
        for (int i = 0; i < v.length; i += 2) {
            b.putInt(v[i]);
            for (int k = 0; k < 40; k++) {
                b.put((byte) v[i + 1]);
            }
        }
        return b.array();
    }
}
