/*
 * Shows one spot as a card with its name, date, distance, rating and the thumbnail of its first
 * stored photo, plus previous and next buttons; every click is forwarded to a host-supplied
 * callback. newInstance puts the spot into the arguments and sets the callback directly on the
 * instance. onCreateView finds the views, reads the spot back and renders it, and
 * renderSpotContent can be called again later to swap in another spot. The progress bar is shown
 * while rendering and hidden once Picasso reports success or error, or at once when the spot has
 * no media.
 */
package com.fenravio.ebikeapp3.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.DbUtil;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.module.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class SpotBrowserFragment extends Fragment implements View.OnClickListener {

    /**
     * Host hooks for the previous and next buttons and for a tap anywhere on the card, which
     * passes the spot shown at that moment.
     */
    public interface SpotBrowserCallbacker {
        void onLastBrowseButtonClick();

        void onNextBrowseButtonClick();

        void onBrowseItemClick(SpotBean spotBean);
    }


    public final static String TAG = "SpotBrowserFragment";
    private final static String KEY_SPOTBEAN = "keyspotbean";

    private ImageButton mLastSpot, mNextSpot;
    private ImageView mPhoto;
    private FrameLayout mRoot;
    private SpotBrowserCallbacker mCallbacker;

    private TextView mDate, mName, mLength, mUnit, mNoPhotoText;
    private RatingBar mRating;

    private SpotBean mSpotBean;
    private ProgressBar mProgressBar;
    /**
     * Read once in onCreateView and used for the distance text; the unit label is instead
     * refreshed on every onResume by updateUnit.
     */
    private boolean mIsKm;

    private void initViews(View view) {
        mLastSpot = (ImageButton) view.findViewById(R.id.fsb_spot_last);
        mLastSpot.setOnClickListener(this);

        mNextSpot = (ImageButton) view.findViewById(R.id.fsb_spot_next);
        mNextSpot.setOnClickListener(this);

        mPhoto = (ImageView) view.findViewById(R.id.fsb_photo);

        mRoot = (FrameLayout) view.findViewById(R.id.fsb_root);
        mRoot.setOnClickListener(this);

        mDate = (TextView) view.findViewById(R.id.fsb_date);
        mName = (TextView) view.findViewById(R.id.fsb_spot_name);

        mLength = (TextView) view.findViewById(R.id.fsb_distance);

        mRating = (RatingBar) view.findViewById(R.id.fsb_rating);
        mUnit = (TextView) view.findViewById(R.id.fsb_unit);
        mNoPhotoText = (TextView) view.findViewById(R.id.fsb_no_photo);
        mProgressBar = (ProgressBar) view.findViewById(R.id.fsb_progressBar);
    }

    /**
     * The spot travels in the arguments bundle so onCreateView can read it back; the callback is
     * held only in a field of this instance.
     */
    public static SpotBrowserFragment newInstance(SpotBean spotBean, SpotBrowserCallbacker callbacker) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_SPOTBEAN, spotBean);

        SpotBrowserFragment fragment = new SpotBrowserFragment();
        fragment.setOnBrowseButtonClickListener(callbacker);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateUnit() {
        if (Util.isMetric(getContext())) {
            mUnit.setText(R.string.km);
        } else {
            mUnit.setText(R.string.miles);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with other ids do nothing; mCallbacker must be set, as newInstance
        // does, before any click arrives.
        switch (v.getId()) {
            case R.id.fsb_spot_last:
                mCallbacker.onLastBrowseButtonClick();
                break;
            case R.id.fsb_spot_next:
                mCallbacker.onNextBrowseButtonClick();
                break;
            case R.id.fsb_root:
                // mSpotBean is replaced by each renderSpotContent call, so a tap reports the spot
                // shown last, not the one from the arguments.
                mCallbacker.onBrowseItemClick(mSpotBean);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spot_browser, container, false);
        initViews(view);

        mSpotBean = getArguments().getParcelable(KEY_SPOTBEAN);
        mIsKm = Util.isMetric(getContext());

        // Rendering uses the views from initViews and the mIsKm flag, so both are set up before
        // this call.
        renderSpotContent(mSpotBean);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Drops the loaded image from the view as the view hierarchy is torn down.
        mPhoto.setImageDrawable(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUnit();
    }

    /**
     * Records the spot, posts the text fields to the UI thread, and then, on the calling thread,
     * queries the database for a photo and starts the Picasso load.
     */
    public void renderSpotContent(SpotBean spotBean) {
        mSpotBean = spotBean;
        final SpotBean bean = spotBean;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mProgressBar.setVisibility(View.VISIBLE);

                    mName.setText(bean.getName());

                    Date date = Util.parseFormatTimeString(bean.getTime());
                    DateFormat df = DateFormat.getDateInstance();
                    mDate.setText(df.format(date));

                    // The stored distance is divided by 1000 for kilometres. For example, 12345
                    // gives 12.345 km, or 12.345 × 0.621 ≈ 7.67 miles, formatted by
                    // Util.formatDecimal to one decimal place.
                    final float distanceInKm = bean.getCumulativeDistance() / 1000f;

                    mLength.setText(Util.formatDecimal(mIsKm ? distanceInKm : distanceInKm * 0.621, 1));
                    mRating.setRating(bean.getRatting());

                    Log.d(TAG, "spotBean.getRatting() = " + bean.getRatting());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        // Only the first media item of the spot is shown; null means the spot has no photo.
        final MediaBean firstMedia = DbUtil.findFirstMediaIn(getActivity(), spotBean.getId());
        if (firstMedia != null) {
            String thumbnailFileName = firstMedia.getThumbnailFileName();
            // Thumbnails are resolved by file name under the app's external Pictures directory.
            File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file = new File(dir, thumbnailFileName);


            // The image is scaled to the photo dimension resources with its aspect ratio kept. The
            // callback hides the spinner whether the load succeeds or fails.
            Picasso.with(getActivity())
                    .load(file)
                    .resizeDimen(R.dimen.fsb_photo_width, R.dimen.fsb_photo_height)
                    .centerInside()
                    .into(mPhoto, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (mProgressBar != null)
                                mProgressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            if (mProgressBar != null)
                                mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    });

            mNoPhotoText.setVisibility(View.INVISIBLE);
        } else {
            // Clears any photo left from the previously shown spot before showing the no-photo
            // text.
            mPhoto.setImageDrawable(null);
            mProgressBar.setVisibility(View.INVISIBLE);
            mNoPhotoText.setVisibility(View.VISIBLE);
        }


    }

    public void setOnBrowseButtonClickListener(SpotBrowserCallbacker listener) {
        mCallbacker = listener;
    }
}
