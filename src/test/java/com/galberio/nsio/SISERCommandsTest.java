package com.galberio.nsio;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class SISERCommandsTest {

    /** Host frame to a unit: source 01 00, [5] address, [6] group, [7] function, [8] N, data, check bytes. */
    private static void assertFrame(byte[] b, int address, int group, int function, byte... data) {
        assertEquals(11 + data.length, b.length);
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xAA, 1, 0, 0, (byte) address, (byte) group, (byte) function,
            (byte) data.length}, Arrays.copyOf(b, 9));
        assertArrayEquals(data, Arrays.copyOfRange(b, 9, 9 + data.length));
        assertTrue(Integrity.checkcheckSumPhoenixtec(b, b.length));
    }

    @Test
    public void toolCommandsAreFramedForTheUnit() {
        assertFrame(SISER.readSet(2), 2, 1, 0x04);
        // only the low 16 bits of the value go out, high byte first
        assertFrame(SISER.writeSet((byte) 2, (byte) 3, 0x10A28), 2, 2, 3, (byte) 0x0A, (byte) 0x28);
        byte[] ser = "PV3F777777      ".getBytes();
        assertFrame(SISER.writeSerial((byte) 2, ser), 2, 2, 0x3F, ser);
        assertFrame(SISER.resetCounters((byte) 2), 2, 3, 0x00);
    }

    @Test
    public void setPointReplyFillsTheUnitThatSentIt() {
        SISERBus bus = new SISERBus();
        bus.setCommStatus(bus.new BusCommStatus());
        int[] set = {1500, 30, 1840, 2000, 4950, 5050, 12000, 5000};
        byte[] reply = new byte[27];
        reply[0] = reply[1] = (byte) 0xAA;
        reply[3] = 2;
        reply[6] = 1;
        reply[7] = (byte) 0x84;
        reply[8] = 16;
        for (int i = 0; i < 8; i++) {
            reply[9 + 2 * i] = (byte) (set[i] >> 8);
            reply[10 + 2 * i] = (byte) set[i];
        }
        Integrity.checkSumPhoenixtec(reply);
        assertEquals(0, accept(bus, reply));
        assertArrayEquals(set, new int[]{bus.u[1].VPVSTART, bus.u[1].TSTART, bus.u[1].VACMIN, bus.u[1].VACMAX,
            bus.u[1].FACMIN, bus.u[1].FACMAX, bus.u[1].ZACMAX, bus.u[1].DZAC});
        assertEquals(0, bus.u[0].VACMAX);

        // a reply from bus address 0 names no unit and is an error
        reply[3] = 0;
        Integrity.checkSumPhoenixtec(reply);
        bus.resetBuffer();
        assertEquals(2, accept(bus, reply));
    }

    /** Feeds the reply as the serial scheduler does: accept is called again while it asks for more. */
    private static int accept(SISERBus bus, byte[] reply) {
        ByteArrayInputStream in = new ByteArrayInputStream(reply);
        int r;
        while ((r = bus.accept(SISER.readSet(2), in)) == 1) {
        }
        return r;
    }
}
