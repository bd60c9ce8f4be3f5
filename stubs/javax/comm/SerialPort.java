// Stand-in for the javax.comm API, handing on to jSerialComm (com.fazecast.jSerialComm).
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open serial port. Modem-line calls report nothing: on a pty they have no effect.
 */
public class SerialPort {

    private final com.fazecast.jSerialComm.SerialPort port;

    SerialPort(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    public InputStream getInputStream() {
        return port.getInputStream();
    }

    public OutputStream getOutputStream() {
        return port.getOutputStream();
    }

    /**
     * javax.comm values: stop bits 1, 2, 3 (=1.5); parity 0 none, 1 odd, 2 even, 3 mark, 4 space
     * (the same numbers in jSerialComm).
     */
    public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
        int stop = stopBits == 1 ? com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT
                : stopBits == 2 ? com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS
                : com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS;
        if (!port.setComPortParameters(baud, dataBits, stop, parity)) {
            throw new UnsupportedCommOperationException(baud + " " + dataBits + " " + stopBits + " " + parity);
        }
    }

    public void setDTR(boolean dtr) {
        if (dtr) port.setDTR(); else port.clearDTR();
    }

    public void setRTS(boolean rts) {
        if (rts) port.setRTS(); else port.clearRTS();
    }

    public void close() {
        port.closePort();
    }
}
