/*
 * Connects over RMI to the SunVision object on the host the applet was loaded from and copies its
 * fee and currency into SunVisionUtil statics. It then builds the interface on the Swing event
 * thread: a tree of the remote model on the left, a SunPanel in the centre, and a hidden dialog
 * holding a StringMonitor. A background thread polls once a second. It turns the tree selection
 * into child indexes, fetches that node remotely, and shows either the panel or the dialog with a
 * status value. The static fields are shared between the event-thread setup and that polling
 * thread.
 */
package com.galberio.sunvision;

import com.galberio.data.VirtualUps;
import com.galberio.sunvision.guifx.PVITreeCellRenderer;
import com.galberio.sunvision.guifx.PVITreeNode;
import com.galberio.sunvision.guifx.StringMonitor;
import com.galberio.sunvision.guifx.SunVisionSkin;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.rmi.Naming;
import java.rmi.RemoteException;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jvnet.substance.SubstanceLookAndFeel;

public class SunApplet extends Applet{
    String message = "No comm";
    /**
     * Remote stub, set once in init and then used by both the tree setup and the polling thread.
     */
    RemoteInterface obj = null;
    static VirtualUps vu;
    static SunPanel sunPane;
    static StringMonitor stringMonitor;
    static JDialog smDialog;

    @Override
    public void init() {
        try {
            // If the lookup or either getter throws, control jumps to the outer catch, so no
            // interface is built and no polling starts.
            obj = (RemoteInterface) Naming.lookup("//"
                    + getCodeBase().getHost() + "/SunVision");
            SunVisionUtil.remunerationFee = obj.getRemuneration();
            SunVisionUtil.currency = obj.getCurrency();
            SwingUtilities.invokeLater(new Runnable(){

                @Override
                public void run() {
                    try {
                        // A skin failure is ignored and the components are built with whatever
                        // look and feel is active.
                        SubstanceLookAndFeel.setSkin(new SunVisionSkin());
                    } catch (Exception ex) {
                    }

                    sunPane = new SunPanel();
                    sunPane.setSize(new Dimension(800, 632));
                    stringMonitor = new StringMonitor();
                    stringMonitor.setSize(new Dimension(800, 632));
                    smDialog = new JDialog();
                    smDialog.setSize(new Dimension(800, 632));
                    smDialog.setLayout(new BorderLayout());

                    setSize(new Dimension(938, 626));
                    sunPane.listview1.setPreferredSize(new Dimension(180, 245));
                    // Final so the polling thread can read its selection and model.
                    final JTree treeview1Content = new JTree();
                    try {
                        // If this remote call fails, the tree keeps the model it was constructed
                        // with, and the failure is only printed.
                        treeview1Content.setModel(obj.getTreeModel());
                    } catch (RemoteException ex) {
                        System.out.println("SunApplet exception: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                    treeview1Content.setCellRenderer(new PVITreeCellRenderer());

                    setLayout(new BorderLayout());
                    add(new JScrollPane(treeview1Content), BorderLayout.WEST);
                    add(sunPane, BorderLayout.CENTER);
                    smDialog.add(stringMonitor, BorderLayout.CENTER);
                    // The dialog stays hidden until the poller meets a node whose unit is flagged
                    // as a string monitor.
                    smDialog.setVisible(false);

                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The loop has no exit; each pass waits its second first, so after an exception
                            // (printed) polling continues a second later.
                            while (true) {
                                try {
                                    Thread.sleep(1000);
                                    // the selected path as child indexes from the root
                                    TreePath sel = treeview1Content.getSelectionPath();
                                    // For a selection root→A→B the path count is 3, giving two
                                    // indexes: A's index under root, then B's index under A. With
                                    // no selection, an empty array is sent to getNode.
                                    int[] path = new int[sel == null ? 0 : sel.getPathCount() - 1];
                                    for (int i = 0; i < path.length; i++) {
                                        path[i] = treeview1Content.getModel().getIndexOfChild(sel.getPathComponent(i), sel.getPathComponent(i + 1));
                                    }
                                    PVITreeNode n = obj.getNode(path);
                                    // A node with vi set always shows the panel with value 1, and
                                    // the communication and status checks below are skipped.
                                    if (n.vi != null) {
                                        sunPane.setVisible(true);
                                        smDialog.setVisible(false);
                                        sunPane.setRoot(n.vi);
                                        sunPane.setValue(1);
                                    } else {
                                        vu = n.u;
                                        // This flag decides whether the unit is shown in the
                                        // dialog or in the panel.
                                        if (vu.STRINGMONITOR) {
                                            stringMonitor.setRoot(vu);
                                            sunPane.setVisible(false);
                                            smDialog.setVisible(true);
                                        } else {
                                            sunPane.setVisible(true);
                                            smDialog.setVisible(false);
                                            sunPane.setRoot(vu);
                                        }
                                        // Staleness overrides the status code. A last contact
                                        // 20000 ms ago shows -2 even when the status is 1.
                                        if (System.currentTimeMillis() - vu.lastCommTime.getTime() > 15000) {
                                            sunPane.setValue(-2); //No comm
                                        } else {
                                            // Codes 2 and 3 both give -3, 0 gives -1, and 1 gives
                                            // the live percentage. Any other code leaves the
                                            // panel's value unchanged.
                                            switch (vu.STATUSCODE[0]) {
                                                case 0:
                                                    sunPane.setValue(-1);
                                                    break;
                                                case 3: //Fall through
                                                case 2:
                                                    sunPane.setValue(-3);
                                                    break;
                                                case 1:
                                                    sunPane.setValue(vu.getCurrentPercent());
                                                    break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // Started once, on the event thread, after the layout and the remote tree
                    // model are in place.
                    t.start();
                }
            });
        } catch (Exception e) {
            System.out.println("SunApplet exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
