package com.galberio.nsio;

import java.io.PrintStream;

/**
 * GSM modem sending SMS in text mode, over a Serial opened with its terminal constructor (no
 * scheduler). The set* and send* methods only build the AT command bytes; terminalSend types
 * them. If the port cannot be opened the error is logged and every later call but close meets a
 * null serial, the NullPointerException SmsMessager handles.
 */
public class GSM {

    Serial serial;

    public GSM(String port, PrintStream log) {
        try {
            // 19200 baud 8N1, the speed Serial.configure gives a phone.
            serial = new Serial(port, 19200, 8, 1, 0, true, log);
        } catch (Exception e) {
            log.println("GSM: can't open port " + port + ": " + e);
        }
    }

    public byte[] terminalSend(byte[] cmd, String etx) {
        return serial.terminal.terminalSend(cmd, etx);
    }

    /** SMS service centre number. */
    public byte[] setCarrier(String carrier) {
        return ("AT+CSCA=\"" + carrier + "\"\r").getBytes();
    }

    /** Text mode. */
    public byte[] setMessageFormat() {
        return "AT+CMGF=1\r".getBytes();
    }

    /**
     * send is the send command (e.g. AT+CMGS=); the text follows the modem's prompt and ends
     * with Ctrl-Z.
     */
    public byte[] sendMessage(String send, String dest, String text) {
        return (send + "\"" + dest + "\"\r" + text + "\032").getBytes();
    }

    public void close() {
        if (serial != null) serial.endComm();
    }
}
