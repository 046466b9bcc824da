/*
 * Holds one captured thumbnail bitmap with its spot id, media file name, temp file path and
 * rotation, and saves the thumbnail to a new timestamped JPEG in the app's external pictures
 * directory through a PhotoSaveTask. The task reports back through onPhotoSaveDone, which keeps
 * the saved file only for RESULTCODE_THUMBNAIL. setThumbnail must run before doSave or doCancel,
 * and doSave shows a toast and returns when no bitmap is set. The save-done callbacker is stored
 * here but only handed out through getSaveDoneCallbacker.
 */
package com.fenravio.ebikeapp3.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.fenravio.ebikeapp3.task.PhotoSaveTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TempMedia implements PhotoSaveTask.OnPhotoSaveDoneListener {
	public interface OnTempMediaSaveDoneCallbacker { public void onTempMediaSaveDone(TempMedia tempPhoto); }
	
	/**
	 * Passed to PhotoSaveTask and compared in onPhotoSaveDone to tell which kind of save finished.
	 */
	public static final int RESULTCODE_THUMBNAIL = 1;
	
	private static final String TAG = "TempMedia";
	
	private long mSpotId;
	private Bitmap thumbnail;
	/**
	 * Defaults to 0, so the thumbnail is saved unrotated unless setRotateDegree is called before
	 * doSave.
	 */
	private float rotateDegree = 0;
	private File savedThumbnailFile;
	private String mediaFileName;
	private String tempFilePath;
	private Context context;
	private OnTempMediaSaveDoneCallbacker mCallbacker;

	
	/**
	 * The timestamp has one-second resolution, but File.createTempFile adds a unique part between
	 * prefix and suffix and creates the empty file, so two calls in the same second still get
	 * distinct names, e.g. "ORI_<yyyyMMdd_HHmmss>_<unique>.mp4" for suffix ".mp4".
	 */
	public static File createMediaFile(File dir, String suffix) throws IOException {
		
		Log.d(TAG, "createMediaFile suffix = " + suffix);
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = "ORI_" + timeStamp + "_";
		return File.createTempFile(imageFileName, suffix, dir);
	}
	
	/**
	 * Same naming scheme as createMediaFile with a "THUMB_" prefix and a fixed ".jpg" suffix.
	 */
	public static File createThumbnailFile(File dir) throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = "THUMB_" + timeStamp + "_";
		String suffix = ".jpg";
		return File.createTempFile(imageFileName, suffix, dir);
	}
	
	public TempMedia(Context context, OnTempMediaSaveDoneCallbacker saveDoneCallbacker) {
		this.context = context;
		setSaveDoneCallbacker(saveDoneCallbacker);
	}
	
	/**
	 * Needs a thumbnail set through setThumbnail; after this, doSave reports failure until a new
	 * bitmap is set.
	 */
	public void doCancel() {
		thumbnail.recycle();
		thumbnail = null;
	}
	
	public void doSave() {
		if (thumbnail == null) {
			Toast.makeText(context, "save fail, can not load thumbnail.", 
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		File picturePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		try {
			File tempFile = createThumbnailFile(picturePath);
			// The save runs asynchronously, so right after doSave getSavedThumbnailFile still
			// returns null or the previous file until onPhotoSaveDone fires.
			new PhotoSaveTask(this, tempFile, rotateDegree , RESULTCODE_THUMBNAIL).execute(thumbnail);
		} catch(IOException e) {
			// If the file cannot be created, no task starts and onPhotoSaveDone is never called.
			e.printStackTrace();
		}
	}
	
	public String getMediaFileName() {
		return mediaFileName;
	}
	
	public OnTempMediaSaveDoneCallbacker getSaveDoneCallbacker() {
		return mCallbacker;
	}
	
	public File getSavedThumbnailFile() {
		return savedThumbnailFile;
	}
	
	public long getSpotId() {
		return mSpotId;
	}

	public String getTempFilePath() {
		return tempFilePath;
	}
	
	@Override
	public void onPhotoSaveDone(File savedFile, int resultCode) {
		// Any other result code is ignored and leaves savedThumbnailFile unchanged.
		switch(resultCode) {
		case RESULTCODE_THUMBNAIL:
			savedThumbnailFile = savedFile;
			break;
		}
	}

	public void setMediaFileName(String mediaFileName) {
		this.mediaFileName = mediaFileName;
	}
	
	public void setRotateDegree(float rotateDegree) {
		this.rotateDegree = rotateDegree;
	}
	
	public void setSaveDoneCallbacker(OnTempMediaSaveDoneCallbacker saveDoneCallbacker) {
		this.mCallbacker = saveDoneCallbacker;
	}
	
	public void setSpotId(long id) {
		this.mSpotId = id;
	}
	
	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}
	
	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

}
