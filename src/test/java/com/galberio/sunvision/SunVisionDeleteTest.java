/*
 * Drives the delete button of a window holding two units. Deleting the selected unit removes it
 * from the tree either way, but its four HistLog files are removed only when the confirmation is
 * answered Yes. The test creates the log files first, then builds the window and finds the tree
 * and the button on the event thread. It clicks through invokeLater so the modal confirmation can
 * be answered from the test thread. In the finally block it deletes any leftover files and
 * disposes the window.
 */
package com.galberio.sunvision;

import static org.junit.Assert.*;

import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;
import com.galberio.sunvision.guifx.PVITreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

public class SunVisionDeleteTest {

    /**
     * The four log files kept per serial under HistLog, checked one by one after each answer.
     */
    private static final String[] SUFFIXES = {".slow.idx", ".slow.snv", ".fast.idx", ".fast.snv"};

    @Test(timeout = 30000)
    public void deleteTakesTheNodeOutAndItsLogFilesOnlyWhenConfirmed() throws Exception {
        // Creates empty log files for both serials so the test can tell which set the Yes answer
        // deletes.
        new File("HistLog").mkdirs();
        for (String name : new String[]{"PV1F000117", "PV3F000242"}) {
            for (String s : SUFFIXES) {
                new File("HistLog/" + name + s).createNewFile();
            }
        }
        Setup.resetDefaults();
        Configuration.dataIRMSConf[0] = "0.45".getBytes();
        final SunVision[] sv = new SunVision[1];
        final JTree[] tree = new JTree[1];
        final JButton[] delete = new JButton[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                sv[0] = ToolsPanelUpdateTest.window("PV1F000117", "PV3F000242");
                tree[0] = ToolsPanelUpdateTest.find(sv[0], JTree.class, null);
                delete[0] = ToolsPanelUpdateTest.find(sv[0], JButton.class, text("delete"));
            });

            // Names before any deletion; each step drops the deleted serial from this list and
            // compares the rest with the tree.
            List<String> left = names(tree[0]);

            // "No": the node leaves the tree, its logs stay
            SwingUtilities.invokeAndWait(() -> tree[0].setSelectionRow(1));
            // The click goes through invokeLater because the confirmation blocks the event thread
            // until answered; answer polls for the dialog from this thread.
            SwingUtilities.invokeLater(() -> delete[0].doClick());
            ToolsPanelUpdateTest.answer(text("deletesure"), null, UIManager.getString("OptionPane.noButtonText"));
            left.remove("PV1F000117");
            assertEquals(left, names(tree[0]));
            for (String s : SUFFIXES) {
                assertTrue(s, new File("HistLog/PV1F000117" + s).exists());
            }

            // "Yes": the node leaves the tree and its four log files are deleted
            SwingUtilities.invokeAndWait(() -> tree[0].setSelectionRow(1));
            SwingUtilities.invokeLater(() -> delete[0].doClick());
            ToolsPanelUpdateTest.answer(text("deletesure"), null, UIManager.getString("OptionPane.yesButtonText"));
            left.remove("PV3F000242");
            assertEquals(left, names(tree[0]));
            for (String s : SUFFIXES) {
                assertFalse(s, new File("HistLog/PV3F000242" + s).exists());
            }
        } finally {
            // Cleans up whatever is still on disk, including PV1F000117's files, which the No
            // answer kept.
            for (String name : new String[]{"PV1F000117", "PV3F000242"}) {
                for (String s : SUFFIXES) {
                    new File("HistLog/" + name + s).delete();
                }
            }
            if (sv[0] != null) {
                SwingUtilities.invokeLater(sv[0]::dispose);
            }
        }
    }

    /**
     * Localized text for a key, used to find the button by its label and the confirmation by its
     * message.
     */
    private static String text(String key) {
        return ResourceBundle.getBundle("i18n/sunvision").getString(key);
    }

    /** Names of the root's children, once the event queue has handled what came before. */
    private static List<String> names(final JTree tree) throws Exception {
        final List<String> names = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            PVITreeNode root = (PVITreeNode) tree.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                names.add(((PVITreeNode) root.getChildAt(i)).name);
            }
        });
        return names;
    }
}
