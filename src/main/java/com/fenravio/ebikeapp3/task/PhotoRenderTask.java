package com.fenravio.ebikeapp3.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Decodes a photo from mPhotoDir, downsampled toward a requested size, and sets it on the
 * ImageView if that view still exists.
 */
public class PhotoRenderTask extends AsyncTask<String, Integer, Bitmap> {
	private static final String TAG = "PhotoRenderTask";
	/**
	 * Held weakly so a pending task does not keep a discarded view, and its activity, in memory.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private File mPhotoDir;
	private float mReqWidth;
	private float mReqHight;
	private ProgressBar mProgressBar;
	private OnPhotoRenderDoneListener mListener;

	/**
	 * Stays -1 unless a constructor sets it; passed unchanged to the listener.
	 */
	private int tag = -1;

	/**
	 * 
	 * @param imageView
	 * @param photoDir
	 * @param reqWidth
	 * @param reqHeight
	 * @param tag should >=0 if you need a photo set as a tag to check all photos are inflated or not
	 */
	public PhotoRenderTask(ImageView imageView, File photoDir, float reqWidth, float reqHeight, int tag) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.mPhotoDir = photoDir;
		this.mReqWidth = reqWidth;
		this.mReqHight = reqHeight;
		setTag(tag);
	}

	public PhotoRenderTask(ImageView imageView, File photoDir, float reqWidth, float reqHeight, int tag, ProgressBar pb) {
		this(imageView, photoDir, reqWidth, reqHeight, tag);
		this.mProgressBar = pb;
	}

	public PhotoRenderTask(ImageView imageView, File photoDir, float reqWidth, float reqHeight, int tag, OnPhotoRenderDoneListener listener) {
		this(imageView, photoDir, reqWidth, reqHeight, tag);
		this.mListener = listener;
	}


	// Decode image in background.
	@Override
	public Bitmap doInBackground(String... params) {
		return loadFileByName(params[0]);
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	public void onPostExecute(Bitmap bitmap) {
		// A cancelled result is discarded rather than set on the view.
		if (isCancelled()) {
			bitmap = null;
		}

		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();

			if (imageView != null) {
				String msg = "";
				// On a null bitmap the view keeps whatever it showed before; only the log mentions
				// a placeholder.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					msg = "setImageBitmap bitmap = " + bitmap;
				} else {
					msg = "setImageBitmap placeholder";
				}
				Log.d(TAG, msg);
			}
		}

		// The listener is called whether or not decoding succeeded or the view still exists.
		if (mListener != null) {
			mListener.onPhotoRenderDone(tag);
		}
	}

	@Override
	public void onCancelled(Bitmap bitmap) {
		super.onCancelled(bitmap);
		isCancelled();
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 4000x3000 photo for a 500x500 request has halves 2000x1500; the size doubles
		// 1, 2, 4 and stops once 1500/4 falls below 500, so inSampleSize is 4 and the decode is
		// 1000x750.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2
			// and keeps both
			// width and height larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromFile(File file, float reqWidth, float reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass reads just the image size without allocating pixels, so the sample
		// size is known before the real decode.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		Log.d(TAG, "decode : file = " + file + " inSampleSize = " + options.inSampleSize);

		// Returns null if the file cannot be decoded, which onPostExecute treats as no image.
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	private Bitmap loadFileByName(String photoName) {
		File file = new File(mPhotoDir, photoName);
		Bitmap bitmap = decodeSampledBitmapFromFile(file, mReqWidth, mReqHight);
		Log.d(TAG, "effecityMode mReqWidth = " + mReqWidth + " mReqHight = " + mReqHight + " file = " + file.getAbsolutePath());
		return bitmap;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public interface OnPhotoRenderDoneListener {
		void onPhotoRenderDone(int index);
	}
}
