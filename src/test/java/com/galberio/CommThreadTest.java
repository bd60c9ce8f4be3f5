package com.galberio;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CommThreadTest {

    /** A card's browse reply: type 16, RR set, the card's name, device type and number. */
    static byte[] browseReply(String name, int devType, int deviceNo) {
        byte[] b = new byte[263];
        b[0] = 16;
        b[14] = 1;
        // The name is copied with the platform charset and the rest of the 20 bytes up to offset
        // 160 stays zero.
        System.arraycopy(name.getBytes(), 0, b, 140, name.length());
        b[160] = (byte) devType;
        b[178] = (byte) deviceNo;
        return b;
    }

    static void receive(byte[] reply, int port) {
        System.arraycopy(reply, 0, CommThread.in_buffer, 0, reply.length);
        CommThread.in_length = reply.length;
        // browseReply never sets byte 2, so zero is passed on.
        CommThread.analyze_data(16, reply[2], "127.0.0.1", port);
    }

    @Before
    public void emptyList() {
        new CommThread();
        CommThread.resetBrowse();
    }

    @Test
    public void aCardAnsweringEveryPassIsListedOnceAndEachPortIsACard() {
        receive(browseReply("PV1F033200", 22, 1), 33200);
        receive(browseReply("PV1F033200", 22, 1), 33200);
        receive(browseReply("PV3F033201", 22, 1), 33201);
        // The repeated reply from port 33200 adds no entry, so two cards remain: one per port.
        assertEquals(2, CommThread.BrowseDataIndex);
        assertEquals("PV3F033201", CommThread.BrowseData[1].Name);
        assertEquals(33201, CommThread.BrowseData[1].port);
    }

    @Test
    public void aDeviceThatIsNotSolarIsNotListed() {
        // Device type 21, against 22 in the listed cards.
        receive(browseReply("UPS-CARD", 21, 1), 33000);
        assertEquals(0, CommThread.BrowseDataIndex);
    }
}
