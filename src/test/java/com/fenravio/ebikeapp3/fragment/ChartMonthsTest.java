/*
 * Stores training and resting heart-rate records around the edges of December 2026, then opens
 * FitnessHistoryActivity to get its two chart fragments. Each fragment is asked for a year of bar
 * data around a mid-December reference date. Calories are expected to be summed per month and
 * resting rates averaged. The twelve bars run from January to December of the reference year.
 */
package com.fenravio.ebikeapp3.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.activity.FitnessHistoryActivity;
import com.fenravio.ebikeapp3.db.bean.RestHeartRateRecordBean;
import com.fenravio.ebikeapp3.db.bean.TrainingRecordBean;
import com.fenravio.ebikeapp3.db.handler.RestHeartRateRecordDbHandler;
import com.fenravio.ebikeapp3.db.handler.TrainingRecordDbHandler;
import com.github.mikephil.charting.data.BarData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ChartMonthsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * GregorianCalendar takes a zero-based month and no milliseconds, so the milliseconds are set
     * afterwards. The time is in the default zone.
     */
    private static Date at(int year, int month, int day, int hour, int minute, int second, int millis) {
        GregorianCalendar gc = new GregorianCalendar(year, month, day, hour, minute, second);
        gc.set(Calendar.MILLISECOND, millis);
        return gc.getTime();
    }

    private void record(Date when, double calorie, double rhr) {
        TrainingRecordBean training = new TrainingRecordBean();
        training.setTimestamp(when);
        training.setCalorie(calorie);
        new TrainingRecordDbHandler(app).insert(training);
        RestHeartRateRecordBean rate = new RestHeartRateRecordBean();
        rate.setDate(when);
        rate.setRhr(rhr);
        new RestHeartRateRecordDbHandler(app).insert(rate);
    }

    private static float bar(BarData data, int month) {
        return data.getDataSets().get(0).getEntryForIndex(month).getVal();
    }

    @Test
    public void inDecemberBothChartsEndWithThisDecemberAndCountItsFirstAndLastDay() {
        // The first two records fall on the first instant of December 2026 and half a second
        // before its end. The other two lie just outside that year, so their large values would
        // show if the window slipped by a month or a year.
        record(at(2026, Calendar.DECEMBER, 1, 0, 0, 0, 0), 100, 60);
        record(at(2026, Calendar.DECEMBER, 31, 23, 59, 59, 500), 200, 80);
        record(at(2025, Calendar.DECEMBER, 15, 12, 0, 0, 0), 1000, 100);
        record(at(2027, Calendar.JANUARY, 1, 0, 0, 0, 0), 5000, 40);
        FragmentManager fm = Robolectric.buildActivity(FitnessHistoryActivity.class,
                new Intent(app, FitnessHistoryActivity.class)).setup().get().getSupportFragmentManager();
        TrainingRecordListFragment trainings = (TrainingRecordListFragment) fm.findFragmentById(R.id.afh_training);
        HeartRateRecordListFragment rates = (HeartRateRecordListFragment) fm.findFragmentById(R.id.afh_rhr);

        BarData calories = trainings.generateData(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 12, 0));
        assertEquals("Jan", calories.getXVals().get(0));
        assertEquals("Dec", calories.getXVals().get(11));
        // December holds 100 + 200 = 300 calories, and the whole year also sums to 300, so neither
        // outside record was counted in any month.
        assertEquals(300f, bar(calories, 11), 0.01f);
        float year = 0;
        for (int month = 0; month < 12; month++) {
            year += bar(calories, month);
        }
        assertEquals(300f, year, 0.01f);

        BarData restingRates = rates.generateData(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 12, 0));
        assertEquals("Jan", restingRates.getXVals().get(0));
        // The resting rate is the mean of 60 and 80, not their sum. January stays 0, so the
        // January 2027 record is not folded into this year's January.
        assertEquals(70f, bar(restingRates, 11), 0.01f);
        assertEquals(0f, bar(restingRates, 0), 0.01f);
    }
}
