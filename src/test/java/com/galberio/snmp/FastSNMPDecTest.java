package com.galberio.snmp;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class FastSNMPDecTest {

    static final byte[] SYS_CONTACT = {43, 6, 1, 2, 1, 1, 4, 0};
    static final byte[] UPS_IDENT_NAME = {43, 6, 1, 2, 1, 33, 1, 1, 5, 0};
    static VirtualUps vu = new VirtualUps();
    static SnmpServer agent;

    @BeforeClass
    public static void agentOfTheDefaultSettings() {
        Setup.resetDefaults(); // communities public (get) and private (set)
        Configuration.dataMisc[2] = "Mario Rossi".getBytes();
        agent = new SnmpServer();
        agent.setUPS(vu, "Roof plant".getBytes(), "PVI-3000".getBytes(), "V1.20".getBytes());
    }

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
        for (int i = 0; i < oids.length; i++) vbs[i] = tlv(0x30, tlv(6, oids[i]), new byte[]{5, 0});
        byte[] zero = {2, 1, 0};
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
        if (len > 0x80) {
            int n = len - 0x80;
            len = 0;
            for (int i = 0; i < n; i++) len = len << 8 | (b[q++] & 0xFF);
        }
        int end = q + len;
        if ((tag & 0x20) != 0) {
            while (q < end) q = walk(b, q, values, tags);
            assertEquals(end, q);
        } else if (tag == 4) {
            values.add(new String(b, q, len).trim());
        } else if (tag == 2) {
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
        assertTrue(tags.contains(0xA2));
        return values;
    }

    @Test
    public void getOfTwoObjectsIsAnsweredWithBothValues() {
        assertEquals(Arrays.<Object>asList(0, "public", 7, 0, 0, "Mario Rossi", "Roof plant"),
                answer(get("public", SYS_CONTACT, UPS_IDENT_NAME)));
    }

    @Test
    public void getOfAnUnknownObjectIsAnsweredNoSuchNameOnTheFirstVariable() {
        byte[] unknown = {43, 6, 1, 2, 1, 99, 0};
        assertEquals(Arrays.<Object>asList(0, "public", 7, 2, 1), answer(get("public", unknown)));
    }

    @Test
    public void aWrongCommunityGetsNoAnswer() {
        byte[] req = get("wrong", SYS_CONTACT);
        assertNull(FastSNMPDec.decodeFast(new DatagramPacket(req, req.length), vu, agent));
    }
}
