/*
 * Builds SNMPv1 messages by hand and passes them to decodeFast with a shared VirtualUps and
 * SnmpServer, then checks each reply by walking its BER encoding. walk recurses into constructed
 * elements, asserts that their lengths match their contents, and collects INTEGER and OCTET STRING
 * values in order. An expected list therefore reads version, community, request id, error status,
 * error index, then the variable values. The agent is set up once from the reset defaults, and
 * tests that change the VirtualUps, the agent or Configuration put the old value back. The last
 * test runs the agent's own thread on a UDP socket.
 */
package com.galberio.snmp;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class FastSNMPDecTest {

    /**
     * OIDs in BER content form, where 43 packs the first two arcs 1.3 as 40 × 1 + 3. These are
     * sysContact.0 of MIB-II and upsIdentName.0 of the UPS MIB.
     */
    static final byte[] SYS_CONTACT = {43, 6, 1, 2, 1, 1, 4, 0};
    static final byte[] UPS_IDENT_NAME = {43, 6, 1, 2, 1, 33, 1, 1, 5, 0};
    static VirtualUps vu = new VirtualUps();
    static SnmpServer agent;

    @BeforeClass
    public static void agentOfTheDefaultSettings() {
        Setup.resetDefaults(); // communities public (get) and private (set)
        Configuration.dataMisc[2] = "Mario Rossi".getBytes();
        Configuration.dataSNMPcomm[2] = "monitor".getBytes(); // trap community, read once by FastSNMPEnc
        agent = new SnmpServer();
        agent.setUPS(vu, "Roof plant".getBytes(), "PVI-3000".getBytes(), "V1.20".getBytes());
    }

    /**
     * The length is written as one byte, so tlv only builds elements whose content is under 128
     * bytes, and the requests here stay within that.
     */
    static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.write(p, 0, p.length);
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        t.write(tag);
        t.write(b.size());
        t.write(b.toByteArray(), 0, b.size());
        return t.toByteArray();
    }

    /** SNMPv1 GetRequest, request id 7, NULL values. */
    static byte[] get(String community, byte[]... oids) {
        byte[][] vbs = new byte[oids.length][];
        // Each variable binding is a SEQUENCE of the OID and a NULL, 05 00.
        for (int i = 0; i < oids.length; i++) vbs[i] = tlv(0x30, tlv(6, oids[i]), new byte[]{5, 0});
        byte[] zero = {2, 1, 0};
        // Version 0, the community, then PDU tag 0xA0 (GetRequest) with request id 7, error status
        // 0, error index 0 and the binding list.
        return tlv(0x30, zero, tlv(4, community.getBytes()),
                tlv(0xA0, new byte[]{2, 1, 7}, zero, zero, tlv(0x30, vbs)));
    }

    /**
     * Walks a BER element, checking that each constructed length holds its parts exactly, and
     * collects the INTEGER and OCTET STRING values; returns its end.
     */
    static int walk(byte[] b, int p, List<Object> values, List<Integer> tags) {
        int tag = b[p] & 0xFF, len = b[p + 1] & 0xFF, q = p + 2;
        tags.add(tag);
        // A length byte above 0x80 gives the count of length bytes that follow; for example 0x82
        // 0x01 0x00 is 256.
        if (len > 0x80) {
            int n = len - 0x80;
            len = 0;
            for (int i = 0; i < n; i++) len = len << 8 | (b[q++] & 0xFF);
        }
        int end = q + len;
        // Bit 0x20 marks a constructed element, whose parts must end exactly at end.
        if ((tag & 0x20) != 0) {
            while (q < end) q = walk(b, q, values, tags);
            assertEquals(end, q);
        } else if (tag == 4) {
            values.add(new String(b, q, len).trim());
        } else if (tag == 2) {
            // BigInteger reads the bytes as signed two's complement, which is how BER encodes
            // INTEGER.
            values.add(new BigInteger(Arrays.copyOfRange(b, q, end)).intValue());
        }
        return end;
    }

    static List<Object> answer(byte[] req) {
        DatagramPacket r = FastSNMPDec.decodeFast(new DatagramPacket(req, req.length), vu, agent);
        byte[] resp = Arrays.copyOf(r.getData(), r.getLength());
        List<Object> values = new ArrayList<Object>();
        List<Integer> tags = new ArrayList<Integer>();
        assertEquals(resp.length, walk(resp, 0, values, tags));
        // 0xA2 is the GetResponse PDU tag.
        assertTrue(tags.contains(0xA2));
        return values;
    }

    @Test
    public void getOfTwoObjectsIsAnsweredWithBothValues() {
        // After version 0, community, id 7 and status and index 0 come the contact and the system
        // name set in the class setup, in request order.
        assertEquals(Arrays.<Object>asList(0, "public", 7, 0, 0, "Mario Rossi", "Roof plant"),
                answer(get("public", SYS_CONTACT, UPS_IDENT_NAME)));
    }

    @Test
    public void getOfAnUnknownObjectIsAnsweredNoSuchNameOnTheFirstVariable() {
        byte[] unknown = {43, 6, 1, 2, 1, 99, 0};
        // Error status 2 is noSuchName, and error index 1 points at the first binding.
        assertEquals(Arrays.<Object>asList(0, "public", 7, 2, 1), answer(get("public", unknown)));
    }

    @Test
    public void aWrongCommunityGetsNoAnswer() {
        byte[] req = get("wrong", SYS_CONTACT);
        assertNull(FastSNMPDec.decodeFast(new DatagramPacket(req, req.length), vu, agent));
        // Byte 12 is the PDU tag: sequence tag and length (2), version 02 01 00 (3), then 04 05
        // and "wrong" (7), so 2 + 3 + 7 = 12. 0xA5 turns the message into a GetBulk, which gets no
        // answer either.
        req[12] = (byte) 0xA5; // a get-bulk
        assertNull(FastSNMPDec.decodeFast(new DatagramPacket(req, req.length), vu, agent));
    }

    @Test
    public void aReplyOfExactly256BytesAfterItsLengthKeepsItsLengthsRight() {
        byte[] agentDescr = {43, 6, 1, 4, 1, -86, 115, 5, 1, 1, 1, 0}, agentVersion = {43, 6, 1, 4, 1, -86, 115, 5, 1, 1, 3, 0};
        // These four bindings make the reply content after its length exactly 256 bytes, which
        // needs two length bytes. walk fails if any enclosing length is off.
        assertEquals("public", answer(get("public", agentDescr, agentVersion, agentVersion, agentVersion)).get(1));
    }

    @Test
    public void theReadCommunityShowsOnlyItselfOfTheCommunities() {
        byte[] c = {43, 6, 1, 4, 1, -86, 115, 6, 5, 1, 0};
        byte[] c2 = c.clone(), c3 = c.clone();
        // The three OIDs differ only in the index at byte 9, 1 to 3. The reply gives the read
        // community's name, and the others come back as empty strings.
        c2[9] = 2;
        c3[9] = 3;
        assertEquals(Arrays.<Object>asList("public", "", ""), answer(get("public", c, c2, c3)).subList(5, 8));
    }

    @Test
    public void secondsOnBatteryAreCountedInSeconds() {
        vu.BATTERYWORK = true;
        // The timestamp is set 300000 ms back, so an answer of 300 shows the milliseconds are
        // divided by 1000.
        agent.timestampBattery = System.currentTimeMillis() - 300000;
        try {
            assertEquals(300, answer(get("public", new byte[]{43, 6, 1, 2, 1, 33, 1, 2, 2, 0})).get(5));
        } finally {
            vu.BATTERYWORK = false;
        }
    }

    @Test
    public void aSetIsAnsweredWithTheLengthOfItsRequest() {
        byte[] zero = {2, 1, 0};
        byte[] req = tlv(0x30, zero, tlv(4, "private".getBytes()), tlv(0xA3, new byte[]{2, 1, 7}, zero, zero,
                tlv(0x30, tlv(0x30, tlv(6, SYS_CONTACT), tlv(4, "Anna Bianchi".getBytes())))));
        byte[] before = Configuration.dataMisc[2];
        // The request sits in a 1024-byte buffer with only its own length given to the packet, so
        // a reply length equal to req.length matches the request, not the buffer.
        DatagramPacket r = FastSNMPDec.decodeFast(new DatagramPacket(Arrays.copyOf(req, 1024), req.length), vu, agent);
        // The set may change the contact, so the old value is put back before asserting.
        Configuration.dataMisc[2] = before;
        assertEquals(req.length, r.getLength());
    }

    @Test
    public void anIrmsTrapCarriesItsTextWithACommunityOfAnyLength() {
        // The community comes from the trap community set in the class setup. walk checks that
        // every length holds, whatever that community's size.
        byte[] trap = FastSNMPEnc.encodeFastIRMS(6, 4, 2, new byte[]{127, 0, 0, 1}, 0);
        List<Object> values = new ArrayList<Object>();
        assertEquals(trap.length, walk(trap, 0, values, new ArrayList<Integer>()));
        assertEquals(Arrays.<Object>asList(0, "monitor", 6, 4, 0, "Input C blackout", 2), values);
    }

    @Test
    public void removingAnAlarmWithAllTenSlotsInUseClearsIt() {
        SnmpServer a = new SnmpServer(0);
        // With one manager added, the ten alarm setters below fill all ten slots.
        a.addManager(new byte[][]{"127.0.0.1".getBytes()}, 9);
        a.batteryBad(true); a.lowBattery(true); a.depletedBattery(true); a.overtemperature(true); a.inputBad(true);
        a.outputBad(true); a.overLoad(true); a.onBypass(true); a.bypassBad(true); a.powerOFF(true);
        // Clearing the first alarm leaves nine, and the rest shift down one slot.
        a.batteryBad(false);
        assertEquals(9, a.getNumAlarms());
        assertEquals(3, a.getupsAlarmDescr(1)[9]); // lowBattery moved down to the first slot
    }

    @Test
    public void theAgentAnswersOnlyTheAccessListAndEndsWhenItsPortIsTakenOrItsSocketClosed() throws Exception {
        DatagramSocket client = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        client.setSoTimeout(1000);
        // The agent is given the port client already holds, so binding fails and its thread must
        // end within the two-second join.
        SnmpServer taken = new SnmpServer(client.getLocalPort());
        taken.start();
        taken.join(2000);
        assertFalse(taken.isAlive());
        DatagramSocket free = new DatagramSocket(0);
        // A free port is found by opening and closing a socket on port 0.
        SnmpServer a = new SnmpServer(free.getLocalPort());
        free.close();
        a.setUPS(vu, "Roof plant".getBytes(), "PVI-3000".getBytes(), "V1.20".getBytes());
        a.start();
        byte[] before = Configuration.accessMask[0];
        try {
            while (a.socket == null) Thread.sleep(10);
            Configuration.accessMask[0] = new byte[]{10, -1, -1, -1};
            assertFalse(answered(client, a));
            Configuration.accessMask[0] = new byte[]{127, -1, -1, -1};
            assertTrue(answered(client, a));
        } finally {
            Configuration.accessMask[0] = before;
            client.close();
            // Closing the socket ends the agent's loop, which the join below checks.
            a.closeSocket();
        }
        a.join(2000);
        assertFalse(a.isAlive());
    }

    static boolean answered(DatagramSocket client, SnmpServer a) throws Exception {
        byte[] req = get("public", SYS_CONTACT);
        client.send(new DatagramPacket(req, req.length, InetAddress.getByName("127.0.0.1"), a.socket.getLocalPort()));
        try {
            // receive waits up to the one-second client timeout, and a timeout counts as no
            // answer.
            client.receive(new DatagramPacket(new byte[1024], 1024));
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }
}
