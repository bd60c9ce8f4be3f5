package com.galberio.nsio;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.sunvision.modules.BrowseDialog;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class SISERBusTest {

    @Test
    public void registrationAndMeasurementFillTheUnitTheTabsShow() {
        SISERBus bus = newBus();
        final int[] fired = {0};
        bus.addProtocolListener(new ProtocolListener() {
            public void dataChanged() {
                fired[0]++;
            }
        });
        assertEquals(0, feed(bus, SISER.offlineEnquiry(), reply(0, 0, 0x80, "PV3F000242".getBytes())));
        // the first free slot is taken and its bus address (slot + 1) goes back with the serial
        byte[] assign = bus.sendAddress();
        assertEquals("PV3F000242", new String(assign, 9, 10));
        assertEquals(1, assign[assign.length - 3]);
        assertTrue(Integrity.checkcheckSumPhoenixtec(assign, assign.length));
        assertTrue(bus.isValid(0));

        // big-endian words of a three-phase inverter (data starts at frame byte 9)
        ByteBuffer m = ByteBuffer.allocate(66);
        short[] w = {265, 3700, 3660, 3620, 41, 41, 42, 64, 64, 64, 2305, 2301, 2306, 4999, 1478, 1478, 1478, 2970, 3300, 3307};
        for (int i = 0; i < w.length; i++) {
            m.putShort(2 * i, w[i]);
        }
        m.putInt(40, 88773);
        m.putInt(44, 2774);
        m.put(49, (byte) 1);
        assertEquals(0, feed(bus, SISER.readMichele(1), reply(1, 1, 0x90, m.array())));
        VirtualUps vu = bus.getVirtualUps()[0];
        assertEquals("PV3F000242", vu.toString());
        assertArrayEquals(new int[]{265, 3700, 41, 64, 2301, 4999, 1478, 1478, 2970, 88773, 2774, 1},
            new int[]{vu.SYSTEMTEMP, vu.OUTPUTVOLTAGE, vu.OUTPUTCURRENT, vu.CURRENTTOGRID, vu.INPUTVOLTAGE2,
                (int) vu.INPUTFREQUENCY, vu.OUTPUTLOAD, vu.OUTPUTLOAD3, vu.GRIDIMPEDANCE, vu.BATTERYESTCHARG,
                vu.BATTERYESTTIME, vu.STATUSCODE[0]});
        assertEquals(1, fired[0]);
    }

    @Test
    public void aUnitAlreadyKnownKeepsItsSlot() {
        SISERBus bus = newBus();
        feed(bus, SISER.offlineEnquiry(), reply(0, 0, 0x80, "PV1F000117".getBytes()));
        feed(bus, SISER.offlineEnquiry(), reply(0, 0, 0x80, "SM8C000310".getBytes()));
        // the first unit registers again (e.g. after a re-registration): it gets address 1 back
        feed(bus, SISER.offlineEnquiry(), reply(0, 0, 0x80, "PV1F000117".getBytes()));
        assertEquals(1, bus.sendAddress()[bus.sendAddress().length - 3]);
        assertEquals("SM8C000310", bus.getVirtualUps()[1].toString());
        assertFalse(bus.isValid(2));
    }

    private static SISERBus newBus() {
        SISERBus bus = new SISERBus();
        bus.bd = new BrowseDialog(null);
        bus.setCommStatus(bus.new BusCommStatus());
        return bus;
    }

    /** A unit's reply: AA AA, source 00 address, destination 01 00, group, function, N, data, check bytes. */
    private static byte[] reply(int address, int group, int function, byte[] data) {
        byte[] b = new byte[11 + data.length];
        b[0] = b[1] = (byte) 0xAA;
        b[3] = (byte) address;
        b[4] = 1;
        b[6] = (byte) group;
        b[7] = (byte) function;
        b[8] = (byte) data.length;
        System.arraycopy(data, 0, b, 9, data.length);
        Integrity.checkSumPhoenixtec(b);
        return b;
    }

    /** Feeds a reply as the serial scheduler does: from an empty buffer, again while accept asks for more. */
    private static int feed(SISERBus bus, byte[] request, byte[] reply) {
        ByteArrayInputStream in = new ByteArrayInputStream(reply);
        bus.resetBuffer();
        int r;
        while ((r = bus.accept(request, in)) == 1 && in.available() > 0) {
        }
        return r;
    }
}
