/*
 * Stand-in for NetMan network cards on the LAN (connection type 1): each card answers on UDP the
 * browse request (type 16) and the device-data requests (Netcomm's probe and UdpLegacyClient's
 * type 4) with the SISER identity (01 83) and measurement (01 90) frames of the unit behind it
 * (a SiserBus.Unit: the cards carry in turn a single-phase inverter, a three-phase inverter and a
 * string monitor) and two ONEWIRE sensors (protocols.md section 2). One card per port.
 * Start:  java -cp target/sunvision.jar devicestub.NetmanCard [-any] [-day minutes] [port ...]
 * (default port 33000 bound to 127.0.0.1, -any binds every address; -day makes a simulated day,
 * starting at noon, last that many minutes instead of following the clock) and list each card as
 * "127.0.0.1,<port>" in the netman list of ConfigSunVision.xml.
 * put and text are shared with EzLogger.
 */
package devicestub;

import com.galberio.nsio.Integrity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class NetmanCard implements Runnable {

    static final String[] STATES = {"PV wait", "Normal", "Fault", "Permanent fault"};

    /** Writes n bytes of v at b[at], high byte first or low byte first. */
    static void put(byte[] b, int at, long v, int n, boolean bigEndian) {
        for (int i = 0; i < n; i++) {
            b[bigEndian ? at + n - 1 - i : at + i] = (byte) (v >> (8 * i));
        }
    }

    static void text(byte[] b, int at, String s) {
        System.arraycopy(s.getBytes(), 0, b, at, s.length());
    }

    DatagramSocket socket;
    SiserBus.Unit unit;
    String name;
    int deviceNo;

    NetmanCard(DatagramSocket socket, SiserBus.Unit unit, int deviceNo) {
        this.socket = socket;
        this.unit = unit;
        this.deviceNo = deviceNo;
        name = new String(unit.serial).trim();
        unit.address = 1;
    }

    public void run() {
        byte[] b = new byte[2000];
        while (true) {
            try {
                DatagramPacket rq = new DatagramPacket(b, b.length);
                socket.receive(rq);
                // requests carry RR (bytes 14-15) = 0; anything else is some card's reply
                if (rq.getLength() < 16 || b[14] != 0 || b[15] != 0) {
                    continue;
                }
                int type = (b[0] & 0xFF) + 256 * (b[1] & 0xFF);
                byte[] r = type == 16 ? browse() : type == 4 ? devData() : reply(250, 20);
                if (type != 4) { // data requests come several times a second
                    System.out.println(name + ": request " + type + " from " + rq.getSocketAddress());
                }
                if (r[0] == (byte) 250) {
                    put(r, 17, 3, 2, false); // incompatible
                }
                socket.send(new DatagramPacket(r, r.length, rq.getSocketAddress()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    byte[] reply(int type, int len) {
        byte[] r = new byte[len];
        put(r, 0, type, 2, false);
        put(r, 2, deviceNo, 2, false);
        r[14] = 1; // RR: a response
        return r;
    }

    byte[] browse() {
        byte[] r = reply(16, 263);
        text(r, 16, "devicestub 1.0");
        text(r, 48, "Java " + System.getProperty("java.version") + " " + System.getProperty("os.name"));
        text(r, 120, socket.getLocalAddress().getHostAddress());
        text(r, 140, name);
        r[160] = 22; // DEV_RIELLOSISER
        System.arraycopy(unit.serial, 0, r, 162, 16);
        put(r, 178, deviceNo, 2, false);
        text(r, 180, unit.model);
        text(r, 200, "OK");
        text(r, 230, STATES[unit.status]);
        return r;
    }

    /** The unit's latest 01 83 frame at 563, its 01 90 frame at 103, ONEWIRE at 640. */
    byte[] devData() {
        byte[] r = reply(4, 664);
        unit.step();
        byte[] id = unit.identity(), m = unit.kind == 'X' ? unit.monitorData() : unit.measures();
        Integrity.checkSumPhoenixtec(id);
        Integrity.checkSumPhoenixtec(m);
        System.arraycopy(id, 0, r, 563, id.length);
        System.arraycopy(m, 0, r, 103, m.length);
        // an ambient temperature sensor, an irradiance sensor (value x 5 W/m2) with the unit's
        // temperature, and four empty slots
        byte[] ow = {0, 0, 0, 0, 4, (byte) (120 * SiserBus.sun()), 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        put(ow, 2, (long) (150 + 100 * SiserBus.sun()), 2, true);
        put(ow, 6, (long) unit.temp, 2, true);
        System.arraycopy(ow, 0, r, 640, ow.length);
        return r;
    }

    public static void main(String[] args) throws Exception {
        boolean any = false;
        List<Integer> ports = new ArrayList<Integer>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-any")) {
                any = true;
            } else if (args[i].equals("-day")) {
                SiserBus.dayMinutes = Double.parseDouble(args[++i]);
            } else {
                ports.add(Integer.valueOf(args[i]));
            }
        }
        if (ports.isEmpty()) {
            ports.add(33000);
        }
        for (int i = 0; i < ports.size(); i++) {
            int port = ports.get(i);
            String ser = String.format("%06d", port);
            SiserBus.Unit u = i % 3 == 0 ? new SiserBus.Unit("PV1F" + ser, '1', 3300, 3000, "PVI-3000 1PH", "V1.20")
                    : i % 3 == 1 ? new SiserBus.Unit("PV3F" + ser, '3', 8800, 8000, "PVI-8000 3PH", "V2.05")
                    : new SiserBus.Unit("SM8C" + ser, 'X', 0, 0, "STRING MON 8CH", "V1.03");
            DatagramSocket s = any ? new DatagramSocket(port) : new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
            new Thread(new NetmanCard(s, u, i + 1)).start();
            System.out.println("card " + u.model + " on UDP " + s.getLocalSocketAddress());
        }
    }
}
