/*
 * Redraws a stored trip on a Google Map. drawPaths loads every path row for the travel id. For
 * each path, drawPath loads its points and adds one orange polyline, 10 pixels wide, through them.
 * addCircleMarker places a centred 30 by 30 orange circle marker at a point, titled with the
 * point's time. It builds the icon by rendering a drawable into a bitmap.
 */
package com.fenravio.ebikeapp3.module.routes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.PathBean;
import com.fenravio.ebikeapp3.db.bean.PointBean;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.PointDbHandler;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import androidx.core.content.ContextCompat;

import java.util.List;

public class PathRedrawer{
    private GoogleMap mGmap;
    private long mTravelId;
    private Context mContext;
    public PathRedrawer(Context context, long travelId, GoogleMap gmap) {
        mContext = context;
        mGmap = gmap;
        mTravelId = travelId;
    }

    public void drawPaths(){
        // Each returned row is cast to PathBean, so the handler must return PathBean instances.
        List<Bean> paths = new PathDbHandler(mContext).queryWhereTravelIdIs(mTravelId);
        for(Bean path : paths){
            drawPath((PathBean)path);
        }
    }

    private void drawDot(PointBean pointBean){
        addCircleMarker(pointBean);
    }

    private Marker addCircleMarker(PointBean bean) {
        // The icon bitmap is rebuilt for every marker.
        BitmapDescriptor icon = getMarkerIconFromDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_orange_circle), 30, 30);
        // Anchor 0.5, 0.5 centres the circle on the point instead of using the default
        // bottom-centre anchor.
        Marker circleMarker = mGmap.addMarker(new MarkerOptions()
                .position(bean.getLatlng())
                .anchor(0.5f, 0.5f)
                .icon(icon));
        // The time string becomes the marker's title, which an info window can display.
        circleMarker.setTitle(bean.getTime());
        return circleMarker;
    }

    private void drawPath(PathBean pathBean){
        PolylineOptions optionsCurrent = new PolylineOptions().color(mContext.getResources().getColor(R.color.gary_orange)).width(10);
        PointDbHandler pointDbHandler = new PointDbHandler(mContext);
        List<Bean> points = pointDbHandler.queryWherePathIdIs(pathBean.getId());
        // Drops the last point when there is more than one. For example, 3 stored points draw a
        // two-point line, while a single point is kept and draws nothing visible.
        if(points.size() > 1) {
            points.remove(points.size() - 1);
        }

        for(Bean point : points) {
            optionsCurrent.add(((PointBean) point).getLatlng());
        }
        mGmap.addPolyline(optionsCurrent);
    }

    /**
     * setBounds stretches the drawable to fill the whole width by height ARGB bitmap, which then
     * becomes the marker icon.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable, int width, int height) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
