/*
 * Holds the device setup as static byte arrays, one slot per setting, and moves it to and from a
 * flat flash image. Flag and logic slots hold references to the shared marker arrays such as
 * selectedYES and selectedON, and most checks compare those references, so a slot counts as set
 * only when it holds the marker object itself. encodeFlash writes the fields in a fixed order,
 * mostly as a length byte followed by the bytes, and decodeFlash reads them back in the same order
 * into the same static arrays. The accessors read, set or pack those slots into bit masks for
 * other code.
 */
package com.galberio.setup;

import com.dalsemi.slush.command.sled.ByteBuffer;
import com.dalsemi.system.ArrayUtils;
import com.galberio.NetMan;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;

public class Configuration {

    public static byte[] selectedYES = {27, 91, 48, 109, 91, 27, 91, 49, 59, 51, 50, 109, 79, 78, 27, 91, 48, 109, 47,
            111, 102, 102, 93, // on/off
    };

    public static byte[] selectedNO = {27, 91, 48, 109, 91, 111, 110, 47, 27, 91, 49, 59, 51, 49, 109, 79, 70, 70, 27,
            91, 48, 109, 93, // on/off
    };

    public static byte[] selectedAND = {65, 110, 100,//And
    };

    public static byte[] selectedOR = {79, 114, 32,//Or
    };

    /**
     * The ON, OFF, AND and OR markers, like YES and NO, are matched by identity in the logic
     * tables, so code storing into those tables must store these very arrays.
     */
    public static byte[] selectedON = {88,//X
    };

    public static byte[] selectedOFF = {48,//0
    };

    public static byte[][] selectedPermission = {
            {45, 45, 45},                //---
            {49, 45, 45},                //1--
            {45, 50, 45},                //-2-
            {45, 45, 51},                //--3
            {49, 50, 45},                //12-
            {49, 45, 51},                //1-3
            {45, 50, 51},                //-23
            {49, 50, 51},                //123
            {83, 69, 84},                //SET
    };

    /**
     * Each slot holds selectedYES or selectedNO. The accessors use index 0 for telnet, 1 HTTP, 2
     * modem transmit, 3 SNMP, 4 UDP, 5 FTP, 6 data log, 7 modem receive, 8 email and 9 SPAM mail,
     * and encodeFlash stores the ten slots as ten bytes in this order.
     */
    public static byte[][] dataAdditional = {selectedNO, selectedNO, selectedNO, selectedNO, selectedNO, selectedNO,
            selectedNO, selectedNO, selectedNO, selectedNO,  // NO by default
    };


    /**
     * These rows start empty and are filled by decodeFlash or other setup code; encodeFlash writes
     * each row as a length byte followed by its bytes.
     */
    public static byte[][] dataUPSConf = new byte[4][0];

    public static byte[][] dataIRMSConf = new byte[8][0];

    public static byte[][] dataNetConf = new byte[7][0];

    public static byte[][] dataSNMP = new byte[7][0];

    public static byte[][] dataSNMPcomm = new byte[3][0];

    public static byte[][] dataModem = new byte[7][0];

    public static byte[][] dataEmail = new byte[6][0];

    /**
     * Seven rows of four slots: the first three hold selectedON or selectedOFF and are packed by
     * getTeleservice1 to 3, and the fourth holds selectedAND or selectedOR and is packed by
     * getModemLogic.
     */
    public static byte[][][] dataModemLogic = {{selectedOFF, selectedOFF, selectedOFF, selectedAND},
            {selectedOFF, selectedOFF, selectedOFF, selectedAND},
            {selectedOFF, selectedOFF, selectedOFF, selectedAND},
            {selectedOFF, selectedOFF, selectedOFF, selectedAND},
            {selectedOFF, selectedOFF, selectedOFF, selectedAND},
            {selectedOFF, selectedOFF, selectedOFF, selectedAND},
            {selectedOFF, selectedOFF, selectedOFF, selectedAND},};
    /**
     * Seven rows of three on/off slots, packed column by column by getEmail1, getEmail2 and
     * getEmail3.
     */
    public static byte[][][] dataEmailLogic = {{selectedOFF, selectedOFF, selectedOFF},
            {selectedOFF, selectedOFF, selectedOFF},
            {selectedOFF, selectedOFF, selectedOFF},
            {selectedOFF, selectedOFF, selectedOFF},
            {selectedOFF, selectedOFF, selectedOFF},
            {selectedOFF, selectedOFF, selectedOFF},
            {selectedOFF, selectedOFF, selectedOFF},};

