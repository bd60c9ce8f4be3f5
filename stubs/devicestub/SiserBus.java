/*
 * Stand-in for a SISER (Phoenixtec) inverter bus on a serial line, as SISERBus and SISER drive it:
 * a single-phase inverter, a three-phase inverter and an 8-channel string monitor. Each unit
 * registers when asked (offline enquiry, address assignment), answers identity (01 03), measurements
 * (01 10), set-points (01 04) and the writes (02 xx: set-point 0..7 in the order of the 01 84 reply,
 * 3F serial, 40 clock) and counter reset (03 00), from its own state: the power follows a daily sun
 * curve with random-walk clouds, energy and hours accumulate, the grid drifts, and an inverter stops
 * (fault) when its grid leaves the set-point limits. Start the pty pair, then the stand-in on one end:
 *   socat pty,raw,echo=0,link=/tmp/ttyA pty,raw,echo=0,link=/tmp/ttyB &
 *   java -cp target/sunvision.jar devicestub.SiserBus /tmp/ttyB 9600 [minutes per simulated day]
 * and give SunVision /tmp/ttyA as its port. Without the third argument the sun follows the local clock;
 * with it a simulated day (starting at noon) lasts that many minutes.
 */
package devicestub;

import com.galberio.nsio.Integrity;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

public class SiserBus {

    static final Random rnd = new Random();
    static final long start = System.currentTimeMillis();
    static double dayMinutes;
    static double cloud = 0.8;
    static int baud;
    static RandomAccessFile port;

    public static void main(String[] args) throws Exception {
        port = new RandomAccessFile(args[0], "rw");
        baud = Integer.parseInt(args[1]);
        dayMinutes = args.length > 2 ? Double.parseDouble(args[2]) : 0;
        Unit[] units = {new Unit("PV1F000117", '1', 3300, 3000, "PVI-3000 1PH", "V1.20"),
            new Unit("PV3F000242", '3', 8800, 8000, "PVI-8000 3PH", "V2.05"),
            new Unit("SM8C000310", 'X', 0, 0, "STRING MON 8CH", "V1.03")};
        System.out.println("SISER bus stand-in on " + args[0] + " at " + baud + " baud");
        byte[] f = new byte[2000];
        int prev = 0;
        while (true) {
            int c = port.read();
            if (c < 0) {
                Thread.sleep(50);
                continue;
            }
            if (prev != 0xAA || c != 0xAA) {
                prev = c;
                continue;
            }
            prev = 0;
            f[0] = f[1] = (byte) 0xAA;
            port.readFully(f, 2, 7);
            int n = f[8] & 0xFF;
            port.readFully(f, 9, n + 2);
            // Only frames from the host (source 01 00) with good check bytes are taken.
            if (f[2] != 1 || f[3] != 0 || !Integrity.checkcheckSumPhoenixtec(f, 11 + n)) {
                continue;
            }
            int to = f[5] & 0xFF, group = f[6], fn = f[7] & 0xFF;
            System.out.printf("<- to %d: %02X %02X%n", to, group, fn);
            for (Unit u : units) {
                if (group == 0 && fn == 0x04) {
                    u.address = 0; // re-registration: every unit waits to be asked again
                } else if (group == 0 && fn == 0x00 && to == 0 && u.address == 0) {
                    byte[] b = u.frame(0, 0x80, 10);
                    System.arraycopy(u.serial, 0, b, 9, 10);
                    send(b);
                    break; // one unregistered unit answers each enquiry
                } else if (group == 0 && fn == 0x01 && Arrays.equals(Arrays.copyOf(u.serial, 10), Arrays.copyOfRange(f, 9, 19))) {
                    u.address = f[19] & 0xFF;
                    send(u.ack(0, 0x81, true));
                } else if (group != 0 && to != 0 && u.address == to) {
                    u.handle(group, fn, f, n);
                }
            }
        }
    }

