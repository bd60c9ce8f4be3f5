package com.galberio.nsio;

import com.dalsemi.system.ArrayUtils;
import com.galberio.NetMan;
import com.galberio.UdpLegacyServer;
import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.SunVision;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Protocol handler for SISER units. Frames start with 0xAA 0xAA, byte 8 holds the data length, and
 * decoded values go into vu.
 */
public class SISER extends Protocol {

    /** Strutture dati globali */
    protected VirtualUps vu;

/** costruttore
 * @param params   Stringa con i parametri da usare nella comunicazione
 *     @param log Out stream usato per gli errori
 *     @param vu classe contenente tutti i parametri
 */
    public SISER(String params, PrintStream log, VirtualUps vu, int speed) {
        this.vu = vu;
        try {
            // Speed is in hundreds of baud, so 96 gives 9600.
            serial = new Serial(params, speed * 100, 8, 1, 0, true, this, log);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Can't open serial port " + params, SunVision.appName, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        serial.setParams(20, 5, System.out, true);
    }

    /** Dichiarazioni e inizializzazioni buffer e variabili */
    byte[] rxBuffer = new byte[200];
    byte rxByte;
    int rxPointer;
    /**
     * Upper bound on the bytes still to read. It stays a ceiling until the length byte at index 8
     * replaces it.
     */
    int counter = 200;

/* @param data   Buffer contenente il comando attuale
 *  @param buffer Buffer di ingresso
 *  @return 0 successo
 *          1 buffer ancora da elaborare
 *          2 errore
 */
    public int accept(byte[] data, InputStream buffer) {
        /**
         * Per il comando 00 04 non si attende risposta: dopo una pausa si considera eseguito
         */
        if ((data[6] == (byte)0x00) && (data[7] == (byte)0x04)) {
            try {
                // Command 00 04 at bytes 6 and 7 is the one reRegistration() builds. No reply is
                // read: the call waits one second and reports success.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        try {
            /* se vuoto returna 1 */
            if (buffer.available() == 0) {
                // Returning 1 keeps rxPointer and counter in the fields, so the next call resumes
                // the same frame.
                return 1;
            }
            /* Riceve dal buffer il carattere */
            do {
                /* Se il buffer si svuota prima della fine del pacchetto returna 1 */
                if (buffer.available() <= 0) return 1;
                rxByte = (byte) buffer.read();

                // Before the length byte, or once a frame is complete, a 0xAA byte restarts
                // assembly at index 0 (unless the pointer is 1) and reloads the counter. Inside
                // the length, data and check bytes it is data.
                if (rxByte == (byte)0xAA && (rxPointer < 8 || counter <= 0)) {
                    if (rxPointer != 1) {
                        rxBuffer[0] = rxByte;
                        rxPointer = 1;
                        counter = 200;
                    } else {
                        rxBuffer[1] = rxByte;
                        rxPointer = 2;
                    }
                }
                // Guards the write below. An out-of-range pointer clears the state and reports
                // error 2.
                if (rxPointer < 0 || rxPointer >= rxBuffer.length) {
                    rxPointer = 0;
                    counter = 200;
                    return 2;
                }
                rxBuffer[rxPointer] = rxByte;
                rxPointer++;
                counter--;
                if (rxPointer == 9) {
                    // After nine header bytes, the length byte at index 8 plus two trailing bytes
                    // tell how many bytes remain. A length of 0x0B gives 13 more bytes, 22 in all,
                    // and a length of 0 gives an 11-byte frame.
                    counter = (rxByte & 0xFF) + 2;
                    // A declared length that would overrun the 200-byte buffer drops the frame and
                    // reports error 2.
                    if (rxPointer + counter > rxBuffer.length) {
                        rxPointer = 0;
                        counter = 200;
                        return 2;
                    }
                }
            } while(counter > 0);
            // Here rxPointer is the frame length. A failed registration in decode() also makes the
            // call return 2.
            if (checkIntegrity(rxBuffer, rxPointer) && decode(data,rxBuffer)) {
                commStatus.commResumed();
                NetMan.debugPrint("CMD ESEGUITO");
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Controlla la validità del sum sul buffer di comunicazione (addcol)
     *
     * @param b Pacchetto da controllare
     * @param size Lunghezza del pacchetto
     * @return Returna true se r pacchetto è valido
     */
    private boolean checkIntegrity(byte[] b, int size) {
        return (Integrity.checkcheckSumPhoenixtec(b, size));
    }

    /**
     * Imposta il sum sul buffer di comunicazione (addcol)
     *
     * @param b valore del sum del pacchetto passato come parametro
     */
    private static void integrity(byte[] b) {
        Integrity.checkSumPhoenixtec(b);
    }

    /**
     * Estrapola dal pacchetto ricevuto tutte le informazioni utili al funzionamento dell'UPS
     * @param req Buffer contenente il comando attuale
     * @param resp Pacchetto Ricevuto
     * @return false se la registrazione non è riuscita
     */
    private boolean decode(byte []req, byte[] resp) {
        // Byte 6 selects the control code and byte 7 the function. Unknown codes leave vu
        // untouched and still return true.
        switch (resp[6]) {
        /* Registrazione e indirizzamento */
            case (byte)0x00:
                switch (resp[7]) {
                    case (byte)0x80:
                        // Copies the ten reply bytes at 9 to 18 into the same positions of
                        // sAddress and recomputes its check bytes. Because sAddress is static,
                        // every instance then sends the updated address.
                        System.arraycopy(resp, 9, sAddress, 9, 10);
                        integrity(sAddress);
                        break;
                    case (byte)0x81:
                        // Only a result byte of 0x06 counts as registered. Anything else makes
                        // accept() return 2.
                        switch (resp[9]) {
                            case ACK:
                                break;
                            default:
                                NetMan.debugPrint("ERROR: Registration failed!");
                                return false;
                        }
                        break;
                }
                break;
            case (byte)0x01: // Informazioni ripostate dall'UPS SISER
                switch (resp[7]) {
                    case (byte)0x82:
                        if (Configuration.isEnabledUDP())
                            UdpLegacyServer.updateSISERBinary(resp);
                        vu.SYSTEMTEMP = word(resp[9], resp[10]);
                        vu.OUTPUTVOLTAGE = word(resp[11], resp[12]);
                        vu.CURRENTTOGRID = word(resp[13], resp[14]);
                        vu.INPUTVOLTAGE = word(resp[15], resp[16]);
                        vu.INPUTFREQUENCY = word(resp[17], resp[18]);
                        vu.OUTPUTLOAD = word(resp[19], resp[20]);
                        vu.GRIDIMPEDANCE = word(resp[21], resp[22]);
                        // Two words are joined into 32 bits, high word first. A high word above
                        // 0x7FFF gives a negative value.
                        vu.BATTERYESTCHARG = (word(resp[23], resp[24]) << 16) + word(resp[25], resp[26]);
                        vu.BATTERYESTTIME = (word(resp[27], resp[28]) << 16) + word(resp[29], resp[30]);
                        // Values above 3 change no solar state.
                        vu.STATUSCODE[0] = resp[32];

                        //Gestione dello stato riportato

                        switch (vu.STATUSCODE[0]) {
                            case (byte)0x00: //cmdStatus 0
                                commStatus.solarWait();
                                break;
                            case (byte)0x01: //cmdStatus 1
                                commStatus.solarNormal();
                                break;
                            case (byte)0x02: //cmdStatus 2
                                commStatus.solarFault();
                                break;
                            case (byte)0x03: //cmdStatus 3
                                commStatus.solarPermanentFault();
                                break;
                            default:
                                break;
                        }

                        vu.B11 = resp[45];
                        vu.B12 = resp[46];
                        vu.B13 = resp[47];
                        vu.B14 = resp[48];
                        break;
                    case (byte)0x83:
                        if (Configuration.isEnabledUDP())
                          UdpLegacyServer.updateSISERText(resp);
                        vu.IOCONFIGURATION = (char)resp[9];
                        vu.NOMINALPOWERVA = decodeBCDBinary(resp, 10, 6);
                        ArrayUtils.arraycopy(resp, 16, vu.UPSSWVERSION, 0, 5);
                        ArrayUtils.arraycopy(resp, 21, vu.UPSMODEL, 0, 16);
                        ArrayUtils.arraycopy(resp, 53, vu.TESTNUMBER, 0, 16);
                        vu.NOMINALPOWERW = decodeBCDBinary(resp, 69, 4);
                        break;
                    case (byte)0x90:
                        if (Configuration.isEnabledUDP())
                            UdpLegacyServer.updateSISERBinary(resp);
                        // This reply carries three readings per quantity, so the status moves to
                        // byte 58 and B11 to B14 move to bytes 71 to 74.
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
                        vu.GRIDIMPEDANCE = word(resp[43], resp[44]);
                        vu.GRIDIMPEDANCE2 = word(resp[45], resp[46]);
                        vu.GRIDIMPEDANCE3 = word(resp[47], resp[48]);
                        vu.BATTERYESTCHARG = (word(resp[49], resp[50]) << 16) + word(resp[51], resp[52]);
                        vu.BATTERYESTTIME = (word(resp[53], resp[54]) << 16) + word(resp[55], resp[56]);
                        vu.STATUSCODE[0] = resp[58];

                        switch (vu.STATUSCODE[0]) {
                            case (byte)0x00: //cmdStatus 0
                                commStatus.solarWait();
                                break;
                            case (byte)0x01: //cmdStatus 1
                                commStatus.solarNormal();
                                break;
                            case (byte)0x02: //cmdStatus 2
                                commStatus.solarFault();
                                break;
                            case (byte)0x03: //cmdStatus 3
                                commStatus.solarPermanentFault();
                                break;
                            default:
                                break;
                        }

                        vu.B11 = resp[71];
                        vu.B12 = resp[72];
                        vu.B13 = resp[73];
                        vu.B14 = resp[74];
                        break;
                }
                break;
        }
        return true;
}


    /* definizione comandi specifici per UPS SISER */

    /**
     * Comando di nuova registrazione
     * @return Il pacchetto con il comando impostato
     */
    public static byte[] reRegistration() {
        // Byte 7 is 0x04, the command that accept() treats as needing no reply.
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,0x00,0x00,0x04,0x00,0x00,0x00};
        integrity(b);
        return b;
    }

    /**
     * comando per la richiesta di registrazione
     * @return Il pacchetto con il comando impostato
     */
    public static byte[] offlineEnquiry() {
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
        integrity(b);
        return b;
    }
    /* Pacchetto di invio indirizzo, aggiornato dalla risposta alla registrazione */
    static byte[] sAddress = new byte[]{   (byte)0xAA,(byte)0xAA,0x01,0x00,0x00,0x00,0x00,0x01,0x0B,
            0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00,0x00, 0x00, 0x21,0x00,0x00,
    };

    /**
     * Returns the static array itself, so a later registration reply changes what callers already
     * hold.
     */
    public byte[] sendAddress() {
        return sAddress;
    }

    public static byte[] readDescription() {
        // Data length byte is 0, so the frame is 11 bytes, ending in two zero bytes before
        // integrity() runs on it.
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,0x21,0x01,0x00,0x00,0x00,0x00};
        integrity(b);
        return b;
    }

    public static byte[] readWriteDescription() {
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,0x21,0x01,0x01,0x00,0x00,0x00};
        integrity(b);
        return b;
    }

    public static byte[] readOnlyDescription() {
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,0x21,0x01,0x02,0x00,0x00,0x00};
        integrity(b);
        return b;
    }

    public static byte[] readID(int address) {
        // Only the low eight bits of address are used.
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,(byte)address,0x01,0x03,0x00,0x00,0x00};
        integrity(b);
        return b;
    }
    /**
     * Poller secondario per altri dati specifici
     *
     * @param address  indirizzo della periferica collegata
     * @return il pacchetto costruito
     */
    public static byte[] readSet(int address) {
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,(byte)address,0x01,0x04,0x00,0x00,0x00};
        integrity(b);
        return b;
    }
    /**
     * The value goes out big-endian in two bytes, so only its low 16 bits are sent, matching
     * length byte 0x02.
     */
    public static byte[] writeSet(byte address, byte variable, int value) {
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,address,0x02,variable,0x02,
                (byte) ((value >>> 8)& 0xfF),(byte) (value & 0xfF),0x00,0x00};
        integrity(b);
        return b;
    }

    /**
     * ser must hold at least 16 bytes. Only the first 16 are sent, matching length byte 0x10.
     */
    public static byte[] writeSerial(byte address, byte[] ser) {
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,address,0x02,(byte)0x3F,0x10,
            ser[0],ser[1],ser[2],ser[3],ser[4],ser[5],ser[6],ser[7],ser[8],ser[9],ser[10],
            ser[11],ser[12],ser[13],ser[14],ser[15],0x00,0x00
        };
        integrity(b);
        return b;
    }

    public static byte[] writeDate(byte address) {
        // Local time as binary bytes: hour, minute, second, day, month 1 to 12 (getMonth() is
        // zero-based) and years since 2000 (getYear() counts from 1900).
        Date d = new Date();
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,address,0x02,(byte)0x40,0x06,
            (byte)d.getHours(), (byte)d.getMinutes(), (byte)d.getSeconds(),(byte)d.getDate(),
            (byte)(d.getMonth()+1), (byte)(d.getYear()-100), 0x00,0x00};
        integrity(b);
        return b;
    }


    public static byte[] resetCounters(byte address){
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,address,0x03,0x00,0x00,0x00,0x00};
        integrity(b);
        return b;
    }

    /**
     * Comando di lettura 0x10 sulla periferica indicata
     * @param address indirizzo della periferica collegata
     * @return Il pacchetto con il comando impostato
     */
    public static byte[] readMichele(int address) {
        byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,0x01,0x00,0x00,(byte)address,0x01,0x10,0x00,0x00,0x00};
        integrity(b);
        return b;
    }

    /** Conversione Word a int */
    public int word(byte high, byte low) {
        // High byte first, both masked: 0x01, 0x2C gives 300.
        return (((high & 0xFF) * 256) + (low & 0xFF));
    }

    /**
     * Intestazione per la sincronizzazione
     * @param cmd Comando
     * @param vu Classe contenente tutti i parametri
     */
    public void syncExecute( byte[] cmd, VirtualUps vu ) throws Exception {
        // Replaces vu before running, so replies decoded during this call land in the given
        // VirtualUps.
        this.vu = vu;
        super.syncExecute( cmd );
    }
}
