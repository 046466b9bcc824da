/*
 * Starts the camera app to record a video, and makes a thumbnail from a video's content Uri.
 */
package com.fenravio.ebikeapp3.module.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

public class VideoHelper {

    public static void dispatchTakeVideoIntent(Activity activity, int requestCode) {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Without a camera app nothing starts, and no result comes back for requestCode.
        if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(takeVideoIntent, requestCode);
        }
    }

    /**
     * A frame of the video at uri, or null when its file can't be read.
     */
    public static Bitmap getThumbnailOfVideo(Context context, Uri uri) {
        // The DATA column gives a file path, which createVideoThumbnail needs in place of a Uri.
        String path = Util.getRealPathFromUri(context, MediaStore.Video.Media.DATA, uri);
        if (path == null) {
            return null;
        }
        // createVideoThumbnail can also return null for a video it cannot decode.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }
}
