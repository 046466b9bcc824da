/*
 * Shows training records in a list, one row per record, with calories to one decimal, the total
 * duration as a string built by Util, and the record date in the default locale's short date
 * format.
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
import com.fenravio.ebikeapp3.db.bean.TrainingRecordBean;
import com.fenravio.ebikeapp3.module.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TrainingRecordAdapter extends ArrayAdapter<Bean> {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private SimpleDateFormat mDateFormat;

    public TrainingRecordAdapter(Context context, List<Bean> records) {
        super(context, R.layout.row_training_record, records);

        mContext = context;
        mDateFormat = new SimpleDateFormat();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled one to reuse.
        if( null == convertView ) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_training_record, parent, false);
        }

        TextView calorieView = convertView.findViewById(R.id.rtr_calories);
        TextView timeView = convertView.findViewById(R.id.rtr_time);
        TextView dateView = convertView.findViewById(R.id.rtr_date);

        // Items come from the list passed to the constructor; each must be a TrainingRecordBean,
        // or the cast throws.
        TrainingRecordBean recordBean = (TrainingRecordBean) getItem(position);
        calorieView.setText(Util.formatDecimal(recordBean.getCalorie(), 1));
        // A new short-style formatter is created for each row and renders the timestamp as a date
        // in the default locale's numeric order.
        String date = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(recordBean.getTimestamp());
        timeView.setText(Util.createDurationString(recordBean.getTotalTime()));
        dateView.setText(date);

        return convertView;
    }
}
