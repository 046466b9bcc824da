/*
 * Robolectric tests that walk through the spot screens: adding a spot during a ride, editing it
 * from its review screen, sharing it, and surviving activity recreation while the camera or the
 * category list is open. Each test starts from a ride with one path of length 2100, a resolvable
 * camera app and the web services whose URL replaces the maps URL, and those services are stopped
 * afterwards. The helpers play the other apps: takePhoto and photo write a JPEG where the camera
 * intent asks, pickCategory drives the real category list and relays its result, and stored reads
 * a spot back from the database. Saving runs in the background, so tests wait with Idle.until on
 * finishing or on a stored elevation before asserting.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenravio.ebikeapp3.App;
import com.fenravio.ebikeapp3.Idle;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.db.DbUtil;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.PathBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import webservices.WebServicesStandIn;

@RunWith(RobolectricTestRunner.class)
public class SpotTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Photos are written to and read from the app's external pictures folder, and media file names
     * in the database are resolved against it.
     */
    private final File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    /**
     * Created fresh in each setup and stopped after each test.
     */
    private WebServicesStandIn services;
    /**
     * Id of the ride created in setup; every spot in these tests belongs to it.
     */
    private long rideId;

    @Before
    public void aRideAndACameraApp() throws Exception {
        services = new WebServicesStandIn();
        // Sends the app's map web requests to these services, so a stored elevation equals
        // WebServicesStandIn.height for the spot's location.
        Constants.GOOGLE_MAPS_URL = services.url();
        TravelRecordBean ride = new TravelRecordBean();
        ride.setName("Lake loop");
        rideId = new TravelRecordDbHandler(context).insert(ride);
        PathBean path = new PathBean();
        path.setTravelRecordId(rideId);
        // This length is what a spot added later records as its cumulative distance, as the first
        // test asserts.
        path.setLength(2100);
        new PathDbHandler(context).insert(path);

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for the image-capture action, so the package manager resolves the
        // camera intent the screens send.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Storage is mounted for every test; the no-storage test unmounts it after setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the folders it met first for the process; each test has its own
        Field folders = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static map, so it is opened by reflection and read with a null
        // receiver.
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    @After
    public void stopTheServices() {
        // JUnit runs this even when the test fails, so the services never outlive their test.
        services.stop();
    }


    // the camera app writes a photo where it is asked to and returns
    private void takePhoto(SpotMediaActivity activity, int color) throws Exception {
        // Starts the capture; the request it records carries the file URI the screen wants the
        // shot written to.
        activity.onTakeshot(null);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the URI's last segment is used, so the screen's output file must lie directly in
        // the pictures folder.
        photo(new File(pictures, ((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()), color);
        // Delivers RESULT_OK with an empty intent, as a camera that wrote to EXTRA_OUTPUT does, so
        // the screen has to read the file it named itself.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    private static void photo(File file, int color) throws Exception {
        // A 640 by 480 solid-colour bitmap written as JPEG at quality 90 makes a non-empty,
        // decodable photo file.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    // the rider picks a category in the list the screen opens
    private void pickCategory(SpotDescAndMediaActivity activity, int index) {
        // Opens the list the way the screen does, then builds the list activity from the very
        // intent it sent, so the list sees the same extras.
        activity.onMoreCategoryButtonClick(null);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, request).setup().get();
        ListView view = list.getListView();
        // getChildAt only reaches rows that are laid out, so index must be one of the visible
        // rows.
        view.performItemClick(view.getChildAt(index), index, index);
        // Whatever the list set as its result, even a cancel, is handed back unchanged to the
        // asking screen.
        shadowOf(activity).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static String category(SpotDescAndMediaActivity activity) {
        return ((TextView) activity.findViewById(R.id.psei_category)).getText().toString();
    }

    private SpotBean stored(long id) {
        // queryById returns a list; its first bean is the spot with that id.
        return (SpotBean) new SpotDbHandler(context).queryById(id).get(0);
    }

    @Test
    public void aSpotIsAddedDuringARideWithItsPictureAndItsElevationIsStored() throws Exception {
        // The screen takes the ride id and the current location from these extras; the elevation
        // asserted below is the height at this location.
        Intent intent = new Intent(context, AddSpotDescAndMediaActivity.class)
                .putExtra("nametravelid", rideId).putExtra("myloc", new LatLng(25.033, 121.565));
        AddSpotDescAndMediaActivity add = Robolectric.buildActivity(AddSpotDescAndMediaActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.psei_place_name)).setText("Viewpoint");
        ((RatingBar) add.findViewById(R.id.psei_ratingBar)).setRating(4.5f);
        ((EditText) add.findViewById(R.id.fwet_text)).setText("Herons on the lake");
        // Position 2 in the unfiltered list is App.sCategorys[2], so the position picked is also
        // the stored category index.
        pickCategory(add, 2);
        assertEquals(App.sCategorys[2], category(add));
        takePhoto(add, Color.GREEN);

        // Saving finishes the screen asynchronously, hence the wait on isFinishing before the
        // result intent is read.
        add.onDone(null);
        Idle.until(add::isFinishing);
        SpotBean returned = shadowOf(add).getResultIntent().getParcelableExtra(AddSpotDescAndMediaActivity.NAME_SAVED_SPOT_BEAN);
        // The elevation is written after the spot is stored, so the test waits until it is
        // non-zero instead of reading it at once.
        Idle.until(() -> stored(returned.getId()).getElevation() != 0);

        SpotBean spot = stored(returned.getId());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("Viewpoint", spot.getName());
        assertEquals(2, spot.getIndexOfCategory());
        assertEquals(4.5f, spot.getRatting(), 0);
        assertEquals("Herons on the lake", spot.getNote());
        // 2100 is the length of the ride's only path, the distance covered when the spot was
        // added.
        assertEquals(2100, spot.getCumulativeDistance(), 0);
        assertEquals(WebServicesStandIn.height(25.033, 121.565), spot.getElevation(), 0.01);
        MediaBean media = DbUtil.findFirstMediaIn(context, spot.getId());
        // Both the full picture and its thumbnail must be non-empty files in the pictures folder.
        assertTrue(new File(pictures, media.getFileName()).length() > 0);
        assertTrue(new File(pictures, media.getThumbnailFileName()).length() > 0);
        TravelRecordBean ride = (TravelRecordBean) new TravelRecordDbHandler(context)
                .query(TravelRecordDbHandler.queryByIdStatement(rideId), null).get(0);
        // The ride takes the spot's thumbnail as its own thumbnail.
        assertEquals(media.getThumbnailFileName(), ride.getThumbnailName());
    }

    @Test
    public void aSpotAddedWhileThePhoneTurnsKeepsThePhotoAndTheCategoryPickedFromAFilteredList() throws Exception {
        Intent intent = new Intent(context, AddSpotDescAndMediaActivity.class)
                .putExtra("nametravelid", rideId).putExtra("myloc", new LatLng(25.033, 121.565));
        // Kept as a controller so the screen can be recreated, as it is when the phone turns.
        ActivityController<AddSpotDescAndMediaActivity> add = Robolectric.buildActivity(AddSpotDescAndMediaActivity.class, intent).setup();
        add.get().onMoreCategoryButtonClick(null);
        Intent request = shadowOf(add.get()).getNextStartedActivityForResult().intent;
        ListView list = Robolectric.buildActivity(CategoryListActivity.class, request).setup().get().getListView();
        // Filtering on "re" leaves two rows, so position 0 is Rest stop, which App.sCategorys
        // holds at index 3. The asserts below check that 3 is shown and stored, not the filtered
        // position 0.
        list.setFilterText("re");
        Idle.until(() -> list.getCount() == 2);   // Rest stop, Bike repair
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The list's activity is reached through its list view's context.
        shadowOf(add.get()).receiveResult(request, Activity.RESULT_OK, shadowOf((Activity) list.getContext()).getResultIntent());
        // Recreating after the result shows that the picked category survives the rebuild.
        add.recreate();
        assertEquals(App.sCategorys[3], category(add.get()));

        // the phone turns while the camera app is open
        add.get().onTakeshot(null);
        // The whole request, with its request code, is kept because the screen that receives the
        // photo will be a new instance.
        ShadowActivity.IntentForResult camera = shadowOf(add.get()).getNextStartedActivityForResult();
        File shot = new File(pictures, ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        photo(shot, Color.RED);
        add.recreate();
        // The new instance never started this request, so the result goes straight to
        // onActivityResult with the saved request code.
        shadowOf(add.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());

        // a picture with no file on the phone is refused and the photo stays
        add.get().onBrowse(null);
        ShadowActivity.IntentForResult gallery = shadowOf(add.get()).getNextStartedActivityForResult();
        // The cache folder lies outside the pictures folder; the screen refuses this file and
        // keeps the red camera shot.
        File elsewhere = new File(context.getCacheDir(), "cloud.jpg");
        photo(elsewhere, Color.YELLOW);
        shadowOf(add.get()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elsewhere)));
        add.get().onDone(null);
        Idle.until(add.get()::isFinishing);

        SpotBean returned = shadowOf(add.get()).getResultIntent().getParcelableExtra(AddSpotDescAndMediaActivity.NAME_SAVED_SPOT_BEAN);
        assertEquals(3, stored(returned.getId()).getIndexOfCategory());
        MediaBean media = DbUtil.findFirstMediaIn(context, returned.getId());
        // Equal lengths show that the stored picture is the red shot taken before the turn, not
        // the refused gallery file.
        assertEquals(shot.length(), new File(pictures, media.getFileName()).length());

        // on the edit screen too
        ActivityController<EditSpotDescAndMediaActivity> edit = Robolectric.buildActivity(EditSpotDescAndMediaActivity.class,
                new Intent(context, EditSpotDescAndMediaActivity.class).putExtra(EditSpotDescAndMediaActivity.NAME_SPOT_ID, returned.getId())).setup();
        // Index 5 differs from the stored 3, so the recreated screen can only show it if the edit
        // screen kept the pick across the rebuild.
        pickCategory(edit.get(), 5);
        edit.recreate();
        assertEquals(App.sCategorys[5], category(edit.get()));
        edit.get().onDone(null);
        // No wait here, because the edit screen has stored the new index by the time onDone
        // returns.
        assertEquals(5, stored(returned.getId()).getIndexOfCategory());
    }

    @Test
    public void aSpotAddedWithoutStorageIsStoredOnceAndReturned() {
        // Unmounted after setup, so the screen must save the spot without writing any picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Intent intent = new Intent(context, AddSpotDescAndMediaActivity.class)
                .putExtra("nametravelid", rideId).putExtra("myloc", new LatLng(25.033, 121.565));
        AddSpotDescAndMediaActivity add = Robolectric.buildActivity(AddSpotDescAndMediaActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.psei_place_name)).setText("Viewpoint");
        // Without storage, the save is already done when onDone returns: the screen is finishing
        // and the spot is stored with no idling.
        add.onDone(null);

        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Exactly one row shows that the save did not run twice.
        assertEquals(1, new SpotDbHandler(context).queryByTravelId(rideId).size());
    }

    @Test
    public void aSpotIsReviewedEditedKeepingOrChangingItsCategoryAndPictureAndShared() throws Exception {
        SpotBean spot = new SpotBean();
        spot.setTravelRecordId(rideId);
        spot.setName("Bridge");
        spot.setIndexOfCategory(1);
        spot.setRatting(3);
        spot.setNote("Windy");
        spot.setLatlng(new LatLng(25.04, 121.56));
        spot.setTime("2024-05-01 12:14:00");
        spot.setId(new SpotDbHandler(context).insert(spot));
        // pos 2 is the spot's place in the caller's list; it comes back as
        // EXTRA_HAS_BEEN_EDITED_POS after an edit.
        Intent intent = new Intent(context, SpotReviewActivity.class).putExtra("spotbean", spot).putExtra("pos", 2);
        SpotReviewActivity review = Robolectric.buildActivity(SpotReviewActivity.class, intent).setup().get();
        assertEquals("Bridge", ((TextView) review.findViewById(R.id.psr_placename)).getText().toString());
        assertEquals(App.sCategorys[1], ((TextView) review.findViewById(R.id.psr_category)).getText().toString());
        assertEquals(3f, ((RatingBar) review.findViewById(R.id.psr_ratingBar)).getRating(), 0);
        assertEquals("Windy", ((TextView) review.findViewById(R.id.psr_text)).getText().toString());

        // a picture is added to the spot, which had none; the category shown stays
        review.onEditButtonClick(null);
        Intent editRequest = shadowOf(review).getNextStartedActivityForResult().intent;
        EditSpotDescAndMediaActivity edit = Robolectric.buildActivity(EditSpotDescAndMediaActivity.class, editRequest).setup().get();
        // The edit screen opens on the stored category, index 1.
        assertEquals(App.sCategorys[1], category(edit));
        ((EditText) edit.findViewById(R.id.fwet_text)).setText("Windy, great view");
        takePhoto(edit, Color.BLUE);
        edit.onDone(null);
        Idle.until(edit::isFinishing);
        // Adding a picture must not reset the category to a default.
        assertEquals(1, stored(spot.getId()).getIndexOfCategory());
        assertEquals("Windy, great view", stored(spot.getId()).getNote());
        MediaBean added = DbUtil.findFirstMediaIn(context, spot.getId());
        assertNotNull(added);
        // Relays the edit result so the review refreshes its text and reports the edited position
        // to its own caller.
        shadowOf(review).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(2, shadowOf(review).getResultIntent().getIntExtra(SpotReviewActivity.EXTRA_HAS_BEEN_EDITED_POS, -1));
        assertEquals("Windy, great view", ((TextView) review.findViewById(R.id.psr_text)).getText().toString());

        review.onShareButtonClick(null);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(review).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("Windy, great view", share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream names the picture added by the edit above.
        assertEquals(added.getFileName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // another category is picked; the picture stays
        review.onEditButtonClick(null);
        editRequest = shadowOf(review).getNextStartedActivityForResult().intent;
        edit = Robolectric.buildActivity(EditSpotDescAndMediaActivity.class, editRequest).setup().get();
        // Index 4 replaces category 1, while the picture, its file and its thumbnail must stay.
        pickCategory(edit, 4);
        edit.onDone(null);
        assertEquals(4, stored(spot.getId()).getIndexOfCategory());
        assertEquals(added.getFileName(), DbUtil.findFirstMediaIn(context, spot.getId()).getFileName());
        assertTrue(new File(pictures, added.getThumbnailFileName()).exists());
    }

    @Test
    public void aGalleryPictureWhoseFileIsGoneIsNotStoredWithTheSpot() throws Exception {
        SpotBean spot = new SpotBean();
        spot.setTravelRecordId(rideId);
        spot.setName("Ford");
        spot.setId(new SpotDbHandler(context).insert(spot));
        Intent intent = new Intent(context, EditSpotDescAndMediaActivity.class)
                .putExtra(EditSpotDescAndMediaActivity.NAME_SPOT_ID, spot.getId());
        EditSpotDescAndMediaActivity edit = Robolectric.buildActivity(EditSpotDescAndMediaActivity.class, intent).setup().get();

        // the gallery app gives the picture, but the file it names can no longer be read
        Uri picked = Uri.parse("content://com.example.gallery/pictures/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{new File(pictures, "IMG_7.jpg").getPath()}});
        shadowOf(edit.getContentResolver()).setCursor(picked, row);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        edit.onBrowse(null);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));

        edit.onDone(null);
        // the copy runs before this on the tasks' serial executor
        AtomicBoolean copyRan = new AtomicBoolean();
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so once this marker task
        // has run, the copy queued by onDone has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> copyRan.set(true));
        Idle.until(copyRan::get);
        // Runs what the copy posted back to the main thread before the check.
        ShadowLooper.idleMainLooper();
        // No media row exists: the picture whose named file cannot be read is not stored with the
        // spot.
        assertNull(DbUtil.findFirstMediaIn(context, spot.getId()));
    }
}
