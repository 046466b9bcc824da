/*
 * A callback through which a page asks its host to open one spot.
 */
package com.fenravio.ebikeapp3.callbacker;

import com.fenravio.ebikeapp3.db.bean.SpotBean;

/**
 * Asked by a review page to open one spot of the ride; pos is its place in the spot list.
 */
public interface OnDemandReviewSpotCallbacker {
    /**
     * pos is the spot's index in the list the caller holds.
     */
    void onDemandReviewSpot(SpotBean spotBean, int pos);
}
