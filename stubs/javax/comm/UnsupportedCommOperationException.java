// Stand-in for the javax.comm API, handing on to jSerialComm (com.fazecast.jSerialComm).
package javax.comm;

/**
 * jSerialComm refused the port settings.
 */
public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
