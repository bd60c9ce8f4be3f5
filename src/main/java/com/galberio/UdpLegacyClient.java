/*
 * Polls a list of remote devices over UDP in turn and decodes each reply into the matching
 * VirtualUps. upsList and pviNodes are read in parallel: entry i of pviNodes gives the address and
 * port for entry i of upsList. The loop sends a 16-byte command, waits for a reply of up to 1024
 * bytes and stores it in the shared data field. It also stores the device in vu, and decode then
 * parses data into vu. A reply is read with one of two layouts, string monitor or binary, and
 * listeners are notified after each decode and after repeated timeouts. Polling continues until
 * stopRead clears active.
 */
package com.galberio;

import com.dalsemi.system.ArrayUtils;
import com.galberio.data.FinestreValidita;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.CommStatus;
import com.galberio.nsio.DefaultCommStatus;
import com.galberio.nsio.ProtocolListener;
import com.galberio.nsio.SISERBus;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.SunVision;
import com.galberio.sunvision.guifx.PVITreeNode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

public class UdpLegacyClient implements Runnable, CommInterface {

    /**
     * The loops only check active between requests, so polling ends after the current receive (up
     * to its one-second timeout) and sleep finish.
     */
    public void stopRead() {
        active = false;
    }

    public boolean isConnected() {
        return true;
    }

