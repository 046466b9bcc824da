/*
 * Adds a running maximum to the running mean and updates it in the same addSample call.
 */
package com.fenravio.ebikeapp3.module.util;

public class MaxAndAvgHelper extends Averager
{
    private double max;

    @Override
    public void addSample(double sample)
    {
        super.addSample(sample);

        // The maximum starts at 0.0, so if every sample is negative getMax stays 0.0.
        if (sample > this.max)
        {
            this.max = sample;
        }
    }

    @Override
    public void clear()
    {
        super.clear();
        this.max = 0.0D;
    }

    public double getMax()
    {
        return this.max;
    }
}
