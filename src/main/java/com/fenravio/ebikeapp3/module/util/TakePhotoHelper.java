/*
 * Starts the camera app to take a full-size photo into a file the caller chooses, shared through
 * FileProvider.
 */
package com.fenravio.ebikeapp3.module.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class TakePhotoHelper {

    /**
     * Asks the camera app to write a full-size photo into photoFile, a file under dir, which the
     * FileProvider shares; the result comes back to the activity under requestCode.
     */
    public static void dispatchTakePictureIntentAndSaveFullSizePhoto(Activity activity, File photoFile, File dir, int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no file, or no camera app, it returns without starting anything, so no result
        // arrives for requestCode.
        if (photoFile == null || takePictureIntent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        // Makes sure the folder exists before the camera writes into it; the result of mkdirs is
        // not checked.
        dir.mkdirs();
        // The authority must match the provider declared in the manifest, and photoFile must lie
        // under a path that provider shares.
        Uri photoUri = FileProvider.getUriForFile(activity, "com.fenravio.ebikeapp3.fileprovider", photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app write to the content uri.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(takePictureIntent, requestCode);
    }
}
