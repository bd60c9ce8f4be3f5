/*
 * Exercises the single-unit protocol decoders and the serial relays by feeding them byte arrays
 * through in-memory streams. Each decoder's accept is called in a loop while it returns 1 and
 * input remains. The result 0, plus the fields written into a VirtualUps, shows what was taken
 * from the frame. The relay tests use stream stubs whose available() or read() decide when the
 * relay must stop. Relays run on daemon threads with a one-second join, so a relay that keeps
 * going fails the test instead of hanging it.
 */
package com.galberio.nsio;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The single-unit protocols (SISER, GPSER, SENTR) and the relays between serial lines. */
public class SingleUnitProtocolsTest {

    @Test
    public void aSiserReplyWithAaDataBytesIsDecoded() throws Exception {
        final VirtualUps vu = new VirtualUps();
        // onConsole replaces System.in with an empty stream only while the constructor runs, so a
        // constructor that falls back to the console finds no input there.
        SISER siser = onConsole(() -> new SISER("nothere", System.out, vu, 96));
        siser.setCommStatus(vu.commStatus);
        // measurements of unit 1: 17.0 degC (0x00AA), grid 401.0 V (0x0FAA), running
        byte[] r = new byte[11 + 40];
        // Only the header bytes the decoder checks are set: sync 0xAA 0xAA, [3] the unit address,
        // [6] the group, [7] reply function 0x82 and [8] data length 40. The data starts at [9],
        // so temperature 0x00AA is bytes 9-10 and grid 0x0FAA is bytes 11-12, each holding a 0xAA
        // byte inside the data.
        r[0] = r[1] = (byte) 0xAA;
        r[3] = 1;
        r[4] = 1;
        r[6] = 1;
        r[7] = (byte) 0x82;
        r[8] = 40;
        r[10] = (byte) 0xAA;
        r[11] = 0x0F;
        r[12] = (byte) 0xAA;
        r[32] = 1;
        // The check bytes are computed over the filled array, so this call must come after every
        // other byte is set.
        Integrity.checkSumPhoenixtec(r);
        ByteArrayInputStream in = new ByteArrayInputStream(r);
        int result;
        // The loop also stops when the stream is drained, so a decoder that keeps asking for more
        // ends with 1 and fails the assertion instead of spinning.
        while ((result = siser.accept(SISER.readMichele(1), in)) == 1 && in.available() > 0) {
        }
        assertEquals(0, result);
        // 170 and 4010 are the raw 16-bit values 0x00AA and 0x0FAA, kept as tenths of a degree and
        // of a volt.
        assertEquals(170, vu.SYSTEMTEMP);
        assertEquals(4010, vu.OUTPUTVOLTAGE);
    }

    @Test
    public void aGpserStringOfEightBytesGoesInOneCommand() throws Exception {
        GPSER gpser = onConsole(() -> new GPSER("nothere", System.out, new VirtualUps(), 96));
        // writeString returns one command array per piece of the string, and eight characters fit
        // in a single command.
        byte[][] c = gpser.writeString(0x10, "PV1F0001");
        assertEquals(1, c.length);
        // STX, 0x20 0x21, 'S' 'M', '0', the length, four address digits, then the value
        assertEquals("PV1F0001", new String(c[0], 11, 8));
    }

    @Test
    public void aTripleValueTakesItsDigitsOnce() {
        // '1' '2' '3' '4', two skipped bytes, '5' '6'
        byte[] b = {0x31, 0x32, 0x33, 0x34, 0, 0, 0x35, 0x36};
        // The expected 0x561234 shows the pairs '1' '2' and '3' '4' landing in the middle and low
        // bytes, and '5' '6', read after the two skipped bytes, in the high byte.
        assertEquals(0x561234, new HTSER().decodeTripleASCII(b, 0));
    }

