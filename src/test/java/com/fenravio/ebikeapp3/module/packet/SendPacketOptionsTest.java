/*
 * Checks that setAssistLevel clamps to 0..3 and setLightLevel to 0..2, and that an assist value of
 * 0xF is kept as it is. Each setter returns the options, so its getter can be chained.
 */
package com.fenravio.ebikeapp3.module.packet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SendPacketOptionsTest {

    @Test
    public void levelsAreClampedToTheirBoundsButSmartLevelPasses() {
        SendPacketOptions options = new SendPacketOptions();
        assertEquals(3, options.setAssistLevel(7).getAssistLevel());
        assertEquals(0, options.setAssistLevel(-2).getAssistLevel());
        assertEquals(15, options.setAssistLevel(0xF).getAssistLevel());
        assertEquals(2, options.setLightLevel(5).getLightLevel());
        assertEquals(0, options.setLightLevel(-1).getLightLevel());
        assertEquals(1, options.setLightLevel(1).getLightLevel());
    }
}