    static void send(byte[] b) throws Exception {
        Integrity.checkSumPhoenixtec(b);
        Thread.sleep(b.length * 10000L / baud); // time the bytes take on the wire
        port.write(b);
        System.out.printf("-> from %d: %02X %02X, %d bytes%n", b[3], b[6], b[7] & 0xFF, b.length);
    }

    /** Hour of the (simulated) day. */
    static double hour() {
        if (dayMinutes <= 0) {
            Calendar c = Calendar.getInstance();
            return c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0 + c.get(Calendar.SECOND) / 3600.0;
        }
        return (12 + 24 * (System.currentTimeMillis() - start) / (dayMinutes * 60000)) % 24;
    }

    /** Light on the panels, 0..1: a sine between 6:00 and 20:00 times the cloud factor. */
    static double sun() {
        double h = hour();
        return h < 6 || h > 20 ? 0 : Math.sin(Math.PI * (h - 6) / 14) * cloud;
    }

    static double walk(double v, double target, double dt, double noise, double tau) {
        return v + (target - v) * Math.min(1, dt / tau) + rnd.nextGaussian() * noise;
    }

    static class Unit {

        byte[] serial = new byte[16];
        int address;
        char kind;
        int nominalVA, nominalW;
        String model, sw;
        /** VPVSTART 0.1 V, TSTART s, VACMIN, VACMAX 0.1 V, FACMIN, FACMAX 0.01 Hz, ZACMAX, DZAC 0.1 mOhm */
        int[] set = {1500, 30, 1840, 2640, 4950, 5050, 12000, 5000};
        double energyWh, hours, temp = 200, freq = 5000, power, vpv, wait;
        double[] vgrid = {2300, 2300, 2300}, imp = {3000, 3200, 3100}, factor = new double[8];
        int status, b11, nAlarms, alarms;
        long last = System.currentTimeMillis(), clockOffset, shadeUntil;
        int shaded;

        Unit(String ser, char kind, int va, int w, String model, String sw) {
            Arrays.fill(serial, (byte) ' ');
            System.arraycopy(ser.getBytes(), 0, serial, 0, 10);
            this.kind = kind;
            nominalVA = va;
            nominalW = w;
            this.model = model;
            this.sw = sw;
            hours = 2000 + rnd.nextInt(3000);
            energyWh = hours * w * 0.4;
            Arrays.fill(factor, 1);
        }

        int phases() {
            return kind == '1' ? 1 : 3;
        }

        /** Moves the unit's state on to now. */
        void step() {
            long now = System.currentTimeMillis();
            double dt = (now - last) / 1000.0;
            last = now;
            cloud = Math.max(0.3, Math.min(1, cloud + rnd.nextGaussian() * 0.01 * Math.sqrt(dt)));
            double g = sun();
            temp = walk(temp, 200 + 250 * g, dt, 1, 600);
            freq = walk(freq, 5000, dt, 1, 30);
            vpv = g < 0.005 ? 0 : walk(vpv, 3300 + 600 * Math.sqrt(g) - 2 * (temp - 250), dt, 5, 10);
            boolean gridOk = freq >= set[4] && freq <= set[5];
            for (int p = 0; p < 3; p++) {
                // now and then a swell lifts one phase for a while
                vgrid[p] = walk(vgrid[p], 2300, dt, 3, 60) + (rnd.nextInt(2000) == 0 ? 400 : 0);
                imp[p] = walk(imp[p], 3000 + 200 * p, dt, 20, 60);
                if (p < phases()) {
                    gridOk &= vgrid[p] >= set[2] && vgrid[p] <= set[3] && imp[p] <= set[6];
                }
            }
            boolean asleep = vpv < set[0]; // without enough PV voltage the inverter only waits
            b11 = gridOk || asleep ? 0 : 0x20;
            if (asleep || !gridOk) {
                status = asleep ? 0 : 2;
                wait = set[1];
                power = 0;
            } else if (wait > 0) {
                status = 0;
                wait -= dt;
                power = 0;
            } else {
                status = 1;
                power = Math.max(0, nominalW * g * (0.96 + rnd.nextGaussian() * 0.01));
                energyWh += power * dt / 3600;
                hours += dt / 3600;
            }
            if (kind == 'X') {
                if (shadeUntil < now && rnd.nextInt(300) == 0) {
                    shaded = rnd.nextInt(8); // a string is shaded or loses a panel for two minutes
                    shadeUntil = now + 120000;
                }
                for (int i = 0; i < 8; i++) {
                    factor[i] = walk(factor[i], 1, dt, 0.005, 60);
                }
            }
        }

