/*
 * Decodes an image from a content Uri in two passes: the first reads only its size, the second
 * decodes the pixels at a power-of-two sample size.
 */
package com.fenravio.ebikeapp3.module.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;

public class ImageHelper {

    /**
     * Decodes the image at uri, halving it until its longer side is no more than requiredSize
     * pixels.
     */
    public static Bitmap decodeUriAndDownsample(Context context, int requiredSize, Uri uri) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight without decoding any pixels, so reading
        // the size costs no bitmap memory.
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);

        int scale = 1;
        // Example: a 4000x3000 image with requiredSize 1000 gives scales 1, 2, 4 and stops, since
        // 4000/4 is not above 1000.
        while (Math.max(options.outWidth, options.outHeight) / scale > requiredSize) {
            scale *= 2;
        }
        // Fresh options clear inJustDecodeBounds; the stream is opened again because the first
        // pass has already read it.
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
    }
}
