/*
 * Tests exporting a binary .dat log to tab-separated text with ToolsPanel.exportSunVision12,
 * starting from the position LogPanel.seekOldest finds. Each record is 36 bytes: a four-byte time
 * in seconds followed by two- and four-byte fields. The first test writes five records whose times
 * wrap around in file order and expects a header, then lines in time order with scaled values. The
 * second writes a wrapped file with two stray bytes at the end. The default locale is restored
 * after each test.
 */
package com.galberio.sunvision;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsPanelTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Default locale when the test is created, put back by restoreLocale because the first test
     * switches to US.
     */
    final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void aWrappedDatLogIsExportedFromItsOldestRecordOn() throws Exception {
        // US locale fixes the dot decimal sign and the comma grouping the expected lines use.
        Locale.setDefault(Locale.US);
        // Times in file order: the last three are older, so the oldest record is at index 2 and
        // the expected order is 2, 3, 4, 0, 1.
        int[] times = {1151460000, 1151460300, 1151459100, 1151459400, 1151459700};
        // 36 bytes per record: int time, seven shorts, int Etot, seven shorts, that is 4 + 14 + 4
        // + 14.
        ByteBuffer b = ByteBuffer.allocate(36 * times.length);
        for (int i = 0; i < times.length; i++) {
            // time, temp, Vpv, Iac, Vac, Fac, Pac, Zac, Etot, Htot, Vpv1-3, Ipv1-3
            b.putInt(times[i]).putShort((short) 251).putShort((short) 3741).putShort((short) 123).putShort((short) 2305)
                    .putShort((short) 5001).putShort((short) (1000 + i)).putShort((short) 420).putInt(45000 + i)
                    .putShort((short) 1200).putShort((short) 3741).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 72).putShort((short) 0).putShort((short) 0);
        }
        File txt = export(b.array());

        BufferedReader r = new BufferedReader(new FileReader(txt));
        assertEquals("Date\tTemp\tVpv\tIac\tVac\tFac\tPac\tZac\tEtot\tHtot\tVpv1\tVpv2\tVpv3\tIpv1\tIpv2\tIpv3", r.readLine());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH.mm.ss");
        int[] order = {2, 3, 4, 0, 1};
        for (int i : order) {
            // Expected scaling, for example: temp 251 as 25.1, Vpv 3741 as 374.1, Fac 5001 as
            // 50.01, Ipv1 72 as 7.2. Pac 1000 + i, Etot 45000 + i and Htot 1200 are printed with
            // grouping, as 1,000 to 1,004.
            assertEquals(format.format(new Date(times[i] * 1000L)) + "\t25.1\t374.1\t12.3\t230.5\t50.01\t1,00" + i
                    + "\t420\t45,00" + i + "\t1,200\t374.1\t0\t0\t7.2\t0\t0", r.readLine());
        }
        assertNull(r.readLine());
        r.close();
    }

    @Test
    public void theNewerRecordsOfAWrappedLogWhoseLastRecordIsCutShortAreExported() throws Exception {
        // file order: the newer record (time 3000) overwrote the start; 2 stray bytes at the end
        ByteBuffer b = ByteBuffer.allocate(3 * 36 + 2);
        // Only the times are written; position(36) skips to the next record, and every other field
        // stays zero.
        b.putInt(1151463000).position(36);
        b.putInt(1151461000).position(72);
        b.putInt(1151462000);
        File txt = export(b.array());

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH.mm.ss");
        java.util.List<String> lines = java.nio.file.Files.readAllLines(txt.toPath());
        // Header plus three records, so the two stray bytes add no line; the oldest is 1151461000
        // at index 1, and the last line is 1151463000, which sits first in the file.
        assertEquals(4, lines.size());
        assertTrue(lines.get(3), lines.get(3).startsWith(format.format(new Date(1151463000 * 1000L)) + "\t"));
    }

    /** Exports a 2006062801.dat of these bytes from its oldest record, as the Export log button does. */
    File export(byte[] log) throws Exception {
        File dat = dir.newFile("2006062801.dat");
        FileOutputStream o = new FileOutputStream(dat);
        o.write(log);
        o.close();

        File txt = dir.newFile("2006062801.log");
        // The export starts at the position seekOldest returns for the same file.
        new ToolsPanel().exportSunVision12(new FileInputStream(dat).getChannel(), new FileOutputStream(txt),
                LogPanel.seekOldest(dat));
        return txt;
    }
}
