/*
 * Starts a PhotoRenderTask that decodes a named file from the app's external pictures directory
 * into an ImageView, scaled for the requested size, with tag 0 and no listener.
 */
package com.fenravio.ebikeapp3.task;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

public class TaskUtil {
    public static void renderPic(Context context, ImageView ivBackground, String filename, float reqWidth, float reqHeight) {
        File photoDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        PhotoRenderTask task = new PhotoRenderTask(ivBackground, photoDir, reqWidth, reqHeight, 0);
        task.execute(filename);
    }
}
