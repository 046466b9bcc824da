/*
 * Holds one resting heart rate value with the Date it was recorded. Until they are set, rhr is 0.0
 * and date is null, which toString prints as "null".
 */
package com.fenravio.ebikeapp3.db.bean;

import java.util.Date;

public class RestHeartRateRecordBean extends Bean
{
    private double rhr;
    private Date date;

    public Date getDate()
    {
        return date;
    }

    public double getRhr()
    {
        return rhr;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public void setRhr(double rhr)
    {
        this.rhr = rhr;
    }

    @Override
    public String toString()
    {
        return "RHRBean : rhr = " + rhr + " date = " + date;
    }

}
