/*
 * Holds the summary of one training session: total and effective time, level, calorie, average and
 * maximum heart rate, a timestamp, and five counts named none, light, moderate, hard and max. Each
 * of the twelve fields has a getter and a setter, and toString lists them all together with the
 * inherited id.
 */
package com.fenravio.ebikeapp3.db.bean;

import java.util.Date;

public class TrainingRecordBean extends Bean
{
    private double calorie, avgHeartRate, maxHeartRate;
    /**
     * The setters store any int as given, so nothing here keeps effectiveTime within totalTime or
     * rejects negative values. These fields start at 0.
     */
    private int totalTime, effectiveTime, level;
    /**
     * These five counts are public, so other code can read or write them directly as well as
     * through their getters and setters, with no check on either path.
     */
    public int maxNum, noneNum, lightNum, moderateNum, hardNum;
    /**
     * Null until setTimestamp is called; toString then prints "null" in its place.
     */
    private Date timestamp;

    public double getAvgHeartRate()
    {
        return avgHeartRate;
    }

    public double getCalorie()
    {
        return calorie;
    }

    public int getEffectiveTime()
    {
        return effectiveTime;
    }

    public int getHardNum()
    {
        return hardNum;
    }

    public int getLevel()
    {
        return level;
    }

    public int getLightNum()
    {
        return lightNum;
    }

    public double getMaxHeartRate()
    {
        return maxHeartRate;
    }

    public int getMaxNum()
    {
        return maxNum;
    }

    public int getModerateNum()
    {
        return moderateNum;
    }

    public int getNoneNum()
    {
        return noneNum;
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    public int getTotalTime()
    {
        return totalTime;
    }

    public void setAvgHeartRate(double avgHeartRate)
    {
        this.avgHeartRate = avgHeartRate;
    }

    public void setCalorie(double calorie)
    {
        this.calorie = calorie;
    }

    public void setEffectiveTime(int effectiveTime)
    {
        this.effectiveTime = effectiveTime;
    }

    public void setHardNum(int hardNum)
    {
        this.hardNum = hardNum;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setLightNum(int lightNum)
    {
        this.lightNum = lightNum;
    }

    public void setMaxHeartRate(double maxHeartRate)
    {
        this.maxHeartRate = maxHeartRate;
    }

    public void setMaxNum(int maxNum)
    {
        this.maxNum = maxNum;
    }

    public void setModerateNum(int moderateNum)
    {
        this.moderateNum = moderateNum;
    }

    public void setNoneNum(int noneNum)
    {
        this.noneNum = noneNum;
    }

    public void setTimestamp(Date timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setTotalTime(int totalTime)
    {
        this.totalTime = totalTime;
    }

    @Override
    public String toString()
    {
        return "id = " + id + " totalTime = " + totalTime + " effectiveTime = " + effectiveTime + " timestamp = " + timestamp + " level = " + level
                + " calorie = " + calorie + " avgHeartRate = " + avgHeartRate + " maxHeartRate = " + maxHeartRate + " noneNum = " + noneNum
                + " lightNum = " + lightNum + " moderateNum = " + moderateNum + " hardNum = " + hardNum + " maxNum = " + maxNum;
    }
}
