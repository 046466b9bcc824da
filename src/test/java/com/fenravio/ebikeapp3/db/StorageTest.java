/*
 * Stores a whole ride in the app's tables through the db handlers, reads it back, and checks that
 * TravelRecordDeleter removes every row and media file that hangs off it. Other tests cover
 * time-range queries and deletes for training and resting heart-rate records, and the haunt list.
 * Each insert returns the new row id, which the test sets on the next bean as its parent id.
 * Inserts therefore follow the chains travel record, path, point, ride data and travel record,
 * spot, media. Counts over whole tables rely on each Robolectric test starting with an empty
 * database.
 */
package com.fenravio.ebikeapp3.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.HauntBean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.PathBean;
import com.fenravio.ebikeapp3.db.bean.PointBean;
import com.fenravio.ebikeapp3.db.bean.RestHeartRateRecordBean;
import com.fenravio.ebikeapp3.db.bean.RideDataBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.bean.TrainingRecordBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.HauntDbHandler;
import com.fenravio.ebikeapp3.db.handler.MediaDbHandler;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.PointDbHandler;
import com.fenravio.ebikeapp3.db.handler.RestHeartRateRecordDbHandler;
import com.fenravio.ebikeapp3.db.handler.RideDataDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TrainingRecordDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;
import com.fenravio.ebikeapp3.module.TravelRecordDeleter;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the directory if needed and then a new empty file. The assertion fails if a file of
     * that name already exists, so each name can be touched only once per test.
     */
    private static File touch(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void aRideIsStoredReadBackAndDeletedWithAllItHolds() throws Exception {
        TravelRecordBean travel = new TravelRecordBean();
        travel.setName("Lake loop");
        travel.setDistance(12.5f);
        long travelId = new TravelRecordDbHandler(context).insert(travel);

        PathBean path = new PathBean();
        path.setTravelRecordId(travelId);
        long pathId = new PathDbHandler(context).insert(path);
        PointBean point = new PointBean();
        point.setPathId(pathId);
        point.setLatlng(new LatLng(25.03, 121.56));
        long pointId = new PointDbHandler(context).insert(point);
        RideDataBean rideData = new RideDataBean();
        rideData.setPointId(pointId);
        rideData.setCadence(70);
        RideDataDbHandler rideDataDbHandler = new RideDataDbHandler(context);
        rideDataDbHandler.insert(rideData);

        SpotBean spot = new SpotBean();
        spot.setTravelRecordId(travelId);
        spot.setName("Viewpoint");
        long spotId = new SpotDbHandler(context).insert(spot);
        // The media row holds only the file names, and both files sit in the app's external
        // pictures folder, where the deleter is expected to find and remove them.
        File photo = touch(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "p.jpg");
        File thumb = touch(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "t.jpg");
        MediaBean media = new MediaBean();
        media.setSpotId(spotId);
        media.setFileName(photo.getName());
        media.setThumbnailFileName(thumb.getName());
        new MediaDbHandler(context).insert(media);

        // A handler's query takes a selection and its arguments and returns plain Bean objects, so
        // each result is cast to the bean type of its table.
        TravelRecordBean readTravel = (TravelRecordBean) new TravelRecordDbHandler(context)
                .query(TravelRecordDbHandler.queryByIdStatement(travelId), null).get(0);
        assertEquals("Lake loop", readTravel.getName());
        PointBean readPoint = (PointBean) new PointDbHandler(context).queryWherePathIdIs(pathId).get(0);
        assertEquals(121.56, readPoint.getLatlng().longitude, 1e-9);
        assertEquals(70, ((RideDataBean) rideDataDbHandler.queryWherePointIdIs(pointId).get(0)).getCadence());
        assertEquals("Viewpoint", ((SpotBean) new SpotDbHandler(context).queryByTravelId(travelId).get(0)).getName());
        assertEquals("p.jpg", DbUtil.findFirstMediaIn(context, spotId).getFileName());

        // One call on the travel record id must reach every table filled above and both files, as
        // the checks below show.
        new TravelRecordDeleter(travelId, context).deleteTravelRecord();

        // A null selection with null arguments selects every row of the table.
        assertTrue(new TravelRecordDbHandler(context).query(null, null).isEmpty());
        assertTrue(new PathDbHandler(context).query(null, null).isEmpty());
        assertTrue(new PointDbHandler(context).query(null, null).isEmpty());
        assertTrue(rideDataDbHandler.query(null, null).isEmpty());
        assertTrue(new SpotDbHandler(context).query(null, null).isEmpty());
        assertTrue(new MediaDbHandler(context).query(null, null).isEmpty());
        assertFalse(photo.exists());
        assertFalse(thumb.exists());
    }

    @Test
    public void trainingAndRestingHeartRatesAreQueriedBetweenTwoTimesAndDeleted() {
        TrainingRecordDbHandler training = new TrainingRecordDbHandler(context);
        RestHeartRateRecordDbHandler rest = new RestHeartRateRecordDbHandler(context);
        // Times are in milliseconds. For 1000, 5000 and 9000 the records get calories of 100, 500
        // and 900 and resting rates of 61, 65 and 69.
        for (long t : new long[]{1000L, 5000L, 9000L}) {
            TrainingRecordBean record = new TrainingRecordBean();
            record.setTimestamp(new Date(t));
            record.setCalorie(t / 10.0);
            training.insert(record);
            RestHeartRateRecordBean rhr = new RestHeartRateRecordBean();
            rhr.setDate(new Date(t));
            rhr.setRhr(60 + t / 1000.0);
            rest.insert(rhr);
        }

        // SQL BETWEEN includes both ends, so 2000 to 9000 matches the records at 5000 and 9000 but
        // not the one at 1000. Training records keep the time in a column named timestamp, resting
        // rates in one named time.
        String[] between = {"2000", "9000"};
        List<Bean> records = training.query("timestamp BETWEEN ? AND ?", between);
        assertEquals(2, records.size());
        List<Bean> rhrs = rest.query("time BETWEEN ? AND ?", between);
        assertEquals(2, rhrs.size());

        // Deleting the first found row by its id leaves one row in range. For training it leaves
        // two in the whole table: the one at 1000 and the survivor.
        training.delete(records.get(0).getId());
        rest.delete(rhrs.get(0).getId());
        assertEquals(1, training.query("timestamp BETWEEN ? AND ?", between).size());
        assertEquals(1, rest.query("time BETWEEN ? AND ?", between).size());
        assertEquals(2, training.query(null, null).size());
    }

    @Test
    public void hauntsAreStoredListedAndDeletedById() {
        HauntDbHandler handler = new HauntDbHandler(context);
        HauntBean home = new HauntBean();
        home.setName("Home");
        home.setLatlng(new LatLng(25.0, 121.5));
        long homeId = handler.insert(home);
        HauntBean shop = new HauntBean();
        shop.setName("Bike shop");
        shop.setLatlng(new LatLng(25.1, 121.6));
        handler.insert(shop);

        // The checks by index assume that rows come back in the order they were inserted.
        List<Bean> haunts = handler.query(null, null);
        assertEquals(2, haunts.size());
        assertEquals("Home", ((HauntBean) haunts.get(0)).getName());
        assertEquals(121.6, ((HauntBean) haunts.get(1)).getLatlng().longitude, 1e-9);

        // delete returns the number of rows removed, here one for the id of Home.
        assertEquals(1, handler.delete(homeId));
        assertEquals("Bike shop", ((HauntBean) handler.query(null, null).get(0)).getName());
    }
}
