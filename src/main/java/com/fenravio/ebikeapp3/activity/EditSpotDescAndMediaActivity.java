/*
 * Edits an existing spot: it loads the spot and its first media row by the id in the intent and
 * lets the base screen render them. On Done it writes the category, name, note and rating to the
 * database. If the media flags changed and external storage is mounted, the old media files are
 * deleted and the base class saves the new temp media; onTempMediaSaveDone then inserts or updates
 * the media row and returns the spot with RESULT_OK. Unchanged media returns the spot at once.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.handler.MediaDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.module.BrowsePictureTempMedia;
import com.fenravio.ebikeapp3.module.TempMedia;
import com.fenravio.ebikeapp3.module.VideoTempMedia;
import com.fenravio.ebikeapp3.module.util.Util;

import java.util.List;

public class EditSpotDescAndMediaActivity extends SpotDescAndMediaActivity {
    @Override
    public void onDone(View v) {
        updateSpot(mSpotBean);
        tryUpdateMedia();
    }

    private void tryUpdateMedia() {
        if (Util.isExternalStorageMounted()) {
            if (hasMediaFlagChange()) {
                deleteMedia(mSpotBean.getId());
                super.saveTempMedia(mSpotBean.getId());
            }else{
                returnUpdatedSpotBean();
            }
        } else {
            Toast.makeText(this, getString(R.string.toast_external_storge_not_mounted), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A spot with no media row has no files to delete. The row is kept and rewritten in
     * onTempMediaSaveDone.
     */
    private void deleteMedia(long spotId) {
        if (mMediaBean == null) {
            return;
        }
        // only the files are removed; the database row is updated afterwards
        mMediaBean.deleteFile(this);
        mMediaBean.deleteThumbnailFile(this);
    }

    public static final String NAME_SPOT_ID = "namespotid";
    public static final String NAME_UPDATED_SPOT_BEAN = "updatespotbean";
    private MediaBean mMediaBean;
    private SpotBean mSpotBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // -1 marks a missing id; the beans then stay null and nothing is rendered.
        long id = intent.getLongExtra(NAME_SPOT_ID, -1);
        if (id != -1) {
            mSpotBean = loadSpotBean(id);
            mMediaBean = loadMediaBean(id);
            // A recreated screen keeps the category picked before, which updateSpot saves anyway.
            if (savedInstanceState != null) {
                mSpotBean.setIndexOfCategory(getIndexOfCategory());
            }
            super.renderSpotInfo(mSpotBean);
        }
    }

    /**
     * Returns only the first row when several exist; null tells onTempMediaSaveDone to insert a
     * new row.
     */
    private MediaBean loadMediaBean(long id) {
        List<Bean> lis = new MediaDbHandler(this).queryWhereSpotIdIs(id);
        if (lis.size() == 0) {
            return null;
        }
        return (MediaBean) lis.get(0);
    }

    private SpotBean loadSpotBean(long id) {
        List<Bean> lis = new SpotDbHandler(this).queryById(id);
        if (lis.size() == 0) {
            return null;
        }
        return (SpotBean) lis.get(0);
    }

    /**
     * Copies the current values of the base screen's widgets into the bean, then updates its row.
     */
    private void updateSpot(SpotBean spotBean) {
        spotBean.setIndexOfCategory(getIndexOfCategory());
        spotBean.setName(mPlaceName.getText().toString());
        spotBean.setNote(mNote.getText().toString());
        spotBean.setRatting(mRatingBar.getRating());
        new SpotDbHandler(this).update(spotBean);
    }

    private void updateMediaBean(MediaBean mediaBean) {
        new MediaDbHandler(this).updateMediaBean(mediaBean);
    }

    /**
     * The id returned by insert is set on a new bean, so the update below targets that row. The
     * type is set only for video and browsed-picture media; other kinds keep their earlier type.
     */
    @Override
    public void onTempMediaSaveDone(TempMedia tm) {
        super.onTempMediaSaveDone(tm);
        // A spot that had no media gets its first media row here.
        if (mMediaBean == null) {
            mMediaBean = MediaBean.createMediaBeanFromTempMedia(tm);
            mMediaBean.setId(new MediaDbHandler(this).insert(mMediaBean));
        }
        mMediaBean.setFileName(tm.getMediaFileName());
        mMediaBean.setThumbnailFileName(tm.getSavedThumbnailFile().getName());
        if (tm instanceof VideoTempMedia) {
            mMediaBean.setType(MediaBean.TYPE.VIDEO);
        } else if (tm instanceof BrowsePictureTempMedia) {
            mMediaBean.setType(MediaBean.TYPE.PHOTO);
        }
        updateMediaBean(mMediaBean);
        returnUpdatedSpotBean();
    }

    private void returnUpdatedSpotBean() {
        Intent intent = new Intent();
        intent.putExtra(NAME_UPDATED_SPOT_BEAN, mSpotBean);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The caller receives the updated spot in onActivityResult under requestCode, as the
     * NAME_UPDATED_SPOT_BEAN extra.
     */
    public static void startMe(Activity activity, long spotId, int requestCode) {
        Intent intent = new Intent(activity, EditSpotDescAndMediaActivity.class);
        intent.putExtra(NAME_SPOT_ID, spotId);
        activity.startActivityForResult(intent, requestCode);
    }
}
