/*
 * deleteTravelRecord runs three stages in order for the travel id given at construction: path-side
 * rows, then spot-side files and rows, then the record row. Children go before parents because
 * each stage finds its rows through parent ids (paths by travel id, points by path id, media by
 * spot id), so deleting a parent first would leave its children unreachable. Handlers are created
 * per call from the stored context, and affected row counts are only logged.
 */
package com.fenravio.ebikeapp3.module;

import android.content.Context;
import android.util.Log;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.handler.MediaDbHandler;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.PointDbHandler;
import com.fenravio.ebikeapp3.db.handler.RideDataDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;

import java.util.List;

/**
 * Deletes a travel record with everything under it: ride data, points, paths, media files, media
 * rows and spots, then the record row itself.
 */
public class TravelRecordDeleter {
	
	private static final String TAG = "TravelRecordDeleter";
	private Context mContext;
	/**
	 * Fixed at construction, so one deleter targets exactly one travel record.
	 */
	private long mTravelId;
	
	public TravelRecordDeleter(long travelId, Context context) {
		mTravelId = travelId;
		mContext = context;
	}
	
	/**
	 * Example: two paths with three points each and one ride data row per point give six single
	 * ride data deletes, two bulk point deletes and one bulk path delete.
	 */
	private void deletePathsAndPointsBy(long travelId) {
		PathDbHandler pathDbHandler = new PathDbHandler(mContext);
		PointDbHandler pointDbHandler = new PointDbHandler(mContext);
		RideDataDbHandler rideDataDbHandler = new RideDataDbHandler(mContext);
		List<Bean> pathBeanList = pathDbHandler.query(PathDbHandler.whereTravelIdIs(travelId), null);
		
		for(Bean pathBean: pathBeanList) {
			long pathId = pathBean.getId();
			// Ride data rows point at their point ids, which SQLite may hand out again later.
			for(Bean pointBean: pointDbHandler.queryWherePathIdIs(pathId)) {
				for(Bean rideDataBean: rideDataDbHandler.queryWherePointIdIs(pointBean.getId())) {
					rideDataDbHandler.delete(rideDataBean.getId());
				}
			}
			// Points go only after their ride data, because the ride data lookup needs these point
			// ids.
			int rowEffected = pointDbHandler.deleteWherePathIdIs(pathId);
			Log.d(TAG, "delete points in a path" + ", rowEffected = " + rowEffected);
		}
		
		// Paths go last in this stage, since the point queries above needed the path ids.
		int rowEffected = pathDbHandler.deleteWhereTravelIdIs(travelId);
		Log.d(TAG, "delete path in a travel record" + ", rowEffected = " + rowEffected);
	}
	
	private void deleteSpotsAndMediaBy(long travelId) {
		// delete media files
		SpotDbHandler spotDbHandler = new SpotDbHandler(mContext);
		MediaDbHandler mediaDbHandler = new MediaDbHandler(mContext);
		List<Bean> spotBeanList = spotDbHandler.query(SpotDbHandler.whereTravelIdIs(travelId), null);
		
		// Files are removed while the media rows still exist, because the MediaBean read from each
		// row drives its file deletion.
		for (Bean bean : spotBeanList) {
			List<Bean> mediaBeanList = mediaDbHandler.query(MediaDbHandler.whereSpotIdIs(bean.getId()), null);
			for (Bean mediaBean : mediaBeanList) {
				boolean isThumbDelete = ((MediaBean)mediaBean).deleteThumbnailFile(mContext);
				boolean isFileDelete = ((MediaBean)mediaBean).deleteFile(mContext);
				// A false result from either file delete is only logged; the rows below are
				// removed anyway.
				Log.d(TAG, "media isThumbnailDelete = " + isThumbDelete + " isFileDelete = " + isFileDelete);
			}
		}
		
		
		
		// delete db object
		for (Bean bean : spotBeanList) {
			// Media rows are removed per spot before the spots, using the spot ids captured in
			// spotBeanList.
			int mediaDeleteEffected = mediaDbHandler.deleteWhereSpotIdIs(bean.getId());
			Log.d(TAG, "delete media in a spot" + ", rowEffected = " + mediaDeleteEffected);
		}
		
		// Spots are deleted by travel id only after all their media rows are gone.
		int spotDeleteEffected = spotDbHandler.deleteWhereTravelIdIs(travelId);
		Log.d(TAG, "delete spots in a travel record" + ", rowEffected = " + spotDeleteEffected);
	}
	
	private void deleteTravelRecordBy(long travelId) {
		new TravelRecordDbHandler(mContext).delete(travelId);
		
	}
	
	public void deleteTravelRecord() {
		deletePathsAndPointsBy(mTravelId);
		deleteSpotsAndMediaBy(mTravelId);
		// The record row goes last so its id is still valid for the child queries above.
		deleteTravelRecordBy(mTravelId);
	}
}
