package com.galberio.sunvision;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.sunvision.guifx.PVITreeNode;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class SunVisionRemoteTest {

    @Test
    public void boundWindowGivesTheAppletWhatItHolds() throws Exception {
        // SunVision is a JFrame, which cannot be built without a display: the window is taken
        // without its constructor and given the tree and registry that buildTree and view() give it.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        SunVision sv = (SunVision) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, SunVision.class);
        VirtualUps a = new VirtualUps();
        a.TESTNUMBER = "PV1F000117".getBytes();
        VirtualUps b = new VirtualUps();
        b.TESTNUMBER = "PV3F000242".getBytes();
        b.BATTERYESTCHARG = 106140;
        PVITreeNode root = new PVITreeNode("", 0, "PV devices", 0, PVITreeNode.nodeType.LOCAL_TYPE, -1, null, new VirtualizedPVI("All", new VirtualUps[]{a, b}));
        root.add(new PVITreeNode("127.0.0.1", 0, a.toString(), 1, PVITreeNode.nodeType.UPS_TYPE, -1, a, null));
        root.add(new PVITreeNode("127.0.0.1", 0, b.toString(), 2, PVITreeNode.nodeType.UPS_TYPE, -1, b, null));
        Field tree = SunVision.class.getDeclaredField("treeview1Content");
        tree.setAccessible(true);
        tree.set(sv, new JTree(new DefaultTreeModel(root)));
        SunVisionUtil.remunerationFee = 0.45;
        SunVisionUtil.currency = "€";

        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        sv.rmiRegistry = LocateRegistry.createRegistry(port);
        SunVision.router = "127.0.0.1";
        SunVision.portService = 0;
        try {
            sv.sbind();
            RemoteInterface obj = (RemoteInterface) Naming.lookup("//127.0.0.1:" + port + "/SunVision");

            assertEquals(0.45, obj.getRemuneration(), 0);
            assertEquals("€", obj.getCurrency());
            PVITreeNode copy = (PVITreeNode) obj.getTreeModel().getRoot();
            assertNotSame(root, copy);
            assertEquals(2, copy.getChildCount());
            assertEquals("PV3F000242", ((PVITreeNode) copy.getChildAt(1)).u.toString());
            // Rows as the applet's tree gives them: 0 is the root, 2 the second unit; with no
            // selection (null) the root comes back.
            assertEquals(106140, obj.getNode(new int[]{2}).u.BATTERYESTCHARG);
            assertEquals("All", obj.getNode(null).vi.name);
        } finally {
            UnicastRemoteObject.unexportObject(sv, true);
            UnicastRemoteObject.unexportObject(sv.rmiRegistry, true);
            SunVision.portService = 1098;
        }
    }
}
