/*
 * Static formulas for exercise calorie burn, maximum heart rate, resting metabolic rate and VO2
 * max, each a fixed linear expression of its arguments; the per-second and per-minute variants
 * reuse the base formulas.
 */
package com.fenravio.ebikeapp3.module.util;

public class FitnessUtil
{
    public static double calculateCalorieBurnForFemale(double heartRate, double vo2Max, double weight, int age, double minutes)
    {
        return (heartRate * 0.45D - 59.3954D + vo2Max * 0.38D + weight * 0.103D + age * 0.274D) / 4.184D * minutes;
    }

    public static double calculateCalorieBurnForFemalePerSec(double heartRate, double vo2Max, double weight, int age)
    {
        // Passes 0.0166 minutes, about one sixtieth of a minute, as the duration.
        return calculateCalorieBurnForFemale(heartRate, vo2Max, weight, age, 0.0166D);
    }

    public static double calculateCalorieBurnForMale(double heartRate, double vo2Max, double weight, int age, double minutes)
    {
        return (heartRate * 0.634D - 95.7735D + vo2Max * 0.404D + weight * 0.394D + age * 0.271D) / 4.184D * minutes;
    }

    public static double calculateCalorieBurnForMalePerSec(double heartRate, double vo2Max, double weight, int age)
    {
        return calculateCalorieBurnForMale(heartRate, vo2Max, weight, age, 0.0166D);
    }

    public static int calculateMaxHeartRate(int age)
    {
        // The cast truncates toward zero: age 35 gives 208 - 24.5 = 183.5, returned as 183.
        return (int)(208.0D - 0.7D * age);
    }

    public static double calculateRestingMetabolicRatePerDayInMetricForFemale(double weight, double height, int age)
    {
        return (9.56D * weight + 1.85D * height - 4.68D * age + 655.0D) * 1.1D;
    }

    public static double calculateRestingMetabolicRatePerDayInMetricForMale(double weight, double height, int age)
    {
        return (13.75D * weight + 5.0D * height - 6.76D * age + 66.0D) * 1.1D;
    }

    public static double calculateRestingMetabolicRatePerMinInMetricForFemale(double weight, double height, int age)
    {
        // Dividing by 24 and then 60 spreads the daily figure over 1440 minutes.
        return calculateRestingMetabolicRatePerDayInMetricForFemale(weight, height, age) / 24.0D / 60.0D;
    }

    public static double calculateRestingMetabolicRatePerMinInMetricForMale(double weight, double height, int age)
    {
        return calculateRestingMetabolicRatePerDayInMetricForMale(weight, height, age) / 24.0D / 60.0D;
    }

    public static double calculateVO2Max(int maxHeartRate, int restingHeartRate)
    {
        double vo2Max = 0.0D;

        // A resting rate of zero or below returns 0.0 instead of dividing; 190 and 60 give 15.3 ×
        // 3.1667 ≈ 48.45.
        if (restingHeartRate > 0)
        {
            vo2Max = 15.3D * ((double)maxHeartRate / restingHeartRate);
        }

        return vo2Max;
    }
}
