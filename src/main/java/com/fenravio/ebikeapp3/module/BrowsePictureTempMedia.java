/*
 * Saves a picked picture by copying the temp file held by TempMedia into the app's external
 * pictures directory. doSave runs the base save, then starts an asynchronous CopyFileTask. When
 * the copy finishes, onFileCopyDone records the new file name on the base class and notifies the
 * save-done callback. outFile is set when the copy starts and read again when it completes.
 */
package com.fenravio.ebikeapp3.module;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.task.CopyFileTask;

import java.io.File;
import java.io.IOException;

public class BrowsePictureTempMedia extends TempMedia implements CopyFileTask.OnFileCopyDoneListener {
	private static final String TAG = "BrowsePictureTempMedia";
	private File inFile;
	private File outFile;
	private File dir;

	public BrowsePictureTempMedia(Context context, OnTempMediaSaveDoneCallbacker callbacker) {
		super(context, callbacker);
		dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	@Override
	public void doCancel() {
		super.doCancel();
	}

	@Override
	public void doSave() {
		super.doSave();
		copyFileTo(dir);
	}

	public void copyFileTo(File dir) {
		try {
			inFile = new File(super.getTempFilePath());
			String suffix = Util.getExtension(inFile);
			Log.d(TAG, "suffix = " + suffix);
			// The new file gets the same extension as the temp file. If creating it throws
			// IOException, no copy starts and no save-done callback fires.
			outFile = TempMedia.createMediaFile(dir, "." + suffix);

			new CopyFileTask(BrowsePictureTempMedia.this, inFile, outFile)
			.execute((Void) null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFileCopyDone() {
		Log.d(TAG, "onFileCopyDone");
		super.setMediaFileName(outFile.getName());
		getSaveDoneCallbacker().onTempMediaSaveDone(BrowsePictureTempMedia.this);
	}
}
