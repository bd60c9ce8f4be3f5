/*
 * Two checks: the demo view and the Sun tab. The first turns on SunVision.ISDEMO and registers an
 * empty-group SISERBus with a new window. It expects four valid demo units with fixed names,
 * powers, loads and status codes. It then changes one load and one status through the DemoPanel
 * and expects the tree's units to carry the changes, with a bus listener firing once per change.
 * The second gives a SunPanel a group with one faulty unit and expects its list to hold exactly
 * one alarm string.
 */
package com.galberio.sunvision;

import static org.junit.Assert.*;

import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.ProtocolListener;
import com.galberio.nsio.SISERBus;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;
import com.galberio.sunvision.guifx.PVITreeNode;
import com.galberio.sunvision.guifx.StateList;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SunVisionDemoTest {

    @Test
    public void demoFillsFourUnitsAndItsPanelChangesTheUnitsTheTabsRead() throws Exception {
        Setup.resetDefaults();
        Configuration.dataIRMSConf[0] = "0.45".getBytes();
        final SunVision[] sv = new SunVision[1];
        final SISERBus bus = new SISERBus();
        final int[] fired = {0};
        // ISDEMO is static, so it is set before the window is built and reset in finally so later
        // tests do not run in demo mode.
        SunVision.ISDEMO = true;
        try {
            SwingUtilities.invokeAndWait(() -> {
                sv[0] = new SunVision();
                // no groups (no VirtualizedPVI.xml), as the finished scan hands the bus on
                bus.virtualpvi = new VirtualizedPVI[0];
                sv[0].registerListener(bus);
            });
            VirtualUps[] u = bus.getVirtualUps();
            assertArrayEquals(new boolean[]{true, true, true, true},
                new boolean[]{bus.isValid(0), bus.isValid(1), bus.isValid(2), bus.isValid(3)});
            assertArrayEquals(new String[]{"   Demo 1 ", "   Demo 2 ", "   Demo 3 ", "   Demo 4 "},
                new String[]{u[0].toString(), u[1].toString(), u[2].toString(), u[3].toString()});
            // Twelve values in one array: four nominal powers in VA, four output loads, then
            // STATUSCODE[0] of each unit, so a failure reports the index that differs.
            assertArrayEquals(new int[]{4000, 10000, 50000, 125000, 50, 500, 2500, 5000, 1, 1, 1, 1},
                new int[]{u[0].NOMINALPOWERVA, u[1].NOMINALPOWERVA, u[2].NOMINALPOWERVA, u[3].NOMINALPOWERVA,
                    u[0].OUTPUTLOAD, u[1].OUTPUTLOAD, u[2].OUTPUTLOAD, u[3].OUTPUTLOAD,
                    u[0].STATUSCODE[0], u[1].STATUSCODE[0], u[2].STATUSCODE[0], u[3].STATUSCODE[0]});

            // The listener is added after the checks above, so only the two panel changes below
            // are counted, giving 2.
            bus.addProtocolListener(new ProtocolListener() {
                public void dataChanged() {
                    fired[0]++;
                }
            });
            // the panel gets the bus on the event thread, showing the units; its controls then move them
            final DemoPanel[] demo = new DemoPanel[1];
            SwingUtilities.invokeAndWait(() -> demo[0] = ToolsPanelUpdateTest.find(sv[0], DemoPanel.class, null));
            assertEquals("   Demo 2 ", demo[0].name[1].getText());
            assertEquals(500, demo[0].load[1].getValue());
            SwingUtilities.invokeAndWait(() -> {
                // Unit 1's load goes from 500 to 800 and unit 2's status to index 2; each change
                // is expected to notify the bus once.
                demo[0].load[1].setValue(800);
                demo[0].status[2].setSelectedIndex(2);
            });
            // the units the tree hands to the other tabs
            PVITreeNode root = (PVITreeNode) sv[0].getTreeModel().getRoot();
            // Children 1 and 2 of the root are expected to be the same units the panel changed.
            assertEquals(800, ((PVITreeNode) root.getChildAt(1)).u.OUTPUTLOAD);
            assertEquals(2, ((PVITreeNode) root.getChildAt(2)).u.STATUSCODE[0]);
            assertEquals(2, fired[0]);
        } finally {
            SunVision.ISDEMO = false;
            if (sv[0] != null) {
                SwingUtilities.invokeLater(sv[0]::dispose);
            }
        }
    }

    @Test
    public void theSunTabListsTheAlarmsOfTheUnitsOfAGroup() throws Exception {
        VirtualUps ok = new VirtualUps(), faulty = new VirtualUps();
        // Only the second unit gets bit 7 of B11 set; the assertion expects the first solar alarm
        // string and nothing else.
        faulty.B11 = (byte) 0x80;
        final VirtualizedPVI roof = new VirtualizedPVI("Roof", new VirtualUps[]{ok, faulty});
        final SunPanel[] p = new SunPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            p[0] = new SunPanel();
            p[0].setRoot(roof);
            p[0].setValue(1);
        });
        // Read after invokeAndWait returns, so all three panel calls have run on the event thread.
        assertEquals(Arrays.asList(StateList.solarAlarmString[0]), Collections.list(p[0].listModel.elements()));
    }
}
