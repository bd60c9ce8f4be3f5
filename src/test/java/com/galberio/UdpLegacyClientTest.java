package com.galberio;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.nsio.ProtocolListener;
import com.galberio.sunvision.guifx.PVITreeNode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.Test;

public class UdpLegacyClientTest {

    static void text(byte[] b, int at, String s) {
        System.arraycopy(s.getBytes(), 0, b, at, s.length());
    }

    /** A type-4 reply: byte k of the card's 01 83 frame at 563 + k, of its 01 90 frame at 103 + k. */
    static byte[] devData(String identity) {
        byte[] d = new byte[664];
        d[0] = 4;
        d[14] = 1;
        text(d, 572, identity);
        return d;
    }

    @Test
    public void browsedCardIsPolledAndItsDataFillsTheUnit() throws Exception {
        DatagramSocket card = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        card.setSoTimeout(5000);
        DatagramPacket rq = new DatagramPacket(new byte[100], 100);
        new CommThread();
        CommThread.resetBrowse();
        CommThread.BrowseRemoteUPS("127.0.0.1," + card.getLocalPort());
        card.receive(rq);
        assertEquals(16, rq.getData()[0]);
        byte[] r = CommThreadTest.browseReply("PV1F033200", 22, 1);
        card.send(new DatagramPacket(r, r.length, rq.getSocketAddress()));
        CommThread.udp_receive(CommThread.active_udp_socket);
        // the node NetMan builds from the entry: the reply's source is the address polled
        CommThread.TBrowseData b = CommThread.BrowseData[0];
        assertEquals("PV1F033200", b.Name);
        final VirtualUps vu = new VirtualUps();
        Vector<PVITreeNode> nodes = new Vector<PVITreeNode>();
        nodes.add(new PVITreeNode(b.IPAddress, b.port, b.Name, b.DeviceNo, PVITreeNode.nodeType.REMOTE_TYPE, 0, vu, null));
        Vector<VirtualUps> units = new Vector<VirtualUps>();
        units.add(vu);
        final UdpLegacyClient ul = new UdpLegacyClient(5, nodes, units);
        ul.addProtocolListener(new ProtocolListener() {
            public void dataChanged() {
                ul.stopRead();
            }
        });
        Thread poll = new Thread() {
            public void run() {
                ul.start(vu);
            }
        };
        poll.start();

        card.receive(rq);
        assertEquals(4, rq.getData()[0]);
        // single phase, 3300 VA, model, 3000 W; 23.5 degC, 1850 W, status normal; an irradiance sensor
        byte[] d = devData("1003300");
        text(d, 584, "PVI-3000 1PH");
        text(d, 632, "3000");
        d[112] = 0;
        d[113] = (byte) 235;
        d[140] = 1850 / 256;
        d[141] = (byte) 1850;
        d[161] = 1;
        d[640] = 4;
        d[641] = 80;
        card.send(new DatagramPacket(d, d.length, rq.getSocketAddress()));
        poll.join(5000);
        card.close();

        assertFalse(poll.isAlive());
        assertEquals('1', vu.IOCONFIGURATION);
        assertEquals(3300, vu.NOMINALPOWERVA);
        assertEquals(3000, vu.NOMINALPOWERW);
        assertEquals("PVI-3000 1PH", new String(vu.UPSMODEL).trim());
        assertEquals(235, vu.SYSTEMTEMP);
        assertEquals(1850, vu.OUTPUTLOAD);
        assertEquals(1, vu.STATUSCODE[0]);
        assertEquals(80, vu.ONEWIRE[1]);
    }

    @Test
    public void stringMonitorFlagSwitchesToItsLittleEndianLayout() {
        VirtualUps vu = new VirtualUps();
        UdpLegacyClient ul = new UdpLegacyClient(5, new Vector<PVITreeNode>(), new Vector<VirtualUps>());
        ul.vu = vu;
        ul.data = devData("X\u0001");
        ul.data[116] = (byte) 105; // string 1: 105 (10.5 A), low byte first
        ul.decode();
        assertTrue(vu.STRINGMONITOR);
        assertEquals(105, vu.STRINGCURRENT[0]);
        assertEquals(1, vu.STATUSCODE[0]);
        assertEquals('?', vu.IOCONFIGURATION);
    }
}
