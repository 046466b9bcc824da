/*
 * Callback that accepts one elevation point as an x/y pair of doubles. What x and y measure is
 * left to implementers.
 */
package com.fenravio.ebikeapp3.module.routes;

public interface AddElevationSeries {
    void addElevation(double x, double y);
}
