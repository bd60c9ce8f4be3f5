/*
 * Covers virtualized PVI groups. The VirtualizationDialog is driven through its Swing buttons to
 * build a three-phase group and save VirtualizedPVI.xml; SISERBus.loadVirtualization then reads
 * the file back into a SunVision tree, and the group's load and energy are checked as sums over
 * its members. Saving calls System.exit, so refuseExit installs a SecurityManager that turns the
 * exit into a SecurityException, and the previous manager is restored in finally. Other tests
 * cover a save that cannot write the file, a listener removing itself while being notified, and
 * grid current as a percent of rating. Swing work runs on the event thread, and files and windows
 * are removed or disposed afterwards.
 */
package com.galberio.nsio;

import static com.galberio.sunvision.ToolsPanelUpdateTest.find;
import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;
import com.galberio.sunvision.SunVision;
import com.galberio.sunvision.ToolsPanelUpdateTest;
import com.galberio.sunvision.guifx.PVITreeNode;
import com.galberio.sunvision.modules.BrowseDialog;
import com.galberio.sunvision.modules.VirtualizationDialog;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SISERBusVirtualizationTest {

    @Test
    public void aGroupSavedByTheDialogIsLoadedBackWithThePowerAndEnergyOfItsMembers() throws Exception {
        Setup.resetDefaults();
        Configuration.dataIRMSConf[0] = "0.45".getBytes();
        // The group's history files are written under HistLog; the finally deletes them.
        new File("HistLog").mkdirs();
        final SISERBus bus = new SISERBus();
        bus.setValidDemo();
        final VirtualUps[] u = bus.getVirtualUps();
        // Serial, phase count, the three phase loads and the energy total of each unit.
        unit(u[0], "PV1F000117", '1', 1200, 0, 0, 88773);
        unit(u[1], "PV3F000242", '3', 1478, 1477, 1476, 106140);
        unit(u[2], "SM8C000310", '1', 900, 0, 0, 5000); // stays out of the group
        final VirtualizationDialog[] d = new VirtualizationDialog[1];
        final SunVision[] sv = new SunVision[1];
        final PVITreeNode[] roof = new PVITreeNode[1];
        try {
            // the dialog as the scan opens it: the single-phase unit and the three-phase one go down into
            // list 1 (the three-phase one into all three lists) and become a three-phase group
            SwingUtilities.invokeAndWait(() -> {
                d[0] = new VirtualizationDialog(null, u);
                JList<?> pool = find(d[0], JList.class, null);
                // The button that moves units into list 1 is found by its icon, the first one
                // whose description is the down.png URL.
                String down = SunVision.class.getResource("images/down.png").toExternalForm();
                AbstractButton intoList1 = null;
                for (AbstractButton b : ToolsPanelUpdateTest.all(d[0], AbstractButton.class)) {
                    if (intoList1 == null && b.getIcon() instanceof ImageIcon && down.equals(((ImageIcon) b.getIcon()).getDescription())) {
                        intoList1 = b;
                    }
                }
                // Each unit is selected in the pool, then moved with that button.
                pool.setSelectedValue(u[0], false);
                intoList1.doClick();
                pool.setSelectedValue(u[1], false);
                intoList1.doClick();
                // The first text field takes the group name, which later names the tree node and
                // the HistLog files.
                find(d[0], JTextField.class, null).setText("Roof");
                button(d[0], "virtualize3").doClick();
            });
            // "saveexit" writes VirtualizedPVI.xml and then ends the JVM: the exit is refused here
            SecurityManager sm = refuseExit();
            try {
                // The click runs on the event thread, so the SecurityException comes back wrapped
                // in an InvocationTargetException; its message "exit 0" shows exit status 0 was
                // asked for once the file was saved.
                SwingUtilities.invokeAndWait(() -> button(d[0], "saveexit").doClick());
                fail("no exit");
            } catch (InvocationTargetException e) {
                assertEquals("exit 0", e.getCause().getMessage());
            } finally {
                System.setSecurityManager(sm);
            }

            // read back as the end of the scan does, into the window's tree
            SwingUtilities.invokeAndWait(() -> {
                sv[0] = new SunVision();
                // A BrowseDialog bound to the new window lets the loaded group appear in its tree.
                bus.bd = new BrowseDialog(sv[0]);
                try {
                    bus.loadVirtualization(u);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                PVITreeNode root = (PVITreeNode) sv[0].getTreeModel().getRoot();
                // The group is found among the root's direct children by its name.
                for (int i = 0; i < root.getChildCount(); i++) {
                    if (((PVITreeNode) root.getChildAt(i)).name.equals("Roof")) {
                        roof[0] = (PVITreeNode) root.getChildAt(i);
                    }
                }
            });
            VirtualizedPVI g = roof[0].vi;
            // The node must carry the same object the bus keeps as its first virtual PVI.
            assertSame(bus.getVirtualPVI()[0], g);
            assertEquals(3, g.nrFasi);
            assertArrayEquals(new VirtualUps[]{u[0]}, g.phase1);
            assertArrayEquals(new VirtualUps[]{u[1]}, g.tphase);
            // All three phases of the three-phase unit count: 1200 + 1478 + 1477 + 1476 = 5631.
            assertEquals(1200 + 1478 + 1477 + 1476, g.getLoad());
            // 88773 + 106140 = 194913; u[2] is left out because it is not in the group.
            assertEquals(88773 + 106140, g.getTotKWH());
        } finally {
            new File("VirtualizedPVI.xml").delete();
            // Each group leaves four history files, a slow and a fast index and data file.
            for (String s : new String[]{".slow.idx", ".slow.snvv", ".fast.idx", ".fast.snvv"}) {
                new File("HistLog/Roof" + s).delete();
            }
            // invokeLater keeps the finally from waiting on the event thread while windows are
            // disposed.
            SwingUtilities.invokeLater(() -> {
                if (d[0] != null) {
                    d[0].dispose();
                }
                if (sv[0] != null) {
                    sv[0].dispose();
                }
            });
        }
    }

    /**
     * The timeout bounds the polling loop, which would otherwise run for ever if no option pane
     * showed up.
     */
    @Test(timeout = 30000)
    public void aSaveThatCannotWriteTheFileSaysSoAndKeepsTheDialog() throws Exception {
        final File xml = new File("VirtualizedPVI.xml");
        // a folder of that name: the file cannot be written
        assertTrue(xml.mkdir());
        final VirtualizationDialog[] d = new VirtualizationDialog[1];
        SecurityManager sm = refuseExit();
        try {
            SwingUtilities.invokeAndWait(() -> d[0] = new VirtualizationDialog(null, new SISERBus().getVirtualUps()));
            // invokeLater, since a modal option pane would block invokeAndWait until it closed.
            SwingUtilities.invokeLater(() -> button(d[0], "saveexit").doClick());
            JOptionPane op = null;
            // Polls every 50 ms over the showing windows and takes the first JOptionPane found.
            while (op == null) {
                Thread.sleep(50);
                for (Window w : Window.getWindows()) {
                    op = op == null && w.isShowing() ? find(w, JOptionPane.class, null) : op;
                }
            }
            // The message must be the localized "cantcreate" text.
            assertEquals(ResourceBundle.getBundle("i18n/sunvision").getString("cantcreate"), op.getMessage());
            final JOptionPane shown = op;
            // Clicking the pane's first button closes it.
            SwingUtilities.invokeAndWait(() -> find(shown, JButton.class, null).doClick());
        } finally {
            System.setSecurityManager(sm);
            xml.delete();
            SwingUtilities.invokeLater(() -> {
                if (d[0] != null) {
                    d[0].dispose();
                }
            });
        }
    }

    @Test
    public void aListenerOfAGroupThatRemovesItselfLeavesTheOthersNotified() {
        final VirtualizedPVI g = new VirtualizedPVI("Roof", new VirtualUps[0]);
        final int[] calls = new int[3];
        for (int i = 0; i < 3; i++) {
            final int k = i;
            g.addProtocolListener(new ProtocolListener() {
                public void dataChanged() {
                    calls[k]++;
                    // Listener 0 removes itself during the fire; every count must still be 1, so
                    // removal while firing must not skip or repeat another listener.
                    if (k == 0) g.removeProtocolListener(this);
                }
            });
        }
        g.fireDataChangedEvent();
        assertArrayEquals(new int[]{1, 1, 1}, calls);
    }

    @Test
    public void aUnitsGridCurrentIsAPercentOfItsRating() {
        VirtualUps one = new VirtualUps();
        unit(one, "PV1F000117", '1', 0, 0, 0, 0);
        one.NOMINALPOWERVA = 3300;
        one.CURRENTTOGRID = 143; // 14.3 A of 14.35 A
        VirtualUps three = new VirtualUps();
        unit(three, "PV3F000242", '3', 0, 0, 0, 0);
        three.NOMINALPOWERVA = 8800;
        three.CURRENTTOGRID = 127; // 12.7 A of 12.75 A a phase
        // 143 tenths against 14.35 A is 99.65 percent and 127 against 12.75 A is 99.6, both
        // reported as 99, so the percent is rounded down.
        assertEquals(99, one.getCurrentPercent());
        assertEquals(99, three.getCurrentPercent());
    }

    /** Refuses System.exit until the manager returned is put back. */
    private static SecurityManager refuseExit() {
        SecurityManager sm = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission allows everything else, including putting the old manager
            // back.
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                // The status is kept in the message, so callers can check which exit was asked
                // for.
                throw new SecurityException("exit " + status);
            }
        });
        return sm;
    }

    private static void unit(VirtualUps u, String serial, char phases, int load, int load2, int load3, int energy) {
        // Energy goes in BATTERYESTCHARG and the phase loads in the three OUTPUTLOAD fields, the
        // ones the group sums read.
        u.TESTNUMBER = serial.getBytes();
        u.IOCONFIGURATION = phases;
        u.OUTPUTLOAD = load;
        u.OUTPUTLOAD2 = load2;
        u.OUTPUTLOAD3 = load3;
        u.BATTERYESTCHARG = energy;
    }

    private static AbstractButton button(Container c, String key) {
        // Buttons are found by their localized label from i18n/sunvision.
        return find(c, AbstractButton.class, ResourceBundle.getBundle("i18n/sunvision").getString(key));
    }
}
