/*
 * Robolectric tests of the stored-rides screens: the records grid lists rides from the database
 * with their unit and rating, opens a ride's review or editor, and the editor renames a ride,
 * changes its thumbnail or deletes it. Each test writes ride, spot and media rows straight through
 * the database handlers and empty picture files into external storage. It then builds the screen
 * with an intent holding the ride and checks what the screen shows or what remains in the database
 * and on storage.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.MediaDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app's pictures folder on external storage, where the tests' photo and thumbnail files
     * are written and later checked for removal.
     */
    private final File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

    /**
     * Inserts a ride row and copies the id the insert returns into the bean, so the bean can be
     * passed to screens and looked up again.
     */
    private TravelRecordBean ride(String name, String date, float metres, float rating, String thumbnail) {
        TravelRecordBean ride = new TravelRecordBean();
        ride.setName(name);
        ride.setDate(date);
        ride.setDistance(metres);
        ride.setRating(rating);
        ride.setThumbnailName(thumbnail);
        ride.setId(new TravelRecordDbHandler(context).insert(ride));
        return ride;
    }

    // a spot of the ride with one photo and its thumbnail on storage
    private void spotWithPhoto(long rideId, String photo, String thumbnail) throws Exception {
        // The spot needs only its ride id and a position; the media row then points at the spot
        // through the id its insert returns.
        SpotBean spot = new SpotBean();
        spot.setTravelRecordId(rideId);
        spot.setLatlng(new LatLng(25.03, 121.56));
        long spotId = new SpotDbHandler(context).insert(spot);
        MediaBean media = new MediaBean();
        media.setSpotId(spotId);
        media.setFileName(photo);
        media.setThumbnailFileName(thumbnail);
        new MediaDbHandler(context).insert(media);
        // mkdirs makes the folder if it is missing; both files are empty, because only their
        // presence is checked.
        pictures.mkdirs();
        new File(pictures, photo).createNewFile();
        new File(pictures, thumbnail).createNewFile();
    }

    /**
     * Reads the ride back from the database, so checks see what was saved and not the bean held in
     * the test.
     */
    private TravelRecordBean stored(long id) {
        return (TravelRecordBean) new TravelRecordDbHandler(context)
                .query(TravelRecordDbHandler.queryByIdStatement(id), null).get(0);
    }

    @Test
    public void theRecordsListShowsTheStoredRidesAndOpensTheReviewOrTheEditor() {
        ride("Lake loop", "2024-05-01 08:30:00", 12500, 4, null);
        ride("Hill climb", "2024-05-03 17:10:00", 3000, 2.5f, null);
        // Writes false under keyUnit in PrefsUnitFile before the screen is built; the grid below
        // then shows miles.
        context.getSharedPreferences("PrefsUnitFile", Context.MODE_PRIVATE).edit().putBoolean("keyUnit", false).commit();

        RecordsEntryActivity activity = Robolectric.buildActivity(RecordsEntryActivity.class,
                new Intent(context, RecordsEntryActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = activity.findViewById(R.id.are_gridview);

        // Hill climb, inserted second, is expected in the first cell and Lake loop in the second.
        assertEquals(2, grid.getChildCount());
        View hill = grid.getChildAt(0);
        assertEquals("Hill climb", ((TextView) hill.findViewById(R.id.ltr_name)).getText().toString());
        assertEquals("2024-05-03 17:10:00", ((TextView) hill.findViewById(R.id.ltr_date)).getText().toString());
        // 3000 m is about 1.86 miles, shown with one decimal as 1.9.
        assertEquals("1.9", ((TextView) hill.findViewById(R.id.ltr_length)).getText().toString());
        assertEquals("miles", ((TextView) hill.findViewById(R.id.ltr_unit)).getText().toString());
        assertEquals(2.5f, ((RatingBar) hill.findViewById(R.id.ltr_ratingBar)).getRating(), 0);
        View lake = grid.getChildAt(1);
        // 12500 m is about 7.77 miles, shown as 7.8.
        assertEquals("7.8", ((TextView) lake.findViewById(R.id.ltr_length)).getText().toString());

        // Clicking the grid item opens the review screen with that ride's bean.
        grid.performItemClick(lake, 1, 0);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(TravelReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("Lake loop", ((TravelRecordBean) review.getParcelableExtra(TravelReviewActivity.NAME_TRAVLE_RECORD_BEAN)).getName());
        // The edit button inside a cell opens the editor instead, with the bean of that cell's
        // ride.
        hill.findViewById(R.id.ltr_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTravelRecordActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Hill climb", ((TravelRecordBean) edit.getParcelableExtra(EditTravelRecordActivity.NAME_TRAVEL_BEAN)).getName());
    }

    @Test
    public void aRideIsRenamedGivenAnotherThumbnailOrDeletedWithAllItHolds() throws Exception {
        // The ride's thumbnail is the first spot's thumbnail file.
        TravelRecordBean lake = ride("Lake loop", "2024-05-01 08:30:00", 12500, 4, "THUMB_1.jpg");
        spotWithPhoto(lake.getId(), "ORI_1.jpg", "THUMB_1.jpg");
        spotWithPhoto(lake.getId(), "ORI_2.jpg", "THUMB_2.jpg");
        TravelRecordBean plain = ride("Hill climb", "2024-05-03 17:10:00", 3000, 2.5f, null);

        EditTravelRecordActivity edit = Robolectric.buildActivity(EditTravelRecordActivity.class, new Intent(context,
                EditTravelRecordActivity.class).putExtra(EditTravelRecordActivity.NAME_TRAVEL_BEAN, lake)).setup().get();
        EditText name = edit.findViewById(R.id.aetr_edit_name);
        assertEquals("Lake loop", name.getText().toString());
        name.setText("Lake loop at dawn");
        // Called with null like the other handlers; after it, saving stores the second spot's
        // thumbnail as the ride's thumbnail.
        edit.onRightSelect(null);
        edit.onSave(null);
        assertTrue(edit.isFinishing());
        // Both the new name and the new thumbnail are read back from the database after saving.
        assertEquals("Lake loop at dawn", stored(lake.getId()).getName());
        assertEquals("THUMB_2.jpg", stored(lake.getId()).getThumbnailName());

        // a ride with no pictures keeps its name when saved
        EditTravelRecordActivity editPlain = Robolectric.buildActivity(EditTravelRecordActivity.class, new Intent(context,
                EditTravelRecordActivity.class).putExtra(EditTravelRecordActivity.NAME_TRAVEL_BEAN, plain)).setup().get();
        assertEquals("Hill climb", ((EditText) editPlain.findViewById(R.id.aetr_edit_name)).getText().toString());
        // Saving a ride with no media leaves its name unchanged.
        editPlain.onSave(null);
        assertEquals("Hill climb", stored(plain.getId()).getName());

        EditTravelRecordActivity delete = Robolectric.buildActivity(EditTravelRecordActivity.class, new Intent(context,
                EditTravelRecordActivity.class).putExtra(EditTravelRecordActivity.NAME_TRAVEL_BEAN, stored(lake.getId()))).setup().get();
        delete.onDeleteButtonClick(null);
        ShadowLooper.idleMainLooper();
        // The delete button only shows a confirmation dialog, found by its tag; its yes button
        // does the deletion.
        DialogFragment dialog = (DialogFragment) delete.getSupportFragmentManager().findFragmentByTag("delete_history");
        dialog.getDialog().findViewById(R.id.dyn_yes).performClick();
        assertTrue(delete.isFinishing());
        // Only the other ride is left in the table.
        assertEquals(1, new TravelRecordDbHandler(context).query(null, null).size());
        assertTrue(new SpotDbHandler(context).queryByTravelId(lake.getId()).isEmpty());
        // Every media row is gone, since the only media belonged to the deleted ride's spots.
        assertTrue(new MediaDbHandler(context).query(null, null).isEmpty());
        // Files are removed from both spots, both an original photo and a thumbnail.
        assertFalse(new File(pictures, "ORI_2.jpg").exists());
        assertFalse(new File(pictures, "THUMB_1.jpg").exists());
    }
}