        byte[] frame(int group, int fn, int n) {
            byte[] b = new byte[11 + n];
            b[0] = b[1] = (byte) 0xAA;
            b[3] = (byte) address;
            b[4] = 1;
            b[6] = (byte) group;
            b[7] = (byte) fn;
            b[8] = (byte) n;
            return b;
        }

        byte[] ack(int group, int fn, boolean ok) {
            byte[] b = frame(group, fn, 1);
            b[9] = (byte) (ok ? 6 : 0x15);
            return b;
        }

        void handle(int group, int fn, byte[] f, int n) throws Exception {
            step();
            if (group == 1 && fn == 0x03) {
                send(identity());
            } else if (group == 1 && fn == 0x10) {
                send(kind == 'X' ? monitorData() : measures());
            } else if (group == 1 && fn == 0x04 && kind != 'X') {
                byte[] b = frame(1, 0x84, 16);
                for (int i = 0; i < 8; i++) {
                    ByteBuffer.wrap(b).putShort(9 + 2 * i, (short) set[i]);
                }
                send(b);
            } else if (group == 3 && fn == 0) {
                energyWh = hours = nAlarms = 0;
                send(ack(3, 0, true));
            } else if (group == 2 && fn == 0x3F && n == 16) {
                System.arraycopy(f, 9, serial, 0, 16);
                send(ack(2, fn, true));
            } else if (group == 2 && fn == 0x40 && n == 6) {
                Calendar c = Calendar.getInstance();
                c.set(2000 + f[14], f[13] - 1, f[12], f[9], f[10], f[11]);
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                send(ack(2, fn, true));
            } else if (group == 2) {
                boolean ok = fn < 8 && n == 2 && kind != 'X';
                if (ok) {
                    set[fn] = ((f[9] & 0xFF) << 8) | (f[10] & 0xFF);
                }
                send(ack(2, fn, ok));
            }
        }

        static void digits(byte[] b, int at, int value, int count) {
            String s = String.format("%0" + count + "d", value);
            System.arraycopy(s.getBytes(), 0, b, at, count);
        }

        byte[] identity() {
            byte[] b = frame(1, 0x83, 64);
            b[9] = (byte) kind;
            digits(b, 10, nominalVA, 6);
            System.arraycopy(String.format("%-5s", sw).getBytes(), 0, b, 16, 5);
            System.arraycopy(String.format("%-16s", model).getBytes(), 0, b, 21, 16);
            System.arraycopy(serial, 0, b, 53, 16);
            digits(b, 69, nominalW, 4);
            if (kind == 'X') {
                b[10] = 1;
            }
            return b;
        }

