/*
 * Checks how BikeInfo's feature flags change as payloads from PacketParser are applied one after
 * another: HMI model info, then product model, then product info. Each step starts from the state
 * the step before it left, so the order of the calls decides what the assertions see.
 */
package com.fenravio.ebikeapp3.bulletinboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battery.payload.ProductModelPayload;
import app.protocol.ModelInfoPayload;
import app.protocol.PacketParser;
import app.protocol.ProductInfoResponsePayload;

@RunWith(RobolectricTestRunner.class)
public class BikeInfoTest {

    @Test
    public void theModelAndTheProductInfoDecideTheFeatures() {
        BikeInfo info = new BikeInfo();
        // nothing known yet: an unknown bike is taken to have light and smart mode
        assertTrue(info.hasLight());
        assertTrue(info.hasSmartMode());
        assertFalse(info.doesSupportedNewProtocal());

        // With the model info applied, light is reported absent and the new protocol is still off.
        info.setupFromHmiInfoFromPayload((ModelInfoPayload) PacketParser.parsePacket(new byte[]{0x01, 3, 1, 2, 7}));
        assertEquals("PS1", info.getModelName());
        assertEquals(7, info.getSensorType());
        assertFalse(info.hasLight());
        assertFalse(info.doesSupportedNewProtocal());

        // The product model replaces the name set from the HMI info and turns on the new protocol
        // and PSE mode.
        info.setupFromProductModelPayload((ProductModelPayload) PacketParser.parsePacket(new byte[]{0x47, 7}));
        assertEquals("JR1", info.getModelName());
        assertTrue(info.doesSupportedNewProtocal());
        assertTrue(info.doesUsedPSEmode());

        // Product info is applied last and sets light and smart mode, overriding both the defaults
        // and the model info.
        info.setupProductInfo((ProductInfoResponsePayload) PacketParser.parsePacket(new byte[]{0x09, 0, 3, 0, 0, 1}));
        assertTrue(info.hasLight());
        assertFalse(info.hasSmartMode());
    }
}
