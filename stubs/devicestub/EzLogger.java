/*
 * Stand-in for the EZ logger (connection types 2 and 3): a data logger with two simulated inverters
 * (a single-phase and a three-phase SiserBus.Unit) that answers login (01 -> 02), info (10 -> 11)
 * and the live-data channel queries (12 -> 13) as in protocols.md section 3, on TCP and, given a pty
 * path, on that pty too. Requests whose check sum (Integrity.crc16) is wrong get no answer.
 * Start:  java -cp target/sunvision.jar devicestub.EzLogger [-day minutes] [tcp port] [pty path]
 * TCP defaults to 5050 on 127.0.0.1, which connection type 3 reaches with 127.0.0.1 as the EZ
 * address; -day as for NetmanCard. For connection type 2 first run
 *   socat pty,raw,echo=0,link=/tmp/ezA pty,raw,echo=0,link=/tmp/ezB &
 * give /tmp/ezB here and /tmp/ezA as SunVision's serial port.
 * Device and serve/pty (a byte stream answered burst by burst) are shared with GsmModem.
 */
package devicestub;

import com.galberio.nsio.Integrity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import static devicestub.NetmanCard.put;
import static devicestub.NetmanCard.text;

public class EzLogger {

    /** Something that answers what arrives on a line. */
    interface Device {
        byte[] answer(byte[] in) throws Exception;
    }

    /** Hands the device each burst of bytes (a frame ends where the line falls silent for 30 ms). */
    static void serve(InputStream in, OutputStream out, Device d) throws Exception {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            got.write(b);
            if (in.available() == 0) {
                Thread.sleep(30);
            }
            if (in.available() == 0) {
                byte[] r = d.answer(got.toByteArray());
                got.reset();
                if (r != null) {
                    out.write(r);
                    out.flush();
                }
            }
        }
    }

    /** Serves a pty (one end of a socat pair), opened as a plain file. */
    static void pty(String path, Device d) throws Exception {
        System.out.println("serving " + path);
        serve(new FileInputStream(path), new FileOutputStream(path), d);
    }

    SiserBus.Unit[] pvis = {new SiserBus.Unit("EZ1F000101", '1', 3300, 3000, "PVI-3000 1PH", "V1.20"),
        new SiserBus.Unit("EZ3F000102", '3', 8800, 8000, "PVI-8000 3PH", "V2.05")};
    double[] wh0 = {pvis[0].energyWh, pvis[1].energyWh};
    long start = System.currentTimeMillis();

    synchronized byte[] answer(byte[] in) throws Exception {
        int s = 0;
        while (s + 1 < in.length && !(in[s] == 0x55 && in[s + 1] == (byte) 0xAA)) {
            s++;
        }
        if (in.length - s < 7) {
            return null;
        }
        byte[] f = Arrays.copyOfRange(in, s, in.length), c = f.clone();
        c[c.length - 2] = c[c.length - 1] = 0;
        Integrity.crc16(c);
        if (!Arrays.equals(c, f)) {
            System.out.println("bad check sum, ignored");
            return null;
        }
        switch (f[2]) {
            case 0x01:
                return login();
            case 0x10:
                return info(f[5]);
            case 0x12:
                for (int i = 0; i < pvis.length; i++) {
                    if (Arrays.equals(Arrays.copyOfRange(f, 5, 21), pvis[i].serial)) {
                        pvis[i].step();
                        return live(pvis[i], pvis[i].energyWh - wh0[i]);
                    }
                }
        }
        System.out.println("unknown request " + f[2]);
        return null;
    }

    /** 55 AA type 00 N and N bytes. */
    static byte[] frame(int type, int n) {
        byte[] f = new byte[5 + n];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) type;
        f[4] = (byte) n;
        return f;
    }

    byte[] login() {
        System.out.println("login");
        byte[] f = frame(0x02, 41);
        f[6] = (byte) pvis.length;
        text(f, 7, "devicestub EZ logger");
        int used = 40 + (int) ((System.currentTimeMillis() - start) / 60000) * pvis.length;
        put(f, 37, 8192 - used, 4, true);
        put(f, 41, used, 4, true);
        f[45] = 1;
        return f;
    }

    byte[] info(int n) {
        System.out.println("info " + n);
        if (n < 0 || n >= pvis.length) {
            byte[] f = frame(0x11, '!'); // index exceeded
            f[5] = 1;
            return f;
        }
        SiserBus.Unit p = pvis[n];
        byte[] f = frame(0x11, p.kind == '1' ? 'a' : 'r');
        text(f, 6, String.format("%-16s", p.model));
        System.arraycopy(p.serial, 0, f, 22, 16);
        return f;
    }

    /** Live data, little-endian: 0.1 V, 0.1 A, W, 0.01 Hz, 0.1 mOhm, 0.1 kWh, hours, Wh today. */
    byte[] live(SiserBus.Unit p, double today) {
        int ph = p.phases();
        byte[] f = frame(0x13, ph == 1 ? 0x40 : 90);
        f[6] = (byte) p.status;
        put(f, 7, System.currentTimeMillis() / 1000, 4, false);
        put(f, 11, (long) (ph == 1 ? p.temp * 10 : p.temp), 2, false); // single phase in 0.01 degC
        put(f, 13, (long) p.vpv, 2, false);
        put(f, 15, (long) p.vpv, 2, false);
        put(f, 21, (long) (p.vpv > 0 ? p.power / 0.96 * 100 / p.vpv : 0), 2, false);
        put(f, 23, (long) p.vgrid[0], 2, false);
        put(f, 25, (long) p.freq, 2, false);
        put(f, 27, (long) p.power, 2, false);
        put(f, 29, (long) p.imp[0], 2, false);
        put(f, 31, (long) (p.energyWh / 100), 4, false);
        put(f, 35, (long) p.hours, 4, false);
        f[39] = (byte) p.status;
        put(f, 41, (long) today, 4, false);
        for (int i = 0; i < 3; i++) {
            put(f, 49 + 2 * i, (long) (i < ph ? p.power / ph * 100 / p.vgrid[i] : 0xFFFF), 2, false);
            if (ph == 3) { // phase currents, voltages and frequencies (0.1 Hz)
                put(f, 77 + 2 * i, (long) (p.power / 3 * 100 / p.vgrid[i]), 2, false);
                put(f, 83 + 2 * i, (long) p.vgrid[i], 2, false);
                put(f, 89 + 2 * i, (long) (p.freq / 10), 2, false);
            }
        }
        put(f, 17, ph == 1 ? 0xFFFF : (long) p.vpv, 2, false);
        put(f, 19, ph == 1 ? 0xFFFF : (long) p.vpv, 2, false);
        f[68] = (byte) p.status;
        return f;
    }

    public static void main(String[] args) throws Exception {
        final EzLogger ez = new EzLogger();
        int port = 5050;
        for (int i = 0; i < args.length; i++) {
            final String a = args[i];
            if (a.equals("-day")) {
                SiserBus.dayMinutes = Double.parseDouble(args[++i]);
            } else if (a.matches("\\d+")) {
                port = Integer.parseInt(a);
            } else {
                new Thread() {
                    public void run() {
                        try {
                            pty(a, ez::answer);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
        ServerSocket ss = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        System.out.println("EZ logger on TCP " + ss.getLocalSocketAddress());
        while (true) {
            final Socket s = ss.accept();
            System.out.println("connected " + s.getRemoteSocketAddress());
            new Thread() {
                public void run() {
                    try {
                        serve(s.getInputStream(), s.getOutputStream(), ez::answer);
                        s.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
}
