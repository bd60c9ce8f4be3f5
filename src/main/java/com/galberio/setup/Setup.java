/*
 * Holds the defaults and shared state for the configuration setup: VT100/ANSI escape sequences and
 * prompt strings for a terminal screen, a default table for each configuration section, and the
 * 2048-byte buffer b that carries the configuration image between the netman.config file and
 * Configuration's decodeFlash and encodeFlash. resetDefaults copies every default table into
 * Configuration and marks the data as default through dataStatus. upgradeFrom0100 replaces only
 * the IRMS table and the permissions. readFlash fills b from the file and decodes it in one step.
 */
package com.galberio.setup;

import com.dalsemi.shell.server.SystemInputStream;
import com.dalsemi.shell.server.SystemPrintStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Setup {

    /**
     * Reads netman.config into the shared buffer b and decodes it into Configuration. A single
     * read call fills at most the 2048 bytes of b. Only IOException is caught, so a missing or
     * unreadable file prints nothing and decodeFlash is not reached, while any other exception
     * from decodeFlash reaches the caller.
     */
    public static void readFlash(byte data[]) {
        try {
            FileInputStream fis1 = new FileInputStream(new File("netman.config"));
            fis1.read(Setup.b);
            fis1.close();
            Configuration.decodeFlash(Setup.b);
            System.out.println("Loaded configuration!");
        } catch (IOException e) {
        }
    }

    public native static int writeFlash(byte[] data);

    public native static int eraseFlash();

    /**
     * The sequences below are ANSI/VT100 control strings that start with ESC (0x1b) and '['. Those
     * ending in 'm' set display attributes; ESC[8m hides the text that follows.
     */
    static final byte CONCEALED[] = {0x1b, '[', '8', 'm',};

    static final byte REVERSE[] = {0x1b, '[', '7', 'm'};

    static final byte BLINK_ON[] = {0x1b, '[', '5', 'm'};

    static final byte UNDERSCORE_ON[] = {0x1b, '[', '4', 'm'};

    static final byte BOLD_ON0[] = {0x1b, '[', '1', 'm'};

    /**
     * ESC[0;37;40m first clears all attributes, then sets white text on a black background.
     */
    static final byte BOLD_OFF0[] = {0x1b, '[', '0', ';', '3', '7', ';',
                                     '4', '0', 'm'};

    /**
     * ESC[A moves the cursor up one line; the next three sequences move it down, right and left.
     */
    static final byte FRECCIA_SU[] = {0x1b, '[', 'A'};

    static final byte FRECCIA_GIU[] = {0x1b, '[', 'B'};

    static final byte FRECCIA_DX[] = {0x1b, '[', 'C'};

    static final byte FRECCIA_SX[] = {0x1b, '[', 'D'};

    /**
     * ESC[1;32;40m gives bold green on black and its partner ESC[1;37m bold white. The later pairs
     * give bold black on blue, bold black on white and bold black text.
     */
    static final byte BOLD_OFF1[] = {0x1b, '[', '1', ';', '3', '2', ';',
                                     '4', '0', 'm'};

    static final byte BOLD_ON1[] = {0x1b, '[', '1', ';', '3', '7', 'm'};

    static final byte BOLD_OFF2[] = {0x1b, '[', '1', ';', '3', '0', ';',
                                     '4', '4', 'm'};

    static final byte BOLD_ON2[] = {0x1b, '[', '1', ';', '3', '7', 'm'};

    static final byte BOLD_OFF3[] = {0x1b, '[', '1', ';', '3', '0', ';',
                                     '4', '7', 'm'};

    static final byte BOLD_ON3[] = {0x1b, '[', '1', ';', '3', '0', 'm'};

    /**
     * These are not final and start as null, unlike the fixed sequences above.
     */
    static byte BOLD_ON[] = null;

    static byte BOLD_OFF[] = null;

    // Carriage Return + Line Feed

    static final byte CRLF[] = {0xd, 0xa};

    // Cursor movement commands

    static final byte SAVE_CURSOR[] = {0x1b, '[', 's'};

    /**
     * ESC[u returns the cursor to the position stored by SAVE_CURSOR.
     */
    static final byte RESTOR_CURSOR[] = {0x1b, '[', 'u'};

    /**
     * ESC[2J erases the whole screen; RESET_CURSOR then uses ESC[0;0H to place the cursor at the
     * top left.
     */
    static final byte CLEAR_DISPLAY[] = {0x1b, '[', '2', 'J'};

    static final byte RESET_CURSOR[] = {0x1b, '[', '0', ';', '0', 'H'};

    /**
     * ESC[K erases from the cursor to the end of the line.
     */
    static final byte CANC_LINE[] = {0x1b, '[', 'K'};

    // Move the Cursor to specified location on Screen

    static final byte SYS_MSG[] = {0x1b, '[', '2', '3', ';', '0', 'H'};

    /**
     * These are multi-step moves: two lines up, two lines down and three columns left.
     */
    static final byte FRECCIA_2SU[] = {0x1b, '[', '2', 'A'};

    static final byte FRECCIA_2GIU[] = {0x1b, '[', '2', 'B'};

    static final byte FRECCIA_3SX[] = {0x1b, '[', '3', 'D'};

    /**
     * ASCII BEL, which makes the terminal beep when it is written.
     */
    static final byte BEEP = 7;

    /**
     * Both prompt strings hold the same text; getBytes encodes it with the platform default
     * charset.
     */
    static byte MENUSTRING[] = "Press [Esc] to quit".getBytes();

    static byte QUITSTRING[] = "Press [Esc] to quit".getBytes();

    static byte CURDATE[] = "\r\nCurrent date is ".getBytes();

    static byte INVDATA[] = "\r\nInvalid data.\r\n".getBytes();

    static byte YNSTRING[] = "Press [Y] to accept settings, [N] to return".getBytes();

    /**
     * Indexed by dataStatus: 0 flash, 1 file, 2 defaults, 3 changed. resetDefaults sets 2, so
     * after a reset the status reads "Default data".
     */
    static byte dataStatusString[][]
        = {"Data from flash".getBytes(), "Data from file".getBytes(),
        "Default data".getBytes(), "Changed data".getBytes()
    };

    static byte arrow[] = {'<', '-', '-'};

    static byte delArrow[] = {' ', ' ', ' '};

    /**
     * These seven-byte dotted patterns are the rows of defaultSecurity: all wildcards for the
     * first row and all zeros for the other six.
     */
    static byte allAccess[] = {'*', '.', '*', '.', '*', '.', '*'};

    static byte noAccess[] = {'0', '.', '0', '.', '0', '.', '0'};

    static byte separator[] = {' ', '-', ' '};

    static byte dataStatus;

    /**
     * The default tables hold each field as ASCII bytes, and an empty array means an empty field.
     * Numeric settings such as retries '3' or ring timeout '30' are stored as digit characters,
     * not binary values.
     */
    static final byte defaultDataUPSConf[][] = {
        {
        'G', 'P', 'S', 'E', 'R', '1', '1', '2', '0', '1', 'X', 'X'
    }, // ID
        {
        'N', 'e', 't', 'M', 'a', 'n', ' ', 'p', 'l', 'u', 's'
    }, // Desc.
        {
        '1'
    }, // Enable: yes
        {
        '0'
    },};//  Wait for Ack: no

    static final byte defaultDataModem[][] = {
        new byte[0], // Phone number
        new byte[0], // Password
        new byte[0], // Recipient list
        {
        'A', 'T', 'E', '0', 'V', '0', 'X',
        '0', 'S', '0', '=', '1'
    }, // Init string
        {
        'A', 'T', 'D', 'T'
    }, // Tone
        {
        '3'
    }, // Retries
        {
        '3', '0'
    },};//  Ring timeout

    /**
     * Eight empty fields; upgradeFrom0100 also installs this table.
     */
    static final byte defaultDataIRMSConf[][] = {
        new byte[0],
        new byte[0],
        new byte[0],
        new byte[0],
        new byte[0],
        new byte[0],
        new byte[0],
        new byte[0]
    };

    static final byte defaultDataEmail[][] = {
        new byte[0], // SMTP Server
        new byte[0], // POP3 server
        new byte[0], // POP3 username
        new byte[0], // POP3 password
        new byte[0], // POP3 time-out
        new byte[0]
    };

    /**
     * Seven notification rows of four choices each; every row has three OFF entries followed by
     * AND. The e-mail table below has the same seven rows with three OFF entries and no AND.
     */
    static final byte defaultDataModemLogic[][][] = {
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedAND
    }, // Notification - IPS
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedAND
    }, // Notification - Temp
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedAND
    }, // Comm
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedAND
    }, // UPS Voltages
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedAND
    }, // IRMS/PDU Data
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedAND
    }, // IRMS/PDU Status
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedAND
    } // Weekly
    };

    static final byte defaultDataEmailLogic[][][] = {
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF
    }, // Notification - IPS
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF
    }, // Notification - Temp
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF
    }, // Comm
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF
    }, // UPS Voltages
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF
    }, // IRMS/PDU Data
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF
    }, // IRMS/PDU Status
        {
        Configuration.selectedOFF,
        Configuration.selectedOFF,
        Configuration.selectedOFF
    } // Weekly
    };

    /**
     * Poll interval '5' and log interval '33000' are stored as digit text; the last three fields
     * start empty.
     */
    static final byte defaultDataMisc[][] = {
        {
        '5'
    }, // Poll interval
        {
        '3', '3', '0', '0', '0'
    }, // Log interval
        new byte[0],
        new byte[0],
        new byte[0]
    };

    /**
     * Log size here is the raw byte value 1, not a digit character as in the other tables.
     */
    static final byte defaultNetData[][] = {
        new byte[0], // IP address
        new byte[0], // Masking
        {1}, // Log size in 16 MB units (ServicesConfig, DataLog4)
        new byte[0], // DNS 1
        new byte[0], // DNS 2
        new byte[0], // Host name
        new byte[0] // Domain name
    };

    static final byte defaultDataSNMP[][] = {
        new byte[0], // Manager 1
        new byte[0], // Manager 2
        new byte[0], // Manager 3
        new byte[0], // Manager 4
        new byte[0], // System object ID
        new byte[0], // System Location
        new byte[0] // System contact
    };

    static final byte defaultDataSNMPcomm[][] = {
        {
        'p', 'u', 'b', 'l', 'i', 'c'
    }, // Get
        {
        'p', 'r', 'i', 'v', 'a', 't', 'e'
    }, // Set
        {
        'p', 'u', 'b', 'l', 'i', 'c'
    }};// Trap

    /**
     * The rows reference the same allAccess and noAccess arrays, so the six noAccess rows are all
     * one object.
     */
    static final byte defaultSecurity[][] = {
        allAccess, // 1
        noAccess, // 2
        noAccess, // 3
        noAccess, // 4
        noAccess, // 5
        noAccess, // 6
        noAccess // 7
    };

    /**
     * Ten yes/no flags: entries 0, 4 and 5 are YES and the rest are NO.
     */
    static final byte defaultDataAdditional[][] = {
        Configuration.selectedYES,
        Configuration.selectedNO,
        Configuration.selectedNO,
        Configuration.selectedNO,
        Configuration.selectedYES,
        Configuration.selectedYES,
        Configuration.selectedNO,
        Configuration.selectedNO,
        Configuration.selectedNO,
        Configuration.selectedNO
    };

    /**
     * Three rows of eight entries, each set to 8. The field is public and not final, so other code
     * can replace the rows.
     */
    public static byte defaultPermission[][] = {
        {
        8, 8, 8, 8, 8, 8, 8, 8
    },
        {
        8, 8, 8, 8, 8, 8, 8, 8
    },
        {
        8, 8, 8, 8, 8, 8, 8, 8
    }
    };

    /**
     * Replaces only the IRMS table and the permissions with their defaults; every other
     * Configuration field keeps its decoded value.
     */
    public static void upgradeFrom0100() {
        Configuration.dataIRMSConf = Setup.defaultDataIRMSConf.clone();
        Configuration.permissions = Setup.defaultPermission.clone();
    }

    /**
     * clone() copies only the outer array. Configuration therefore gets its own row array, so
     * assigning a whole row (as the DHCP step does) leaves the default table unchanged. The byte
     * arrays inside the rows, however, are the same objects as in these tables.
     */
    public static void resetDefaults() {

        // Two zero bytes.
        Configuration.udpPassword = new byte[2];
        Configuration.dataUPSConf = Setup.defaultDataUPSConf.clone();
        Configuration.dataIRMSConf = Setup.defaultDataIRMSConf.clone();
        Configuration.permissions = Setup.defaultPermission.clone();
        Configuration.dataModem = Setup.defaultDataModem.clone();
        Configuration.dataEmail = Setup.defaultDataEmail.clone();
        Configuration.dataModemLogic = Setup.defaultDataModemLogic.clone();
        Configuration.dataEmailLogic = Setup.defaultDataEmailLogic.clone();
        Configuration.dataMisc = Setup.defaultDataMisc.clone();
        Configuration.dataNetConf = Setup.defaultNetData.clone();
        Configuration.dataSNMP = Setup.defaultDataSNMP.clone();
        Configuration.dataSNMPcomm = Setup.defaultDataSNMPcomm.clone();
        Configuration.accessList = Setup.defaultSecurity.clone();
        Configuration.dataAdditional = Setup.defaultDataAdditional.clone();
        // Only the first access mask entry is set, to four 0xFF bytes; the other entries keep
        // whatever they held.
        Configuration.accessMask[0] = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

        // Index 1 is empty in defaultNetData, so right after the clone this test always holds and
        // the field becomes the text DHCP.
        if (Configuration.dataNetConf[1].length == 0) {
            Configuration.dataNetConf[1] = "DHCP".getBytes();
        }
        // The value 2 selects "Default data" in dataStatusString.
        dataStatus = 2;
    }

    /**
     * Shared 2048-byte image buffer. readFlash fills it, decodeFlash reads it, and encodeFlash
     * writes it again before a save.
     */
    public static byte[] b = new byte[2048];

    static int row = 0;

    static SystemPrintStream out;

    static InputStream in;

    static SystemInputStream inx;

    static SystemPrintStream err;

    static boolean running = false;

    /**
     * Cursor-position sequence ESC[row;colH. Bytes 2-3 are the row digits and bytes 5-6 the column
     * digits, both 00 here.
     */
    static byte gotoRow[] = new byte[]{0x1b, (byte) '[', (byte) '0', (byte) '0', ';', (byte) '0', (byte) '0', 'H'};
}
