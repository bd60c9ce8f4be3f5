/*
 * Main window and entry point for a device monitor. main reads command-line flags and
 * ConfigSunVision.xml, sets the skin and calls NetMan.main on the event thread, then keeps the
 * main thread waiting until stop() is called. The frame shows a device tree beside a tabbed set of
 * panels. Three registerListener overloads take a local logger, a network link or a serial bus,
 * give that source to the panels, and rebuild the tree from the devices, their groups and the
 * history files in HistLog. Selecting a node leads to setRoot, which points the panels at a group
 * or a single device. view() shows the window and publishes the frame through an RMI registry as
 * "SunVision".
 */
package com.galberio.sunvision;

import com.galberio.NetMan;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.EZLogger;
import com.galberio.nsio.SISERBus;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.guifx.PVITreeCellRenderer;
import com.galberio.sunvision.guifx.PVITreeNode;
import com.galberio.sunvision.guifx.PVITreeSelectionListener;
import com.galberio.sunvision.guifx.StringMonitor;
import com.galberio.sunvision.guifx.SunVisionSkin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.api.SubstanceConstants;
import org.jvnet.substance.watermark.SubstanceImageWatermark;

/**
 * Serves both as the main Swing window and as the object exported over RMI in sbind, so remote
 * calls reach these same methods and panels.
 */
@SuppressWarnings({"ConstantConditions", "serial"})
public class SunVision extends JFrame implements RemoteInterface {

    // Set from ConfigSunVision.xml by loadConfiguration; they stay null or zero if loading fails
    // before they are read.
    public static Integer emailautentication;
    public static String emailLogin;
    public static String emailPassword;
    // Comm type read from the configuration; forced to 0 in demo mode.
    public static int commtype;
    //common content panel.
    DetailPanel detailPane;
    SunPanel sunPane;
    StringMonitor stringMonitor;
    SensorPanel sensorPane;
    private ToolsPanel toolsPane;
    private DemoPanel demoPane;
    // main sets these flags from command-line options before the frame is built. ISDEMO decides,
    // in the constructor, whether the Demo tab exists and, in registerListener, whether fixed
    // readings are loaded.
    public static boolean ISDEMO = false;
    public static boolean FIXSERIALNUM = false;
    public static boolean ENABLEWWCRAZE = false;
    public static boolean SUPERSPEED = false;
    public static String appName = "SunVision";
    // Evaluated once at class load, while SUPERSPEED is still false, so the value is "1.9.3"; a
    // later change to the flag does not alter it.
    public static final String appVersion = "1.9.3" + (SUPERSPEED ? " S" : "");
    public static int SM_Index = 0;
    public static String luna = null;
    // Device count from the most recent buildTree; getTimeoutTime scales with it.
    public static int pviTotal = 0;

    // Both values are parsed from Configuration in the constructor and stored in SunVisionUtil.
    public double getRemuneration() {
        return SunVisionUtil.remunerationFee;
    }

    public String getCurrency() {
        return SunVisionUtil.currency;
    }

