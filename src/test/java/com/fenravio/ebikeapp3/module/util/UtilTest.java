/*
 * Checks Util's time-string round trip, its duration and decimal formatting, and its conversion of
 * signal strength to distance.
 */
package com.fenravio.ebikeapp3.module.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class UtilTest {

    @Test
    public void spotAndPointTimesAreWrittenAndParsedBackIn24Hours() throws Exception {
        Date written = Util.parseFormatTimeString(Util.createFormatTimeString());
        // Compared in whole seconds with a margin of two, since time passes between writing and
        // checking.
        assertEquals(System.currentTimeMillis() / 1000, written.getTime() / 1000, 2);

        Calendar c = Calendar.getInstance();
        c.setTime(Util.parseFormatTimeString("2026-12-14 18:05:09"));
        assertEquals(18, c.get(Calendar.HOUR_OF_DAY));
        assertThrows(ParseException.class, () -> Util.parseFormatTimeString("14/12/2026"));
    }

    @Test
    public void durationsAndDecimalsAreShownAsTheScreensWriteThem() {
        // 3725 s is 1 h, 2 min and 5 s. Hours are not padded; minutes and seconds are.
        assertEquals("1:02:05", Util.createDurationString(3725));
        assertEquals("0:00:59", Util.createDurationString(59));
        assertEquals("12.35", Util.formatDecimal(12.345678, 2));
        assertEquals("3", Util.formatDecimal(2.6, 0));
    }

    @Test
    public void signalStrengthTurnsIntoMetres() {
        // Both expected values fit 10^((-59 - rssi) / 20): -59 gives 1 m and -79 gives 10 m.
        assertEquals(1.0, Util.rssiToDistance(-59), 1e-9);
        assertEquals(10.0, Util.rssiToDistance(-79), 1e-9);
    }
}
