package com.galberio.util;

import static org.junit.Assert.*;

import com.galberio.NetMan;
import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SmsMessagerTest {

    @Test
    public void aPvEventSendsTheSmsToThePhoneItsSmslogicColumnChoseAndToNoOther() throws Exception {
        Setup.resetDefaults();
        String[] phones = {"+391110001", "+391110002", "+391110003"};
        for (int k = 0; k < 3; k++) Configuration.dataModem[k] = phones[k].getBytes();
        // SMSLogicSun's grid, rows phones 1..3, columns wait, fault, permanent fault: one phone each
        int[] phoneOf = {1, 2, 0};
        byte[][][] logic = new byte[7][4][];
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 3; j++)
                logic[i][j] = phoneOf[j] == i ? Configuration.selectedON : Configuration.selectedOFF;
            logic[i][3] = Configuration.selectedAND;
        }
        Configuration.dataModemLogic = logic;
        NetMan.debugOut = System.out;
        // a modem port that does not open: each SMS shows its window, fails and keeps the port 5 s
        SmsMessager.set("/nonexistent/gsm", "+390000000099", "ATE0", "AT+CMGS=");
        new SmsMessager("", "").solFault(true, new VirtualUps());

        Window sms = null;
        for (int i = 0; i < 60 && sms == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof SmsConf && w.isShowing()) sms = w;
        }
        assertNotNull(sms);
        assertEquals(ResourceBundle.getBundle("i18n/sunvision").getString("smssend1") + " " + phones[2],
                ((SmsConf) sms).getTitle());
        // a message for any other phone would be waiting for the port
        assertEquals(1, smsThreads());
        SwingUtilities.invokeLater(sms::dispose);
    }

    private static int smsThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals(SmsMessager.class.getName()) && e.getMethodName().equals("run")) n++;
        return n;
    }
}
