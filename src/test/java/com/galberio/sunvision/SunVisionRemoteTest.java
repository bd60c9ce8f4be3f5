/*
 * Checks what the window serves over RMI to the applet. It builds a window with two demo bus units
 * and binds it with sbind into a registry created on a free port. It then looks the window up by
 * name and checks the tariff, the currency, the tree, and node lookup by a path of child indexes.
 * The finally block unexports the window and the registry, restores the static portService to 1098
 * and disposes the window.
 */
package com.galberio.sunvision;

import static org.junit.Assert.*;

import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.SISERBus;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;
import com.galberio.sunvision.guifx.PVITreeNode;

import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SunVisionRemoteTest {

    @Test
    public void boundWindowGivesTheAppletWhatItHolds() throws Exception {
        Setup.resetDefaults();
        Configuration.dataIRMSConf[0] = "0.45".getBytes();
        // The currency is stored as an HTML entity; getCurrency is expected to return the euro
        // sign itself.
        Configuration.dataIRMSConf[1] = "&euro;".getBytes();
        final SunVision[] sv = new SunVision[1];
        SwingUtilities.invokeAndWait(() -> {
            sv[0] = new SunVision();
            // two bus units, as a finished scan hands them on
            SISERBus bus = new SISERBus();
            bus.setValidDemo();
            bus.getVirtualUps()[0].TESTNUMBER = "PV1F000117".getBytes();
            bus.getVirtualUps()[1].TESTNUMBER = "PV3F000242".getBytes();
            bus.getVirtualUps()[1].BATTERYESTCHARG = 106140;
            bus.virtualpvi = new VirtualizedPVI[0];
            sv[0].registerListener(bus);
        });
        // the registry view() creates, on a free port instead of 1099
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        // The socket only serves to find a free port; it is closed so the registry can bind that
        // port.
        free.close();
        sv[0].rmiRegistry = LocateRegistry.createRegistry(port);
        // router and portService are static fields, so portService is put back in finally.
        SunVision.router = "127.0.0.1";
        SunVision.portService = 0;
        try {
            sv[0].sbind();
            RemoteInterface obj = (RemoteInterface) Naming.lookup("//127.0.0.1:" + port + "/SunVision");

            assertEquals(0.45, obj.getRemuneration(), 0);
            assertEquals("\u20ac", obj.getCurrency());
            PVITreeNode root = (PVITreeNode) obj.getTreeModel().getRoot();
            // Child 1 is the second bus unit, whose toString gives its TESTNUMBER serial.
            assertEquals("PV3F000242", ((PVITreeNode) root.getChildAt(1)).u.toString());
            // child indexes from the root, as the applet sends its selection: {1} is the second unit; none gives the root
            assertEquals(106140, obj.getNode(new int[]{1}).u.BATTERYESTCHARG);
            assertEquals(root.name, obj.getNode(new int[0]).name);
        } finally {
            UnicastRemoteObject.unexportObject(sv[0], true);
            UnicastRemoteObject.unexportObject(sv[0].rmiRegistry, true);
            SunVision.portService = 1098;
            sv[0].dispose();
        }
    }
}
