/*
 * Holds one recorded path: its encoded path string, its length, a time string and the id of the
 * travel record it belongs to. The constructor sets length to 0 through setLength, and time and
 * encode start at fixed default strings.
 */
package com.fenravio.ebikeapp3.db.bean;

public class PathBean extends Bean
{
    private String time = "00:00:00", encode = "";
    /**
     * Stays 0 until setTravelRecordId is called.
     */
    private long travelRecordId;
    private float length;

    public PathBean()
    {
        this.setLength(0);
    }

    public String getEncode()
    {
        return encode;
    }

    public float getLength()
    {
        return length;
    }

    public String getTime()
    {
        return time;
    }

    public long getTravelRecordId()
    {
        return travelRecordId;
    }

    public void setEncode(String encode)
    {
        this.encode = encode;
    }

    public void setLength(float length)
    {
        this.length = length;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public void setTravelRecordId(long travelRecordId)
    {
        this.travelRecordId = travelRecordId;
    }

    @Override
    public String toString()
    {
        return " createTime = " + time + " encodePath = " + encode;
    }
}
