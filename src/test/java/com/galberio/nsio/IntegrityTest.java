/*
 * Checks that GPSER.GI passes checkcheckSum and that checkSum rebuilds it after bytes 7 to 10 are
 * cleared.
 */
package com.galberio.nsio;

import static org.junit.Assert.*;

import org.junit.Test;

public class IntegrityTest {

    @Test
    public void gpserSumOfTheGITemplateIsItsStoredCheck() {
        byte[] gi = GPSER.GI.clone();
        assertTrue(Integrity.checkcheckSum(gi, gi.length));
        gi[7] = gi[8] = gi[9] = gi[10] = 0;
        Integrity.checkSum(gi);
        assertArrayEquals(GPSER.GI, gi);
    }
}
