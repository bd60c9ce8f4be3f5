package com.galberio.nsio;

import static org.junit.Assert.*;

import org.junit.Test;

public class GSMTest {

    @Test
    public void buildsTheSmsCentreTextModeAndSendCommands() {
        GSM gsm = new GSM("/nonexistent/gsm", System.out);
        assertEquals("AT+CSCA=\"+390000000099\"\r", new String(gsm.setCarrier("+390000000099")));
        assertEquals("AT+CMGF=1\r", new String(gsm.setMessageFormat()));
        assertEquals("AT+CMGS=\"+391110001\"\rAlarm started:PV Wait\032",
                new String(gsm.sendMessage("AT+CMGS=", "+391110001", "Alarm started:PV Wait")));
    }

    @Test(expected = NullPointerException.class)
    public void aPortThatDoesNotOpenFailsTheSendWithTheExceptionSmsMessagerHandles() {
        GSM gsm = new GSM("/nonexistent/gsm", System.out);
        gsm.close();
        gsm.terminalSend("ATE0\r".getBytes(), "\r\n");
    }
}