    /**
     * startclient runs on the calling thread, so this blocks until stopRead; the given ups only
     * seeds vu and commStatus, while polling still walks upsList.
     */
    public void start(VirtualUps ups) {
        this.vu = ups;
        commStatus = new DefaultCommStatus(ups);
        try {
            startclient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getRemainingAutonomy() {
    }

    @Override
    public VirtualizedPVI[] getVirtualPVI() {
        return virtualpvi;
    }
    public VirtualizedPVI[] virtualpvi = new VirtualizedPVI[0];

    public void getBasicInfo() {
    }

    /**
     * The device currently being decoded; goclient reassigns it just before each decode, and the
     * getDev methods write into it.
     */
    public VirtualUps vu;
    Vector<PVITreeNode> pviNodes;
    Vector<VirtualUps> upsList;
    int checktime;

    @Override
    public VirtualUps[] getVirtualUps() {
        // Returns a new array holding the list's current entries.
        return upsList.toArray(new VirtualUps[0]);
    }

    @Override
    public boolean isValid(int i) {
        return upsList.size() > i;
    }

    public UdpLegacyClient(int checktime, Vector<PVITreeNode> pviNodes, Vector<VirtualUps> upsList) {
        this.checktime = checktime;
        this.pviNodes = pviNodes;
        this.upsList = upsList;
    }

    /**
     * Lets the poller run on its own Thread, without the vu and commStatus setup done by start.
     */
    public void run() {
        startclient();
    }
    DatagramSocket socket[];
    byte[] data;
    int timeouts[];

    /**
     * timeouts is sized from upsList once per call. goclient is called again whenever it returns
     * while active is still set, building fresh sockets each time.
     */
    void startclient() {
        timeouts = new int[upsList.size()];

        while (active) {
            goclient();
            socket = null;
        }
    }

    /**
     * After the socket loop i equals the list size, so the first request goes to index 1. For
     * example, with 3 devices i becomes 3, then 4, then 4 % 3 = 1, then 2, 0, 1 and so on.
     */
    void goclient() {
        int i = 0;
        try {
            socket = new DatagramSocket[upsList.size()];
            for (i = 0; i < upsList.size(); i++) {
                socket[i] = new DatagramSocket();
                // receive throws after one second of silence, which lands in the inner catch and
                // counts as a timeout for this device.
                socket[i].setSoTimeout(1000);
            }

            while (active) {
                i++;
                i = i % upsList.size();
                try {
                    data = requestDevData();
                    DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(pviNodes.elementAt(i).ip), pviNodes.elementAt(i).port);
                    socket[i].send(packet);
                    // The reply buffer is 1024 bytes; getDevDataS reads up to offset 636 and
                    // copies ONEWIRE from offset 640.
                    packet = new DatagramPacket(new byte[1024], 1024);
                    socket[i].receive(packet);
                    timeouts[i] = 0;
                    data = packet.getData();
                    System.out.println(packet.getAddress() + ":" + packet.getPort());
                    vu = upsList.elementAt(i);
                    // A value of 125 at byte 16 stamps lastCommTime with the epoch, so isNight
                    // treats that device as timed out; any other reply stamps the current time.
                    if (data[16] == 125) {
                        vu.lastCommTime = new Date(0);
                    } else {
                        vu.lastCommTime = new Date(System.currentTimeMillis());
                    }

                    decode();
                } catch (Exception e) {
                    e.printStackTrace();
                    // After four consecutive failures for the same device, its count resets and
                    // listeners are notified once without new data, so this repeats on every
                    // fourth failure.
                    timeouts[i]++;
                    if (timeouts[i] >= 4) {
                        timeouts[i] = 0;
                        fireDataChangedEvent();
                    }
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // Reached on socket creation failure or an interrupted sleep; startclient then calls
            // goclient again while active.
            System.out.println("XXX - Error in communication!");
        }
    }

    byte[] requestIdentif() {
        return code(0x01);
    }

    byte[] requestStatus() {
        return code(0x03);
    }

    byte[] requestDevData() {
        return code(0x04);
    }

    byte[] requestBrowse() {
        return code(0x10);
    }

    /**
     * Every request is the same fixed 16-byte template with only byte 0 set to the command code;
     * byte 2 is forced to 0 over the template's 1.
     */
    byte[] code(int command) {
        byte[] dataPacket = {0, 0, 1, 0, 0, 0, 1, 0, 0x10, 0, 0, 0, 0, 0, 0, 0};
        dataPacket[0] = (byte) command;
        dataPacket[2] = 0;

        return dataPacket;
    }

    /**
     * Dispatches on the reply's first byte; codes 0x01 and 0x03 reach empty handlers, and every
     * other code, including 0x04, is parsed as device data.
     */
    public void decode() {
        if (data[0] == 0x01) {
            getIdentDataS();
        } else if (data[0] == 0x03) {
            getStatusDataS();
        } else {
            getDevDataS();
        }
    }

    void getIdentData() {
    }

    void getIdentDataS() {
    }

    void getStatusData() {
    }

    void getStatusDataS() {
    }

    void getDevDataS() {
        // Temporaneo
        byte[] buff = new byte[200];
        // buff holds the copied bytes from index 9 on. Here buff[9] is data[572], the start of a
        // 64-byte identification block.
        System.arraycopy(data, 64 + 508, buff, 9, 64);// 64 iniziali di uso
        // The marker 'X' followed by 0x01 sets STRINGMONITOR, and nothing here clears it, so the
        // device stays in string monitor mode from then on.
        if ((buff[9] == (byte) 'X') && (buff[10] == 0x01)) {
            vu.STRINGMONITOR = true;
            System.out.println("*************************************STRING MONITOR");
        }
        if (!vu.STRINGMONITOR) {
            if (Configuration.isEnabledUDP()) {
                UdpLegacyServer.updateSISERText(buff);
            }
            vu.IOCONFIGURATION = (char) buff[9];
            // Six BCD digits at buff[10..15]; only low nibbles count, so the ASCII characters
            // "125000" give 125000.
            vu.NOMINALPOWERVA = decodeBCDBinary(buff, 10, 6);
            ArrayUtils.arraycopy(buff, 16, vu.UPSSWVERSION, 0, 5);
            ArrayUtils.arraycopy(buff, 21, vu.UPSMODEL, 0, 16);
            ArrayUtils.arraycopy(buff, 53, vu.FULLSERIAL, 0, 16);
            vu.NOMINALPOWERW = decodeBCDBinary(buff, 69, 4);
        }
        // The second copy overwrites buff[9..198], so buff[k] is now data[103 + k]; identification
        // fields must be read before this.
        System.arraycopy(data, 64 + 48, buff, 9, 190);
        if (vu.STRINGMONITOR) {
            boolean isAlarm = false;
            // Bit a of the alarm byte sets STRINGALARM[a], and SALARMSLOG collects those bits
            // without clearing them. For example, 0x05 flags strings 0 and 2 and ORs 5 into the
            // log.
            vu.SALARMS = (short) (buff[9] & 0xff);// alarm values
            for (int a = 0; a < 8; a++) {
                vu.STRINGALARM[a] = ((buff[9] >>> a) & 1) != 0;
                if (vu.STRINGALARM[a]) {
                    isAlarm = true;
                    vu.SALARMSLOG |= (1 << a);
                }
                // String monitor words are little-endian: the byte at the higher index is passed
                // as the high byte.
                vu.STRINGCURRENT[a] = word(buff[14 + a * 2], buff[13 + a * 2]);
                vu.NUMSTRINGS[a] = word(buff[64 + a * 2], buff[63 + a * 2]);
                // Each string's validity window occupies 8 bytes starting at buff[79 + 8a]: two
                // little-endian shorts followed by two byte pairs.
                vu.WINS[a] = new FinestreValidita((short) word(buff[80 + a * 8], buff[79 + a * 8]), (short) word(buff[82 + a * 8], buff[81 + a * 8]), buff[84 + a * 8], buff[83 + a * 8], buff[86 + a * 8], buff[85 + a * 8]);
            }
            vu.GENALARM = (short) word(buff[12], buff[11]);
            vu.GALARMSLOG |= vu.GENALARM;
            if (vu.GENALARM != 0) {
                isAlarm = true;
            }

            // Any string alarm or non-zero general alarm gives status 2 and a fault event;
            // otherwise status 1 and a normal event.
            if (isAlarm) {
                vu.STATUSCODE[0] = 2;
                vu.commStatus.solarFault();
            } else {
                vu.STATUSCODE[0] = 1;
                vu.commStatus.solarNormal();
            }
            vu.VREF = word(buff[30], buff[29]);
            vu.INPUTVOLTAGE = word(buff[32], buff[31]);
            vu.TEMP1 = word(buff[34], buff[33]);
            vu.TEMP2 = word(buff[36], buff[35]);
            // A 32-bit value from buff[37..40], passed to rInt with the highest index first and
            // then scaled by 1000 down.
            vu.SONDAMA = (float) SISERBus.rInt(buff[40], buff[39], buff[38], buff[37]) / 1000f;// misura della corrente di alimentazione
            vu.SONDAV = (float) SISERBus.rInt(buff[44], buff[43], buff[42], buff[41]) / 1000f;
            vu.ANAL1 = word(buff[46], buff[45]);// cio che misura l'analog input in mA o V
            vu.ANAL2 = word(buff[48], buff[47]);// cio che misura l'analog input in mA o V
            int pcode = word(buff[50], buff[49]);// ultime cifre del codice :0510.5510
            // Only codes 497 to 527 set POWERBOARD; other codes leave its previous value.
            if (496 < pcode && pcode < 528) {
                vu.POWERBOARD = "2125A";
            }

            vu.DIPSWITCH = word(buff[52], buff[51]);
            vu.GENIO = buff[53];
            System.out.println("Generic I/O " + vu.GENIO);
            vu.NALARMS = word(buff[56], buff[55]);
            Date clock = new Date();
            clock.setHours(buff[57]);
            clock.setMinutes(buff[58]);
            clock.setSeconds(buff[59]);
            clock.setDate(buff[60]);
            clock.setMonth(buff[61]);
            // java.util.Date counts years from 1900 and months from zero, so the year byte gets
            // 100 added and the month byte is used as given.
            clock.setYear(buff[62] + 100);
            System.out.println("Ora monitor stringhe: " + clock);
            // DATEOK holds when the device clock is within 10 seconds of the local clock.
            vu.DATEOK = Math.abs(new Date().getTime() - clock.getTime()) < 10 * 1000;

            vu.TGUASTO = word(buff[144], buff[143]);
            // Two bytes hold tens and units, so 2 and 5 give 25.
            vu.TOLLERANZA = buff[146] * 10 + buff[145];
            vu.SINIZ = buff[148] * 10 + buff[147];
            vu.ABILUSCITE = buff[149];
            System.arraycopy(buff, 150, vu.ANAL1label, 0, 12);
            vu.ANAL1m = SISERBus.rFloat(buff, 162);
            vu.ANAL1M = SISERBus.rFloat(buff, 166);
            System.arraycopy(buff, 170, vu.ANAL2label, 0, 12);
            vu.ANAL2m = SISERBus.rFloat(buff, 182);
            vu.ANAL2M = SISERBus.rFloat(buff, 186);
            System.out.println("***********");
            System.out.println(vu.SONDAMA + " sonda mA");
            System.out.println(vu.SONDAV + " sonda V");
            System.out.println(vu.ANAL1m + " soglia mA");
            System.out.println(vu.ANAL1M + " soglia mA");
            System.out.println(vu.ANAL2m + " soglia V");
            System.out.println(vu.ANAL2M + " soglia V");
        } else {

            if (Configuration.isEnabledUDP()) {
                UdpLegacyServer.updateSISERBinary(buff);
            }
            // Unlike the string monitor layout, binary words are big-endian, with the lower index
            // as the high byte.
            vu.SYSTEMTEMP = word(buff[9], buff[10]);
            vu.OUTPUTVOLTAGE = word(buff[11], buff[12]);
            vu.OUTPUTVOLTAGE2 = word(buff[13], buff[14]);
            vu.OUTPUTVOLTAGE3 = word(buff[15], buff[16]);
            vu.OUTPUTCURRENT = word(buff[17], buff[18]);
            vu.OUTPUTCURRENT2 = word(buff[19], buff[20]);
            vu.OUTPUTCURRENT3 = word(buff[21], buff[22]);

            vu.CURRENTTOGRID = word(buff[23], buff[24]);
            vu.CURRENTTOGRID2 = word(buff[25], buff[26]);
            vu.CURRENTTOGRID3 = word(buff[27], buff[28]);
            vu.INPUTVOLTAGE = word(buff[29], buff[30]);
            vu.INPUTVOLTAGE2 = word(buff[31], buff[32]);
            vu.INPUTVOLTAGE3 = word(buff[33], buff[34]);
            vu.INPUTFREQUENCY = word(buff[35], buff[36]);

            vu.OUTPUTLOAD = word(buff[37], buff[38]);
            vu.OUTPUTLOAD2 = word(buff[39], buff[40]);
            vu.OUTPUTLOAD3 = word(buff[41], buff[42]);
            // Loads of devices above 100000 VA are scaled by ten, so a reported 45 becomes 450.
            if (vu.NOMINALPOWERVA > 100000) {
                vu.OUTPUTLOAD *= 10;
                vu.OUTPUTLOAD2 *= 10;
                vu.OUTPUTLOAD3 *= 10;
            }

            vu.GRIDIMPEDANCE = word(buff[43], buff[44]);
            vu.GRIDIMPEDANCE2 = word(buff[45], buff[46]);
            vu.GRIDIMPEDANCE3 = word(buff[47], buff[48]);

            //TIME LEFT
            vu.BATTERYESTCHARG = (word(buff[49], buff[50]) << 16) + word(buff[51], buff[52]);
            // Two words form one 32-bit value, high word first; words 1 and 2 give 65538.
            vu.BATTERYESTTIME = (word(buff[53], buff[54]) << 16) + word(buff[55], buff[56]);

            //FAULT VALUES
            vu.GVFAULTVALUE = word(buff[59], buff[60]);
            vu.GFFAULTVALUE = word(buff[61], buff[62]);
            vu.TMPFAULTVALUE = word(buff[65], buff[66]);
            vu.PVFAULTVALUE = word(buff[67], buff[68]);
            vu.GFCIFAULTVALUE = word(buff[69], buff[70]);

            //non chiaro
            vu.B11 = buff[71];
            vu.B12 = buff[72];
            vu.B13 = buff[73];
            vu.B14 = buff[74];
            // Status byte 0 to 3 maps to wait, normal, fault and permanent fault; any other value
            // is stored without a commStatus call.
            vu.STATUSCODE[0] = buff[58];
            switch (vu.STATUSCODE[0]) {
                case 0:
                    vu.commStatus.solarWait();
                    break;
                case 1:
                    vu.commStatus.solarNormal();
                    break;
                case 2:
                    vu.commStatus.solarFault();
                    break;
                case 3:
                    vu.commStatus.solarPermanentFault();
                    break;

            }

        }
        // Copied from the raw reply in both layouts, so 640 plus the ONEWIRE length must fit in
        // the 1024-byte reply.
        System.arraycopy(data, 640, vu.ONEWIRE, 0, vu.ONEWIRE.length);

        fireDataChangedEvent();
    }

    void getDevData() {
    }

    public boolean isNight(VirtualUps ups) {
        // A device whose last reply is older than SunVision.getTimeoutTime() has its readings
        // zeroed; an epoch stamp from goclient always counts as timed out.
        boolean timedOut = (System.currentTimeMillis() - ups.lastCommTime.getTime()) > SunVision.getTimeoutTime();
        if (timedOut) {
            ups.SYSTEMTEMP = 0;
            ups.OUTPUTLOAD = 0;
            ups.OUTPUTVOLTAGE = 0;

            ups.CURRENTTOGRID = 0;
            ups.INPUTFREQUENCY = 0;
            ups.INPUTVOLTAGE = 0;

            // Phase 2 and 3 values equal to 0xffff are kept rather than zeroed.
            ups.CURRENTTOGRID2 = (ups.CURRENTTOGRID2 == 0xffff) ? 0xffff : 0;
            ups.CURRENTTOGRID3 = (ups.CURRENTTOGRID3 == 0xffff) ? 0xffff : 0;
            ups.INPUTVOLTAGE2 = (ups.INPUTVOLTAGE2 == 0xffff) ? 0xffff : 0;
            ups.INPUTVOLTAGE3 = (ups.INPUTVOLTAGE3 == 0xffff) ? 0xffff : 0;

            ups.OUTPUTLOAD2 = (ups.OUTPUTLOAD2 == 0xffff) ? 0xffff : 0;
            ups.OUTPUTLOAD3 = (ups.OUTPUTLOAD3 == 0xffff) ? 0xffff : 0;
        }
        return timedOut;
    }

    boolean active = true;

    Vector<ProtocolListener> protocolListeners = new Vector<ProtocolListener>();
    public CommStatus commStatus;

    public void addProtocolListener(ProtocolListener listener) {
        protocolListeners.add(listener);
    }

    public void removeProtocolListener(ProtocolListener listener) {
        protocolListeners.remove(listener);
    }

    public void fireDataChangedEvent() {
        // Iterates over a copy, so a listener that adds or removes listeners during dataChanged
        // does not disturb the loop.
        for (ProtocolListener listener : new Vector<ProtocolListener>(protocolListeners)) {
            listener.dataChanged();
        }
    }

    public int word(byte higher, byte lower) {
        // Both bytes are masked to unsigned, so 0x01 and 0x2C give 300.
        return (higher & 0xff) * 256 + (lower & 0xff);
    }

    int decodeBCDBinary(byte[] buffer, int pos, int len) {
        int ret = 0;
        for (int i = 0; i < len; i++) {
            ret *= 10;
            // Only the low nibble of each byte is used, and nothing checks that it is at most 9.
            ret += buffer[pos + i] & 0x0f;
        }
        return ret;
    }

    /**
     * Writes low byte first into data at pos and pos + 1, so 300 stores 0x2C then 0x01.
     */
    void valueCodeInt(int v, int pos) {
        byte high = (byte) (v / 256);
        byte low = (byte) (v % 256);
        data[pos] = low;
        data[++pos] = high;
    }

    String getString(byte[] buff, int start, int max) {
        String ret = "";
        // Zero bytes are skipped rather than ending the string; max is exclusive.
        for (int i = start; i < max; i++) {
            if (buff[i] != 0) {//Se il carattere non e' nullo
                ret += (char) buff[i];
            }
        }
        return ret;
    }
}
