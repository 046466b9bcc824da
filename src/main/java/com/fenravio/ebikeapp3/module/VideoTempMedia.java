/*
 * Extends the thumbnail saver for video: dir is the app's external movies directory, fetched once
 * at construction. doSave starts the inherited thumbnail save, then copies the file at
 * getTempFilePath into dir under an "ORI_" name that keeps the original extension; both tasks run
 * independently. setTempFilePath must be called before doSave.
 */
package com.fenravio.ebikeapp3.module;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.task.CopyFileTask;

import java.io.File;
import java.io.IOException;

/**
 * On save, also copies the temp video into the app's movies directory and notifies the callbacker
 * once that copy succeeds.
 */
public class VideoTempMedia extends TempMedia implements CopyFileTask.OnFileCopyDoneListener {
	private static final String TAG = "VideoTempMedia";
	
	private File dir;
	private File inFile;
	private File outFile;
	
	public VideoTempMedia(Context context, OnTempMediaSaveDoneCallbacker saveDoneCallbacker) {
		super(context, saveDoneCallbacker);
		dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
	}
	
	public void copyFileTo(File dir) {
		try {
			inFile = new File(super.getTempFilePath());
			String extension = Util.getExtension(inFile);
			Log.d(TAG, "suffix = " + extension);
			// The dot is added here, so the copy keeps the extension returned by
			// Util.getExtension.
			outFile = createMediaFile(dir, "." + extension);
			new CopyFileTask(this, inFile, outFile).execute((Void) null);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void doCancel() {
		super.doCancel();
	}
	
	@Override
	public void doSave() {
		super.doSave();
		// The copy starts even when super.doSave returned early for a missing thumbnail.
		copyFileTo(dir);
	}
	
	@Override
	public void onFileCopyDone() {
		Log.d(TAG, "onFileCopyDone");
		// Only here does the callbacker fire, after outFile from copyFileTo exists.
		super.setMediaFileName(outFile.getName());
		getSaveDoneCallbacker().onTempMediaSaveDone(this);
	}

}
