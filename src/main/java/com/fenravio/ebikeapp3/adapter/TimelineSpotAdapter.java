/*
 * Binds saved spots to timeline rows in a RecyclerView: each row shows the spot's date, time and
 * name, plus the thumbnail of its first media item if it has one. Each holder is created with the
 * click listener given to the adapter and records the position it was last bound to, so a tap on
 * the row reports that position. setBeans replaces the bean list as a whole. Picasso loads
 * thumbnails asynchronously from the app's external pictures folder and hides the row's progress
 * bar once a load finishes, whether it succeeds or fails.
 */
package com.fenravio.ebikeapp3.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.DbUtil;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.module.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimelineSpotAdapter extends RecyclerView.Adapter<TimelineSpotAdapter.SpotViewHolder> {
    private static final String TAG = "TimelineSpotAdapter";

    private Context context;
    private ISpotViewHolderClicks mListener;

    /**
     * Starts empty, so the item count is zero until setBeans is called.
     */
    private List<Bean> beans = new ArrayList<>();


    public TimelineSpotAdapter(Context ctx, ISpotViewHolderClicks listener) {
        context = ctx;
        mListener = listener;
    }


    /**
     * Receives the adapter position of the row that was tapped.
     */
    public interface ISpotViewHolderClicks {
        public void onItemClick(int position);
    }

    public static class SpotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set in onBindViewHolder on every bind, so a recycled holder reports the row it currently
         * shows.
         */
        public int position;
        public ISpotViewHolderClicks listener;

        public View rootView;
        public TextView date;
        public TextView time;
        public TextView placeName;
        public ImageView pic;
        public ProgressBar pb;
        public TextView noPhotoText;

        public SpotViewHolder(View itemView, ISpotViewHolderClicks listener) {
            super(itemView);

            date = (TextView) itemView.findViewById(R.id.ltm_date);
            time = (TextView) itemView.findViewById(R.id.ltm_time);
            placeName = (TextView) itemView.findViewById(R.id.ltm_place_name);
            noPhotoText = (TextView) itemView.findViewById(R.id.ltm_no_photo_text);
            // A new holder starts in the loading state: no-photo text hidden, progress bar shown
            // and no image.
            noPhotoText.setVisibility(View.INVISIBLE);
            pb = (ProgressBar) itemView.findViewById(R.id.ltm_progressBar);
            pb.setVisibility(View.VISIBLE);

            pic = (ImageView) itemView.findViewById(R.id.ltm_pic);
            pic.setImageDrawable(null);

            rootView = itemView.findViewById(R.id.ltm_root);
            rootView.setOnClickListener(this);

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(position);
        }
    }

    @Override
    public void onBindViewHolder(final SpotViewHolder holder, int position) {
        // Every bean in the list must be a SpotBean, or this cast throws ClassCastException.
        SpotBean spotBean = (SpotBean) beans.get(position);

        Date dateObj = null;
        try {
            // If the time string fails to parse, the stack trace is printed and the time, date and
            // name are all left unset for this bind, because the name is also set inside the same
            // try.
            dateObj = Util.parseFormatTimeString(spotBean.getTime());
            holder.time.setText(createFormatTimeString(dateObj));
            holder.date.setText(createFormatDateString(dateObj));
            holder.placeName.setText(spotBean.getName());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The database is queried for the spot's first media item on every bind.
        MediaBean mediaBean = DbUtil.findFirstMediaIn(context, spotBean.getId());
        if( mediaBean != null ) {
            holder.noPhotoText.setVisibility(View.INVISIBLE);

            renderPic(holder.pic, mediaBean.getThumbnailFileName(), holder.pb);
        } else {
            // A recycled row drops the picture of the spot it showed before, and any load of it.
            Picasso.with(context).cancelRequest(holder.pic);
            holder.pic.setImageDrawable(null);
            holder.noPhotoText.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.INVISIBLE);
        }

        holder.position= position;
    }

    private String createFormatTimeString(Date dateTime) {
        // A new formatter is built on each call; the time reads like 14:05 and the date as
        // zero-padded year.month.day.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(dateTime);
    }

    private String createFormatDateString(Date dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return sdf.format(dateTime);
    }

    @Override
    public SpotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_time_mode, parent, false);

        return new SpotViewHolder(view, mListener);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public void setBeans(List<Bean> beans) {
        // Only the reference is swapped; nothing here notifies the RecyclerView, so the caller
        // must do that before the rows change.
        this.beans = beans;
    }

    public Object getItem(int position) {
        // Returns the bean as stored, without the SpotBean cast.
        return beans.get(position);
    }

    private void renderPic(final ImageView pic, String fileName, final ProgressBar pb) {
        File picPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file name is resolved against the pictures directory, and the image is resized to
        // the ltm_photo dimensions and centre-cropped to fill them.
        Picasso.with(context).load(new File(picPath, fileName))
                .resizeDimen(R.dimen.ltm_photo_width, R.dimen.ltm_photo_height)
                .centerCrop()
                .into(pic, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Success and error both end the loading state by hiding the progress bar.
                        pb.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        pb.setVisibility(View.INVISIBLE);
                    }
                });
    }
}
