/*
 * Feeds a RecyclerView with one column per spot of an elevation profile. Each item shows a bar
 * sized from the model's height, the elevation as a whole number, and a round thumbnail of the
 * spot's first media or a placeholder. The caller builds ElevDataModel objects and hands them over
 * through setBeans, and every bind looks up the spot's first media in the database. Taps on an
 * item are forwarded, with the position bound last, to the ISpotViewHolderClicks listener given to
 * the constructor, which every holder shares.
 */
package com.fenravio.ebikeapp3.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.DbUtil;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ElevLineSpotAdapter extends RecyclerView.Adapter<ElevLineSpotAdapter.SpotViewHolder> {

    private static final String TAG = "ElevLineSpotAdapter";

    private Context context;

    private ISpotViewHolderClicks mListener;

    /**
     * Column width in pixels from a dimension resource; it is cast to int when laid out, so any
     * fraction is dropped.
     */
    private float barWidth;

    public ElevLineSpotAdapter(Context context, ISpotViewHolderClicks listener) {
        this.context = context;
        this.mListener = listener;
        barWidth = context.getResources().getDimension(R.dimen.llm_column_width);
    }

    /**
     * Loads the thumbnail file resized to the circle edge dimension and center-cropped, showing
     * the blue circle until the load finishes.
     */
    private void renderPic(ImageView pic, String pictureName) {
        //load the thumbnail from the app's external pictures directory
        File mediaDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Picasso
                .with(context)
                .load(new File(mediaDir, pictureName))
                .resizeDimen(R.dimen.llm_circle_edge, R.dimen.llm_circle_edge)
                .centerCrop()
                .placeholder(R.drawable.icon_blue_circle)
                .into(pic);
    }

    public static class SpotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rootView;
        public ImageView column;
        public TextView elevation;
        public ImageView pic;
        /**
         * Set in onBindViewHolder, so a click reports the row this holder currently shows.
         */
        public int position;
        public ISpotViewHolderClicks listener;

        public SpotViewHolder(View itemView, ISpotViewHolderClicks listener) {
            super(itemView);
            column = (ImageView) itemView.findViewById(R.id.lem_column);
            elevation = (TextView) itemView.findViewById(R.id.lem_elevation);
            // The layout's view is a CircularImageView, held here through its ImageView type.
            pic = (CircularImageView) itemView.findViewById(R.id.lem_pic);
            pic.setImageResource(R.drawable.icon_blue_circle);
            // Clicks are handled by rootView, which covers the whole item.
            pic.setClickable(false);
            rootView = itemView.findViewById(R.id.lem_root);
            rootView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(position);
        }
    }

    public static class ElevDataModel {

        /**
         * height is the bar height handed to LayoutParams in pixels; elevation is only displayed.
         */
        private int height;
        private SpotBean spotBean;
        private double elevation;
        private int width;

        public ElevDataModel(){

        }

        public double getElevation() {
            return elevation;
        }

        public int getHeight() {
            return height;
        }

        public SpotBean getSpotBean() {
            return spotBean;
        }

        public void setElevation(double elevation) {
            this.elevation = elevation;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setSpotBean(SpotBean spotBean) {
            this.spotBean = spotBean;
        }
    }

    /**
     * Starts empty, so getItemCount is 0 before setBeans is called.
     */
    private List<ElevDataModel> elevDataModels = new ArrayList<>();

    public Object getItem(int position) {
        return elevDataModels.get(position);
    }

    @Override
    public int getItemCount() {
        return elevDataModels.size();
    }

    @Override
    public void onBindViewHolder(SpotViewHolder holder, int position) {
        ElevDataModel model = elevDataModels.get(position);
        // Elevation is truncated toward zero, e.g. 123.9 shows as "123".
        holder.elevation.setText(String.valueOf((int) model.getElevation()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)barWidth, model.getHeight());
        holder.column.setLayoutParams(params);
        // Every model must carry a SpotBean; its id selects the media to show.
        long spotId = model.getSpotBean().getId();
        MediaBean firstMediaBean = DbUtil.findFirstMediaIn(context, spotId);
        if(firstMediaBean != null){
            renderPic(holder.pic, firstMediaBean.getThumbnailFileName());
        } else {
            // a recycled holder may still show another spot's picture
            Picasso.with(context).cancelRequest(holder.pic);
            // Without this reset the recycled view would keep its previous image.
            holder.pic.setImageResource(R.drawable.icon_blue_circle);
        }
        // Stored last so the click listener reports this binding's position.
        holder.position = position;
    }

    @Override
    public SpotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_elevation_mode, parent, false);
        // Each holder receives the same listener the adapter was built with.
        return new SpotViewHolder(view, mListener);
    }

    public void setBeans(List<ElevDataModel> elevDataModels) {
        // Only the list reference is replaced; RecyclerView redraws only after the adapter is
        // notified of the change.
        this.elevDataModels = elevDataModels;
    }

    public interface ISpotViewHolderClicks {
        void onItemClick(int position);
    }
}
