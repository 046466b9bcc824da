/*
 * Builds elevation profiles of points running due north and checks the climb segments, grades and
 * run that SlopeCalculator derives from them, including under a locale that writes decimal commas.
 */
package com.fenravio.ebikeapp3.module;

import static org.junit.Assert.assertEquals;

import com.fenravio.ebikeapp3.module.routes.ElevationInfo;
import com.fenravio.ebikeapp3.module.routes.SlopeSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SlopeCalculatorTest {

    /** Points about 110.6 m apart going north, at these elevations. */
    private static SlopeCalculator slopesOf(double... elevations) {
        ElevationInfo info = new ElevationInfo();
        for (int i = 0; i < elevations.length; i++) {
            // A step of 0.001 degrees of latitude is about 110.6 m, so two steps give the run of
            // about 221.3 m.
            info.add3Dimensions(121.0, 25.0 + i * 0.001, elevations[i]);
        }
        SlopeCalculator calc = new SlopeCalculator();
        calc.processSlopeDatas(info);
        return calc;
    }

    @Test
    public void aClimbBetweenFlatsIsOneSegmentWithItsGrade() {
        // 20 m up on each of the middle two steps
        SlopeCalculator calc = slopesOf(0, 0, 20, 40, 40);

        assertEquals(1, calc.getSlopeSegments().size());
        SlopeSegment climb = calc.getSlopeSegments().get(0);
        assertEquals(25.001, climb.getStartPoint().latitude, 1e-9);
        assertEquals(25.003, climb.getEndPoint().latitude, 1e-9);
        assertEquals(221.3, climb.getRun(), 1.0);
        // Grade is rise over run in percent: 40 m over 221.3 m is about 18.1. The average of 9.0
        // spreads the same 40 m over all four steps, about 442.6 m.
        assertEquals(18.1, climb.getGrade(), 0.1);
        assertEquals(18.1, calc.getMaxGrade(), 0.1);
        assertEquals(9.0, calc.getAvgGrade(), 0.1);
    }

    @Test
    public void aClimbToTheLastPointIsASegmentTooAndReadsTheSameOnAPhoneWithDecimalCommas() {
        Locale phone = Locale.getDefault();
        // The default locale is switched to Germany's and restored in finally, so later tests run
        // with the previous default.
        Locale.setDefault(Locale.GERMANY);
        try {
            SlopeCalculator calc = slopesOf(0, 0, 20, 40);

            assertEquals(1, calc.getSlopeSegments().size());
            SlopeSegment climb = calc.getSlopeSegments().get(0);
            assertEquals(25.001, climb.getStartPoint().latitude, 1e-9);
            assertEquals(25.003, climb.getEndPoint().latitude, 1e-9);
            assertEquals(221.3, climb.getRun(), 1.0);
            assertEquals(18.1, climb.getGrade(), 0.1);
        } finally {
            Locale.setDefault(phone);
        }
    }
}
