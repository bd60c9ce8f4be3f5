package com.galberio.nsio;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.Test;

public class EZLoggerTest {

    /** 55 AA type 00 N and N bytes. */
    static byte[] frame(int type, int n) {
        // Five header bytes: 55, AA, type, a zero at byte 3 and the payload length at byte 4; the
        // payload is left zero. frame(0x13, 0x40) is 69 bytes long, and n above 255 would not fit
        // in byte 4.
        byte[] f = new byte[5 + n];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) type;
        f[4] = (byte) n;
        return f;
    }

    static byte[] loginReply(int inverters) {
        // 41 payload bytes, with the number of inverters at frame byte 6.
        byte[] f = frame(0x02, 41);
        f[6] = (byte) inverters;
        return f;
    }

    /** Little-endian value of n bytes at f[at]. */
    static void le(byte[] f, int at, int v, int n) {
        for (int i = 0; i < n; i++) {
            // Lowest byte first: le(f, 11, 2350, 2) puts 0x2E at f[11] and 0x09 at f[12].
            f[at + i] = (byte) (v >> (8 * i));
        }
    }

    /** The line opens but stays silent, so replies are fed to accept. */
    static EZLogger loggedIn(int inverters) throws Exception {
        // Port 5050 with a backlog of 1 is opened only so the constructor's connection succeeds;
        // it is closed once the login reply has been fed.
        ServerSocket port = new ServerSocket(5050, 1, InetAddress.getByName("127.0.0.1"));
        try {
            EZLogger ez = new EZLogger(null, "127.0.0.1", System.out);
            // 0 is the result for a complete, accepted reply.
            assertEquals(0, ez.accept(ez.login(), new ByteArrayInputStream(loginReply(inverters))));
            return ez;
        } finally {
            port.close();
        }
    }

    @Test
    public void liveDataReplyFillsTheInverter() throws Exception {
        EZLogger ez = loggedIn(2);
        // single phase: 23.5 degC (in 0.01), grid 230.5 V, 1850 W, 2907.1 kWh, normal
        byte[] f = frame(0x13, 0x40);
        // Temperature at 11 in hundredths, grid voltage at 23, power at 27, energy as four bytes
        // at 31 and status at byte 39.
        le(f, 11, 2350, 2);
        le(f, 23, 2305, 2);
        le(f, 27, 1850, 2);
        le(f, 31, 29071, 4);
        f[39] = 1;
        // A null request shows live data is accepted without a pending command.
        assertEquals(0, ez.accept(null, new ByteArrayInputStream(f)));
        VirtualUps u = ez.getVirtualUps()[0];
        assertEquals('1', u.IOCONFIGURATION);
        // 2350 hundredths become 235 tenths of a degree.
        assertEquals(235, u.SYSTEMTEMP);
        assertEquals(2305, u.INPUTVOLTAGE);
        assertEquals(1850, u.OUTPUTLOAD);
        assertEquals(29071, u.BATTERYESTCHARG);
        assertEquals(1, u.STATUSCODE[0]);
        assertEquals(9900, u.NOMINALPOWERVA);
    }

    @Test
    public void repliesGoToTheInvertersInTurnAndThreePhaseOnesCarryEachPhase() throws Exception {
        EZLogger ez = loggedIn(2);
        // The first live-data reply goes to inverter 0, so the next one reaches inverter 1.
        ez.accept(null, new ByteArrayInputStream(frame(0x13, 0x40)));
        // The 90-byte payload, against 0x40 above, is the one expected to decode as three-phase.
        byte[] f = frame(0x13, 90);
        le(f, 11, 235, 2);
        // Phase voltages sit at 83, 85 and 87; INPUTVOLTAGE gets phase 1 and INPUTVOLTAGE3 phase
        // 3.
        le(f, 83, 2301, 2);
        le(f, 85, 2302, 2);
        le(f, 87, 2303, 2);
        f[39] = 1;
        ez.accept(null, new ByteArrayInputStream(f));
        VirtualUps u = ez.getVirtualUps()[1];
        assertEquals('3', u.IOCONFIGURATION);
        assertEquals(235, u.SYSTEMTEMP);
        assertEquals(2301, u.INPUTVOLTAGE);
        assertEquals(2303, u.INPUTVOLTAGE3);
    }

    @Test
    public void infoReplyNamesTheInverterAndQueuesItsChannelQuery() throws Exception {
        EZLogger ez = loggedIn(2);
        byte[] id = "EZ3F000102      ".getBytes();
        // 'r' is the char 114, used as the payload length.
        byte[] f = frame(0x11, 'r');
        // The 16-byte identity goes at frame bytes 22 to 37.
        System.arraycopy(id, 0, f, 22, 16);
        // The reply answers an info query for inverter 1, so it fills slot 1 and slot 0 stays
        // invalid.
        ez.accept(ez.infoQuery((byte) 1), new ByteArrayInputStream(f));
        assertFalse(ez.isValid(0));
        assertTrue(ez.isValid(1));
        assertArrayEquals(id, ez.getVirtualUps()[1].TESTNUMBER);
        // Expected channel query: type 0x12 with the 16-byte identity as payload, widened to 24
        // bytes so Integrity.crc16 has room for its trailing bytes.
        byte[] q = frame(0x12, 16);
        q = Arrays.copyOf(q, 24);
        System.arraycopy(id, 0, q, 5, 16);
        Integrity.crc16(q);
        // The query must be the first command queued on the serial scheduler.
        assertArrayEquals(q, ez.serial.standardCommand.firstElement());
    }

    @Test
    public void loginGoesOnTheLineAfterTheStxAndItsReplyCountsTheInverters() throws Exception {
        ServerSocket port = new ServerSocket(5050, 1, InetAddress.getByName("127.0.0.1"));
        try {
            final EZLogger ez = new EZLogger(null, "127.0.0.1", System.out);
            Socket line = port.accept();
            line.setSoTimeout(5000);
            Thread host = new Thread() {
                public void run() {
                    try {
                        // preInitExecute blocks until the login is answered, so it runs on its own
                        // thread while the test plays the other end.
                        ez.preInitExecute(ez.login());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            host.start();
            // One STX byte plus the 7-byte login.
            byte[] sent = new byte[8];
            new DataInputStream(line.getInputStream()).readFully(sent);
            assertEquals(Protocol.STX, sent[0]);
            assertArrayEquals(ez.login(), Arrays.copyOfRange(sent, 1, 8));
            // The reply declares 3 inverters, so getVirtualUps must then have 3 entries.
            line.getOutputStream().write(loginReply(3));
            host.join(5000);
            assertFalse(host.isAlive());
            assertEquals(3, ez.getVirtualUps().length);
            // once answered, the login is not sent again
            line.setSoTimeout(1500);
            try {
                line.getInputStream().read();
                fail("login sent again");
            } catch (SocketTimeoutException e) {
            }
        } finally {
            port.close();
        }
    }

    @Test
    public void scheduledCommandsGoOnTheLineWithoutPreInitAndAgainAfterAResetAndRestart() throws Exception {
        ServerSocket port = new ServerSocket(5050, 1, InetAddress.getByName("127.0.0.1"));
        try {
            EZLogger ez = new EZLogger(null, "127.0.0.1", System.out);
            Socket line = port.accept();
            line.setSoTimeout(5000);
            // the scheduler waits in pre-init mode by now
            Thread.sleep(1000);
            // The command is queued while the scheduler is still in pre-init mode; startComm is
            // what must send it.
            ez.scheduleCommand(ez.infoQuery((byte) 0), Serial.SCHEDULED_COMMAND);
            ez.startComm();
            awaitOnLine(line.getInputStream(), ez.infoQuery((byte) 0));
            // as the SISER bus does when its scan ends
            ez.serial.resetProtocol();
            // Queued while the protocol is reset, this command is expected on the line only after
            // restartProtocol.
            ez.scheduleCommand(ez.infoQuery((byte) 1), Serial.SCHEDULED_COMMAND);
            Thread.sleep(1000);
            ez.serial.restartProtocol();
            awaitOnLine(line.getInputStream(), ez.infoQuery((byte) 1));
            ez.endComm();
        } finally {
            port.close();
        }
    }

    @Test
    public void aSyncCommandWithoutAnswerLetsTheQueuedAsyncOneRunAndReturnsOnceAnswered() throws Exception {
        ServerSocket port = new ServerSocket(5050, 1, InetAddress.getByName("127.0.0.1"));
        try {
            final EZLogger ez = new EZLogger(null, "127.0.0.1", System.out);
            Socket line = port.accept();
            line.setSoTimeout(5000);
            InputStream in = line.getInputStream();
            ez.startComm();
            // a passive wait is on the line: queue an async query and a sync login meanwhile
            assertEquals(Protocol.STX, in.read());
            ez.asyncExecute(ez.infoQuery((byte) 0));
            Thread host = new Thread() {
                public void run() {
                    try {
                        ez.syncExecute(EZLogger.login());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // A daemon thread cannot keep the JVM alive if syncExecute never returns.
            host.setDaemon(true);
            host.start();
            // Expected order: the sync login, then the queued async query while the login is
            // unanswered, then the login again.
            awaitOnLine(in, EZLogger.login());
            awaitOnLine(in, ez.infoQuery((byte) 0));
            awaitOnLine(in, EZLogger.login());
            // Answering the login is what lets syncExecute return.
            line.getOutputStream().write(loginReply(1));
            host.join(5000);
            assertFalse(host.isAlive());
            ez.endComm();
        } finally {
            port.close();
        }
    }

    /** Reads the line until STX and cmd have gone by (the line's read timeout fails the test). */
    static void awaitOnLine(InputStream line, byte[] cmd) throws Exception {
        // ISO-8859-1 maps each byte to one char, so binary command bytes compare exactly.
        String want = (char) Protocol.STX + new String(cmd, "ISO-8859-1");
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        while (!got.toString("ISO-8859-1").endsWith(want)) {
            int b = line.read();
            // -1 means the line closed before the command came.
            assertTrue(b >= 0);
            got.write(b);
        }
    }
}
