/*
 * Shows resting heart rate records as rows holding the value, a short localized date and a fitness
 * rating. For each row the user's age and gender are read through PrefsUtility and passed with the
 * record's rate to HeartRateChart, which picks a label from fixed bands. Under 18 the label is
 * "N/A"; otherwise MALE uses one table and any other gender the female one.
 */
package com.fenravio.ebikeapp3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.RestHeartRateRecordBean;
import com.fenravio.ebikeapp3.module.preference.PrefsUtility;
import com.fenravio.ebikeapp3.module.preference.fitness.FitnessPrefs;
import com.fenravio.ebikeapp3.module.preference.fitness.FitnessPrefsEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HeartRateRecordAdapter extends ArrayAdapter<Bean> {

    private static final String TAG = "HeartRateAdapter";
    private SimpleDateFormat mDateFormat;

    private Context mContext;

    public HeartRateRecordAdapter(Context context, List<Bean> beans) {
        super(context, R.layout.row_heart_rate_record, beans);
        this.mContext = context;
        mDateFormat = new SimpleDateFormat();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
            convertView = inflater.inflate(R.layout.row_heart_rate_record, parent, false);

        TextView hrText = (TextView) convertView.findViewById(R.id.rhr_hr);
        TextView rating = (TextView) convertView.findViewById(R.id.rhr_rating);
        TextView dateText = (TextView) convertView.findViewById(R.id.rhr_date);
        RestHeartRateRecordBean recordBean = (RestHeartRateRecordBean) getItem(position);
        hrText.setText(String.valueOf(recordBean.getRhr()));
        // A SHORT date formatter in the default locale is built on each call.
        dateText.setText(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(recordBean.getDate()));

        // Fitness settings are read for every row bound, so a change in them shows on the next
        // redraw.
        FitnessPrefsEntity entity = PrefsUtility.createFitnessPrefsEntity(mContext);
        int age = entity.getAge();
        FitnessPrefs.GENDER gender = entity.getGender();

        HeartRateChart chart = new HeartRateChart(recordBean.getRhr(), age, gender);
        rating.setText(chart.getRating());

        return convertView;
    }

    public class HeartRateChart{

        public double rhr;
        public int age;
        public FitnessPrefs.GENDER gender;

        /**
         * Starts empty and is overwritten on every getRating call.
         */
        public String rating = "";

        public HeartRateChart(double rhr, int age, FitnessPrefs.GENDER gender) {
            this.rhr = rhr;
            this.age = age;
            this.gender = gender;
        }

        public void ratingByAge() {
            if (age < 18) rating = "N/A";
            else ratingByGender();
        }

        private void ratingByGender() {
            // Any value other than MALE, including null, uses the female bands.
            if (gender == FitnessPrefs.GENDER.MALE) ratingByMaleRHR();
            else ratingByFemaleRHR();
        }

        private void ratingByMaleRHR() {
            // Each band's upper bound belongs to the next band, e.g. rhr 62.9 is EXCELLENT but 63
            // is GOOD.
            if (rhr < 57) rating = "ATHLETE";
            else if (rhr < 63) rating = "EXCELLENT";
            else if (rhr < 66) rating = "GOOD";
            else if (rhr < 71) rating = "ABOVE AV";
            else if (rhr < 76) rating = "AVERAGE";
            else if (rhr < 83) rating = "BELOW AV";
            else rating = "POOR";
        }

        private void ratingByFemaleRHR() {
            // The female bands sit a few beats higher, e.g. rhr 58 is ATHLETE here but EXCELLENT
            // in the male table.
            if (rhr < 60) rating = "ATHLETE";
            else if (rhr < 65) rating = "EXCELLENT";
            else if (rhr < 70) rating = "GOOD";
            else if (rhr < 74) rating = "ABOVE AV";
            else if (rhr < 79) rating = "AVERAGE";
            else if (rhr < 85) rating = "BELOW AV";
            else rating = "POOR";
        }

        public String getRating() {
            // Recomputes from the current fields on each call, so changing age, gender or rhr
            // afterwards changes the result.
            ratingByAge();
            return rating;
        }
    }
}
