/*
 * Shows every saved travel record except the one named by the travel-id preference in a grid, and
 * lets the user open a record for review or, via its edit button, for editing. The record list is
 * read from TravelRecordDbHandler in onCreate and read again in onResume, which also refreshes the
 * empty-list message and the km/miles flag before telling the adapter its data changed.
 * RecordEntryAdapter.getView fills each cell from a TravelRecordBean. When a record's thumbnail
 * file is missing, it borrows the first media thumbnail found through the record's spots, using
 * the spot and media queries below.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.MediaDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;
import com.fenravio.ebikeapp3.module.preference.TravelIdPreference;
import com.fenravio.ebikeapp3.module.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordsEntryActivity extends Activity
                                  implements AdapterView.OnItemClickListener,
                                             View.OnClickListener {

    private static final String TAG = "RecordEntryActivity";

    public static final String INTENT_START_MODE = "com.fenravio.e_touring.STARTMODE";
    public static final String INTENT_TRACK_ID = "com.fenravio.e_touring.TRACKID";

    /**
     * Built in onCreate and kept for the activity's life; onResume only swaps its list through
     * setBeans.
     */
    private RecordEntryAdapter              recordEntryAdapter;
    private LayoutInflater                  mInflater;
    private TravelRecordDbHandler           dbHandler;
    private TextView                        mNoRecordTextView;
    /**
     * Read by getView to pick the unit label and the shown length; starts as km and is refreshed
     * from Util.isMetric on every onResume.
     */
    private boolean                         mIsKm = true;

    /**
     * Every element of beans must be a TravelRecordBean, because getView casts each one without
     * checking.
     */
    public class RecordEntryAdapter extends BaseAdapter {

        private List<Bean> beans;

        public RecordEntryAdapter(List<Bean> beans) {
            this.beans = beans;
        }

        /**
         * Loads the picture file from path, resized to the cell's photo dimensions and
         * center-cropped; the callback hides the progress bar whether the load succeeds or fails.
         */
        private void showThumbnail(TravelRecordBean travelRecordBean, final ProgressBar progressBar, ImageView  thumbnailImageView, File path) {
            File pic = new File(path, travelRecordBean.getThumbnailName());
            Picasso.with(RecordsEntryActivity.this)
                    .load(pic)
                    .resizeDimen(R.dimen.ltr_photo_width, R.dimen.ltr_photo_height)
                    .centerCrop()
                    .into(thumbnailImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
        }

        @Override
        public int getCount() {
                return this.beans.size();
        }

        @Override
        public Object getItem(int position) {
                return this.beans.get(position);
        }

        @Override
        public long getItemId(int position) {
                return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
                View v = view;
                TravelRecordBean dto = (TravelRecordBean)this.beans.get(position);
                if (v == null)
                    v = mInflater.inflate(R.layout.listitem_travel_record, parent, false);
                ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.ltr_progressBar);
                progressBar.setVisibility(View.INVISIBLE);
                TextView nameTextView = (TextView)v.findViewById(R.id.ltr_name);
                TextView dateTextView = (TextView)v.findViewById(R.id.ltr_date);
                TextView lengthTextView = (TextView)v.findViewById(R.id.ltr_length);
                TextView noPhotoTextView = (TextView)v.findViewById(R.id.ltr_no_photo_text);
                noPhotoTextView.setVisibility(View.INVISIBLE);
                TextView unitTextView = (TextView)v.findViewById(R.id.ltr_unit);
                unitTextView.setText(mIsKm? R.string.km : R.string.miles);
                RatingBar ratingBar = (RatingBar)v.findViewById(R.id.ltr_ratingBar);
                ImageView thumbnailImageView = (ImageView)v.findViewById(R.id.ltr_pic);
                thumbnailImageView.setImageDrawable(null);
                ImageButton edit = (ImageButton)v.findViewById(R.id.ltr_edit);
                // The bean is stored as the button's tag, so the shared onClick can tell which
                // record's edit button was pressed.
                edit.setOnClickListener(RecordsEntryActivity.this);
                edit.setTag(dto);

                nameTextView.setText(dto.getName());
                dateTextView.setText(dto.getDate());
                // getDistance() is divided by 1000 and then multiplied by 0.621 for miles, e.g.
                // 12500 gives 12.5 shown as km or 7.7625 shown as miles, passed to
                // Util.formatDecimal with 1.
                double length = dto.getDistance();
                length  = length / 1000;
                double lengthM = length * 0.621;
                lengthTextView.setText(Util.formatDecimal(mIsKm? length : lengthM, 1));
                ratingBar.setRating(dto.getRating());
                // When external storage is not mounted, neither the thumbnail nor the no-photo
                // label is set for this cell.
                if (isExternalStorageMounted()) {
                    if (dto.getThumbnailName() != null) {
                        File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        File checkExist = new File(path, dto.getThumbnailName());
                        // When the named file is gone, the record's spots and their media are
                        // queried and the first media thumbnail name replaces the one on the
                        // in-memory bean. If nothing is found, the old name is kept and Picasso's
                        // error callback handles the missing file.
                        if (!checkExist.exists()) {
                            Log.e(TAG, "thumbnail is not exist");
                            List<Bean> spotBeans = querySpotHotBy(dto.getId());
                            List<Bean> mediaBeans = queryMediaBeansFrom(spotBeans);
                            if (mediaBeans.size() > 0) {
                                dto.setThumbnailName(((MediaBean) mediaBeans.get(0)).getThumbnailFileName());
                            } else {
                                Log.e(TAG, "no other thumbnail");
                            }
                        }
                        showThumbnail(dto, progressBar, thumbnailImageView, path);
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        noPhotoTextView.setVisibility(View.VISIBLE);
                    }
                }
                return v;
        }

        public void setBeans(List<Bean> beans) {
            this.beans = beans;
        }

    }

    private List<Bean> queryMediaBeanBy(long spotId){
        MediaDbHandler mediaDbHandler = new MediaDbHandler(this);
        return mediaDbHandler.queryWhereSpotIdIs(spotId);
    }

    /**
     * Collects the media of every spot into one list, skipping spots whose query returned null; a
     * null spot list gives null instead of an empty list.
     */
    private List<Bean> queryMediaBeansFrom(List<Bean> spotbeans){
        if (spotbeans != null){
            List<Bean> mediaBeans = new ArrayList<Bean>();
            for (Bean item : spotbeans){
               List<Bean> list = queryMediaBeanBy(item.getId());
                if (list != null) {
                    mediaBeans.addAll(list);
                }
            }
            return mediaBeans;
        } else {
            Log.e(TAG, "spotbean is null");
            return null;
        }
    }

    /**
     * A travelId of -1 stands for no record and returns null without touching the database.
     */
    private List<Bean> querySpotHotBy(long travelId){
        if (travelId != -1){
            SpotDbHandler spotDbHandler = new SpotDbHandler(this);
            return spotDbHandler.queryByTravelId(travelId);
        } else {
            return null;
        }
    }

    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();

        if(Environment.MEDIA_MOUNTED.equals(state))
            return true;
        else
            return false;
    }

    /**
     * Drops the bean whose id equals the stored travel id, so that record is not listed; if
     * several match, only the last one found is removed. Returns at once when the preference holds
     * -1, and the list must allow removal.
     */
    private void removeRecordingRecard(List<Bean> list) {
        TravelIdPreference tInfo = TravelIdPreference.getInstance(RecordsEntryActivity.this);
        long id = tInfo.getTravelIdFromPreference();
        if (id == -1) {
            return;
        }
        Bean target = null;
        for (Bean b : list) {
            if (id == b.getId()) {
                target = b;
            }
        }
        if (target != null) {
            Log.d(TAG, "remove target = " + target);
            list.remove(target);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_record_entry);
            dbHandler = new TravelRecordDbHandler(this);
            List<Bean> beans = dbHandler.query(null, null);
            removeRecordingRecard(beans);
            recordEntryAdapter = new RecordEntryAdapter(beans);
            mInflater = getLayoutInflater();
            GridView grid = (GridView)findViewById(R.id.are_gridview);
            grid.setAdapter(recordEntryAdapter);
            grid.setOnItemClickListener(this);
            // mInflater, dbHandler and this view are used later by getView and onResume, so they
            // have to be assigned here first.
            mNoRecordTextView = (TextView)findViewById(R.id.are_no_record);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            Log.d(TAG, "onItemClick pos = " + pos);
            Object obj = parent.getItemAtPosition(pos);

                if (obj instanceof TravelRecordBean)
                {
                        TravelRecordBean selectedItem = (TravelRecordBean) obj;

                        Intent intent = new Intent(this, TravelReviewActivity.class);
                        intent.putExtra(TravelReviewActivity.NAME_TRAVLE_RECORD_BEAN, selectedItem);
                        startActivity(intent);
                }
    }

    @Override
    public void onResume() {
        super.onResume();

        List<Bean> beans = dbHandler.query(null, null);
        removeRecordingRecard(beans);

        // The empty-list message is decided after the stored record has been filtered out, so a
        // list holding only that record counts as empty.
        mNoRecordTextView.setVisibility(beans.size() == 0? View.VISIBLE : View.INVISIBLE);

        recordEntryAdapter.setBeans(beans);
        recordEntryAdapter.notifyDataSetChanged();
        mIsKm = Util.isMetric(this);
    }

    /**
     * Only the edit buttons register this activity as their click listener, so every click here
     * comes from one of them.
     */
    @Override
    public void onClick(View v) {
        onEditButtonClick(v);
    }

    private void onEditButtonClick(View v) {
        TravelRecordBean travelRecordBean = (TravelRecordBean)v.getTag();
        Intent intent = new Intent(this, EditTravelRecordActivity.class);
        intent.putExtra(EditTravelRecordActivity.NAME_TRAVEL_BEAN, travelRecordBean);
        startActivity(intent);
    }
}
