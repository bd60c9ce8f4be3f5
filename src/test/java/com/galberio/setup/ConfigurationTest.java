/*
 * Checks that settings written by encodeFlash into a 2048-byte image come back through
 * decodeFlash. It also checks that ByteBuffer.append adds text at the end even after the cursor
 * has moved left.
 */
package com.galberio.setup;

import static org.junit.Assert.*;

import com.dalsemi.slush.command.sled.ByteBuffer;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void flashImageRoundTripKeepsWhatSunVisionStartsFrom() throws Exception {
        Setup.resetDefaults();
        Configuration.dataUPSConf[0] = "SISER096".getBytes();
        Configuration.dataNetConf[0] = "/tmp/ttyA".getBytes();
        Configuration.dataIRMSConf[0] = "0.44".getBytes();
        Configuration.setEnabledHTTP(true);
        byte[] image = new byte[2048];
        assertTrue(Configuration.encodeFlash(image));

        // Resetting between encode and decode makes every asserted value come only from the image,
        // not from the fields set above.
        Setup.resetDefaults();
        Configuration.decodeFlash(image);
        assertEquals("SISER096", new String(Configuration.dataUPSConf[0]));
        assertEquals("/tmp/ttyA", new String(Configuration.dataNetConf[0]));
        assertEquals("0.44", new String(Configuration.dataIRMSConf[0]));
        assertTrue(Configuration.isEnabledHTTP());
        assertFalse(Configuration.isEnabledEmail());
    }

    @Test
    public void aStringAppendedAfterTheCursorMovedLeftGoesAtTheEnd() {
        ByteBuffer bb = new ByteBuffer();
        bb.append("10.0.0.");
        bb.movePosition(ByteBuffer.LEFT);
        bb.append("255");
        assertEquals("10.0.0.255", bb.toString());
    }
}
