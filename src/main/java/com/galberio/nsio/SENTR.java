package com.galberio.nsio;

import com.dalsemi.system.ArrayUtils;
import com.galberio.NetMan;
import com.galberio.data.VirtualUps;
import com.galberio.sunvision.SunVision;

import java.io.InputStream;
import java.io.PrintStream;

import javax.swing.JOptionPane;

/**
 * Protocol handler for SENTR units. It assembles 103-byte status frames, checks their sum and
 * writes the decoded values into the VirtualUps.
 */
public class SENTR extends Protocol {

    /** Strutture dati globali */
    private VirtualUps vu;

    /** costruttore
     * @param params Stringa con i parametri da usare nella comunicazione
     *     @param log Out stream usato per gli errori
     *     @param vu classe contenente tutti i parametri
     */
    public SENTR(String params, PrintStream log, VirtualUps vu, int speed) {
        this.vu = vu;
        try {
            // Speed is in hundreds of baud, so 96 gives 9600. Frames use 8 data bits and 1 stop
            // bit.
            serial = new Serial(params, speed * 100, 8, 1, 0, false, this, log);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Can't open serial port " + params, SunVision.appName, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        };
        serial.setParams(20, 25, System.out, true);
    }

    /** Dichiarazioni e inizializzazioni buffer e variabili */
    byte[] rxBuffer = new byte[512];
    byte rxByte;
    int rxPointer;


       /* @param data   Buffer contenente il comando attuale
        *  @param buffer Buffer di ingresso
        *  @return 0 successo
        *          1 buffer ancora da elaborare
        *          2 errore
        */
    public int accept(byte[] data, InputStream buffer) {
        // A frame is exactly 103 bytes. The call returns 1 until that many are gathered, and a
        // pointer beyond 206 is cleared so assembly starts over.
        try {
            /* se vuoto returna 1 */
            if (buffer.available() == 0) {
                return 1;
            }
            /* Riceve dal buffer il carattere */
            rxByte = (byte)buffer.read();
            /* Se trova la firma per l'inizio di un pacchetto ci si posiziona */
            if ((((rxByte & 0xff) == 0xC0) || ((rxByte & 0xff) == 0xB0)) && rxPointer == 0) {
                // A frame can only start on 0xC0 or 0xB0 while no frame is open. Any other byte
                // arriving between frames is dropped.
                rxBuffer[0] = rxByte;
                rxPointer = 1;
            } else
            /* Il pacchetto è già in elaborazione */
            if (rxPointer > 0) {
                rxBuffer[rxPointer] = rxByte;
                rxPointer++;

                /** sistema randagio che si prende tutto quello che c'è
                 nel BUFFER con una sola lettura
                */
                if (buffer.available() > 103)
                    buffer.skip(buffer.available());
                // Reads what else is already waiting, up to the frame's end, in one call and adds
                // the count to the pointer, so a whole frame can complete within a single accept().
                rxPointer += buffer.read(rxBuffer, rxPointer, Math.min(buffer.available(), 103 - rxPointer));
            }
            /** protezione contro un puntatore fuori dal pacchetto */
            if (rxPointer > 206)
                rxPointer = 0;

            /** se non completato il pacchetto esce */
            if (rxPointer != 103)
                return 1;

            /** segnala la comunicazione */
            commStatus.commResumed();
            /** posiziona a zero il puntatore della lettura */
            rxPointer = 0;

            /** controllo di integrità dela messaggio */
            if (checkIntegrity(rxBuffer)) {
                /** decodifica pacchetto */
                decode(data,rxBuffer);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a checksum mismatch or an exception. After a mismatch the pointer is already
        // cleared, so the next call waits for a fresh start byte.
        return 2;
    }

    byte[] swversion = new byte[5];

    /**
     * Estrapola dal pacchetto ricevuto tutte le informazioni utili al funzionamento dell'UPS
     * @param data Buffer contenente il comando attuale
     * @param risposta Pacchetto ricevuto
     */

    private void decode(byte[] data, byte[] risposta) {
        // model() runs first because it sets NOMINALPOWERVA, which the current formulas below
        // divide by. 16-bit fields are little-endian, low byte first: bytes 0x10, 0x27 give 10000.
        // The high byte is not masked, so a field above 32767 reads negative.
        model(risposta[2 + 1] * 256 + (risposta[2] & 0xff));
        int swvint = ((risposta[5] * 256 + (risposta[4] & 0xff)));
        vu.UPSSWINT = swvint;
        // Four digits with a dot: 1234 becomes "12.34". Only the lowest four digits are kept, so
        // 12345 shows "23.45".
        swversion[0] = (byte)('0' + swvint / 1000 % 10);
        swversion[1] = (byte)('0' + swvint / 100 % 10);
        swversion[2] = (byte)('.');
        swversion[3] = (byte)('0' + swvint / 10 % 10);
        swversion[4] = (byte)('0' + swvint % 10);

        ArrayUtils.arraycopy(swversion, 0, vu.UPSSWVERSION, 0, 5);
        // Bytes 5 to 7 are padded with spaces.
        vu.UPSSWVERSION[5] = (byte)' ';
        vu.UPSSWVERSION[6] = (byte)' ';
        vu.UPSSWVERSION[7] = (byte)' ';
        vu.BATTERYESTTIME = risposta[6 + 1] * 256 + (risposta[6] & 0xff);
        vu.BATTERYESTCHARG = risposta[8] & 0xff;
        // Charge above 95 counts as charged. Exactly 95 does not.
        vu.BATTERYCHARGED = vu.BATTERYESTCHARG > 95;

        vu.B11 = risposta[11];
        vu.B12 = risposta[12];
        vu.B13 = risposta[13];
        vu.B14 = risposta[14];
        vu.B15 = risposta[15];

        vu.B16 = risposta[16];
        vu.B17 = risposta[17];
        vu.INTERNALALARM = risposta[18];
        vu.TESTINPROGRESS = (risposta[20] & 0x40) != 0;
        // Includes bit 0x40 of byte 31, the replace-battery bit, which SENTRALARM leaves out. That
        // bit alone makes UPSFAILURE true but sets SENTRALARM to 3, not 2.
        vu.UPSFAILURE = ((risposta[32] & 0xFC) != 0) || ((risposta[33] & 0x0F) != 0) || ((risposta[34] & 0x40) != 0) || ((risposta[31] & 0x40) != 0);

        if ((risposta[31] & 0x80) == 0x80) {
            commStatus.upsOverload();
        } else {
            commStatus.upsNorload();
        }

        // 0 means all four alarm bytes are clear, 2 means a fault bit is set, and 3 means some
        // other bit is set.
        if(risposta[31] == 0 && risposta[32] == 0 && risposta[33] == 0 && risposta[34] == 0) {
            vu.SENTRALARM = 0;
        } else if ((risposta[32] & 0xFC) != 0 || (risposta[33] & 0x0F) != 0 || (risposta[34] & 0x40) != 0) {
            vu.SENTRALARM = 2;
        } else {
            vu.SENTRALARM = 3;
        }
        if (vu.SENTRALARM == 3) {
            commStatus.alarmSENTR();
        } else {
            commStatus.endalarmSENTR();
        }
        if (vu.SENTRALARM == 2) {
            commStatus.internalalarmSENTR();
        } else {
            commStatus.endinternalalarmSENTR();
        }
        // Bit 3 of byte 31 is read twice. When set, it means no line here and battery work below.
        vu.LINEPRESENT = ((risposta[31] & 0x08) != 0x08);
        vu.BOOSTPFC_ON = ((risposta[26] & 0x80) != 0x80);
        vu.REPLACEBATTERY = (risposta[31] & 0x40) != 0;
        if (vu.REPLACEBATTERY) {
            commStatus.batteryDepleted();
        } else {
            commStatus.batteryNormal();
        }

        vu.INVERTERON = ((risposta[30] & 0x08) != 0x08);
        vu.UPSLOCK = (risposta[32] & 0x08) != 0;
        vu.ALARMOVERLOAD = (risposta[31] & 0x80) == 0x80;
        vu.BYPASSBAD = (risposta[31] & (1 << 2)) == (1 << 2);
        if (vu.BYPASSBAD) {
            commStatus.bypassBad();
        } else {
            commStatus.bypassGood();
        }
        vu.BATTERYWORK = (risposta[31] & (1 << 3)) == (1 << 3);
        if (vu.BATTERYWORK) {
            commStatus.onBattery();
        } else {
            commStatus.onLine();
        }
        vu.BATTERYLOW = (risposta[31] & (1 << 4)) == (1 << 4);
        if (vu.BATTERYLOW) {
            commStatus.batteryLow();
        } else {
            commStatus.batteryNotLow();
        }

        vu.ONBYPASS = ((risposta[31] & 2) != 0 || (risposta[32] & 1) != 0 || (risposta[33] & 0x70) != 0)	&& ((risposta[34] & (1 << 3)) == 0);
        if (vu.ONBYPASS) {
            commStatus.bypass();
        } else {
            commStatus.inverter();
        }
        ArrayUtils.arraycopy(risposta, 19, vu.STATUSCODE, 0, 12);
        vu.CONFIG1 = risposta[31];
        vu.CONFIG2 = risposta[32];
        vu.CONFIG3 = risposta[33];
        vu.CONFIG4 = risposta[34];
        vu.REMOTEBYPASS = (risposta[33] & 0x60) != 0;
        vu.ALARMTEMPERATUR = (risposta[34] & (1 << 0)) == (1 << 0);
        if (vu.ALARMTEMPERATUR) {
            commStatus.overtemperature();
        } else {
            commStatus.normaltemperature();
        }
        vu.SHUTDOWNACTIVE = (risposta[34] & 0x80) != 0;
        vu.OUTPUTPOWERED = (risposta[22] & 2) == 0 && (risposta[34] & 0xC) == 0;
        if (!vu.OUTPUTPOWERED) {
            commStatus.powerOFF();
        } else {
            commStatus.powerON();
        }
        // True only when bits 3 and 4 of byte 31 and bit 7 of byte 34 are all set.
        vu.SHUTDOWNIMMIN = ((risposta[31] & 0x18) == 0x18 && (risposta[34] & 0x80) == 0x80);
        // Raw 100 gives 230.
        vu.INPUTVOLTAGE = (risposta[35] & 255) * 230 / 100;
        vu.INPUTVOLTAGE2 = (risposta[36] & 255) * 230 / 100;
        vu.INPUTVOLTAGE3 = (risposta[37] & 255) * 230 / 100;
        // Scaled by nominal VA with integer division: 10000 VA and raw 100 give 14.
        vu.INPUTCURRENT = (vu.NOMINALPOWERVA * (risposta[38] & 255)) / 69000;
        vu.INPUTCURRENT2 = (vu.NOMINALPOWERVA * (risposta[39] & 255)) / 69000;
        vu.INPUTCURRENT3 = (vu.NOMINALPOWERVA * (risposta[40] & 255)) / 69000;
        vu.INPUTFREQUENCY = risposta[41 + 1] * 256 + (risposta[41] & 0xff);
        vu.BATTERYVOLTAGE = (risposta[43 + 1] * 256 + (risposta[43] & 0xff)) * 10;
        vu.BATTERYCURRENT = risposta[45 + 1] * 256 + (risposta[45] & 0xff);
        vu.BATTERYCHARGING = risposta[47] != 1;
        if (vu.BATTERYCHARGING) {
            // Scaled by ten only when byte 47 is not 1.
            vu.BATTERYCURRENT *= 10;
        }
        vu.SYSTEMTEMP = risposta[48] & 255;
        vu.RECTTEMP = risposta[49];
        vu.INVTEMP = risposta[50];
        vu.BYPASSVOLTAGE = risposta[51 + 1] * 256 + (risposta[51] & 0xff);
        vu.BYPASSVOLTAGE2 = risposta[53 + 1] * 256 + (risposta[53] & 0xff);
        vu.BYPASSVOLTAGE3 = risposta[55 + 1] * 256 + (risposta[55] & 0xff);
        vu.BYPASSFREQUENCY = risposta[57 + 1] * 256 + (risposta[57] & 0xff);
        vu.OUTPUTVOLTAGE = risposta[59] & 255;
        vu.OUTPUTVOLTAGE2 = risposta[60] & 255;
        vu.OUTPUTVOLTAGE3 = risposta[61] & 255;
        vu.OUTPUTLOAD = risposta[62] & 255;
        vu.OUTPUTCURRENT = (vu.OUTPUTLOAD * vu.NOMINALPOWERVA) / 69000;
        vu.OUTPUTLOAD2 = risposta[63] & 255;
        vu.OUTPUTCURRENT2 = (vu.OUTPUTLOAD2 * vu.NOMINALPOWERVA) / 69000;
        vu.OUTPUTLOAD3 = risposta[64] & 255;
        vu.OUTPUTCURRENT3 = (vu.OUTPUTLOAD3 * vu.NOMINALPOWERVA) / 69000;
        vu.OUTPUTCURRENTP1 = (risposta[65] & 255) * 3;
        vu.OUTPUTCURRENTP2 = (risposta[66] & 255) * 3;
        vu.OUTPUTCURRENTP3 = (risposta[67] & 255) * 3;
        vu.OUTPUTFREQUENCY = risposta[68 + 1] * 256 + (risposta[68] & 0xff);
        // Here the index names the high byte and the byte before it holds the low one, so the
        // order is still little-endian.
        vu.NOMINALBATTCAP = risposta[75] * 256 + (risposta[75 - 1] & 0xff);
        vu.TEMPOAUTONRID = risposta[77] & 255;
        vu.HYSTORFUNZ = risposta[84] * 256 + (risposta[84 - 1] & 0xff);
        vu.HYSTORBAT = risposta[86]  * 256 + (risposta[86 - 1] & 0xff);
        vu.HYSTNUMBAT = risposta[88]  * 256 + (risposta[88 - 1] & 0xff);
        vu.HYSTNUMSHC = risposta[90] * 256 + (risposta[90 - 1] & 0xff);
        // Bytes 95 and 98 are skipped. The eight bytes come from 91 to 94, 96, 97, 99 and 100.
        vu.FIRSTACTIVATION[0] = risposta[91];
        vu.FIRSTACTIVATION[1] = risposta[92];
        vu.FIRSTACTIVATION[2] = risposta[93];
        vu.FIRSTACTIVATION[3] = risposta[94];
        vu.FIRSTACTIVATION[4] = risposta[94 + 2];
        vu.FIRSTACTIVATION[5] = risposta[95 + 2];
        vu.FIRSTACTIVATION[6] = risposta[96 + 3];
        vu.FIRSTACTIVATION[7] = risposta[97 + 3];
    }

    private byte[] blank = new byte[]{' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',};

    /**
     * Estrapola i dati sull' UPS e li inserisce nella struttura dati
     * @param model Nodo da decodificare
     */

    private void model(int model) {
        // A code above 3000 selects IOCONFIGURATION 0x34 and is reduced by 3000 first. What
        // remains, divided by 10, gives thousands of VA: 3100 gives 10000 VA and 8000 W, and 60
        // gives 6000 VA and 4800 W. Codes below 10 give zero power.
        vu.MODELSENTR = model;
        NetMan.debugPrint("MODEL: " + model);
        if (model > 3000) {
            vu.IOCONFIGURATION = 0x34;
            model -= 3000;
        } else {
            vu.IOCONFIGURATION = 0x33;
        }
        model /= 10;
        // Setta anche la potenza
        vu.NOMINALPOWERVA = model * 1000;
        vu.NOMINALPOWERW = (vu.NOMINALPOWERVA * 8) / 10;
        vu.UPSTYPE = 0x33;
        // Both fields refer to the same blank array, so a write into one shows in the other.
        vu.TESTNUMBER = blank;
        vu.UPSMODEL = blank;
        vu.BOOSTCONF = 0x30;
        vu.BUCKCONF = 0x30;
        vu.POWERSS = 0x30;
        vu.BATTERYBENCHES = 0x32;
    }

    /* Definizione comandi specifici per UPS SENTR */

    /**
     * Comando per il rispristino dopo un evento di Batteria scarica
     * @param delay Ritardo nel ripristino dell UPS
     * @return Il pacchetto con il comando impostato
     */
    public static byte[] commandRestore(int delay) {
        // Five-byte command: 0xB0, code, delay low byte, delay high byte, checksum. The checksum
        // is the low eight bits of the sum of the first four bytes. Only the low 16 bits of delay
        // are sent.
        byte[] b = new byte[]{(byte)0xB0, 0x01, (byte)(delay & 0xFF), (byte)(delay >> 8), 0x00};
        b[4] = (byte)(b[0] + b[1] + b[2] + b[3]);
        return b;
    }
    /**
     * Comando per fissare un delay nel riavvio dopo un evento di Batteria scarica
     * @param delay Ritardo nel ripristino dell UPS
     * @return Il pacchetto con il comando impostato
     */
    public static byte[] setRestartDelay(int delay) {
        byte[] b = new byte[]{(byte)0xB0, 0x002, (byte)(delay & 0xFF), (byte)(delay >> 8), 0x00};
        b[4] = (byte)(b[0] + b[1] + b[2] + b[3]);
        return b;
    }
    /**
     * Forza l'UPS a lavorare in Bypass
     * @return Il pacchetto con il comando impostato
     */
    public byte[] commandOnBypass() {
        byte[] b = new byte[]{(byte)0xB0, 0x03, (byte)0x00, (byte)0x00, 0x00};
        b[4] = (byte)(b[0] + b[1] + b[2] + b[3]);
        return b;
    }
    /**
     * Forza l'UPS ad eseguire il test sulla batteria
     * @return Il pacchetto con il comando impostato
     */
    public static byte[] testBattery() {
        byte[] b = new byte[]{(byte)0xB0, 0x04, (byte)0x00, (byte)0x00, 0x00};
        b[4] = (byte)(b[0] + b[1] + b[2] + b[3]);
        return b;
    }
    /**
     * Comando di cancellazione (codice 0x05)
     * @return Il pacchetto con il comando impostato
     */
    public static byte[] commandDelete() {
        byte[] b = new byte[]{(byte)0xB0, 0x05, (byte)0x00, (byte)0x00, 0x00};
        b[4] = (byte)(b[0] + b[1] + b[2] + b[3]);
        return b;
    }
    /** Esegue lo spegnimento con un ritardo
     * @param delay Ritardo dello spegnimento dell UPS
     * @return Il pacchetto con il comando impostato
     */
    public static byte[] commandShutdown(int delay) {
        // Delay 300 (0x012C) gives B0 06 2C 01 E3, since 0xB0 + 0x06 + 0x2C + 0x01 = 0xE3.
        byte[] b = new byte[]{(byte)0xB0, 0x06, (byte)(delay & 0xFF), (byte)(delay >> 8), 0x00};
        b[4] = (byte)(b[0] + b[1] + b[2] + b[3]);
        return b;
    }
    /**
     * Acquisisce i dati in Binario
     * @return Il pacchetto con il comando impostato
     */
    public byte[] binaryMessage() {
        return new byte[]{(byte)0xC0,};
    }

    /** calcola il checksum su board
     * @param b difine il buffer di dati da controllare
     * @return resitituisce TRUE se risulta corretto
     */
    private boolean checkIntegrity(byte[] b) {
        // The sum covers bytes 0 to 99 only, so byte 100 is never checked. The low byte of the sum
        // must sit at 101 and the high byte at 102. The largest sum, 100 × 255 = 25500, has a high
        // byte of 99, so it fits a signed byte without masking.
        int sum = 0;
        for (int i = 0; i < 100; i++) {
            sum += (b[i] & 0xFF);
        }
        if ((b[101] & 0xFF) != (sum & 0xFF)) {
            return false;
        }
        if (b[102] != sum >> 8)	{
            return false;
        }
        return true;
    }
}
