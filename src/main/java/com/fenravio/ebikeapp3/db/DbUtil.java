/*
 * Looks up a spot's media rows through MediaDbHandler and returns only the first one, typed as
 * MediaBean.
 */
package com.fenravio.ebikeapp3.db;

import android.content.Context;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.handler.MediaDbHandler;

import java.util.List;

public class DbUtil
{
    /**
     * The first media row of a spot, or null when it has none.
     */
    public static MediaBean findFirstMediaIn(Context context, long spotId)
    {
        List<Bean> medias = new MediaDbHandler(context).queryWhereSpotIdIs(spotId);
        if (medias.size() == 0)
        {
            return null;
        }
        // The handler gives its rows back as Bean, so the first one is cast back to MediaBean;
        // "first" is whatever order the handler's query returns.
        return (MediaBean) medias.get(0);
    }
}
