/*
 * Handles a camera photo held as a temp file. Cancelling deletes that file before the base cancel
 * runs. A photo-save result carrying the thumbnail code fires the save-done callback after
 * TempMedia has processed it.
 */
package com.fenravio.ebikeapp3.module;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class TakePhotoTempMedia extends TempMedia {
	private File dir;
	
	public TakePhotoTempMedia(Context context, OnTempMediaSaveDoneCallbacker callbacker) {
		super(context, callbacker);
		dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}	
		
	@Override
	public void doCancel() {
		File tempPicturePath = new File(super.getTempFilePath());
		tempPicturePath.delete();
		super.doCancel();
	}

	@Override
	public void doSave() {
		super.doSave();
	}

	@Override
	public void onPhotoSaveDone(File photoFile, int resultCode) {
		// The base class handles the result first. The save-done callback then fires only for the
		// thumbnail's code.
		super.onPhotoSaveDone(photoFile, resultCode);
		if(resultCode == RESULTCODE_THUMBNAIL){
			super.getSaveDoneCallbacker().onTempMediaSaveDone(TakePhotoTempMedia.this);
		}
	}
}
