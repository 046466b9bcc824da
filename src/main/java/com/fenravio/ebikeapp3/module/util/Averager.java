/*
 * Keeps a running mean of double samples by recomputing sum divided by count on each add; before
 * any sample, or after clear, it reads 0.0.
 */
package com.fenravio.ebikeapp3.module.util;

public class Averager {
    private double mAvg = 0.0D;
    private int mCount = 0;
    private double mSum = 0.0D;

    public void addSample(double sample) {
        ++this.mCount;
        this.mSum += sample;
        // Samples 2 and 4 give sum 6, count 2, average 3.0.
        this.mAvg = this.mSum / this.mCount;
    }

    public void clear() {
        this.mCount = 0;
        this.mAvg = 0.0D;
        this.mSum = 0.0D;
    }

    public double getAvg() {
        return this.mAvg;
    }

    public int getCount() {
        return this.mCount;
    }
}