        /** Inverter measurements, big-endian words; 0xFFFF for a phase or PV input it lacks. */
        byte[] measures() {
            byte[] b = frame(1, 0x90, 66);
            ByteBuffer w = ByteBuffer.wrap(b);
            int ph = phases();
            w.putShort(9, (short) temp);
            for (int p = 0; p < 3; p++) {
                boolean on = p < ph;
                double v = vpv > 0 ? vpv - 40 * p : 0; // each PV input on its own tracker
                w.putShort(11 + 2 * p, (short) (on ? v : 0xFFFF));
                w.putShort(17 + 2 * p, (short) (on ? (v > 0 ? power / 0.96 / ph * 100 / v : 0) : 0xFFFF));
                w.putShort(23 + 2 * p, (short) (on ? power / ph * 100 / vgrid[p] : 0xFFFF));
                w.putShort(29 + 2 * p, (short) (on ? vgrid[p] : 0xFFFF));
                w.putShort(37 + 2 * p, (short) (on ? power / ph : 0xFFFF));
                w.putShort(43 + 2 * p, (short) (on ? imp[p] : 0xFFFF));
            }
            w.putShort(35, (short) freq);
            w.putInt(49, (int) (energyWh / 100));
            w.putInt(53, (int) hours);
            b[58] = (byte) status;
            if (b11 != 0) {
                double worst = vgrid[0];
                for (int p = 1; p < ph; p++) {
                    worst = Math.abs(vgrid[p] - 2300) > Math.abs(worst - 2300) ? vgrid[p] : worst;
                }
                w.putShort(59, (short) worst);
                w.putShort(61, (short) freq);
            }
            b[71] = (byte) b11;
            return b;
        }

        /** String-monitor data, little-endian words. */
        byte[] monitorData() {
            byte[] b = frame(1, 0x90, 181);
            ByteBuffer w = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            double g = sun();
            int tolleranza = 25, siniz = 2, abil = 1;
            int[] cur = new int[8];
            int sum = 0, now = 0;
            for (int i = 0; i < 8; i++) {
                cur[i] = (int) (2 * 80 * g * factor[i] * (i == shaded && shadeUntil > last ? 0.3 : 1));
                sum += cur[i];
            }
            for (int i = 0; i < 8; i++) {
                // a string under the mean by more than the tolerance, once there is enough light
                if (sum / 8 >= siniz * 10 && cur[i] * 100 < sum / 8 * (100 - tolleranza)) {
                    now |= 1 << i;
                }
                w.putShort(13 + 2 * i, (short) cur[i]);
                w.putShort(63 + 2 * i, (short) 2);
                w.putShort(79 + 8 * i, (short) 0x0FFC); // hours 8..17
                w.putShort(81 + 8 * i, (short) 0x03F0); // hours 10..15
                b[83 + 8 * i] = 1;
                b[84 + 8 * i] = 3;
                b[85 + 8 * i] = 31;
                b[86 + 8 * i] = 10;
            }
            nAlarms += Integer.bitCount(now & ~alarms);
            alarms = now;
            b[9] = (byte) alarms;
            double sondaMA = 4 + 16 * g, sondaV = (40 + 35 * g) / 10;
            w.putShort(29, (short) (2500 + rnd.nextInt(7) - 3));
            w.putShort(31, (short) (g < 0.005 ? 0 : 5800 + 800 * Math.sqrt(g)));
            w.putShort(33, (short) (2730 + temp + 50));
            w.putShort(35, (short) (2730 + temp - 30));
            w.putInt(37, (int) (sondaMA * 1000));
            w.putInt(41, (int) (sondaV * 1000));
            w.putShort(45, (short) (sondaMA / 20 * 1023));
            w.putShort(47, (short) (sondaV / 10 * 1023));
            w.putShort(49, (short) 512);
            w.putShort(51, (short) address);
            b[53] = (byte) (alarms != 0 && abil != 0 ? 1 : 0);
            w.putShort(55, (short) nAlarms);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
            int[] clock = {c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR) - 2000};
            for (int i = 0; i < 6; i++) {
                b[57 + i] = (byte) clock[i];
            }
            w.putShort(143, (short) 15);
            b[145] = (byte) (tolleranza % 10);
            b[146] = (byte) (tolleranza / 10);
            b[147] = (byte) (siniz % 10);
            b[148] = (byte) (siniz / 10);
            b[149] = (byte) abil;
            System.arraycopy(String.format("%-12s", "Irr. W/m2").getBytes(), 0, b, 150, 12);
            w.putFloat(162, 4f);
            w.putFloat(166, 20f);
            System.arraycopy(String.format("%-12s", "T.mod. 0-10V").getBytes(), 0, b, 170, 12);
            w.putFloat(182, 0f);
            w.putFloat(186, 10f);
            return b;
        }
    }
}
