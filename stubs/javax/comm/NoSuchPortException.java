// Stand-in for the javax.comm API, handing on to jSerialComm (com.fazecast.jSerialComm).
package javax.comm;

/**
 * No port of that name: neither an existing path nor a port jSerialComm lists.
 */
public class NoSuchPortException extends Exception {

    public NoSuchPortException(String name) {
        super(name);
    }
}
