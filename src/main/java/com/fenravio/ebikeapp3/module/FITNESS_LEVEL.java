/*
 * Defines five intensity bands as fractions of heart-rate reserve, each 0.2 wide, from NONE at
 * 0.0–0.2 to MAXIMUM at 0.8–1.0. The recorder compares heart rates against these bounds.
 */
package com.fenravio.ebikeapp3.module;

public enum FITNESS_LEVEL
{
    NONE(0.0, 0.2), LIGHT(0.2, 0.4), MODERATE(0.4, 0.6), HARD(0.6, 0.8), MAXIMUM(0.8, 1.0);
    
    public double thresholdRatioLowBound;
    public double thresholdRatioUpBound;
    
    FITNESS_LEVEL(double thresholdRatioLowBound, double thresholdRatioUpBound)
    {
        this.thresholdRatioLowBound = thresholdRatioLowBound;
        this.thresholdRatioUpBound  = thresholdRatioUpBound;
    }
    
    public double getThresholdRatioLowBound()
    {
        return thresholdRatioLowBound;
    }
    
    public double getThresholdRatioUpBound()
    {
        return thresholdRatioUpBound;
    }
};