    @Test
    public void aSentrFrameIsTakenWhenTheNextOneHasBegun() throws Exception {
        final VirtualUps vu = new VirtualUps();
        SENTR sentr = onConsole(() -> new SENTR("nothere", System.out, vu, 96));
        sentr.setCommStatus(vu.commStatus);
        // a 103-byte frame (sum of bytes 0..99 at 101 and 102), then the start of the next one
        byte[] f = new byte[105];
        // The sum of bytes 0..99 is only the 0xC0 at [0], so the check bytes are 0xC0 at [101] and
        // 0 at [102], low byte first. The 0xC0 at [103] is the next frame's start.
        f[0] = (byte) 0xC0;
        f[101] = (byte) 0xC0;
        f[103] = (byte) 0xC0;
        ByteArrayInputStream in = new ByteArrayInputStream(f);
        int result;
        // accept gets a null command here. The frame is only complete once byte [103] shows a new
        // frame has begun, so the loop must read past byte 102.
        while ((result = sentr.accept(null, in)) == 1 && in.available() > 0) {
        }
        assertEquals(0, result);
    }

    @Test
    public void aRelayedSentrCommandLeavesTheNextBytesOnTheLine() throws Exception {
        final ByteArrayOutputStream s4 = new ByteArrayOutputStream();
        // the rest of a 5-byte command, then three bytes that arrive once it has gone on to s4
        ByteArrayInputStream s0 = new ByteArrayInputStream(new byte[]{2, 3, 4, 5, 1, 2, 3}) {
            // Before anything reaches s4, only the first four bytes, the rest of the command, are
            // reported. Once the relay has written to s4 the last three show up, so the test can
            // see whether the relay consumed them.
            public synchronized int available() {
                return s4.size() == 0 ? Math.max(0, 4 - pos) : count - pos;
            }
        };
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        Serial0Interface.setS0(s0, back);
        Serial0Interface relay = new Serial0Interface() {
            // serialTrans is overridden empty so that only transSENTRCMD does work.
            public void serialTrans() {
            }
        };
        // the unit echoes the command's first byte, then answers 103 bytes
        byte[] reply = new byte[103];
        reply[0] = 1;
        relay.s4in = new ByteArrayInputStream(reply);
        relay.s4out = s4;
        // rxByte is the command's first byte, 1, taken before transSENTRCMD runs, so the command
        // is 1 2 3 4 5 and reply[0] echoes that 1.
        relay.rxByte = 1;
        relay.transSENTRCMD();
        // All 103 reply bytes go back to the host side, and the 3 bytes after the command stay
        // unread on s0.
        assertEquals(103, back.size());
        assertEquals(3, s0.available());
    }

    @Test
    public void relaysEndAtTheEndOfTheirInputOrOnAnError() throws Exception {
        InputStream broken = new InputStream() {
            public int read() throws IOException {
                throw new IOException("closed");
            }

            public int available() throws IOException {
                throw new IOException("closed");
            }
        };
        InputStream ended = new ByteArrayInputStream(new byte[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // These are static flags the relays run under, and the finally block sets them back so
        // other tests start from the default.
        Duplexer.duplex = true;
        BypassSerial.active = true;
        try {
            // Both orders of an ended stream and a throwing stream are tried, so each relay
            // direction meets each kind of end.
            for (InputStream[] in : new InputStream[][]{{ended, broken}, {broken, ended}}) {
                Duplexer d = new Duplexer(in[0], out, in[1], out);
                assertEnds(d);
                assertEnds(d.new Duplexer2());
            }
            assertEnds(new BypassSerial(broken, out));
            // Neither input ever yields a byte, so nothing may reach out.
            assertEquals(0, out.size());
        } finally {
            Duplexer.duplex = false;
            BypassSerial.end();
        }
    }

    private static void assertEnds(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        // join waits at most one second, and a relay still alive then fails the assertion. Being a
        // daemon, it cannot keep the JVM running afterwards.
        t.join(1000);
        assertFalse(t.isAlive());
    }

    /** A port name that does not exist gives the console streams; an empty one stands for System.in. */
    private static <T> T onConsole(Callable<T> c) throws Exception {
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(new byte[0]));
        try {
            return c.call();
        } finally {
            System.setIn(in);
        }
    }
}
