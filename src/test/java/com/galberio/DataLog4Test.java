package com.galberio;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.LogPanel;
import com.galberio.sunvision.ToolsPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataLog4Test {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void aRecordWrittenByTheFastLoggerIsExportedWithTheSameValues() throws Exception {
        Locale.setDefault(Locale.US);
        Configuration.dataNetConf[2] = new byte[]{1};
        VirtualUps vu = new VirtualUps();
        vu.TESTNUMBER = "TESTLOG001      ".getBytes();
        vu.IOCONFIGURATION = '1';
        vu.SYSTEMTEMP = 251;
        vu.CURRENTTOGRID = 123;
        vu.CURRENTTOGRID2 = vu.CURRENTTOGRID3 = 65535;
        vu.INPUTVOLTAGE = 2305;
        vu.INPUTVOLTAGE2 = vu.INPUTVOLTAGE3 = 65535;
        vu.INPUTFREQUENCY = 5001;
        vu.OUTPUTLOAD = 2750;
        vu.GRIDIMPEDANCE = 65535;
        vu.BATTERYESTCHARG = 123456;
        vu.BATTERYESTTIME = 2509;
        vu.OUTPUTVOLTAGE = 3741;
        vu.OUTPUTVOLTAGE2 = vu.OUTPUTVOLTAGE3 = 65535;
        vu.OUTPUTCURRENT = 72;
        vu.OUTPUTCURRENT2 = vu.OUTPUTCURRENT3 = 65535;
        File snv = new File(dir.getRoot(), "TESTLOG001.fast.snv");
        DataLog4.Logger fast = new DataLog4(vu).new Logger(new File(dir.getRoot(), "TESTLOG001.fast.idx"), snv, 1000, true);
        long before = System.currentTimeMillis() / 1000;
        fast.dataChanged();
        fast.log();

        File txt = dir.newFile("TESTLOG001.log");
        new ToolsPanel().exportSunVision13(new FileInputStream(snv).getChannel(), new FileOutputStream(txt),
                LogPanel.seekOldest(new FileInputStream(snv), false));

        BufferedReader r = new BufferedReader(new FileReader(txt));
        assertEquals("Date\tTemp\tIac1\tIac2\tIac3\tVac1\tVac2\tVac3\tFac\tPac\tZac\tEtot\tHtot\tVpv1\tVpv2\tVpv3\tIpv1\tIpv2\tIpv3", r.readLine());
        String[] line = r.readLine().split("\t", 2);
        assertNull(r.readLine());
        r.close();
        long t = new SimpleDateFormat("dd/MM/yy HH.mm.ss").parse(line[0]).getTime() / 1000;
        assertTrue(t >= before && t <= before + 2);
        assertEquals("25.1\t12.3\tN/A\tN/A\t230.5\tN/A\tN/A\t50.01\t2,750\tN/A\t12,345.6\t2,509\t374.1\tN/A\tN/A\t7.2\tN/A\tN/A", line[1]);
    }
}
