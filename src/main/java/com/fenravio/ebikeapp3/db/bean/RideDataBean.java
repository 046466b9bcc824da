/*
 * Holds one sample of ride data, linked to a point through pointId: speed, hpower, level, cadence
 * and a model string. The numeric fields start at zero and model starts at null until set.
 * toString joins all of them into one line.
 */
package com.fenravio.ebikeapp3.db.bean;

public class RideDataBean extends Bean
{
    /**
     * The id of the point this sample belongs to; it stays 0 until setPointId is called.
     */
    private long pointId;
    private double speed, hpower;
    private int level, cadence;
    private String model;

    public RideDataBean()
    {
        super();
    }

    public int getCadence()
    {
        return cadence;
    }

    public double getHpower()
    {
        return hpower;
    }

    public int getLevel()
    {
        return level;
    }

    public String getModel()
    {
        return model;
    }

    public long getPointId()
    {
        return pointId;
    }

    public double getSpeed()
    {
        return speed;
    }

    public void setCadence(int cadence)
    {
        this.cadence = cadence;
    }

    public void setHpower(double hpower)
    {
        this.hpower = hpower;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public void setPointId(long pointId)
    {
        this.pointId = pointId;
    }

    public void setSpeed(double speed)
    {
        this.speed = speed;
    }

    @Override
    public String toString()
    {
        return "cadence = " + cadence + " pointId = " + pointId + " speed = " + speed + " hpower = " + hpower + " level = " + level + " model = " + model;
    }
}
