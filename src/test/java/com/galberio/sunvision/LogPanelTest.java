package com.galberio.sunvision;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class LogPanelTest {

    /** Ring log of records of the given size with these times in file order; payload bytes 0x7F. */
    static byte[] ring(int size, int... times) {
        ByteBuffer b = ByteBuffer.allocate(size * times.length);
        for (int t : times) {
            byte[] payload = new byte[size - 4];
            Arrays.fill(payload, (byte) 0x7F);
            b.putInt(t).put(payload);
        }
        return b.array();
    }

    @Test
    public void theWrapPointIsFoundForEachRecordSize() {
        // .snv (44-byte records), .snvv (40) and the SunVision 1.2 .dat (36)
        for (int payload : new int[]{40, 36, 32}) {
            byte[] log = ring(payload + 4, 1000400, 1000500, 1000100, 1000200, 1000300);
            assertEquals(2L * (payload + 4), LogPanel.seekOldest(new ByteArrayInputStream(log), payload));
        }
    }

    @Test
    public void aLogThatNeverWrappedStartsAtTheBeginning() {
        assertEquals(0L, LogPanel.seekOldest(new ByteArrayInputStream(ring(44, 1000100, 1000200, 1000300)), false));
    }
}