    // The cast holds because JTree's default model and every buildTree install a DefaultTreeModel.
    public DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) treeview1Content.getModel();
    }

    // path holds the child indexes from the root, walked in the model. An empty array gives the
    // root; a bad index or a null path falls back to the root node.
    public PVITreeNode getNode(int path[]) {
        try {
            TreeNode p = (TreeNode) treeview1Content.getModel().getRoot();
            // For the path {0, 2} this takes the root's first child, then that child's third
            // child.
            for (int i : path) p = p.getChildAt(i);
            // A node that is not a PVITreeNode throws ClassCastException, which the same catch
            // turns into the root.
            return (PVITreeNode) p;
        } catch (Exception e) {
            return (PVITreeNode) treeview1Content.getModel().getRoot();
        }
    }

    // Tab indexes follow creation order: 0 general, 1 detail, 2 sun, 3 string monitor, 4 sensor, 5
    // log and tools. Moves off the sun or tools tab to the string monitor, which becomes the only
    // enabled tab among 0 to 3 and 5; the sensor tab keeps its state.
    public void showStringMonitor() {
        if (tabbedpane1.getSelectedIndex() == 2 || tabbedpane1.getSelectedIndex() == 5) {
            tabbedpane1.setSelectedIndex(3);
        }
        tabbedpane1.setEnabledAt(0, false);
        tabbedpane1.setEnabledAt(1, false);
        tabbedpane1.setEnabledAt(2, false);
        tabbedpane1.setEnabledAt(3, true);
        tabbedpane1.setEnabledAt(5, false);
    }

    // Reverse of showStringMonitor: moves off the string monitor to the sun tab and re-enables the
    // general, detail, sun and tools tabs.
    public void showInverter() {
        if (tabbedpane1.getSelectedIndex() == 3) {
            tabbedpane1.setSelectedIndex(2);
        }
        tabbedpane1.setEnabledAt(0, true);
        tabbedpane1.setEnabledAt(1, true);
        tabbedpane1.setEnabledAt(2, true);
        tabbedpane1.setEnabledAt(3, false);
        tabbedpane1.setEnabledAt(5, true);
    }
    
    // The tools tab is selected before the others are disabled, so it ends up as the only enabled
    // one among 0 to 3 and 5.
    public void showLuna(){
        tabbedpane1.setSelectedIndex(5);
        tabbedpane1.setEnabledAt(0, false);
        tabbedpane1.setEnabledAt(1, false);
        tabbedpane1.setEnabledAt(2, false);
        tabbedpane1.setEnabledAt(3, false);
        tabbedpane1.setEnabledAt(5, true);
    }

    // Hands the local logger to the panels before the tree is built, since buildTree also passes
    // the logger's devices to NetMan.checkEnableDataLog.
    public void registerListener(EZLogger ez) {
        widget1.registerListener(ez);
        detailPane.registerListener(ez);
        sunPane.registerListener(ez);
        sensorPane.registerListener(ez);
        toolsPane.registerListener(ez);
        buildTree(ez);
    }

    // Root holds a group over all devices. A single ELL node carries a second group over the same
    // array and has one child per device, numbered from 1.
    void buildTree(EZLogger ez) {
        pviTotal = ez.getVirtualUps().length;
        PVITreeNode s;
        PVITreeNode root = new PVITreeNode("", 0, getLocalizedText("pvdevices"), 0, PVITreeNode.nodeType.LOCAL_TYPE, -1, null, new VirtualizedPVI(getLocalizedText("all"), ez.getVirtualUps()));
        PVITreeNode ell = new PVITreeNode(EZLogger.ip, 0, "ELL", 0, PVITreeNode.nodeType.LOCAL_TYPE, -1, null, new VirtualizedPVI("ELL", ez.getVirtualUps()));
        root.add(ell);
        for (int i = 0; i < ez.getVirtualUps().length; i++) {
            s = new PVITreeNode("127.0.0.1", 0, ez.getVirtualUps()[i].toString(), i + 1, PVITreeNode.nodeType.UPS_TYPE, -1, ez.getVirtualUps()[i], null);
            ell.add(s);
        }
        treeview1Content.setModel(new DefaultTreeModel(root));
        treeview1Content.addTreeSelectionListener(new PVITreeSelectionListener(this, treeview1Content));
        // Single selection means getSelectedInverter and removeFromTree each see exactly one node.
        treeview1Content.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        treeview1Content.setCellRenderer(new PVITreeCellRenderer());
        NetMan.checkEnableDataLog(ez, ez.getVirtualUps());
    }

    // Panels are wired at once, but the tree is built later on the event thread because building
    // it replaces the JTree model.
    public void registerListener(Netcomm netcomm, final Vector<VirtualUps> vu) {
        widget1.registerListener(Netcomm.ul);
        detailPane.registerListener(Netcomm.ul);
        sunPane.registerListener(Netcomm.ul);
        stringMonitor.registerListener(Netcomm.ul);
        sensorPane.registerListener(Netcomm.ul);
        toolsPane.registerListener(Netcomm.ul);
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                buildTree(netcomm, vu);
            }
        });
    }

    // Tree order: root (a group over vu), then one node per configured group with its phase1,
    // phase2, phase3 and tphase members, then the prebuilt nodes from netcomm.list for devices
    // outside any group, then one MOON_TYPE node for each history name in HistLog that no node
    // already uses.
    public void buildTree(Netcomm netcomm, Vector<VirtualUps> vu) {
        pviTotal = vu.size();
        System.out.println("*** Build tree netman!");
        PVITreeNode s;
        PVITreeNode root = new PVITreeNode("", 0, getLocalizedText("pvdevices"), 0, PVITreeNode.nodeType.LOCAL_TYPE, -1, null, new VirtualizedPVI(getLocalizedText("all"), vu.toArray(new VirtualUps[0])));
        for (int i = 0; i < Netcomm.ul.virtualpvi.length; i++) {
            s = new PVITreeNode("127.0.0.1", 0, Netcomm.ul.virtualpvi[i].name, i, PVITreeNode.nodeType.UPS_TYPE, -1, null, Netcomm.ul.virtualpvi[i]);
            for (int j = 0; j < Netcomm.ul.virtualpvi[i].phase1.length; j++) {
                s.add(new PVITreeNode("127.0.0.1", 0, Netcomm.ul.virtualpvi[i].phase1[j].toString(), i, PVITreeNode.nodeType.UPS_TYPE, -1, Netcomm.ul.virtualpvi[i].phase1[j], null));
            }
            for (int j = 0; j < Netcomm.ul.virtualpvi[i].phase2.length; j++) {
                s.add(new PVITreeNode("127.0.0.1", 0, Netcomm.ul.virtualpvi[i].phase2[j].toString(), i, PVITreeNode.nodeType.UPS_TYPE, -1, Netcomm.ul.virtualpvi[i].phase2[j], null));
            }
            for (int j = 0; j < Netcomm.ul.virtualpvi[i].phase3.length; j++) {
                s.add(new PVITreeNode("127.0.0.1", 0, Netcomm.ul.virtualpvi[i].phase3[j].toString(), i, PVITreeNode.nodeType.UPS_TYPE, -1, Netcomm.ul.virtualpvi[i].phase3[j], null));
            }
            for (int j = 0; j < Netcomm.ul.virtualpvi[i].tphase.length; j++) {
                s.add(new PVITreeNode("127.0.0.1", 0, Netcomm.ul.virtualpvi[i].tphase[j].toString(), i, PVITreeNode.nodeType.UPS_TYPE, -1, Netcomm.ul.virtualpvi[i].tphase[j], null));
            }
            root.add(s);
        }
        // Indexes of vu and netcomm.list must line up; adding an existing node to the new root
        // moves it out of any earlier parent.
        for (int i = 0; i < vu.size(); i++) {
            if (GridPanel.notInsideGroup(Netcomm.ul, i)) {
                root.add(netcomm.list.elementAt(i));
            }
        }
        // Expects a HistLog directory in the working directory; File.list returns null when it is
        // missing.
        File f = new File("HistLog");
        for (String s2 : f.list()) {
            // Example: "Roof.fast.idx" becomes "Roof", and "Roof_merged.snv" also becomes "Roof",
            // so notContains stops the second file from adding a duplicate node.
            if (s2.endsWith("fast.idx")) {
                s2 = s2.replace(".fast.idx", "");
                if (notContains(root, s2)) {
                    root.add(new PVITreeNode("", 0, s2.replace(".fast.idx", ""), 0, PVITreeNode.nodeType.MOON_TYPE, -1, null, null));
                }
            }
            if (s2.endsWith("_merged.snv")) {
                s2 = s2.replace("_merged.snv", "");
                if (notContains(root, s2)) {
                    root.add(new PVITreeNode("", 0, s2.replace("_merged.snv", ""), 0, PVITreeNode.nodeType.MOON_TYPE, -1, null, null));
                }
            }
        }
        treeview1Content.setModel(new DefaultTreeModel(root));
        treeview1Content.addTreeSelectionListener(new PVITreeSelectionListener(this, treeview1Content));
        treeview1Content.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        treeview1Content.setCellRenderer(new PVITreeCellRenderer());
        // The data-log check gets every device in vu, grouped or not.
        NetMan.checkEnableDataLog(netcomm.getCommInterface(), vu.toArray(new VirtualUps[0]));
    }

    // Returns the first free numbered name: with HistLog/Roof_1.snv and Roof_2.snv present it
    // returns HistLog/Roof_3.snv. It only tests whether files exist and creates nothing.
    String getNewFileName(PVITreeNode node) {
        int count = 1;
        String name = "HistLog/" + node.name + '_' + count + ".snv";
        File f = new File(name);
        while (f.exists()) {
            name = "HistLog/" + node.name + '_' + (++count) + ".snv";
            f = new File(name);
        }
        return name;
    }

    // Needs a current selection, since getSelectionPath returns null when nothing is selected.
    PVITreeNode getSelectedInverter() {
        return (PVITreeNode) treeview1Content.getSelectionPath().getLastPathComponent();
    }

    // The selected node leaves the tree whatever the answer. Only the deletion of its four history
    // files (slow and fast, idx and snv) waits for a yes.
    void removeFromTree(VirtualUps vu) {
        PVITreeNode node = (PVITreeNode) treeview1Content.getSelectionPath().getLastPathComponent();
        ((DefaultTreeModel) treeview1Content.getModel()).removeNodeFromParent(node);
        if (JOptionPane.showConfirmDialog(this, getLocalizedText("deletesure"), getLocalizedText("delete"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            File f = new File("HistLog//" + node.name + ".slow.idx");
            f.delete();
            f = new File("HistLog//" + node.name + ".slow.snv");
            f.delete();
            f = new File("HistLog//" + node.name + ".fast.idx");
            f.delete();
            f = new File("HistLog//" + node.name + ".fast.snv");
            f.delete();
        }
    }

    // Searches the whole tree breadth first, root included, comparing each node's name with
    // equals; true means no node has that name.
    private boolean notContains(PVITreeNode root, String name) {
        Enumeration<PVITreeNode> list = root.breadthFirstEnumeration();
        while (list.hasMoreElements()) {
            if (list.nextElement().name.equals(name)) {
                return false;
            }
        }
        return true;
    }

    // In demo mode the first four bus slots get fixed readings, so the bus must hold at least
    // four. The data-changed event fires only after the panels are registered and the tree is
    // built, so every panel receives those values.
    public void registerListener(SISERBus siserBus) {
        if (ISDEMO) {
            siserBus.setValidDemo();
            siserBus.getVirtualUps()[0].TESTNUMBER = "   Demo 1 ".getBytes();
            siserBus.getVirtualUps()[0].NOMINALPOWERVA = 4000;
            siserBus.getVirtualUps()[0].CURRENTTOGRID = 50;
            siserBus.getVirtualUps()[0].OUTPUTLOAD = 50;
            siserBus.getVirtualUps()[0].STATUSCODE[0] = 1;
            // The deprecated Date constructor adds 1900 to the year and counts months from 0, so
            // this is 10 November 4006.
            siserBus.getVirtualUps()[0].lastCommTime = new Date(2106, 10, 10);
            siserBus.getVirtualUps()[0].BATTERYESTTIME = 43;
            siserBus.getVirtualUps()[0].BATTERYESTCHARG = 330;
            siserBus.getVirtualUps()[1].TESTNUMBER = "   Demo 2 ".getBytes();
            siserBus.getVirtualUps()[1].NOMINALPOWERVA = 10000;
            siserBus.getVirtualUps()[1].CURRENTTOGRID = 50;
            siserBus.getVirtualUps()[1].OUTPUTLOAD = 500;
            siserBus.getVirtualUps()[1].STATUSCODE[0] = 1;
            siserBus.getVirtualUps()[1].lastCommTime = new Date(2106, 10, 10);
            siserBus.getVirtualUps()[1].BATTERYESTTIME = 43;
            siserBus.getVirtualUps()[1].BATTERYESTCHARG = 330;
            siserBus.getVirtualUps()[2].TESTNUMBER = "   Demo 3 ".getBytes();
            siserBus.getVirtualUps()[2].NOMINALPOWERVA = 50000;
            siserBus.getVirtualUps()[2].CURRENTTOGRID = 50;
            siserBus.getVirtualUps()[2].OUTPUTLOAD = 2500;
            siserBus.getVirtualUps()[2].STATUSCODE[0] = 1;
            siserBus.getVirtualUps()[2].lastCommTime = new Date(2106, 10, 10);
            siserBus.getVirtualUps()[2].BATTERYESTTIME = 43;
            siserBus.getVirtualUps()[2].BATTERYESTCHARG = 330;
            siserBus.getVirtualUps()[3].TESTNUMBER = "   Demo 4 ".getBytes();
            siserBus.getVirtualUps()[3].NOMINALPOWERVA = 125000;
            siserBus.getVirtualUps()[3].CURRENTTOGRID = 50;
            siserBus.getVirtualUps()[3].OUTPUTLOAD = 5000;
            siserBus.getVirtualUps()[3].STATUSCODE[0] = 1;
            siserBus.getVirtualUps()[3].lastCommTime = new Date(2106, 10, 10);
            siserBus.getVirtualUps()[3].BATTERYESTTIME = 43;
            siserBus.getVirtualUps()[3].BATTERYESTCHARG = 330;
        }
        widget1.registerListener(siserBus);
        detailPane.registerListener(siserBus);
        sunPane.registerListener(siserBus);
        stringMonitor.registerListener(siserBus);
        sensorPane.registerListener(siserBus);
        toolsPane.registerListener(siserBus);
        buildTree(siserBus);
        if (ISDEMO) {
            siserBus.fireDataChangedEvent();
        }
    }

    // Only slots that pass isValid count. Valid devices are packed into vu in slot order: valid
    // slots 0, 2 and 5 give a three-element array and pviTotal 3.
    public void buildTree(SISERBus siserBus) {
        PVITreeNode s;
        Vector<VirtualUps> vvu = new Vector<VirtualUps>();
        for (int i = 0; i < siserBus.getValidLength(); i++) {
            if (siserBus.isValid(i)) {
                vvu.add(siserBus.getVirtualUps()[i]);
            }
        }
        VirtualUps[] vu = new VirtualUps[vvu.size()];
        for (int i = 0; i < vvu.size(); i++) {
            vu[i] = vvu.get(i);
        }
        pviTotal = vu.length;
        PVITreeNode root = new PVITreeNode("", 0, getLocalizedText("pvdevices"), 0, PVITreeNode.nodeType.LOCAL_TYPE, -1, null, new VirtualizedPVI(getLocalizedText("all"), vu));
        // Ungrouped valid devices are numbered by bus slot plus one, so slot 2 shows as 3. Here
        // group nodes come after them, while the Netcomm tree puts groups first.
        for (int i = 0; i < siserBus.getValidLength(); i++) {
            if (siserBus.isValid(i) && GridPanel.notInsideGroup(siserBus, i)) {
                s = new PVITreeNode("127.0.0.1", 0, siserBus.getVirtualUps()[i].toString(), i + 1, PVITreeNode.nodeType.UPS_TYPE, -1, siserBus.getVirtualUps()[i], null);
                root.add(s);
            }
        }
        // Each group node carries the group as vi and no device; its children carry the member
        // devices, all tagged with the group index i.
        for (int i = 0; i < siserBus.virtualpvi.length; i++) {
            s = new PVITreeNode("127.0.0.1", 0, siserBus.virtualpvi[i].name, i, PVITreeNode.nodeType.UPS_TYPE, -1, null, siserBus.virtualpvi[i]);
            for (int j = 0; j < siserBus.virtualpvi[i].phase1.length; j++) {
                s.add(new PVITreeNode("127.0.0.1", 0, siserBus.virtualpvi[i].phase1[j].toString(), i, PVITreeNode.nodeType.UPS_TYPE, -1, siserBus.virtualpvi[i].phase1[j], null));
            }
            for (int j = 0; j < siserBus.virtualpvi[i].phase2.length; j++) {
                s.add(new PVITreeNode("127.0.0.1", 0, siserBus.virtualpvi[i].phase2[j].toString(), i, PVITreeNode.nodeType.UPS_TYPE, -1, siserBus.virtualpvi[i].phase2[j], null));
            }
            for (int j = 0; j < siserBus.virtualpvi[i].phase3.length; j++) {
                s.add(new PVITreeNode("127.0.0.1", 0, siserBus.virtualpvi[i].phase3[j].toString(), i, PVITreeNode.nodeType.UPS_TYPE, -1, siserBus.virtualpvi[i].phase3[j], null));
            }
            for (int j = 0; j < siserBus.virtualpvi[i].tphase.length; j++) {
                s.add(new PVITreeNode("127.0.0.1", 0, siserBus.virtualpvi[i].tphase[j].toString(), i, PVITreeNode.nodeType.UPS_TYPE, -1, siserBus.virtualpvi[i].tphase[j], null));
            }
            root.add(s);
        }
        File f = new File("HistLog");
        for (String s2 : f.list()) {
            if (s2.endsWith("fast.idx")) {
                s2 = s2.replace(".fast.idx", "");
                if (notContains(root, s2)) {
                    root.add(new PVITreeNode("", 0, s2.replace(".fast.idx", ""), 0, PVITreeNode.nodeType.MOON_TYPE, -1, null, null));
                }
            }
            if (s2.endsWith("_merged.snv")) {
                s2 = s2.replace("_merged.snv", "");
                if (notContains(root, s2)) {
                    root.add(new PVITreeNode("", 0, s2.replace("_merged.snv", ""), 0, PVITreeNode.nodeType.MOON_TYPE, -1, null, null));
                }
            }

        }
        treeview1Content.setModel(new DefaultTreeModel(root));
        treeview1Content.addTreeSelectionListener(new PVITreeSelectionListener(this, treeview1Content));
        treeview1Content.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The renderer is set on a later pass of the event thread, after the new model is already
        // in place.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                treeview1Content.setCellRenderer(new PVITreeCellRenderer());
            }
        });
        // demoPane exists only when ISDEMO was set before the constructor ran.
        if (ISDEMO) {
            demoPane.setBus(siserBus);
        }
        NetMan.checkEnableDataLog(siserBus, vu);
    }

    // Options may come in any order. -conergy and -mxgroup both rename the app, and the later one
    // sets appName. -convert reads args[1] and args[2] as input and output wherever -convert
    // itself sits, then returns without starting the GUI.
    public static void main(String args[]) {
        for (String argv : args) {
            if (argv.equals("-demo")) {
                ISDEMO = true;
            }
            if (argv.equals("-fixserial")) {
                FIXSERIALNUM = true;
            }
            if (argv.equals("-ww")) {
                ENABLEWWCRAZE = true;
            }
            if (argv.equals("-conergy")) {
                SunVisionUtil.CONERGY = true;
                appName = "Conergy Central Vision";
            }
            if (argv.equals("-mxgroup")) {
                SunVisionUtil.MXGROUP = true;
                appName = "Wave Vision";
            }
            if (argv.equals("-convert")) {
                ToolsPanel tp = new ToolsPanel();
                try {
                    File f = new File(args[1]);
                    FileChannel in = new FileInputStream(f).getChannel();
                    File fout = new File(args[2]);
                    // The seek finds the record layout from the suffix. A name ending "snvv" does
                    // not match the "snv" test below.
                    long oldest = LogPanel.seekOldest(f);
                    // The oldest entry is found before the output is opened. The suffix picks the
                    // export format; a file whose name matches none of the suffixes still gets an
                    // empty output file.
                    FileOutputStream out = new FileOutputStream(fout);
                    if (f.getName().endsWith("dat")) {
                        tp.exportSunVision12(in, out, oldest);
                    }
                    if (f.getName().endsWith("snv")) {
                        tp.exportSunVision13(in, out, oldest);
                    }
                    if (f.getName().endsWith("snvv")) {
                        tp.exportSunVision13v(in, out, oldest);
                    }
                } catch (Exception ex) {
                    Logger.getLogger(SunVision.class.getName()).log(Level.SEVERE, null, ex);
                }
                return;
            }
        }
        // Configuration is loaded on the main thread before the skin is set and NetMan starts on
        // the event thread.
        loadConfiguration();
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                SubstanceLookAndFeel.setSkin(new SunVisionSkin());
                NetMan.main(null);
            }
        });
        // Keeps the main thread alive until stop() clears runningService, then sets itsover so
        // that stop() can return.
        while (runningService) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        itsover = true;
    }
    // Volatile because stop() and main read and write these flags from different threads.
    static volatile boolean runningService = true;
    static volatile boolean itsover = false;

    // Blocks the caller, polling every 100 ms, until main's loop has exited; if main never reached
    // that loop, it never returns.
    public static void stop() {
        runningService = false;
        while (!itsover) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
        }
    }
    // Address lists filled by loadConfiguration.
    public static Vector<String> ezIP = new Vector<String>();
    public static Vector<String> netmanIP = new Vector<String>();
    // Host name given to RMI clients; view fills it in when it is still null.
    public static String router = null;
    // Registry.REGISTRY_PORT is the standard RMI port 1099; the frame itself is exported on
    // portService.
    public static int portRegistry = Registry.REGISTRY_PORT;
    public static int portService = 1098;
    Registry rmiRegistry;

    // Reads values in a fixed order that must match how ConfigSunVision.xml was written: language,
    // comm type, HTTP port, daily and weekly log settings, a count and then that many ezIP
    // strings, a count and then that many netmanIP strings, then email authentication, login and
    // password. Any failure is printed and stops the reading, and the values read so far are kept.
    public static void loadConfiguration() {
        try {
            XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream("ConfigSunVision.xml")));
            String lang = (String) d.readObject();
            // The language is matched, ignoring case, against each locale's name in its own
            // language, such as "italiano" or "español"; a name that matches none leaves the
            // default locale.
            if (lang.equalsIgnoreCase(Locale.ENGLISH.getDisplayName(Locale.ENGLISH))) {
                Locale.setDefault(Locale.ENGLISH);
            }
            if (lang.equalsIgnoreCase(Locale.ITALIAN.getDisplayName(Locale.ITALIAN))) {
                Locale.setDefault(Locale.ITALIAN);
            }
            if (lang.equalsIgnoreCase(Locale.GERMAN.getDisplayName(Locale.GERMAN))) {
                Locale.setDefault(Locale.GERMAN);
            }
            if (lang.equalsIgnoreCase(new Locale("es", "").getDisplayName(new Locale("es", "")))) {
                Locale.setDefault(new Locale("es", ""));
            }
            if (lang.equalsIgnoreCase(Locale.FRENCH.getDisplayName(Locale.FRENCH))) {
                Locale.setDefault(Locale.FRENCH);
            }
            // Each cast unboxes, so a null or wrongly typed value here throws and ends the
            // loading.
            commtype = (Integer) d.readObject();
            //demo
            if (ISDEMO) {
                commtype = 0;
            }

            NetMan.HTTPPort = (Integer) d.readObject();
            NetMan.logDaily = (Integer) d.readObject();
            NetMan.logWeekly = (Integer) d.readObject();
            int i = (Integer) d.readObject();
            for (int j = 0; j < i; j++) {
                String e = (String) d.readObject();
                ezIP.addElement(e);
            }
            i = (Integer) d.readObject();
            for (int j = 0; j < i; j++) {
                String e = (String) d.readObject();
                netmanIP.addElement(e);
            }
            emailautentication = (Integer) d.readObject();
            emailLogin = (String) d.readObject();
            emailPassword = (String) d.readObject();
            d.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // dataIRMSConf[0] must hold a number and dataIRMSConf[1] the currency text; the HTML entity
    // "&euro;" is turned into the euro sign.
    public SunVision() {
        SunVisionUtil.remunerationFee = new Double(new String(Configuration.dataIRMSConf[0])).doubleValue();
        SunVisionUtil.currency = new String(Configuration.dataIRMSConf[1]);
        if (SunVisionUtil.currency.equals("&euro;")) {
            SunVisionUtil.currency = "€";
        }
        // initialize creates tabbedpane1 and adds the general tab first, so general is index 0 and
        // the tabs added below take indexes 1 to 5, which the show methods rely on.
        initialize();
        // This title is replaced by the app name and version further down.
        setTitle(titleText);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel1, "Center");
        tabbedpane1.addTab(getLocalizedText("detail"), detailPane = new DetailPanel());
        tabbedpane1.addTab(getLocalizedText("sun"), sunPane = new SunPanel());
        tabbedpane1.addTab(getLocalizedText("stringmonitor"), stringMonitor = new StringMonitor());
        tabbedpane1.addTab(getLocalizedText("sensor"), sensorPane = new SensorPanel());
        tabbedpane1.addTab(getLocalizedText("log&tools"), toolsPane = new ToolsPanel());
        if (ISDEMO) {
            tabbedpane1.addTab("Demo", demoPane = new DemoPanel());
        }
        // About is the last tab: index 6, or 7 when the Demo tab is present.
        tabbedpane1.addTab(getLocalizedText("about"), new AboutPanel());
        detailPane.app = this;
        treeview1.setPreferredSize(new Dimension(220, 20));
        treeview1.setMinimumSize(treeview1.getPreferredSize());
        setTitle(appName + " " + appVersion);
        setIconImage(new ImageIcon(SunVision.class.getResource("images/128/sunglasses.png")).getImage());
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    }

    // Gets the group of the selected node. The root's all-devices group clears the grid and detail
    // panels; any other group goes to them. The sun, sensor and tools panels always receive it.
    public void setRoot(VirtualizedPVI vi) {
        if (vi == ((PVITreeNode) treeview1Content.getModel().getRoot()).vi) {
            widget1.setRoot(null);
            detailPane.setRoot(null);
        } else {
            widget1.setRoot(vi);
            detailPane.setRoot(vi);
        }
        sunPane.setRoot(vi);
        sensorPane.setRoot(vi);
        toolsPane.setRoot(vi);
    }

    // For a single device: the grid and detail panels are cleared, and the other panels, string
    // monitor included, receive the node's u.
    public void setRoot(PVITreeNode vu) {
        widget1.setRoot(null);
        detailPane.setRoot(null);
        sunPane.setRoot(vu.u);
        stringMonitor.setRoot(vu.u);
        sensorPane.setRoot(vu.u);
        toolsPane.setRoot(vu.u);
    }

    // If no RMI registry can be created or found, this returns before the window is shown and
    // nothing is bound. router must be set before sbind exports the frame.
    public void view() {
        if (SunVisionUtil.CONERGY) {
            SubstanceImageWatermark siw = new SubstanceImageWatermark(
                    SunVision.class.getResourceAsStream("images/conergywm.png"));
            siw.setKind(SubstanceConstants.ImageWatermarkKind.APP_ANCHOR);
            ((SunVisionSkin) SubstanceLookAndFeel.getCurrentSkin()).setWatermark(siw);
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    treeview1.putClientProperty("substancelaf.watermark.visible", Boolean.TRUE);
                    treeview1Content.putClientProperty("substancelaf.watermark.visible", Boolean.TRUE);
                    treeview1.repaint();
                }
            });
        }
        try {
            // createRegistry fails when the port is already in use, so the registry already on
            // that port is looked up instead.
            rmiRegistry = LocateRegistry.createRegistry(portRegistry);
        } catch (RemoteException ex) {
            try {
                rmiRegistry = LocateRegistry.getRegistry(portRegistry);
            } catch (RemoteException rex) {
                System.out.println("Error creating RMI registry");
                return;
            }
        }
        pack();
        // The fixed 1026 by 688 size replaces the packed size.
        setSize(1026, 688);
        setLocationRelativeTo(null);
        // With telnet enabled the frame is built and sized but stays hidden.
        if (!com.galberio.setup.Configuration.isEnabledTelnet()) {
            super.setVisible(true);
        }
        try {
            // The host name browsers reach this PC by: the RMI host name setting, else this machine's name.
            if (router == null) router = System.getProperty("java.rmi.server.hostname", InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException ex) {
            router = "localhost";
        }
        sbind();
    }
    boolean alreadySbind = false;

    // Exports the frame on portService and binds it under "SunVision"; after one success,
    // alreadySbind turns later calls into no-ops. The host name property is set first so the
    // exported stub carries router. If the name is already bound, bind throws and the error is
    // only logged.
    public void sbind() {
        try {
            if (alreadySbind) {
                return;
            }
            System.setProperty( "java.rmi.server.hostname", router );
            RemoteInterface stub =
                    (com.galberio.sunvision.RemoteInterface) UnicastRemoteObject.exportObject(this, portService);
            rmiRegistry.bind("SunVision", stub);
            alreadySbind = true;
        } catch (Exception ex) {
            Logger.getLogger(SunVision.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static int getTimeoutTime() {
        // For example, 4 devices give 40000; with no tree built yet the result is 0.
        return 10000 * pviTotal;
    }
    private JScrollPane treeview1;
    private JTree treeview1Content;
    private JTabbedPane tabbedpane1;
    private GridPanel widget1;
    private JPanel panel1;
    private JPanel panel2;
    // Shape constants for calculateWindowSize: the window's width over height, and its area over
    // the squared screen size.
    private static final double ASPECT_RATIO = 1.418819188191882;
    private static final double SCREEN_AREA_RATIO = 0.31406581548996915;
    private String titleText;
    private int screenSize;
    private double pixelAspectRatio;
    private Dimension windowSize;

    static {
        if (System.getProperty("os.name").startsWith("Windows")) {
            System.loadLibrary("extmapi");
        }
    }
    
    //========================================================================//
    //                             Private Section                            //
    //========================================================================//
    //========================================================================//
    // Program Initialization Section
    //========================================================================//
    private String getLocalizedText( String key ) {
        try {
            return ResourceBundle.getBundle("i18n/sunvision").getString(key);
        } catch (Exception e) {
            return key;
        } // end catch
    } // end of getLocalizedText()

    // Screen size must be computed before layout, because translateMargins reads screenSize and
    // pixelAspectRatio.
    private void initialize() {
        titleText = getLocalizedText("Title");
        calculateScreenSize();
        calculateWindowSize();
        createComponents();
        initComponents();
        layoutComponents();
    } // end of initialize()

    private void createComponents() {
        panel1 = new JPanel();
        treeview1Content = new JTree();
        treeview1 = new JScrollPane(treeview1Content);
        tabbedpane1 = new JTabbedPane(SwingConstants.TOP);
        panel2 = new JPanel();
        widget1 = new GridPanel();
    } // end of createComponents()

    private void initComponents() {
        panel1.setLayout(new GridBagLayout());
        panel2.setLayout(new GridBagLayout());
    } // end of initComponents()

    // The tree column has no horizontal weight, so extra width goes to the tabs while the tree
    // keeps the 220-pixel width set in the constructor.
    private void layoutComponents() {
        panel1.add(treeview1, new GridBagConstraints(0, 0, // x,y
                1, 1, // width, height
                0, 1.0, // horizontal weight, vertical weight
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                translateMargins(2, 2, 2, 2), // top, left, bottom, right
                0, 0)); // x,y padding
        panel1.add(tabbedpane1, new GridBagConstraints(1, 0, // x,y
                1, 1, // width, height
                1.0, 1.0, // horizontal weight, vertical weight
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                translateMargins(2, 2, 2, 2), // top, left, bottom, right
                0, 0)); // x,y padding
        tabbedpane1.addTab(getLocalizedText("general"), panel2);
        panel2.add(widget1, new GridBagConstraints(0, 0, // x,y
                1, 1, // width, height
                1.0, 1.0, // horizontal weight, vertical weight
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                translateMargins(0, 0, 0, 0), // top, left, bottom, right
                0, 0)); // x,y padding
    } // end of layoutComponents()
    //========================================================================//
    //                              Utility Section                           //
    //========================================================================//

    private void calculateScreenSize() {
        // screenSize is the width of the largest 4:3 area: 1920x1080 gives min(1440, 1920) = 1440,
        // while 1280x1024 gives min(1365, 1280) = 1280 and a pixel ratio of 1024/960, about 1.067.
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        screenSize = Math.min(screenDim.height * 4 / 3, screenDim.width);
        pixelAspectRatio = 1.0;
        if (screenDim.height == 1024 && screenDim.width == 1280) {
            pixelAspectRatio = 1024.0 / 960.0;
        }
    } // end of calculateScreenSize()

    private Insets translateMargins(int top, int left, int bottom, int right) {
        // Margins are thousandths of screenSize, rounded by adding 500 before the integer
        // division; vertical ones are then scaled up and horizontal ones down by pixelAspectRatio.
        // For screenSize 1440 and a margin of 2: (2880 + 500) / 1000 = 3 pixels.
        int topPixels = (int) (((screenSize * top + 500) / 1000) * pixelAspectRatio);
        int bottomPixels = (int) (((screenSize * bottom + 500) / 1000) * pixelAspectRatio);
        int leftPixels = (int) (((screenSize * left + 500) / 1000) / pixelAspectRatio);
        int rightPixels = (int) (((screenSize * right + 500) / 1000) / pixelAspectRatio);
        return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
    } // end of translateMargins()

    private void calculateWindowSize() {
        // Gives width over height equal to ASPECT_RATIO and area equal to SCREEN_AREA_RATIO times
        // screenSize squared. For screenSize 1440: width = 1440 * sqrt(0.3141 * 1.4188), about
        // 961, and height = 1440 * sqrt(0.3141 / 1.4188), about 677.
        int width = (int) (screenSize * Math.sqrt(SCREEN_AREA_RATIO * ASPECT_RATIO) / pixelAspectRatio);
        int height = (int) (screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO) * pixelAspectRatio);
        windowSize = new Dimension(width, height);
    } // end of calculateWindowSize()

    //--------------------------------------------------------------------------
    private static class CustomSeparator extends JComponent {

        /**
         * Holds one JSeparator stretched along its own orientation: horizontal fill for a
         * horizontal separator, vertical fill for any other value.
         */
        public CustomSeparator(int orientation) {
            setLayout(new GridBagLayout());
            int o = (orientation == JSeparator.HORIZONTAL) ? GridBagConstraints.HORIZONTAL : GridBagConstraints.VERTICAL;
            add(new JSeparator(orientation), new GridBagConstraints(0, 0, // x,y
                    1, 1, // width, height
                    1.0, 1.0, // horizontal weight, vertical weight
                    GridBagConstraints.CENTER, o,
                    new Insets(0, 0, 0, 0), // top, left, bottom, right
                    0, 0)); // x,y padding
        } // end of CustomSeparator()
    } // end of CustomSeparator inner class
}
