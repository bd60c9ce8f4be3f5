// Stand-in for the javax.comm API, handing on to jSerialComm (com.fazecast.jSerialComm).
package javax.comm;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Names a serial port: a device path (symlinks such as a socat pty link are resolved; ptys are
 * not listed by jSerialComm) or a port name jSerialComm lists (COM1, ttyS0).
 */
public class CommPortIdentifier {

    private final String name;
    private final com.fazecast.jSerialComm.SerialPort port;

    private CommPortIdentifier(String name, com.fazecast.jSerialComm.SerialPort port) {
        this.name = name;
        this.port = port;
    }

    /** The ports jSerialComm finds on the machine. */
    public static Enumeration getPortIdentifiers() {
        Vector<CommPortIdentifier> v = new Vector<CommPortIdentifier>();
        for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
            v.addElement(new CommPortIdentifier(p.getSystemPortName(), p));
        }
        return v.elements();
    }

    public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
        File f = new File(name);
        if (f.exists()) {
            try {
                return new CommPortIdentifier(name, com.fazecast.jSerialComm.SerialPort.getCommPort(f.getCanonicalPath()));
            } catch (IOException e) {
                throw new NoSuchPortException(name);
            }
        }
        Enumeration e = getPortIdentifiers();
        while (e.hasMoreElements()) {
            CommPortIdentifier id = (CommPortIdentifier) e.nextElement();
            if (id.name.equalsIgnoreCase(name)) {
                return id;
            }
        }
        throw new NoSuchPortException(name);
    }

    public String getName() {
        return name;
    }

    /**
     * Opens the port (8N1 until setSerialPortParams); reads block until a byte arrives, as
     * javax.comm streams do without a receive timeout. The owner name and wait time are unused.
     */
    public SerialPort open(String appName, int timeout) throws IOException {
        port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
        if (!port.openPort()) {
            throw new IOException("Port " + name + " cannot be opened");
        }
        return new SerialPort(port);
    }
}