    public static byte[][] dataMisc = new byte[5][0];

    /**
     * accessList holds dotted address text with '*' for a wildcard octet; accessMask holds the raw
     * four bytes read by decodeFlash, where a wildcard is 255.
     */
    public static byte[][] accessList = new byte[7][0];

    public static byte[][] accessMask = new byte[7][0];

    /**
     * Two bytes copied as they are to and from the first two bytes of the flash image.
     */
    public static byte[] udpPassword = new byte[2];

    public static byte[][] password = new byte[3][0];

    /**
     * Three rows of eight bytes, all 8 by default; decodeFlash sets NetMan.secureSNMP when it
     * reads any other value.
     */
    public static byte[][] permissions = {{8, 8, 8, 8, 8, 8, 8, 8},
            {8, 8, 8, 8, 8, 8, 8, 8},
            {8, 8, 8, 8, 8, 8, 8, 8},};


    /**
     * Method getEmail1
     *
     * @return byte
     */
    public static byte getEmail1() {
        // Packs column 0 of dataEmailLogic into one byte, row i going to bit 7 - i. The loop runs
        // from the last row down, shifting right before each row and setting bit 7 for an ON slot.
        // With seven rows, row 0 lands in 0x80 and row 6 in 0x02, and bit 0 stays clear; only row
        // 0 on gives 0x80, which is -128 as a byte.
        byte t = 0;
        for (int i = dataEmailLogic.length - 1; i > -1; i--) {
            // The & 0xff stops the sign from spreading in the int shift: without it a set bit 7
            // would become 0xC0 after one step instead of 0x40.
            t = (byte) (((t & 0xff) >>> 1));
            // == compares references, so only a slot holding the selectedON array itself sets the
            // bit.
            if (dataEmailLogic[i][0] == selectedON) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Method getEmail2
     *
     * @return byte
     */
    public static byte getEmail2() {
        // Same packing as getEmail1, over column 1 of dataEmailLogic.
        byte t = 0;
        for (int i = dataEmailLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (dataEmailLogic[i][1] == selectedON) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Method getEmail3
     *
     * @return byte
     */
    public static byte getEmail3() {
        // Same packing as getEmail1, over column 2 of dataEmailLogic.
        byte t = 0;
        for (int i = dataEmailLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (dataEmailLogic[i][2] == selectedON) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Method getTeleservice1
     *
     * @return byte
     */
    public static byte getTeleservice1() {
        // Same packing as getEmail1, over column 0 of dataModemLogic; its seven rows fill bits 7
        // down to 1.
        byte t = 0;
        for (int i = dataModemLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (dataModemLogic[i][0] == selectedON) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Method getTeleservice2
     *
     * @return byte
     */
    public static byte getTeleservice2() {
        // Same packing, over column 1 of dataModemLogic.
        byte t = 0;
        for (int i = dataModemLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (dataModemLogic[i][1] == selectedON) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Method getTeleservice3
     *
     * @return byte
     */
    public static byte getTeleservice3() {
        // Same packing, over column 2 of dataModemLogic.
        byte t = 0;
        for (int i = dataModemLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (dataModemLogic[i][2] == selectedON) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Method getModemLogic
     *
     * @return byte
     */
    public static byte getModemLogic() {
        // Same packing over column 3, with a bit set for each row holding selectedOR; rows holding
        // selectedAND leave their bit clear.
        byte t = 0;
        for (int i = dataModemLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (dataModemLogic[i][3] == selectedOR) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Method isEnabledModemTransmit
     *
     * @return boolean
     */
    public static boolean isEnabledModemTransmit() {
        // equals on an array compares references, so this is true only while the slot holds the
        // selectedYES array itself, as the setters and decodeFlash store it.
        return dataAdditional[2].equals(selectedYES);
    }

    /**
     * Method isEnabledModemReceive
     *
     * @return boolean
     */
    public static boolean isEnabledModemReceive() {
        return dataAdditional[7].equals(selectedYES);
    }

    /**
     * Method isEnabledDataLog
     *
     * @return boolean
     */
    public static boolean isEnabledDataLog() {
        return dataAdditional[6].equals(selectedYES);
    }

    /**
     * Method isEnabledFTP
     *
     * @return boolean
     */
    public static boolean isEnabledFTP() {
        return dataAdditional[5].equals(selectedYES);
    }

    /**
     * Method isEnabledHTTP
     *
     * @return boolean
     */
    public static boolean isEnabledHTTP() {
        return dataAdditional[1].equals(selectedYES);
    }

    /**
     * Method isEnabledTelnet
     *
     * @return boolean
     */
    public static boolean isEnabledTelnet() {
        // Arrays.equals compares contents, so here a different array with the same bytes as
        // selectedYES also counts as enabled.
        return Arrays.equals(dataAdditional[0], selectedYES);
    }

    /**
     * Method isEnabledUDP
     *
     * @return boolean
     */
    public static boolean isEnabledUDP() {
        return dataAdditional[4].equals(selectedYES);
    }

    /**
     * Method isEnabledEmail
     *
     * @return boolean
     */
    public static boolean isEnabledEmail() {
        return dataAdditional[8].equals(selectedYES);
    }

    /**
     * Method isEnabledSPAMmail
     *
     * @return boolean
     */
    public static boolean isEnabledSPAMmail() {
        return dataAdditional[9].equals(selectedYES);
    }

    /**
     * Method setEnabledTelnet
     *
     * @param enabled
     */
    public static void setEnabledTelnet(boolean enabled) {

        // The setters store the shared marker arrays themselves, which the reference checks in the
        // getters and in encodeFlash depend on.
        dataAdditional[0] = enabled ? selectedYES : selectedNO;
    }

    /**
     * Method setEnabledHTTP
     *
     * @param enabled
     */
    public static void setEnabledHTTP(boolean enabled) {
        dataAdditional[1] = enabled ? selectedYES : selectedNO;
    }


    /**
     * Method setEnabledModemTransmit
     *
     * @param enabled
     */
    public static void setEnabledModemTransmit(boolean enabled) {
        dataAdditional[2] = enabled ? selectedYES : selectedNO;
    }

    /**
     * Method setEnabledModemReceive
     *
     * @param enabled
     */
    public static void setEnabledModemReceive(boolean enabled) {
        dataAdditional[7] = enabled ? selectedYES : selectedNO;
    }

    /**
     * Method setEnabledSNMP
     *
     * @param enabled
     */
    public static void setEnabledSNMP(boolean enabled) {
        dataAdditional[3] = enabled ? selectedYES : selectedNO;
    }

    /**
     * Method setEnabledUDP
     *
     * @param enabled
     */
    public static void setEnabledUDP(boolean enabled) {
        dataAdditional[4] = enabled ? selectedYES : selectedNO;
    }

    /**
     * Method setEnabledFTP
     *
     * @param enabled
     */
    public static void setEnabledFTP(boolean enabled) {
        dataAdditional[5] = enabled ? selectedYES : selectedNO;
    }

    /**
     * Method setEnabledDataLog
     *
     * @param enabled
     */
    public static void setEnabledDataLog(boolean enabled) {
        dataAdditional[6] = enabled ? selectedYES : selectedNO;
    }


    /**
     * Method isEnabledSNMP
     *
     * @return boolean
     */
    public static boolean isEnabledSNMP() {
        return dataAdditional[3].equals(selectedYES);
    }

    /**
     * Method encodeFlash
     *
     * @param b
     *
     * @throws IOException
     *
     * @return boolean
     */

    public static boolean encodeFlash(byte[] b) throws IOException {
        // Every byte starts as -1, so any part of b left unwritten reads as -1; decodeFlash tests
        // for that value right after the logic tables.
        ArrayUtils.arrayFill(b, 0, b.length, (byte) -1);

        b[0] = udpPassword[0];
        b[1] = udpPassword[1];


        // p is the write position. Layout in order: two password bytes; length-prefixed rows of
        // dataUPSConf, dataSNMP and dataSNMPcomm; the access list as four-byte addresses;
        // length-prefixed dataModem, dataEmail, dataMisc and dataNetConf; ten flag bytes; seven
        // times four modem logic bytes; seven times three email logic bytes; length-prefixed
        // dataIRMSConf; three times eight permission bytes; length-prefixed passwords. b must be
        // long enough for all of it, or an ArrayIndexOutOfBoundsException ends the write.
        int p = 2;
        for (int i = 0; i < dataUPSConf.length; i++) {

            // The length goes into a single byte and decodeFlash reads it back signed, so a row
            // must stay at 127 bytes or fewer to read back correctly.
            b[p] = (byte) dataUPSConf[i].length;
            p++;
            ArrayUtils.arraycopy(dataUPSConf[i], 0, b, p, dataUPSConf[i].length);
            p = p + dataUPSConf[i].length;
        }

        for (int i = 0; i < dataSNMP.length; i++) {

            b[p] = (byte) dataSNMP[i].length;
            p++;
            ArrayUtils.arraycopy(dataSNMP[i], 0, b, p, dataSNMP[i].length);
            p = p + dataSNMP[i].length;
        }

        for (int i = 0; i < dataSNMPcomm.length; i++) {

            b[p] = (byte) dataSNMPcomm[i].length;
            p++;
            ArrayUtils.arraycopy(dataSNMPcomm[i], 0, b, p, dataSNMPcomm[i].length);
            p = p + dataSNMPcomm[i].length;
        }

        for (int i = 0; i < accessList.length; i++) {
            try {
                InetAddress add = InetAddress.getByName(new String(cambiaAsterischiCon255(accessList[i])));
                byte[] addb = add.getAddress();
                b[p] = 4;
                p++;
                // The length byte is always 4 and only the first four address bytes are copied.
                ArrayUtils.arraycopy(addb, 0, b, p, 4);
                p = p + 4;
            } catch (Exception e) {
                // An entry that does not parse stops the encoding with false, leaving b partly
                // written with the fill value after it.
                Setup.out.write("Error! Access list not valid!".getBytes());
                return false;
            }
        }

        for (int k = 0; k < dataModem.length; k++) {

            b[p] = (byte) dataModem[k].length;
            p++;
            ArrayUtils.arraycopy(dataModem[k], 0, b, p, dataModem[k].length);
            p = p + dataModem[k].length;
        }

        for (int k = 0; k < dataEmail.length; k++) {

            b[p] = (byte) dataEmail[k].length;
            p++;
            ArrayUtils.arraycopy(dataEmail[k], 0, b, p, dataEmail[k].length);
            p = p + dataEmail[k].length;
        }

        for (int k = 0; k < dataMisc.length; k++) {

            b[p] = (byte) dataMisc[k].length;
            p++;
            ArrayUtils.arraycopy(dataMisc[k], 0, b, p, dataMisc[k].length);
            p = p + dataMisc[k].length;
        }

        for (int k = 0; k < dataNetConf.length; k++) {

            b[p] = (byte) dataNetConf[k].length;
            p++;
            ArrayUtils.arraycopy(dataNetConf[k], 0, b, p, dataNetConf[k].length);
            p = p + dataNetConf[k].length;
        }

        for (int k = 0; k < dataAdditional.length; k++) {
            // Ten flag bytes with no length prefix: 1 only for a slot holding selectedYES itself,
            // otherwise 0.
            b[p + k] = dataAdditional[k] == selectedYES ? (byte) 1 : 0;
        }
        p = p + dataAdditional.length;

        for (int k = 0; k < dataModemLogic.length; k++) {
            for (int j = 0; j < dataModemLogic[k].length; j++) {
                // ON and AND both map to 1: in the first three columns 1 means ON, and in the
                // fourth, which holds AND or OR, 1 means AND and 0 means OR.
                b[p + j] = dataModemLogic[k][j] == selectedON ? (byte) 1 :
                        (dataModemLogic[k][j] == selectedAND ? (byte) 1 : 0);
            }
            // Each row takes four bytes, matching the four columns decodeFlash reads back.
            p = p + 4;
        }

        for (int k = 0; k < dataEmailLogic.length; k++) {
            for (int j = 0; j < dataEmailLogic[k].length; j++) {
                // Three bytes per row, 1 only for a slot holding selectedON itself.
                b[p + j] = dataEmailLogic[k][j] == selectedON ? (byte) 1 : 0;
            }
            p = p + 3;
        }

        for (int k = 0; k < dataIRMSConf.length; k++) {

            b[p] = (byte) dataIRMSConf[k].length;
            p++;
            ArrayUtils.arraycopy(dataIRMSConf[k], 0, b, p, dataIRMSConf[k].length);
            p = p + dataIRMSConf[k].length;
        }

        for (int k = 0; k < permissions.length; k++) {
            for (int j = 0; j < 8; j++) {
                // Eight raw bytes per row, with no length prefix.
                b[p + j] = permissions[k][j];
            }
            p = p + 8;
        }

        for (int k = 0; k < password.length; k++) {

            b[p] = (byte) password[k].length;
            p++;
            ArrayUtils.arraycopy(password[k], 0, b, p, password[k].length);
            p = p + password[k].length;
        }


        // The result reports only whether the access list parsed; the other fields are written
        // without checks.
        return true;
    }

    /**
     * Method decodeFlash
     *
     * @param b
     */
    public static void decodeFlash(byte[] b) {

        // Reads the layout encodeFlash writes, in the same order, replacing each row with a new
        // array; b must hold a full image at least up to the logic tables.
        udpPassword[0] = b[0];
        udpPassword[1] = b[1];

        int p = 2;
        int pnext = 0;
        for (int i = 0; i < dataUPSConf.length; i++) {

            // pnext is the length byte read signed; a negative value makes new byte[pnext] throw,
            // and this part of the method catches nothing.
            pnext = b[p];
            p++;
            byte[] temp = new byte[pnext];
            ArrayUtils.arraycopy(b, p, temp, 0, pnext);
            dataUPSConf[i] = temp;
            p = p + pnext;
        }

        for (int i = 0; i < dataSNMP.length; i++) {

            pnext = b[p];
            p++;
            byte[] temp = new byte[pnext];
            ArrayUtils.arraycopy(b, p, temp, 0, pnext);
            dataSNMP[i] = temp;
            p = p + pnext;
        }

        for (int i = 0; i < dataSNMPcomm.length; i++) {

            pnext = b[p];
            p++;
            byte[] temp = new byte[pnext];
            ArrayUtils.arraycopy(b, p, temp, 0, pnext);
            dataSNMPcomm[i] = temp;
            p = p + pnext;
        }

        for (int i = 0; i < accessList.length; i++) {

            pnext = b[p];
            p++;
            byte[] temp = new byte[pnext];
            ArrayUtils.arraycopy(b, p, temp, 0, pnext);
            // The raw bytes go to accessMask and their text form to accessList, so an octet of 255
            // comes back as '*'.
            accessMask[i] = temp;
            accessList[i] = toStringAddress(temp);
            p = p + pnext;

        }

        for (int i = 0; i < dataModem.length; i++) {

            pnext = b[p];
            p++;
            byte[] temp = new byte[pnext];
            ArrayUtils.arraycopy(b, p, temp, 0, pnext);
            dataModem[i] = temp;
            p = p + pnext;
        }

        for (int i = 0; i < dataEmail.length; i++) {

            pnext = b[p];
            p++;
            byte[] temp = new byte[pnext];
            ArrayUtils.arraycopy(b, p, temp, 0, pnext);
            dataEmail[i] = temp;
            p = p + pnext;
        }

        for (int i = 0; i < dataMisc.length; i++) {

            pnext = b[p];
            p++;
            byte[] temp = new byte[pnext];
            ArrayUtils.arraycopy(b, p, temp, 0, pnext);
            dataMisc[i] = temp;
            p = p + pnext;
        }

        for (int i = 0; i < dataNetConf.length; i++) {

            pnext = b[p];
            p++;
            byte[] temp = new byte[pnext];
            ArrayUtils.arraycopy(b, p, temp, 0, pnext);
            dataNetConf[i] = temp;
            p = p + pnext;
        }

        for (int i = 0; i < dataAdditional.length; i++) {
            // Any byte other than 1, including the -1 fill, reads as NO.
            dataAdditional[i] = b[p++] == 1 ? selectedYES : selectedNO;
        }

        for (int i = 0; i < dataModemLogic.length; i++) {
            for (int j = 0; j < dataModemLogic[i].length; j++) {
                if (j == 3) {
                    // Column 3 decodes to AND or OR and the other columns to ON or OFF, mirroring
                    // encodeFlash.
                    dataModemLogic[i][j] = b[p++] == 1 ? selectedAND : selectedOR;
                } else {
                    dataModemLogic[i][j] = b[p++] == 1 ? selectedON : selectedOFF;
                }
            }

        }

        for (int i = 0; i < dataEmailLogic.length; i++) {
            for (int j = 0; j < dataEmailLogic[i].length; j++) {
                dataEmailLogic[i][j] = b[p++] == 1 ? selectedON : selectedOFF;
            }

        }

        // A -1 here is the fill byte encodeFlash leaves where nothing was written, so the image
        // stops after the logic tables; Setup.upgradeFrom0100 is called and the later fields are
        // not read here.
        if (b[p] == -1) {
            Setup.upgradeFrom0100();
            return;
        }

        // Any exception while reading the later fields, such as running past the end of b, also
        // leads to Setup.upgradeFrom0100, after whatever was already read has been stored.
        try {
            for (int i = 0; i < dataIRMSConf.length; i++) {

                pnext = b[p];
                p++;
                byte[] temp = new byte[pnext];
                ArrayUtils.arraycopy(b, p, temp, 0, pnext);
                dataIRMSConf[i] = temp;
                p = p + pnext;
            }

            for (int i = 0; i < permissions.length; i++) {
                for (int j = 0; j < 8; j++) {
                    permissions[i][j] = b[p++];
                    // This method only ever sets secureSNMP to true, never false, so one non-8
                    // byte in any row turns it on.
                    if (permissions[i][j] != 8) {
                        NetMan.secureSNMP = true;
                    }
                }
            }

            for (int i = 0; i < password.length; i++) {

                pnext = b[p];
                p++;
                byte[] temp = new byte[pnext];
                ArrayUtils.arraycopy(b, p, temp, 0, pnext);
                password[i] = temp;
                p = p + pnext;

            }
        } catch (Exception e) {
            Setup.upgradeFrom0100();
        }


    }

    /**
     * Method getMiscValue
     *
     * @param j
     *
     * @return int
     */
    public static int getMiscValue(int j) {
        // Reads dataMisc[j] as decimal digits, most significant first, from the low four bits of
        // each byte: the inner loop multiplies the digit at i by 10 once for each position after
        // it. For the bytes 0x31 0x32 0x33 this gives 3 + 2·10 + 1·100 = 123; an empty row gives
        // 0.
        int val = 0;
        int tval = 0;
        for (int i = dataMisc[j].length - 1; i > -1; i--) {
            tval = dataMisc[j][i] & 0xF;
            for (int z = i; z < dataMisc[j].length - 1; z++) {
                tval = tval * 10;
            }
            val = val + tval;
        }

        return val;
    }


    /**
     * Builds dotted text from the first four bytes, writing '*' for a byte of -1 and the unsigned
     * value otherwise, so 10, 0, -1, -1 becomes "10.0.*.*"; fewer than four bytes throws.
     */
    private static byte[] toStringAddress(byte[] address) {  //indirizzo corretto in formato corretto
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 3; i++) {
            if (address[i] == -1) {
                sb.append('*');
            } else {
                // & 0xFF prints the byte unsigned, so -56 appears as 200.
                sb.append(address[i] & 0xFF);
            }
            sb.append('.');
        }
        if (address[3] == -1) {
            sb.append('*');
        } else {
            sb.append(address[3] & 0xFF);
        }
        return new String(sb).getBytes();
    }

    private static byte[] cambiaAsterischiCon255(byte[] ddr) {
        ByteBuffer bb = new ByteBuffer();
        for (int i = 0; i < ddr.length; i++) {
            if (ddr[i] != 42) {  //no *
                bb.append((char) ddr[i]);
            } else {
                bb.append("255");
            }
        }
        return bb.toByteArray();
    }


}
