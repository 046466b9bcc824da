/*
 * Gathers unrelated static helpers used across the app. The view setters post their work to the
 * view's thread, and the time and number formats use fixed patterns and locales. The map helpers
 * convert between Location and LatLng and animate markers. The rest check connectivity, running
 * services and storage, query content providers, fetch elevations, clear the cache and draw views
 * or drawables into bitmaps. No state is kept between calls except the shared Random.
 */
package com.fenravio.ebikeapp3.module.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.mapkit.GoogleMapModule;
import com.fenravio.ebikeapp3.module.parser.GoogleElevationParser;
import com.fenravio.ebikeapp3.module.routes.ElevationInfo;
import com.fenravio.ebikeapp3.module.routes.ThreeDimension;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Util {

	/**
	 * The one format of spot and point times, 24-hour.
	 */
	public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * One generator is shared by every randBetween call.
	 */
	private static final Random sRandom = new Random();

	// The view setters may be called from Bluetooth threads, so they post to the view.
	public static void updateTextView(final TextView textView, final String text) {
		// The text is set on a later pass of the view's thread, so reading it straight after this
		// call still returns the old text.
		textView.post(new Runnable() {
			@Override
			public void run() {
				textView.setText(text);
			}
		});
	}

	public static void updateImageView(final ImageView imageView, final int resId) {
		imageView.post(new Runnable() {
			@Override
			public void run() {
				imageView.setImageResource(resId);
			}
		});
	}

	public static void updateImageButton(ImageButton imageButton, int resId) {
		// An ImageButton is an ImageView, so it goes through the same posted path.
		updateImageView(imageButton, resId);
	}

	public static String formatDecimal(double value, int digits) {
		// Locale.US keeps the dot as the decimal separator: formatDecimal(3.14159, 2) gives
		// "3.14".
		return String.format(Locale.US, "%." + digits + "f", value);
	}

	// min and max both included
	public static int randBetween(int min, int max) {
		// Example: 1 and 6 give nextInt(6), which returns 0 to 5, so the result is 1 to 6; a max
		// below min makes nextInt throw.
		return min + sRandom.nextInt(max - min + 1);
	}

	/**
	 * SettingUnitActivity keeps the chosen unit in "PrefsUnitFile" under "keyUnit": true for km.
	 */
	public static boolean isMetric(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("PrefsUnitFile", Context.MODE_PRIVATE);
		// When no choice has been saved, the default true means metric.
		return prefs.getBoolean("keyUnit", true);
	}

	public static String getDate(long milliSeconds) {
		// Shows day, month, year, and 24-hour hours and minutes, in the device's time zone.
		return getDate(milliSeconds, "dd/MM/yyyy HH:mm");
	}

	public static String getDate(long milliSeconds, String dateFormat) {
		// A new SimpleDateFormat is made on each call, because a shared instance is not
		// thread-safe.
		return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(milliSeconds));
	}

	// seconds as h:mm:ss
	public static String createDurationString(int seconds) {
		// Example: 3725 gives 1:02:05; hours do not wrap, so 90000 gives 25:00:00.
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public static String createFormatTimeString() {
		// Locale.US keeps the digits ASCII, so parseFormatTimeString can read back what this
		// writes.
		return new SimpleDateFormat(FORMAT_TIME, Locale.US).format(new Date());
	}

	public static Date parseFormatTimeString(String time) throws ParseException {
		// Text in any other layout throws ParseException.
		return new SimpleDateFormat(FORMAT_TIME, Locale.US).parse(time);
	}

	/**
	 * Metres from a received signal strength, by the log-distance model with -59 dBm at one metre
	 * and a path-loss exponent of 2.
	 */
	public static double rssiToDistance(double rssi) {
		// Example: -79 dBm gives 10^((-59 + 79) / 20) = 10 m, and -59 dBm gives 1 m.
		return Math.pow(10, (-59 - rssi) / 20.0);
	}

	public static void zoomToShowAllOf(GoogleMap map, LatLng[] locations) {
		GoogleMapModule.zoomToShowAllOf(0, map, 200, locations);
	}

	/**
	 * Lets the marker drop onto its place with a bounce.
	 */
	public static void showBounceAnimate(final Marker marker) {
		// The Handler binds to the calling thread's Looper, so call this from the main thread.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final long duration = 1500;
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// t runs from 1 down to 0 along a bounce curve, and max holds it at 0 once the
				// 1500 ms have passed. An anchor v of 1 puts the icon's bottom on the position, so
				// t = 1 starts the icon two icon heights higher.
				float t = Math.max(1 - interpolator.getInterpolation((float) (SystemClock.uptimeMillis() - start) / duration), 0);
				marker.setAnchor(0.5f, 1.0f + 2 * t);
				if (t > 0.0) {
					// A new frame comes about every 16 ms; the frame that reaches t = 0 does not
					// post again, which ends the loop.
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	public static LatLng locationToLatLng(Location location) {
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	public static Location latlngToLocation(LatLng latLng) {
		Location location = new Location("");
		// Only latitude and longitude are set; time, accuracy and the other fields keep Location's
		// defaults.
		location.setLatitude(latLng.latitude);
		location.setLongitude(latLng.longitude);
		return location;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which counts as offline; a
		// network that exists but is not connected also counts as offline.
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * The elevation in metres of one spot from the Google elevation service, asked on the calling
	 * thread; 0, as for a spot with none yet, when the service can't be had.
	 */
	public static double getElevationFromGoogleMaps(double lng, double lat) {
		// The network call runs on the calling thread, so call this off the main thread; the url
		// takes "lat,lng", the reverse of the parameter order.
		String url = Constants.GOOGLE_MAPS_URL + "/maps/api/elevation/json?key=" + Constants.KEY
				+ "&locations=" + lat + "," + lng;
		List<ThreeDimension> points = new GoogleElevationParser(url, new ElevationInfo()).parse().getThreeDimensions();
		// Only the first result is read; an empty list, which a failed request leaves behind,
		// gives 0.
		return points.isEmpty() ? 0 : points.get(0).getElevation();
	}

	public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares full class names; on newer Android versions getRunningServices lists only the
		// caller's own services.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isExternalStorageMounted() {
		// A read-only mount reports a different state, so it gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The value of column for the content at uri, such as its file path; null when there is none.
	 */
	public static String getRealPathFromUri(Context context, String column, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read; a missing column makes getColumnIndexOrThrow throw, and
			// finally still closes the cursor.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
		} finally {
			cursor.close();
		}
	}

	// the text after the last dot, without the dot; empty when there is none
	public static String getExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Example: "a.tar.gz" gives "gz", "photo." and "README" give "", and ".nomedia" gives
		// "nomedia".
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static void trimCache(Context context) {
		// Empties the cache directory but leaves the directory itself in place.
		deleteContents(context.getCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for something that is not a directory, or on an I/O error.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A directory is emptied first because File.delete fails on one that still has
				// entries; failed deletes are ignored, and those files stay.
				deleteContents(file);
			}
			file.delete();
		}
	}

	/**
	 * Lays the view out at its own size first: the marker views drawn here are never attached.
	 */
	public static Bitmap loadBitmapFromView(View view) {
		// UNSPECIFIED lets the view take whatever size it asks for.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// A view that measures 0 wide or 0 high makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable's own bitmap is returned without any drawing.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, so a ColorDrawable gets a 1x1 bitmap filled
		// with its color.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
				Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	// Sets the typeface on every TextView under view, buttons included.
	public static void applyFonts(View view, Typeface typeface) {
		// Groups are walked depth-first; leaf views that are not TextViews are skipped.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFonts(group.getChildAt(i), typeface);
			}
		}
	}
}
