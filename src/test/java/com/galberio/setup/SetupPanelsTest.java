/*
 * Drives the setup panels against the files and static fields they share with the main program.
 * The first test writes the XML configuration file, builds the panels and lets IPConfig save. It
 * then clears the static fields and reloads them to see the saved values return. The others check
 * the bytes EmailLogicSun packs from its tick boxes, and that SunSetup keeps the defaults when
 * netman.config has a bad length field.
 */
package com.galberio.setup;

import static org.junit.Assert.*;

import com.galberio.NetMan;
import com.galberio.sunvision.SunVision;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class SetupPanelsTest {

    @Test
    public void generalTabSavesWhatSunVisionReadsAtStart() throws Exception {
        Setup.resetDefaults();
        Configuration.dataUPSConf[0] = "SISER048".getBytes();
        Configuration.dataNetConf[0] = "/tmp/ttyA".getBytes();
        // Objects go in the order loadConfiguration reads them, and the asserted values below
        // match: type 3, HTTP port 8080, daily 60, weekly 15, then the address lists and the
        // authentication flag.
        XMLEncoder e = new XMLEncoder(new FileOutputStream("ConfigSunVision.xml"));
        e.writeObject("English");
        e.writeObject(3);
        e.writeObject(8080);
        e.writeObject(60);
        e.writeObject(15);
        e.writeObject(1);
        e.writeObject("127.0.0.1");
        e.writeObject(1);
        e.writeObject("127.0.0.1,33000");
        e.writeObject(1);
        e.writeObject("user1");
        e.writeObject("pw1");
        e.close();
        SunVision.loadConfiguration();
        // The panels are built after loadConfiguration so they hold the loaded values, and
        // ipc.load runs while the file still exists.
        new EZConfig();
        new NetmanConfig();
        new EmailConfig();
        IPConfig ipc = new IPConfig();
        ipc.load();
        // Deleting the file before save means the later reload can only see what save writes.
        new File("ConfigSunVision.xml").delete();
        ipc.save();

        // These fields are cleared so each asserted value must come from the saved file.
        SunVision.commtype = 0;
        NetMan.HTTPPort = 80;
        SunVision.ezIP.clear();
        SunVision.netmanIP.clear();
        SunVision.loadConfiguration();
        assertEquals(3, SunVision.commtype);
        assertEquals(8080, NetMan.HTTPPort);
        assertEquals(60, NetMan.logDaily);
        assertEquals(15, NetMan.logWeekly);
        assertEquals("127.0.0.1", SunVision.ezIP.get(0));
        assertEquals("127.0.0.1,33000", SunVision.netmanIP.get(0));
        assertEquals(1, SunVision.emailautentication.intValue());
        assertEquals("SISER048", new String(Configuration.dataUPSConf[0]));
        assertEquals("/tmp/ttyA", new String(Configuration.dataNetConf[0]));
    }

    @Test
    public void emailLogicGivesEachRecipientTheEventsTickedForIt() {
        Setup.resetDefaults();
        EmailLogicSun logic = new EmailLogicSun();
        // The first index is the event and the second the recipient: recipient 0 is ticked for
        // events 0 and 2, recipient 1 for event 1, and recipient 2 for event 2.
        logic.logicBoxes[0][0].setSelected(true);
        logic.logicBoxes[1][1].setSelected(true);
        logic.logicBoxes[2][0].setSelected(true);
        logic.logicBoxes[2][2].setSelected(true);
        logic.save();
        // Each recipient byte has bit 7 for event 0, bit 6 for event 1 and bit 5 for event 2. So
        // the first gets 0x80 | 0x20 = 0xA0, the second 0x40 and the third 0x20.
        assertEquals((byte) 0xA0, Configuration.getEmail1());
        assertEquals((byte) 0x40, Configuration.getEmail2());
        assertEquals((byte) 0x20, Configuration.getEmail3());
    }

    @Test
    public void aCorruptNetmanConfigOpensTheSetupWithTheDefaults() throws Exception {
        Setup.resetDefaults();
        String device = new String(Configuration.dataUPSConf[1]);
        byte[] b = new byte[2048];
        b[2] = (byte) 0x80; // the length of the first field: negative
        FileOutputStream out = new FileOutputStream("netman.config");
        out.write(b);
        out.close();
        // The field is changed before loading, so the assertion shows the default was put back
        // rather than this value kept.
        Configuration.dataUPSConf[1] = "Roof".getBytes();
        SunSetup s = new SunSetup();
        try {
            s.show();
            // loadFlash is private, so it is reached by reflection after the window is shown.
            Method load = SunSetup.class.getDeclaredMethod("loadFlash");
            load.setAccessible(true);
            load.invoke(s);
        } finally {
            // The dispose and the delete run even if loading throws, so no window or bad file is
            // left for later tests.
            s.dispose();
            new File("netman.config").delete();
        }
        assertEquals(device, new String(Configuration.dataUPSConf[1]));
    }
}
