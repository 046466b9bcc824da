/*
 * Supplies review pages with the spot list as generic Bean items.
 */
package com.fenravio.ebikeapp3.callbacker;

import com.fenravio.ebikeapp3.db.bean.Bean;

import java.util.List;

/**
 * Hands the review pages the spots of the ride under review.
 */
public interface SpotBeansSourcer {
    List<Bean> getSpotBeans();
}
