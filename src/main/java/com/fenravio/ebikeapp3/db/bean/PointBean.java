/*
 * Holds a single sampled point: position, elevation, a time string, and the id of the path it
 * belongs to through pathId.
 */
package com.fenravio.ebikeapp3.db.bean;

import com.google.android.gms.maps.model.LatLng;

public class PointBean extends Bean
{
    private LatLng latlng;
    private long pathId;
    private String time;
    private float elevation;

    /**
     * Starts with a non-null LatLng of 0,0, so toString, which reads its latitude and longitude,
     * works before setLatlng is called. time starts as the text "null", not a null reference.
     */
    public PointBean()
    {
        elevation = 0;
        time = "null";
        latlng = new LatLng(0.0, 0.0);
    }

    public float getElevation()
    {
        return elevation;
    }

    public LatLng getLatlng()
    {
        return latlng;
    }

    public long getPathId()
    {
        return pathId;
    }

    public String getTime()
    {
        return time;
    }

    public void setElevation(float elevation)
    {
        this.elevation = elevation;
    }

    public void setLatlng(LatLng latlng)
    {
        this.latlng = latlng;
    }

    public void setPathId(long pathId)
    {
        this.pathId = pathId;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    @Override
    public String toString()
    {
        return "PointBean : elevation = " + elevation + " time = " + time + " lat = " + latlng.latitude + " lng = " + latlng.longitude;
    }
}
