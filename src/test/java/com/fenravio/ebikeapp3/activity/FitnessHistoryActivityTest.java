/*
 * Checks the history screen against records written straight into the database. Each list shows a
 * chart header row and then its records, newest first. The charts sum calories, or average resting
 * rates, per month over the last twelve. A long press followed by Yes deletes a record from the
 * database, the list and the chart. Another case follows a record into its detail screen, and a
 * third checks that a pending delete survives the activity being recreated. The helpers insert
 * through the same handlers the app reads, so every test starts only from records it wrote itself.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.RestHeartRateRecordBean;
import com.fenravio.ebikeapp3.db.bean.TrainingRecordBean;
import com.fenravio.ebikeapp3.db.handler.TrainingRecordDbHandler;
import com.fenravio.ebikeapp3.db.handler.RestHeartRateRecordDbHandler;
import com.fenravio.ebikeapp3.fragment.dialog.YesNoDialogFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FitnessHistoryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance, and JUnit makes a fresh instance for each test, so all records
     * in one test share this clock.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Inserts one training with fixed totals and returns the row id the handler gives back; the
     * detail test expects that id as the intent's extra.
     */
    private long training(double calorie, long time) {
        TrainingRecordBean bean = new TrainingRecordBean();
        bean.setCalorie(calorie);
        bean.setTimestamp(new Date(time));
        bean.setLevel(3);
        bean.setTotalTime(3600);
        bean.setLightNum(10);
        bean.setModerateNum(30);
        bean.setHardNum(5);
        return new TrainingRecordDbHandler(app).insert(bean);
    }

    private void restingHeartRate(double rhr, long time) {
        RestHeartRateRecordBean bean = new RestHeartRateRecordBean();
        bean.setRhr(rhr);
        bean.setDate(new Date(time));
        new RestHeartRateRecordDbHandler(app).insert(bean);
    }

    private FitnessHistoryActivity startHistory() {
        // as the fitness page's history button starts it
        return Robolectric.buildActivity(FitnessHistoryActivity.class,
                new Intent(app, FitnessHistoryActivity.class)).setup().get();
    }

    private static BarData chartData(Fragment list) {
        return ((BarChart) list.getView().findViewById(R.id.lb_chart)).getData();
    }

    @Test
    public void theHistoryListsRecordsAndRestingRatesUnderTheir12MonthChartsAndDeletesOneAfterYes() {
        // The two records are one millisecond apart, so "newest first" is well defined and the 500
        // kcal record leads.
        training(300, now - 1);
        training(500, now);
        restingHeartRate(62, now - 1);
        restingHeartRate(70, now);
        FitnessHistoryActivity activity = startHistory();
        Fragment trainings = activity.getSupportFragmentManager().findFragmentById(R.id.afh_training);
        Fragment rates = activity.getSupportFragmentManager().findFragmentById(R.id.afh_rhr);
        // a fragment's view takes the id of its <fragment> tag: here the view is the list
        ListView trainingList = (ListView) trainings.getView();
        ListView rateList = (ListView) rates.getView();

        // the chart header and two rows each, newest first
        assertEquals(3, trainingList.getCount());
        assertEquals(3, rateList.getCount());
        // Position 0 is the chart header, so position 1 is the newest record.
        TextView calories = trainingList.getAdapter().getView(1, null, trainingList).findViewById(R.id.rtr_calories);
        assertEquals("500.0", calories.getText().toString());
        TextView rate = rateList.getAdapter().getView(1, null, rateList).findViewById(R.id.rhr_hr);
        assertEquals("70.0", rate.getText().toString());

        // twelve months, this one last: calories summed, resting rates averaged
        String thisMonth = Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);
        BarData calorieChart = chartData(trainings);
        assertEquals(12, calorieChart.getXVals().size());
        assertEquals(thisMonth, calorieChart.getXVals().get(11));
        // Both trainings fall in the current month at index 11, so it holds 300 + 500 = 800, and
        // the month before, index 10, has nothing.
        assertEquals(800f, calorieChart.getDataSets().get(0).getEntryForIndex(11).getVal(), 0.01f);
        assertEquals(0f, calorieChart.getDataSets().get(0).getEntryForIndex(10).getVal(), 0.01f);
        BarData rateChart = chartData(rates);
        assertEquals(thisMonth, rateChart.getXVals().get(11));
        // Resting rates are averaged, not summed: (62 + 70) / 2 = 66.
        assertEquals(66f, rateChart.getDataSets().get(0).getEntryForIndex(11).getVal(), 0.01f);

        // a long press on the newest record, then Yes
        trainingList.getOnItemLongClickListener().onItemLongClick(trainingList, null, 1, 0);
        // Idling lets the dialog's pending fragment transaction run, so it can then be found by
        // its empty tag.
        shadowOf(Looper.getMainLooper()).idle();
        YesNoDialogFragment dialog = (YesNoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        dialog.getDialog().findViewById(R.id.dyn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the 300 kcal record survives, the list is now the header plus one row, and this
        // month's bar drops from 800 to 300.
        assertEquals(1, new TrainingRecordDbHandler(app).query(null, null).size());
        assertEquals(2, trainingList.getCount());
        assertEquals(300f, chartData(trainings).getDataSets().get(0).getEntryForIndex(11).getVal(), 0.01f);
    }

    @Test
    public void aTrainingRecordOpensItsDetailWithTheHeartRateZoneChart() {
        long id = training(500, now);
        FitnessHistoryActivity activity = startHistory();
        ListView trainingList = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.afh_training).getView();

        // Position 1 is the only record, just below the header.
        trainingList.performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail screen is opened by the record's row id, the value training() returned.
        assertEquals(id, started.getLongExtra("extra_id", 0));

        TrainingDetailActivity detail = Robolectric.buildActivity(TrainingDetailActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PieData zones = ((PieChart) detail.findViewById(R.id.pp_chart)).getData();
        // only the zones with samples, moderate the most
        assertEquals(Arrays.asList("Light", "Moderate", "Hard"), zones.getXVals());
        // Entry 1 is the moderate zone with the 30 samples set in training(). Against light 10 and
        // hard 5 it is the largest, which selects the moderate comment.
        assertEquals(30f, zones.getDataSets().get(0).getEntryForIndex(1).getVal(), 0.01f);
        assertEquals(detail.getString(R.string.fitness_comment_moderate),
                ((TextView) detail.findViewById(R.id.ptd_comment)).getText().toString());
        assertEquals("HARD", ((TextView) detail.findViewById(R.id.ptd_level_value)).getText().toString());
        // 3600 seconds of total time shows as hours, minutes and seconds.
        assertEquals("1:00:00", ((TextView) detail.findViewById(R.id.ptd_total_time_value)).getText().toString());
    }

    @Test
    public void aDeleteAskedAsThePhoneTurnsIsDoneOnYesInEitherList() {
        training(300, now - 1);
        training(500, now);
        restingHeartRate(62, now - 1);
        restingHeartRate(70, now);
        ActivityController<FitnessHistoryActivity> history = Robolectric.buildActivity(FitnessHistoryActivity.class,
                new Intent(app, FitnessHistoryActivity.class)).setup();

        // a long press on the newest of each list; Android recreates the screen with the question open
        for (int list : new int[]{R.id.afh_training, R.id.afh_rhr}) {
            // The list is looked up again on each pass, because recreate replaces the activity and
            // its fragments.
            ListView rows = (ListView) history.get().getSupportFragmentManager().findFragmentById(list).getView();
            rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
            shadowOf(Looper.getMainLooper()).idle();
            // Recreating while the question is open checks that the restored dialog, not the first
            // activity's, still deletes the right record.
            history.recreate();
            YesNoDialogFragment dialog = (YesNoDialogFragment) history.get().getSupportFragmentManager().findFragmentByTag("");
            dialog.getDialog().findViewById(R.id.dyn_yes).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<Bean> trainings = new TrainingRecordDbHandler(app).query(null, null);
        assertEquals(1, trainings.size());
        // Each list lost its newest entry, leaving the older 300 kcal training and the 62 resting
        // rate.
        assertEquals(300, ((TrainingRecordBean) trainings.get(0)).getCalorie(), 1e-9);
        List<Bean> rates = new RestHeartRateRecordDbHandler(app).query(null, null);
        assertEquals(1, rates.size());
        assertEquals(62, ((RestHeartRateRecordBean) rates.get(0)).getRhr(), 1e-9);
    }
}
