/*
 * Runs a master-side serial protocol for a bus of inverter or UPS units. Incoming bytes are framed
 * by accept (an 0xAA 0xAA header, a length byte at index 8, then a checksum check) and decoded by
 * decode into the VirtualUps slot for the unit's 1-based bus address. While browsing is true,
 * units that announce a serial number are given a free slot and an address. stop ends browsing,
 * and run then schedules reads for every valid slot and starts the NightAndDay thread. The WakeUp,
 * browsing, NightAndDay and serial threads all share the u, valid, browsing, wakeUp and vu fields.
 */
package com.galberio.nsio;

import com.dalsemi.system.ArrayUtils;
import com.galberio.CommInterface;
import com.galberio.DataLogVirtual;
import com.galberio.NetMan;
import com.galberio.UdpLegacyServer;
import com.galberio.data.FinestreValidita;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.SunVision;
import com.galberio.sunvision.modules.BrowseDialog;
import com.galberio.sunvision.modules.VirtualizationDialog;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *
 * This class handles the communication protocol with a legacy SISER UPS.
 *
 *
 */
public class SISERBus extends Protocol implements Runnable, CommInterface {

    /** User interface */
    BrowseDialog bd;
    /** Virtual UPS array */
    VirtualUps u[] = new VirtualUps[MAX_BUS];
    /** Point out ranges used */
    boolean valid[] = new boolean[MAX_BUS];
    /** Spawn the WakeUp thread */
    Thread wu = new Thread(new WakeUp());

