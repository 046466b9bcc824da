/*
 * Shows one travel record on a Google map. Once the map is ready and loaded, it pops this fragment
 * manager's back stack, draws the record's paths, and zooms to fit their points with start and end
 * markers. It then starts one AsyncTask per spot from the host's SpotBeansSourcer to render a
 * photo marker. A task that finishes without being cancelled adds its marker to mMarkers, so list
 * order follows the order the tasks finish. mIndex points into that list and is moved by marker
 * taps and by the browser fragment's previous/next callbacks. Tapping a spot marker pans to it and
 * shows or refreshes a SpotBrowserFragment for the spot id held in the marker's title.
 */
package com.fenravio.ebikeapp3.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.callbacker.OnDemandReviewSpotCallbacker;
import com.fenravio.ebikeapp3.callbacker.SpotBeansSourcer;
import com.fenravio.ebikeapp3.db.DbUtil;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.PathBean;
import com.fenravio.ebikeapp3.db.bean.PointBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.PointDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.module.routes.PathRedrawer;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.mapkit.GoogleMapModule;
import com.fenravio.ebikeapp3.task.PhotoRenderTask;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement both OnDemandReviewSpotCallbacker and SpotBeansSourcer, or
 * onAttach throws.
 */
public class ReviewMapModeFragment extends Fragment
        implements View.OnClickListener, GoogleMap.OnMarkerClickListener, SpotBrowserFragment.SpotBrowserCallbacker, OnMapReadyCallback {
    private static final String TAG = ReviewMapModeFragment.class.getSimpleName();
    private static final int ANIMATE_DURATION_IN_MS = 500;

    /**
     * Argument key under which newInstance stores the Parcelable TravelRecordBean.
     */
    private static final String KEY_TRAVEL_BEAN = "keytravelbean";
    /**
     * Holds only spot markers, never the start and end markers. It is created in onCreateView and
     * set to null in onDestroyView, and its indices are the ones used by mIndex and by
     * oneOfspotBeanHasBeenEdited.
     */
    private ArrayList<Marker> mMarkers;
    /**
     * Index in mMarkers of the spot currently browsed. It starts at 0 and is passed to the host
     * together with the spot in onBrowseItemClick.
     */
    private int mIndex;
    private Activity mHost;
    private OnDemandReviewSpotCallbacker mOnDemandReviewSpotCallBacker;

    private ImageButton zoomIn, zoomOut;
    private static final String TAG_BROWSER_FRAGMENT = "browsertag";
    private SpotBrowserFragment mSpotBrowserFragment;
    private SpotBeansSourcer mSpotBeansSourcer;
    private GoogleMap mMap;
    /**
     * Only the most recently started marker task is referenced here.
     */
    private AddSpotMarkerTask mAddSpotMarkerTask;

    public static ReviewMapModeFragment newInstance(TravelRecordBean travelRecordBean) {
        ReviewMapModeFragment fragment = new ReviewMapModeFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_TRAVEL_BEAN, travelRecordBean);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Pops every entry, including a SpotBrowserFragment added with addToBackStack. It does nothing
     * when the fragment has no manager.
     */
    private void clearAllFragmentsInBackStack() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;

        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Decodes the thumbnail from the app's external Pictures directory, sampled down to the marker
     * circle size (mp_circle_edge) in both dimensions.
     */
    private Bitmap loadPic(MediaBean mediaBean) {
        Resources r = mHost.getResources();
        float width = r.getDimension(R.dimen.mp_circle_edge);
        float height = r.getDimension(R.dimen.mp_circle_edge);
        File path = mHost.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File f = new File(path, mediaBean.getThumbnailFileName());
        return PhotoRenderTask.decodeSampledBitmapFromFile(f, width, height);
    }

    /**
     * Pans to the marker's position without changing the zoom level.
     */
    private void moveCameraToMarker(Marker marker) {
        LatLng target = new LatLng(marker.getPosition().latitude,
                marker.getPosition().longitude);
        CameraUpdate cu = CameraUpdateFactory.newLatLng(target);
        mMap.animateCamera(cu);
    }

    /**
     * Uses commitAllowingStateLoss because it runs from onDestroyView, so the commit does not
     * throw if the activity state has already been saved.
     */
    private void removeMapFragment() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.map);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    private void setUpMap() {
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnMarkerClickListener(this);
        // Both methods return null, so the map falls back to its default info window for
        // showInfoWindow.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // Drawing waits for the load callback, so the path, start/end markers and spot markers
        // appear only after the map has loaded.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                showTravelPathAndSpot();
            }
        });
    }

    /**
     * getMapAsync calls back onMapReady, which sets mMap, so later resumes do not request the map
     * again. The layout must contain a SupportMapFragment with id map.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    /**
     * Runs in the marker task's background thread. If the spot has no media, the layout's default
     * image stays in the circle.
     */
    private View setupPhotoMarkerView(long spotId) {
        LayoutInflater inflater = LayoutInflater.from(mHost);
        FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.marker_photomarker, null);

        CircularImageView circularImageView = (CircularImageView) frame.findViewById(R.id.mp_pic);
        circularImageView.setClickable(false);

        MediaBean mediaBean = DbUtil.findFirstMediaIn(mHost, spotId);
        if (mediaBean != null) {
            Bitmap bitmap = loadPic(mediaBean);
            circularImageView.setImageBitmap(bitmap);
        }
        return frame;
    }

    /**
     * Pads the map's right edge by map_padding_right before panning, so the camera centres the
     * marker within the remaining area. Untitled markers, such as start and end, are only panned
     * to.
     */
    private void showASpotInBrowserFragment(Marker marker) {
        Resources r = getResources();
        int padding = (int) r.getDimension(R.dimen.map_padding_right);
        mMap.setPadding(0, 0, padding, 0);

        moveCameraToMarker(marker);

        if (marker.getTitle() == null) return;

        // The title is the spot id as a decimal string, set in AddSpotMarkerTask.onPostExecute.
        long id = Long.parseLong(marker.getTitle());
        showSpotBrowserFragment(id);
    }

    private void showPathInMap(TravelRecordBean travelRecordBean) {
        PathRedrawer redrawer = new PathRedrawer(getActivity(),
                travelRecordBean.getId(), mMap);
        redrawer.drawPaths();
    }

    /**
     * If a browser fragment is already attached under the tag, it is only re-rendered with the new
     * spot. Otherwise one is placed in frmm_root_spot_browse and added to the back stack, so Back
     * or clearAllFragmentsInBackStack removes it.
     */
    private void showSpotBrowserFragment(long id) {
        SpotDbHandler handler = new SpotDbHandler(getActivity());
        SpotBean spotBean = (SpotBean) handler.queryById(id).get(0);
        if (spotBean != null) {
            FragmentManager fm = getFragmentManager();
            mSpotBrowserFragment = (SpotBrowserFragment) fm.findFragmentByTag(TAG_BROWSER_FRAGMENT);
            if (mSpotBrowserFragment == null) {
                SpotBrowserFragment fragment = SpotBrowserFragment.newInstance(spotBean, this);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frmm_root_spot_browse, fragment, TAG_BROWSER_FRAGMENT);
                ft.addToBackStack(null);
                ft.commit();
            } else {
                mSpotBrowserFragment.renderSpotContent(spotBean);
            }
        } else {
            Log.e(TAG, "spotBean is null");
        }
    }

    /**
     * The isVisible check stops launching further tasks once the fragment is no longer visible.
     * Tasks already started keep running.
     */
    private void showSpotMarkersInMap() {
        List<Bean> beans = mSpotBeansSourcer.getSpotBeans();
        for (Bean b : beans) {
            if (!isVisible()) return;

            SpotBean s = (SpotBean) b;
            mAddSpotMarkerTask = new AddSpotMarkerTask(s.getId(), s.getLatlng());
            mAddSpotMarkerTask.execute();
        }
    }

    private void showTravelPathAndSpot() {
        // Popping first closes any browser fragment still open before the map is redrawn.
        clearAllFragmentsInBackStack();
        TravelRecordBean travelRecordBean = getTravelRecordBean();
        showPathInMap(travelRecordBean);
        zoomToPathsAndShowStartEndMarkers(mMap, travelRecordBean);
        showSpotMarkersInMap();
    }

    private void tryRemoveSpotBrowseFragment() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_BROWSER_FRAGMENT);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Gathers every point of every path of the travel to fit the camera, then marks the first and
     * last gathered points.
     */
    private void zoomToPathsAndShowStartEndMarkers(GoogleMap map, TravelRecordBean travel) {
        PathDbHandler pathHandler = new PathDbHandler(getActivity());
        PointDbHandler pointHandler = new PointDbHandler(getActivity());

        PointBean firstPoint = null, lastPoint = null;
        ArrayList<LatLng> points = new ArrayList<LatLng>();
// get all paths of travel record
        List<Bean> paths = pathHandler.queryWhereTravelIdIs(travel.getId());
        for (Bean b : paths) {
            PathBean p = (PathBean) b;
            List<Bean> pointBeans = pointHandler.queryWherePathIdIs(p.getId());
            // Drops the final point of each path that has more than one point. For example, A,B,C
            // becomes A,B, while a single-point path keeps its point.
            if (pointBeans.size() > 1) {
                pointBeans.remove(pointBeans.size() - 1);   // skip the last point of each path
            }
            // firstPoint ends as the first kept point of the first non-empty path, and lastPoint
            // as the last kept point of the last non-empty path.
            for (Bean pb : pointBeans) {
                lastPoint = (PointBean) pb;
                points.add(lastPoint.getLatlng());

                if (firstPoint == null) {
                    firstPoint = (PointBean) pb;
                }
            }
        }
        // Padding is 20% of the smaller view side. For example, a 1080x1920 view gives
        // (int)(1080*0.20) = 216 px.
        int padding = (int) (Math.min(getView().getWidth(), getView().getHeight()) * 0.20);
        GoogleMapModule.zoomToShowAllOf(ANIMATE_DURATION_IN_MS, map, padding, points.toArray(new LatLng[0]));

        if (firstPoint != null) {
            mMap.addMarker(new MarkerOptions()
                    .position(firstPoint.getLatlng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start_red)))
            ;
        }
        if (lastPoint != null) {
            mMap.addMarker(new MarkerOptions()
                    .position(lastPoint.getLatlng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_end_red)))
            ;
        }
    }

    /**
     * Reads the bean stored by newInstance, so the fragment must be created through it.
     */
    public TravelRecordBean getTravelRecordBean() {
        return getArguments().getParcelable(KEY_TRAVEL_BEAN);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHost = activity;

        if (activity instanceof OnDemandReviewSpotCallbacker == false) {
            throw new ClassCastException("host activity must implements OnDemandReviewSpotCallBacker");
        }
        mOnDemandReviewSpotCallBacker = (OnDemandReviewSpotCallbacker) activity;
        if (!(activity instanceof SpotBeansSourcer)) {
            throw new ClassCastException("host activity must implements SpotBeansSourcer");
        }
        mSpotBeansSourcer = (SpotBeansSourcer) activity;
    }

    @Override
    public void onBrowseItemClick(SpotBean bean) {
        // Forwards the spot with the current mIndex, not a position from the browser.
        mOnDemandReviewSpotCallBacker.onDemandReviewSpot(bean, mIndex);
    }

    /**
     * Only the two zoom buttons act, and only after the map is ready.
     */
    @Override
    public void onClick(View v) {
        CameraUpdate update = null;
        switch (v.getId()) {
            case R.id.frmm_zoom_in:
                if (mMap == null) return;
                update = CameraUpdateFactory.zoomIn();
                break;
            case R.id.frmm_zoom_out:
                if (mMap == null) return;
                update = CameraUpdateFactory.zoomOut();
                break;
            default:
                return;
        }
        mMap.animateCamera(update);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // A fresh list per view creation. Markers from an earlier view are not carried over.
        mMarkers = new ArrayList<>();
        View v = inflater.inflate(R.layout.fragment_review_map_mode, container, false);
        zoomIn = (ImageButton) v.findViewById(R.id.frmm_zoom_in);
        zoomIn.setOnClickListener(this);

        zoomOut = (ImageButton) v.findViewById(R.id.frmm_zoom_out);
        zoomOut.setOnClickListener(this);


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // The map and browser fragments are removed only when the activity stays alive. Nulling
        // mMarkers makes late onPostExecute calls add their marker to the map without recording
        // it.
        if (!getActivity().isFinishing()) {
            removeMapFragment();
            tryRemoveSpotBrowseFragment();
        }
        mMarkers = null;
        mAddSpotMarkerTask = null;
    }

    @Override
    public void onLastBrowseButtonClick() {
        // Stops at the first marker. Index 0 has no previous one.
        if ((mIndex - 1) >= 0) {
            Marker marker = mMarkers.get(--mIndex);
            showASpotInBrowserFragment(marker);
            Util.showBounceAnimate(marker);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        if (mMap != null) {
            setUpMap();
        }
    }

    /**
     * Returning true consumes every tap, so the map's own centring and info-window behaviour never
     * runs. Untitled markers are ignored, and titled markers outside mMarkers only show their info
     * window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        String title = marker.getTitle();
        if (title == null) {
            return true;
        }
// in spot marker, the title is spotId
        if (mMarkers.contains(marker)) {
            mIndex = mMarkers.indexOf(marker);
            showASpotInBrowserFragment(marker);
            Util.showBounceAnimate(marker);
        } else {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    public void onNextBrowseButtonClick() {
        // Stops at the last marker in mMarkers.
        if ((mIndex + 1) < mMarkers.size()) {
            Marker marker = mMarkers.get(++mIndex);
            showASpotInBrowserFragment(marker);
            Util.showBounceAnimate(marker);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the task held in mAddSpotMarkerTask, interrupting its thread if it is running.
        if (this.mAddSpotMarkerTask != null) {
            this.mAddSpotMarkerTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    /**
     * position indexes mMarkers. The replacement marker takes the removed one's place there when
     * its task finishes.
     */
    public void oneOfspotBeanHasBeenEdited(SpotBean bean, int position) {
        // The old marker leaves the map at once, but its stale entry stays in mMarkers until the
        // new task finishes. This does nothing after onDestroyView.
        clearAllFragmentsInBackStack();
        if (mMarkers == null)
            return;
        Marker m = mMarkers.get(position);
        m.remove();
        mAddSpotMarkerTask = new AddSpotMarkerTask(bean.getId(), bean.getLatlng());
        mAddSpotMarkerTask.position = position;
        mAddSpotMarkerTask.execute();
    }

    /**
     * Inner class, so it reads and writes the fragment's mMap and mMarkers directly.
     */
    public class AddSpotMarkerTask extends AsyncTask<Void, Void, Bitmap> {
        public long spotId;
        public LatLng latlng;
        /** The place in mMarkers of the marker this one replaces, or -1 to append it. */
        public int position = -1;

        public AddSpotMarkerTask(long spotId, LatLng latlng) {
            this.spotId = spotId;
            this.latlng = latlng;
        }

        /**
         * Builds the photo marker view and renders it to a Bitmap off the UI thread. A task
         * cancelled before starting returns null.
         */
        @Override
        public Bitmap doInBackground(Void[] objects) {
            if (isCancelled()) {
                return null;
            }
            View frame = setupPhotoMarkerView(this.spotId);
            return Util.loadBitmapFromView(frame);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (isCancelled()) {
                return;
            }
            // The title carries the spot id that onMarkerClick and showASpotInBrowserFragment
            // parse.
            Marker m = mMap.addMarker(new MarkerOptions()
                    .title(String.valueOf(this.spotId))
                    .position(this.latlng)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
            Util.showBounceAnimate(m);
            // mMarkers is null after onDestroyView, in which case the marker is added to the map
            // only.
            if (mMarkers != null) {
                if (position >= 0) {
                    mMarkers.set(position, m);
                } else {
                    mMarkers.add(m);
                }
            }
        }
    }


}
