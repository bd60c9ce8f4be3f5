/*
 * Checks that Netcomm can be built for a remote node whose card, a bound local UDP socket that
 * never replies, stays silent. It also checks that the node's 20-character name ends up in the
 * unit's TESTNUMBER cut to its first 16 bytes. The window is built on the event thread first. The
 * finally block stops the reader Netcomm leaves in its static ul field, closes the socket and
 * disposes the window.
 */
package com.galberio.sunvision;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;
import com.galberio.sunvision.guifx.PVITreeNode;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class NetcommTest {

    @Test(timeout = 30000)
    public void aCardThatNoLongerAnswersAndALongNameLetTheWindowStart() throws Exception {
        Setup.resetDefaults();
        Configuration.dataIRMSConf[0] = "0.45".getBytes();
        // a card that went silent after the scan
        DatagramSocket card = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        VirtualUps u = new VirtualUps();
        PVITreeNode node = new PVITreeNode("127.0.0.1", card.getLocalPort(), "PV1F033200-roof-east", 0, PVITreeNode.nodeType.REMOTE_TYPE, 0, u, null);
        final SunVision[] sv = new SunVision[1];
        // The one-element array lets the lambda hand the window it builds on the event thread back
        // to this thread.
        SwingUtilities.invokeAndWait(() -> sv[0] = new SunVision());
        try {
            new Netcomm(Arrays.asList(node), sv[0], false);
            assertEquals("PV1F033200-roof-", new String(u.TESTNUMBER));
        } finally {
            if (Netcomm.ul != null) {
                // ul is static and only set if the constructor got that far, hence the null check.
                Netcomm.ul.stopRead();
            }
            card.close();
            SwingUtilities.invokeLater(sv[0]::dispose);
        }
    }
}