    /**
     * Builds a new SISER bus and opens the relative serial port.
     *
     * @param bd The user interface.
     * @param port The name of the serial port e.g. COM1, /dev/ttyS0 etc.
     * @param log The logging output. Null if logging is disabled.
     * @param speed The serial bit rate.
     */
    public SISERBus(BrowseDialog bd, String port, PrintStream log, int speed) {
        // bd must be set before the serial port opens, because BusCommStatus.commLost and decode
        // both call into it once traffic starts.
        this.bd = bd;
        // WakeUp sleeps 480000 ms (60000 * 8) before its first scan, so it does not use the bus
        // while the constructor is still running.
        wu.start();
        // The comm status counts timeouts that end browsing, so it is installed before any byte
        // can arrive.
        setCommStatus(new BusCommStatus());
        // Every slot gets an object up front, so decode, findAddressForSerialNumber and the scans
        // can read fields without null checks.
        for (int i = 0; i < u.length; i++) {
            u[i] = new VirtualUps();
        }
        try {
            // The speed argument is scaled by 100, so a value of 96 opens the port at 9600 bit/s.
            serial = new Serial(port, speed * 100, 8, 1, 0, true, this, log);
        } catch (Exception e) {
            // When the port cannot be opened, an error dialog is shown and the whole process exits
            // with status 0.
            JOptionPane.showMessageDialog(null, "Can't open serial port " + port, SunVision.appName, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        serial.setParams(20, 5, System.out, true);
    }
    /** Buffer for incoming responses */
    byte rxBuffer[] = new byte[2000];
    /**
     * rxByte holds the last byte read. It is a field so it keeps its value between calls to
     * accept.
     */
    byte rxByte;
    /**
     * rxPointer is the next write index in rxBuffer. resetBuffer sets it to 0, and a detected
     * header sets it to 2.
     */
    int rxPointer;
    /** Accept counter */
    int counter = 0;
    /** AA detected */
    boolean prevAA;
    /** No message head */
    boolean garbage = true;

    /**
     * Called when new data comes in.
     * @param buffer The incoming data.
     * @return 0 for OK, 1 for wait, 2 for error.
     */
    public int accept(byte sentData[], InputStream buffer) {

        // Special test
        if (sentData != null && sentData[6] == 0 && sentData[7] == 4) {
            // A request whose bytes 6 and 7 are 0 and 4 is treated as needing no reply. The call
            // waits one second and returns 0 without reading the stream.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        try {
            // With nothing to read yet, returning 1 makes the caller try again later.
            if (buffer.available() == 0) {
                return 1;
            }
            // The following AA test is run only when no message header was 
            // already given. In that case, before searching for the 
            // magic AA, the counter must be less than 3 or otherwise there's 
            // nothing to be found.
            commStatus.commResumed();
            // A second consecutive 0xAA while counter is below 3 starts a new frame. counter is
            // negative before the length byte and near 0 at the end, so such a pair restarts
            // framing there. In the middle of a payload, counter is 3 or more and the pair is kept
            // as data.
            while (buffer.available() > 0) {
                rxByte = (byte) buffer.read();
                if (rxByte == (byte) 0xAA) {
                    if (prevAA) {
                        if (counter < 3) {
                            rxBuffer[1] = rxByte;
                            rxPointer = 2;
                            garbage = false;
                            continue;
                        }
                    }

                    prevAA = true;
                } else {
                    prevAA = false;
                }

                // This guard keeps the write inside the 2000-byte buffer. Running past the end
                // resets the receiver and reports an error (2).
                if (rxPointer >= rxBuffer.length) {
                    resetBuffer();
                    return 2;
                }
                rxBuffer[rxPointer] = rxByte;
                // Each byte is dumped to stderr as two hex digits. For example, (byte)0xAA
                // sign-extends to 0xFFFFFFAA, and >>> 4 then & 0xf gives 0xA, so it prints "AA ".
                System.err.print(encode(rxByte >>> 4 & 0xf) + "" + encode(rxByte & 0xf) + " ");
                // Before a header is found, only one byte is taken per call. It is stored at
                // rxPointer (0 after a reset), which is how the first 0xAA ends up in rxBuffer[0]
                // once the next byte completes the pair.
                if (garbage) {
                    return 1;
                }
                rxPointer++;
                counter--;
                // After header, counter will be given a value; 
                // from then until it gets to 0 data will be collected 
                if (rxPointer == 9) {
                    // Index 8 holds the payload length, and 2 more bytes follow the payload. For
                    // example, a length of 3 sets counter to 5, and the frame completes at
                    // rxPointer 14 (9 + 3 + 2).
                    counter = (rxByte & 0xff) + 2;
                }
                if (counter == 0) {
                    // When counter is a 0 it means we have a buffer to be checked
                    if (checkIntegrity(rxBuffer, rxPointer) && decode(sentData, rxBuffer)) {
                        NetMan.debugPrint("CMD ESEGUITO");
                        return 0;
                    }
                    // A bad checksum or a decode returning false both report an error (2).
                    return 2;
                }
            }
        } catch (Exception e) {
            // Any exception while reading or decoding is reported as an error (2) rather than
            // passed on.
            e.printStackTrace();
            return 2;
        }
        // Wait for more data
        return 1;
    }

    /**
     * Reset incoming buffer
     */
    public void resetBuffer() {
        // After this, garbage is true and framing starts over: bytes are taken one per call until
        // an 0xAA pair appears.
        counter = 0;
        rxPointer = 0;
        garbage = true;
    }

    /**
     * Checks data integrity.
     * @param b The data to be checked.
     * @param size The number of valid bytes in b.
     * @return Returns true if the checksum is correct.
     */
    private boolean checkIntegrity(byte[] b, int size) {
        // size is the number of frame bytes collected, for example 14 for a frame with a 3-byte
        // payload.
        return Integrity.checkcheckSumPhoenixtec(b, size);
    }

    /**
     * Makes the checksum to the given transmission buffer.
     * @param b The transmission buffer.
     */
    private void integrity(byte[] b) {
        Integrity.checkSumPhoenixtec(b); // Phoenixtec
    }

    /**
     * Tells whether a bus address refers to an existing virtual UPS.
     * @param address The bus address (1 based).
     * @return True if the address maps into the virtual UPS array.
     */
    private boolean isUnitAddress(byte address) {
        // The address is a signed byte. Address 0 gives index -1, and values of 0x80 and above are
        // negative, so both are rejected. Address 1 maps to slot 0.
        int index = address - 1;
        return index >= 0 && index < u.length;
    }

    /**
     * Converts a nibble to hex character.
     * @param c The nibble.
     * @return Hex character.
     */
    private char encode(int c) {
        // Values 0 to 9 fall through to '0' + c, so 7 gives '7'. Callers mask with 0xf, so only 0
        // to 15 ever reach this method.
        switch (c) {
            case 10:
                return 'A';
            case 11:
                return 'B';
            case 12:
                return 'C';
            case 13:
                return 'D';
            case 14:
                return 'E';
            case 15:
                return 'F';
        }
        return (char) (('0') + c);
    }

    /**
     * Decodes a received message and fills in the data in the virtual UPS.
     * @param req The sent request.
     * @param resp The received response.
     * @return True if the message was decoded correctly, otherwise false.
     */
    private boolean decode(byte[] req, byte[] resp) {

        // ToDO: Check full address match!

        switch (resp[6]) {
            default:
                break;
            case 0:
                switch (resp[7]) {
                    // Please register to be
                    case 0x20:
                    case (byte) 0x80:
                        // The 10 bytes at 9 to 18 are the unit's announced serial. They are copied
                        // for the lookup and also into sAddress at the same offsets, so the
                        // allocation reply carries them back.
                        byte bAddress[] = new byte[10];
                        System.arraycopy(resp, 9, bAddress, 0, 10);
                        System.arraycopy(resp, 9, sAddress, 9, 10);
                        // Find serial, otherwise alloc new
                        byte newAddr = (byte) findAddressForSerialNumber(bAddress);
                        // Marking the slot valid makes run, the scans and getPVITotal treat it as
                        // a live unit.
                        valid[newAddr] = true;
                        // Alloc address
                        sAddress[sAddress.length - 3] = (byte) (newAddr + 1);
                        // The checksum is recomputed only after the address byte is written.
                        // Computing it earlier would leave a checksum that does not match the sent
                        // bytes.
                        integrity(sAddress);
                        bd.println((newAddr + 1) + " --> " + new String(bAddress));
                        vu = u[newAddr];
                        // Storing the serial lets findAddressForSerialNumber give the same slot to
                        // this unit if it announces itself again.
                        ArrayUtils.arraycopy(resp, 9, vu.TESTNUMBER, 0, 10);
                        try {
                            // The reply is queued from inside the receive path. If queueing fails,
                            // the exception is only printed and the reply still decodes as
                            // successful.
                            asyncExecute(sAddress);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 0x21:
                    case (byte) 0x81:
                        // Any payload other than ACK makes decode return false, so accept reports
                        // an error (2) for the frame.
                        if (resp[9] == ACK) {
                            System.out.println("Registration ok!");
                        } else {
                            System.out.println("ERROR: Registration failed!");
                            return false;
                        }
                        break;
                }
                break;
            // Group 1 replies name their unit in byte 3. Each case checks that address before
            // indexing u.
            case 1:
                switch (resp[7]) {
                    case 0x23:
                    case (byte) 0x83:
                        if (!isUnitAddress(resp[3])) {
                            return false;
                        }
                        vu = u[resp[3] - 1];
                        // lastCommTime is what isNight measures silence from, so every reply of
                        // this kind refreshes it.
                        vu.lastCommTime = new Date();


                        // A payload starting with 'X' and followed by 1 switches the slot to the
                        // string-monitor layout that the 0x90 case decodes next.
                        if (resp[9] == 'X') {
                            if (resp[10] == (byte) 1) {
                                u[resp[3] - 1].STRINGMONITOR = true;
                                // Configure start with next request
                            }
                        } else {
                            if (Configuration.isEnabledUDP()) {
                                UdpLegacyServer.updateSISERText(resp);
                            }
                            vu.IOCONFIGURATION = (char) resp[9];
                            // Nominal VA is decoded from 6 bytes starting at index 10. The 0x90
                            // handler later compares it with 100000 to scale load readings.
                            vu.NOMINALPOWERVA = decodeBCDBinary(resp, 10, 6);
                            ArrayUtils.arraycopy(resp, 16, vu.UPSSWVERSION, 0, 5);
                            ArrayUtils.arraycopy(resp, 21, vu.UPSMODEL, 0, 16);
                            ArrayUtils.arraycopy(resp, 53, vu.FULLSERIAL, 0, 16);
                            vu.NOMINALPOWERW = decodeBCDBinary(resp, 69, 4);
                        }
                        // Listeners run synchronously here, on the thread that is decoding.
                        fireDataChangedEvent();
                        return true;
                    case (byte) 0x84:
                        if (!isUnitAddress(resp[3])) {
                            return false;
                        }
                        vu = u[resp[3] - 1];
                        // word takes the high byte first, so this layout is big-endian. For
                        // example, 0x01 then 0xF4 gives 500. This case does not notify listeners.
                        vu.VPVSTART = word(resp[9], resp[10]);
                        vu.TSTART = word(resp[11], resp[12]);
                        vu.VACMIN = word(resp[13], resp[14]);
                        vu.VACMAX = word(resp[15], resp[16]);
                        vu.FACMIN = word(resp[17], resp[18]);
                        vu.FACMAX = word(resp[19], resp[20]);
                        vu.ZACMAX = word(resp[21], resp[22]);
                        vu.DZAC = word(resp[23], resp[24]);
                        return true;
                    case (byte) 0x90:
                        if (!isUnitAddress(resp[3])) {
                            return false;
                        }
                        vu = u[resp[3] - 1];
                        vu.lastCommTime = new Date();
                        // The string-monitor layout is little-endian. Every word call below passes
                        // the later byte as the high byte, for example resp[14] over resp[13].
                        if (vu.STRINGMONITOR) {
                            boolean isAlarm = false;
                            for (int i = 0; i < 8; i++) {
                                // Bit i of byte 9 flags string i. For example, 0x05 flags strings
                                // 0 and 2. SALARMSLOG only ever gains bits here and is never
                                // cleared in this class.
                                vu.STRINGALARM[i] = ((resp[9] >>> i) & 1) != 0;
                                vu.SALARMS = (short) (resp[9] & 0xFF);
                                if (vu.STRINGALARM[i]) {
                                    isAlarm = true;
                                    vu.SALARMSLOG |= 1 << i;
                                }
                                vu.STRINGCURRENT[i] = word(resp[14 + i * 2], resp[13 + i * 2]);
                                vu.NUMSTRINGS[i] = word(resp[64 + i * 2], resp[63 + i * 2]);

                                // Each string's window takes 8 bytes starting at 79 + 8i: two
                                // little-endian words, then four single bytes taken in swapped
                                // pairs.
                                vu.WINS[i] = new FinestreValidita((short) word(resp[80 + i * 8], resp[79 + i * 8]), (short) word(resp[82 + i * 8], resp[81 + i * 8]), resp[84 + i * 8], resp[83 + i * 8], resp[86 + i * 8], resp[85 + i * 8]);
                            }
                            // The general alarm word is OR-ed into GALARMSLOG, so past alarm bits
                            // are kept after they clear.
                            vu.GENALARM = (short) word(resp[12], resp[11]);
                            vu.GALARMSLOG |= vu.GENALARM;
                            if (vu.GENALARM != 0) {
                                isAlarm = true;
                            }

                            // Status 2 and solarFault are set if any string bit or the general
                            // alarm word is non-zero. Otherwise status is 1 and solarNormal is
                            // set.
                            if (isAlarm) {
                                vu.STATUSCODE[0] = 2;
                                vu.commStatus.solarFault();
                            } else {
                                vu.STATUSCODE[0] = 1;
                                vu.commStatus.solarNormal();
                            }

                            vu.VREF = word(resp[30], resp[29]);
                            vu.INPUTVOLTAGE = word(resp[32], resp[31]);
                            vu.TEMP1 = word(resp[34], resp[33]);
                            vu.TEMP2 = word(resp[36], resp[35]);
                            // rInt takes bytes most-significant first, so passing 40 down to 37
                            // reads a little-endian 32-bit value at 37. It is then divided by
                            // 1000, so 12500 becomes 12.5.
                            vu.SONDAMA = rInt(resp[40], resp[39], resp[38], resp[37]) / 1000.0f;
                            vu.SONDAV = rInt(resp[44], resp[43], resp[42], resp[41]) / 1000.0f;
                            vu.ANAL1 = word(resp[46], resp[45]);
                            vu.ANAL2 = word(resp[48], resp[47]);
                            // If such board
                            int pb = word(resp[50], resp[49]);
                            // Only a reading from 497 to 527 sets the board name. Any other
                            // reading leaves POWERBOARD as it was.
                            if (496 < pb && pb < 528) {
                                vu.POWERBOARD = "2125A"; // TODO: Check difference with vu.ANAL1
                            }
                            vu.DIPSWITCH = word(resp[52], resp[51]);
                            vu.GENIO = resp[53];
                            System.out.println("Generic I/O " + vu.GENIO);

                            vu.NALARMS = word(resp[56], resp[55]);
                            Date d = new Date();
                            // The time fields come from bytes 57 to 62. setYear counts from 1900,
                            // so adding 100 turns the byte into a count of years past the century.
                            d.setHours(resp[57]);
                            d.setMinutes(resp[58]);
                            d.setSeconds(resp[59]);
                            d.setDate(resp[60]);
                            d.setMonth(resp[61]);
                            d.setYear(resp[62] + 100);
                            System.out.println("Ora monitor stringhe: " + d);
                            // DATEOK is true only when the unit's clock is within 10000 ms of the
                            // local clock. NightAndDay rewrites the clock of string-monitor units
                            // at noon.
                            vu.DATEOK = Math.abs(new Date().getTime() - d.getTime()) < 10000;

                            vu.TGUASTO = word(resp[144], resp[143]);
                            // Two single-digit bytes form a decimal value, tens first: bytes 3 (at
                            // 146) and 5 (at 145) give 35.
                            vu.TOLLERANZA = resp[146] * 10 + resp[145];
                            vu.SINIZ = resp[148] * 10 + resp[147];
                            vu.ABILUSCITE = resp[149];

                            System.arraycopy(resp, 150, vu.ANAL1label, 0, 12);
                            // rFloat reads a little-endian IEEE float from bytes 162 to 165.
                            vu.ANAL1m = rFloat(resp, 162);
                            vu.ANAL1M = rFloat(resp, 166);
                            System.arraycopy(resp, 170, vu.ANAL2label, 0, 12);
                            vu.ANAL2m = rFloat(resp, 182);
                            vu.ANAL2M = rFloat(resp, 186);

                            System.out.println("***********");
                            System.out.println(vu.SONDAMA + " sonda mA");
                            System.out.println(vu.SONDAV + " sonda V");
                            System.out.println(vu.ANAL1m + " soglia mA");
                            System.out.println(vu.ANAL1M + " soglia mA");
                            System.out.println(vu.ANAL2m + " soglia V");
                            System.out.println(vu.ANAL2M + " soglia V");
                        } else {
                            // Units that are not string monitors use the inverter layout, where
                            // word takes the high byte first.
                            if (Configuration.isEnabledUDP()) {
                                UdpLegacyServer.updateSISERBinary(resp);
                            }
                            vu.SYSTEMTEMP = word(resp[9], resp[10]);
                            vu.OUTPUTVOLTAGE = word(resp[11], resp[12]);
                            vu.OUTPUTVOLTAGE2 = word(resp[13], resp[14]);
                            vu.OUTPUTVOLTAGE3 = word(resp[15], resp[16]);
                            vu.OUTPUTCURRENT = word(resp[17], resp[18]);
                            vu.OUTPUTCURRENT2 = word(resp[19], resp[20]);
                            vu.OUTPUTCURRENT3 = word(resp[21], resp[22]);
                            vu.CURRENTTOGRID = word(resp[23], resp[24]);
                            vu.CURRENTTOGRID2 = word(resp[25], resp[26]);
                            vu.CURRENTTOGRID3 = word(resp[27], resp[28]);
                            vu.INPUTVOLTAGE = word(resp[29], resp[30]);
                            vu.INPUTVOLTAGE2 = word(resp[31], resp[32]);
                            vu.INPUTVOLTAGE3 = word(resp[33], resp[34]);
                            vu.INPUTFREQUENCY = word(resp[35], resp[36]);
                            vu.OUTPUTLOAD = word(resp[37], resp[38]);
                            vu.OUTPUTLOAD2 = word(resp[39], resp[40]);
                            vu.OUTPUTLOAD3 = word(resp[41], resp[42]);
                            // For units rated above 100000 VA, the load words are multiplied by
                            // 10, so 1234 becomes 12340.
                            if (vu.NOMINALPOWERVA > 100000) {
                                vu.OUTPUTLOAD *= 10;
                                vu.OUTPUTLOAD2 *= 10;
                                vu.OUTPUTLOAD3 *= 10;
                            }
                            vu.GRIDIMPEDANCE = word(resp[43], resp[44]);
                            vu.GRIDIMPEDANCE2 = word(resp[45], resp[46]);
                            vu.GRIDIMPEDANCE3 = word(resp[47], resp[48]);
                            // Each 32-bit total is two big-endian words, high word first. For
                            // example, words 0x0001 and 0x86A0 give 100000.
                            vu.BATTERYESTCHARG = (word(resp[49], resp[50]) << 16) + word(resp[51], resp[52]);
                            vu.BATTERYESTTIME = (word(resp[53], resp[54]) << 16) + word(resp[55], resp[56]);
                            vu.GVFAULTVALUE = word(resp[59], resp[60]);
                            vu.GFFAULTVALUE = word(resp[61], resp[62]);
                            vu.TMPFAULTVALUE = word(resp[65], resp[66]);
                            vu.PVFAULTVALUE = word(resp[67], resp[68]);
                            vu.GFCIFAULTVALUE = word(resp[69], resp[70]);
                            vu.B11 = resp[71];
                            vu.B12 = resp[72];
                            vu.B13 = resp[73];
                            vu.B14 = resp[74];

                            // Only status bytes 0 to 3 change the comm status. Any other value is
                            // stored, but the previous comm state is left in place.
                            vu.STATUSCODE[0] = resp[58];
                            switch (vu.STATUSCODE[0]) {
                                case 0:
                                    vu.commStatus.solarWait();
                                    break; // Verde
                                case 1:
                                    vu.commStatus.solarNormal();
                                    break; // Blu: Normale
                                case 2:
                                    vu.commStatus.solarFault();
                                    break; // Rosso: Guasto Transitorio
                                case 3:
                                    vu.commStatus.solarPermanentFault();
                                    break; // Rosso: Guasto Permanente
                            }

                            System.out.println("temp: " + vu.SYSTEMTEMP);
                            System.out.println("PV Voltage: " + vu.OUTPUTVOLTAGE);
                            System.out.println("PV Voltage2: " + vu.OUTPUTVOLTAGE2);
                            System.out.println("PV Voltage3: " + vu.OUTPUTVOLTAGE3);
                            System.out.println("PV Current: " + vu.OUTPUTCURRENT);
                            System.out.println("PV Current2: " + vu.OUTPUTCURRENT2);
                            System.out.println("PV Current3: " + vu.OUTPUTCURRENT3);
                            System.out.println("Current to grid: " + vu.CURRENTTOGRID);
                            System.out.println("Current to grid2: " + vu.CURRENTTOGRID2);
                            System.out.println("Current to grid3: " + vu.CURRENTTOGRID3);
                            System.out.println("Grid voltage: " + vu.INPUTVOLTAGE);
                            System.out.println("Grid voltage2: " + vu.INPUTVOLTAGE2);
                            System.out.println("Grid voltage3: " + vu.INPUTVOLTAGE3);
                            System.out.println("Grid frequency: " + vu.INPUTFREQUENCY);
                            System.out.println("Power to grid: " + vu.OUTPUTLOAD);
                            System.out.println("Power to grid2: " + vu.OUTPUTLOAD2);
                            System.out.println("Power to grid3: " + vu.OUTPUTLOAD3);
                            System.out.println("Grid impedance: " + vu.GRIDIMPEDANCE);
                            System.out.println("Grid impedance2: " + vu.GRIDIMPEDANCE2);
                            System.out.println("Grid impedance3: " + vu.GRIDIMPEDANCE3);
                            System.out.println("Total energy to grid: " + vu.BATTERYESTCHARG);
                            System.out.println("Total operation hours: " + vu.BATTERYESTTIME);
                            System.out.println("Stato: " + vu.STATUSCODE[0]);
                        }
                        fireDataChangedEvent();
                        return true;
                }
                break;
            case 2:
                // Group 2 replies succeed only when the payload starts with ACK.
                return resp[9] == ACK;
        } // Switch

        // Commands not matched within groups 0 and 1 also count as decoded successfully.
        return true;
    } // Decode string

    /**
     * Returns a float found in a response.
     * @param b Buffer where to search for the data.
     * @param addr The search address.
     * @return a float found in a response. TODO: Move this method under an IEEE class or so
     */
    public static float rFloat(byte[] b, int addr) {
        try {
            // The wrapped buffer starts its position at addr with 4 bytes remaining, so getFloat
            // reads bytes addr to addr+3. An addr too close to the end throws; this is logged and
            // 0 is returned.
            ByteBuffer mbb = MappedByteBuffer.wrap(b, addr, 4);
            mbb.order(ByteOrder.LITTLE_ENDIAN);
            return mbb.getFloat();
        } catch (Exception ex) {
            Logger.getLogger(SISERBus.class.getName()).log(Level.SEVERE, null, ex);
        }
        return 0;
    }

    /**
     * Returns an integer found in a response.
     * @param vh Very high byte.
     * @param h High byte.
     * @param l Lower byte.
     * @param vl Very low byte.
     * @return An integer found in a response. TODO: Move this method under an IEEE class or so
     */
    public static int rInt(byte vh, byte h, byte l, byte vl) {
        // The result is big-endian: 0, 0, 0x30, 0xD4 gives 12500. A top byte of 0x80 or more wraps
        // to a negative int.
        return (vh & 0xff) * 0x1000000 + (h & 0xff) * 0x10000 + (l & 0xff) * 0x100 + (vl & 0xff);
    }

    /**
     * This gives an unsigned 16-bit value from 0 to 65535. The caller chooses the byte order by
     * the order of its arguments.
     */
    public int word(byte h, byte l) {
        return (h & 0xff) * 256 + (l & 0xff);
    }
    /** Send address prototype */
    static byte sAddress[] = new byte[]{(byte) 0xaa, (byte) 0xaa, // Standard header
        1, 0, 0, 0, 0, 1, // Source address
        11, // Data length
        0, 0,0,0, 0,0,0, 0,0,0, // Space for serial number
        0x21, // Alloc address command
        0, 0}; // Space for address and checksum
    /**
     * virtualpvi stays null until loadVirtualization builds it.
     */
    public VirtualizedPVI[] virtualpvi;
    /**
     * vu is the slot decode is currently filling. It is a shared field, so its value only has
     * meaning during one decode call.
     */
    VirtualUps vu;

    /**
     * Returns the send address.
     */
    public byte[] sendAddress() {
        // This returns the static array itself, which decode rewrites with each allocation reply.
        return sAddress;
    }

    /**
     * busCounter is the cursor that findNext advances.
     */
    int busCounter = 0;

    /**
     * The first pass matches a stored serial over serial.length bytes. The second pass takes the
     * first slot that is not valid. If both fail, slot 0 is returned and will be overwritten.
     */
    public int findAddressForSerialNumber(byte[] serial) {
        for (int i = 0; i < MAX_BUS; i++) {
            if (ArrayUtils.arrayComp(u[i].TESTNUMBER, 0, serial, 0, serial.length)) {
                return i;
            }
        }
        for (int i = 0; i < MAX_BUS; i++) {
            if (!valid[i]) {
                return i;
            }
        }

        return 0;
    }

    /**
     * The cursor moves one slot forward and wraps to 0 at the first slot that is not valid. With
     * slots 0 to 2 valid, it returns 1, 2, then 0.
     */
    public int findNext() {
        busCounter++;
        if (!valid[busCounter]) {
            busCounter = 0;
        }
        return busCounter;
    }

    /**
     * This constructor only creates the unit slots. It opens no serial port, sets no comm status
     * and has no user interface. The WakeUp thread object exists but is not started.
     */
    public SISERBus() {
        for (int i = 0; i < u.length; i++) {
            u[i] = new VirtualUps();
        }
    }
    /**
     * browsing is true during the initial scan. run waits on it, WakeUp picks its scan by it, and
     * commLost uses it to decide when to end browsing.
     */
    boolean browsing = true;

    /**
     * Stops monitoring and optionally open virtualization window.
     * @param modifyVirtualization Virtualize UPSes.
     */
    public void stop(boolean modifyVirtualization) {
        // On the dialog path, loading is skipped and browsing still ends, but bd.showApp is not
        // called.
        if (modifyVirtualization) {
            // Built on the event thread: the scan usually ends on the serial thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    new VirtualizationDialog(null, u).show();
                }
            });
            browsing = false;
            return;
        }
        // If loading fails, an error dialog is posted to the event thread. Browsing still ends and
        // the application window is still shown.
        try {
            if (!modifyVirtualization) {
                loadVirtualization(u);
            }
        } catch (Exception e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(bd, ResourceBundle.getBundle("i18n/sunvision").getString("cantcreate"), ResourceBundle.getBundle("i18n/sunvision").getString("error"), JOptionPane.ERROR_MESSAGE);
                }
            });
        }
        // Clearing browsing lets run leave its polling loop and start the scheduled reads.
        browsing = false;
        bd.showApp();
    }

    public VirtualizedPVI[] getVirtualPVI() {
        return virtualpvi;
    }

    /**
     * Loads the virtual configuration and starts its data loggers.
     * @param u The UPS set the configuration refers to.
     */
    public void loadVirtualization(VirtualUps u[]) throws Exception {
        // The file holds records of six objects read in a fixed order: name, phase count, three
        // phase arrays and a total-phase array. The decoder throws ArrayIndexOutOfBoundsException
        // after the last record, which ends the loop. A missing file leaves the list empty.
        Vector<VirtualizedPVI> virtualpvis = new Vector<VirtualizedPVI>();
        XMLDecoder de = null;
        try {
            de = new XMLDecoder(new BufferedInputStream(new FileInputStream("VirtualizedPVI.xml")));
            while (true) {

                String name = (String) de.readObject();
                int nrFasi = (Integer) de.readObject();
                String phase1[] = (String[]) de.readObject();
                String phase2[] = (String[]) de.readObject();
                String phase3[] = (String[]) de.readObject();
                String tphase[] = (String[]) de.readObject();

                // A stored name with no matching unit throws out of this method, so stop shows its
                // error dialog.
                VirtualUps p1[] = toVirtualPVI(phase1, u);
                VirtualUps p2[] = toVirtualPVI(phase2, u);
                VirtualUps p3[] = toVirtualPVI(phase3, u);
                VirtualUps tp[] = toVirtualPVI(tphase, u);

                // Only phase counts of 1 to 3 add a group. Any other count skips the record
                // silently.
                switch (nrFasi) {
                    case 1:
                        virtualpvis.add(new VirtualizedPVI(name, p1));
                        break;
                    case 2:
                        virtualpvis.add(new VirtualizedPVI(name, p1, p2));
                        break;
                    case 3:
                        virtualpvis.add(new VirtualizedPVI(name, p1, p2, p3, tp));
                }
            }
        } catch (FileNotFoundException ex) {
        } catch (ArrayIndexOutOfBoundsException ex) {
            // End of the stored objects
            de.close();
        }

        // Each loaded group gets its own data-logger thread, and any fast or slow file logger is
        // attached as a listener of that group.
        virtualpvi = new VirtualizedPVI[virtualpvis.size()];
        System.out.println("Loaded:");
        for (int i = 0; i < virtualpvis.size(); i++) {
            virtualpvi[i] = virtualpvis.elementAt(i);
            System.out.println(virtualpvi[i]);
            // Create data loggers
            DataLogVirtual dd = new DataLogVirtual(virtualpvi[i]);
            Thread t = new Thread(dd);
            t.start();
            // Attach file loggers
            if (dd.getLoggerFast() != null) virtualpvi[i].addProtocolListener(dd.getLoggerFast());
            if (dd.getLoggerSlow() != null) virtualpvi[i].addProtocolListener(dd.getLoggerSlow());
        }

        ((SunVision) bd.getParent()).registerListener(this);
    }

    /**
     * Converts a set of strings to ups objects.
     * @param s The array of string.
     * @param u The set where the objects should belong to.
     * @return An array of VirtualUps objects.
     */
    public VirtualUps[] toVirtualPVI(String s[], VirtualUps u[]) {
        // A null name array gives null, so groups with fewer phases pass null phase arrays
        // through.
        if (s == null) {
            return null;
        }
        VirtualUps uu[] = new VirtualUps[s.length];
        for (int i = 0; i < s.length; i++) {
            for (int j = 0; j < u.length; j++) {
                // Units are matched by their toString text, and the first unit with equal text
                // wins.
                if (u[j].toString().equals(s[i])) {
                    uu[i] = u[j];
                    break;
                }
            }
            // A name with no match throws NullPointerException, which stops the whole load.
            if (uu[i] == null) {
                throw new NullPointerException();
            }
        }
        return uu;
    }

    /**
     * This is the browsing thread.
     */
    @Override
    public void run() {

        // Wait for user
        try {
            // The thread polls every 100 ms until stop clears browsing.
            while (browsing) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The protocol is reset before the per-unit commands are scheduled and restarted once they
        // are all queued.
        serial.resetProtocol();

        int i = 0;
        try {
            for (; i < u.length; i++) {
                if (valid[i]) {
                    // Slot i is scheduled with its bus address i + 1.
                    scheduleCommand(SISER.readID(i + 1), 0);
                    scheduleCommand(SISER.readMichele(i + 1), 1);
                }
            }

            serial.restartProtocol();
            // Sync with Night And Day
            Thread.sleep(10000*getPVITotal());
            Thread t=new Thread(new NightAndDay());
            t.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** Listeners list */
    Vector<ProtocolListener> protocolListeners = new Vector<ProtocolListener>();

    /**
     * Adds a class that implements ProtocolListener to listeners vector.
     * @param listener The listener to be added.
     */
    public void addProtocolListener(ProtocolListener listener) {
        // Listeners are kept in registration order and notified in that order.
        protocolListeners.add(listener);
    }

    /**
     * Removes the given listener from listeners vector.
     * @param listener The listener to be removed.
     */
    public void removeProtocolListener(ProtocolListener listener) {
        protocolListeners.remove(listener);
    }

    public void fireDataChangedEvent() {
        // Iterating over a copy lets a listener add or remove listeners during dispatch without
        // disturbing the loop.
        for (ProtocolListener l : new Vector<ProtocolListener>(protocolListeners)) {
            l.dataChanged();
        }
    }

    /**
     * commTimeout counts consecutive losses, and any received byte (commResumed) sets it back to
     * 0.
     */
    class BusCommStatus extends DefaultCommStatus {

        int commTimeout;

        BusCommStatus() {
            super(null);
        }

        public void commLost() {
            commTimeout++;
            // The count is reported to the browse dialog together with the fixed value 40.
            bd.setBrowse(commTimeout, 40);
            if (browsing) {
                // The check is for equality, so only the 21st consecutive loss ends browsing. The
                // dialog checkbox decides whether the virtualization dialog opens.
                if (commTimeout == 21) {
                    stop(bd.checkbox1.isSelected());
                }
            } else if (commTimeout > 10) {
                fireDataChangedEvent();
            }
        }

        public void commResumed() {
            commTimeout = 0;
        }
    }
    /**
     * doScan2 sets wakeUp when any valid unit is silent and clears it after its wait. While it is
     * set, NightAndDay does not call removeAsync.
     */
    boolean wakeUp = false;

    class WakeUp implements Runnable {

        /**
         * The loop waits 480000 ms between rounds and scans the bus differently during and after
         * browsing.
         */
        public void run() {
            while (true) {
                try {
                    Thread.sleep(60000 * 8);
                } catch (InterruptedException ex) {
                    Logger.getLogger(SISERBus.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (browsing) {
                    doScan();
                } else {
                    doScan2();
                }

            }
        }

        void doScan() {
            System.out.println("*************** SCAN 1 *************");
            // Addresses 1 upward get readID, and the loop stops at the first slot i whose
            // TESTNUMBER equals the marker text.
            for (int i = 1; i < MAX_BUS; i++) {
                if ((new String(u[i].TESTNUMBER)).equals("       ???      ")) {
                    return;
                }
                try {
                    asyncExecute(SISER.readID(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * isNight also zeroes a silent unit's readings. If any valid unit is silent, readMichele
         * is sent to every address from 1 up, followed by a wait of 1000 ms per unit.
         */
        void doScan2() {
            System.out.println("*************** SCAN 2 *************");
            for (int i = 1; i < MAX_BUS; i++) {
                if (isValid(i)) {
                    if (isNight(u[i])) {
                        wakeUp = true;
                    }
                }
            }
            if (wakeUp) {
                for (int i = 1; i < MAX_BUS; i++) {
                    try {
                        asyncExecute(SISER.readMichele(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                Thread.sleep(1000 * getPVITotal());
            } catch (InterruptedException ex) {
                Logger.getLogger(SISERBus.class.getName()).log(Level.SEVERE, null, ex);
            }
            // wakeUp is cleared only after the wait, so NightAndDay sees it set for that whole
            // window.
            wakeUp = false;
        }
    }

    class NightAndDay implements Runnable {

        /**
         * Each round sleeps 60000 ms. If the clock then reads 12:00, string-monitor units get
         * their date rewritten. Each valid silent unit then gets an offline enquiry and a 10000 ms
         * wait.
         */
        public void run() {
            while (true) {
                System.out.println("*** Night & Day ***");
                try {
                    Thread.sleep(60000);
                    Date d = new Date();
                    if (d.getHours() == 12 && d.getMinutes() == 0) {
                        for (int i = 0; i < MAX_BUS; i++) {
                            if (valid[i] && u[i].STRINGMONITOR) {
                                try {
                                    asyncExecute(SISER.writeDate((byte) (1 + i)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                } catch (InterruptedException e) {
                }

                for (int i = 0; i < MAX_BUS; i++) {
                    if (valid[i] && isNight(u[i])) {

                        try {
                            System.err.println("Comm lost with " + new String(u[i].TESTNUMBER) + " at " + new Date());
                            asyncExecute(SISER.offlineEnquiry());
                            Thread.sleep(10000);
                        } catch (Exception e) {
                        }
                        // Pending asynchronous commands are dropped only when no WakeUp round is
                        // in progress.
                        if (!wakeUp) {
                            removeAsync();
                        }
                    }
                }
            }
        }
    }

    /**
     * This counts the valid slots before the first gap, so valid = T, T, F, T gives 2. It returns
     * MAX_BUS when every slot is valid.
     */
    private int getPVITotal() {
        for (int i = 0; i < MAX_BUS; i++) {
            if (valid[i] == false) {
                return i;
            }
        }
        return MAX_BUS;
    }

    public boolean isNight(VirtualUps u) {
        // The silence limit is 10000 ms per counted unit, so with 4 units a unit silent for over
        // 40000 ms counts as night and its live readings are zeroed.
        boolean b = System.currentTimeMillis() - u.lastCommTime.getTime() > 10000 * getPVITotal();
        if (b) {
            u.SYSTEMTEMP = 0;
            u.OUTPUTLOAD = 0;
            u.OUTPUTVOLTAGE = 0;
            u.CURRENTTOGRID = 0;
            u.INPUTFREQUENCY = 0;
            u.INPUTVOLTAGE = 0;
            u.CURRENTTOGRID2 = u.CURRENTTOGRID2 == 65535 ? 65535 : 0; // Keep EMPTY as it used on some fields
            u.CURRENTTOGRID3 = u.CURRENTTOGRID3 == 65535 ? 65535 : 0;
            u.INPUTVOLTAGE2 = u.INPUTVOLTAGE2 == 65535 ? 65535 : 0;
            u.INPUTVOLTAGE3 = u.INPUTVOLTAGE3 == 65535 ? 65535 : 0;
            u.OUTPUTLOAD2 = u.OUTPUTLOAD2 == 65535 ? 65535 : 0;
            u.OUTPUTLOAD3 = u.OUTPUTLOAD3 == 65535 ? 65535 : 0;
        }
        return b;
    }

    public VirtualUps[] getVirtualUps() {
        return u;
    }

    public boolean isValid(int i) {
        return valid[i];
    }

    /**
     * Slots 0 to 3 are marked valid, so run polls addresses 1 to 4 without any registration.
     */
    public void setValidDemo() {
        valid[0] = true;
        valid[1] = true;
        valid[2] = true;
        valid[3] = true;
    }

    /**
     * This is the slot count, not the number of valid slots.
     */
    public int getValidLength() {
        return valid.length;
    }
}
