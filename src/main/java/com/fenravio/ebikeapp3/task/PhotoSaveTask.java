/*
 * Writes one Bitmap as a JPEG to a preset file in the background, rotating it first when a
 * positive angle was given. The file and the caller's request code then go to a listener on the
 * main thread. The request code is not used here; it is only passed back so the listener can tell
 * saves apart.
 */
package com.fenravio.ebikeapp3.task;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoSaveTask extends AsyncTask<Bitmap, Integer, File> {
	private static final String TAG = "PhotoSaveTask";
	private OnPhotoSaveDoneListener mListener;
	private File mCreatedFile;
	/**
	 * Stays 0 with the three-argument constructor, which means no rotation; only positive angles
	 * are applied, so -90 would be ignored.
	 */
	private float mRotateAngle;
	private int mRequestCode;

	public PhotoSaveTask(OnPhotoSaveDoneListener listener, File createdFile, float rotateAngle, int requestCode) {
		this(listener, createdFile, requestCode);
		this.mRotateAngle = rotateAngle;
	}

	public PhotoSaveTask(OnPhotoSaveDoneListener listener, File createdFile, int requestCode) {
		this.mListener = listener;
		this.mRequestCode = requestCode;
		this.mCreatedFile = createdFile;

	}

	public interface OnPhotoSaveDoneListener {
		void onPhotoSaveDone(File file, int requestCode);
	}

	private Bitmap rotateBitmap(Bitmap b, float degrees) {

		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// We rotate the same Bitmap
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	}

	@Override
	public File doInBackground(Bitmap... params) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(mCreatedFile);
			Bitmap bm = params[0];
			if (mRotateAngle > 0) {
				bm = rotateBitmap(bm, mRotateAngle);
			}
			// Quality 100 is the highest setting compress accepts for JPEG.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The file is returned even when writing threw an IOException, so the listener cannot tell
		// success from this value alone.
		return mCreatedFile;
	}

	@Override
	public void onPostExecute(File result) {
		mListener.onPhotoSaveDone(result, mRequestCode);
	}

}
