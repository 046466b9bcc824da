/*
 * Records a ride's GPS track as a foreground service. startMe passes a path id, and onStartCommand
 * checks the action and hands the id to doRecord, which promotes the service to the foreground.
 * Each location fix stores a point row, then a ride-data row with live readings from
 * BulletinBoard. Each fix is also broadcast and added to a running distance. onDestroy clears the
 * recording flag and writes the summed distance as the path length. mPathId and cumulativeDistance
 * are the state shared by these steps.
 */
package com.fenravio.ebikeapp3.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.activity.MainActivity;
import com.fenravio.ebikeapp3.activity.RecordActivity;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.db.bean.PointBean;
import com.fenravio.ebikeapp3.db.bean.RideDataBean;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.PointDbHandler;
import com.fenravio.ebikeapp3.db.handler.RideDataDbHandler;
import com.fenravio.ebikeapp3.module.util.DistanceAccumulator;
import com.fenravio.ebikeapp3.module.util.Util;
import com.google.android.gms.maps.model.LatLng;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class RecordLocationService extends LocationService
{
    private static final String TAG = "RecordService";
    /**
     * Action that onStartCommand accepts; any other non-null action is only logged as unknown.
     */
    public static String ACTION_RECORD = "com.fenravio.ebikeapp2.service.RECORD";
    /**
     * Intent extra carrying the path id as a long; doRecord reads it with -1 as the missing value.
     */
    public static String KEY_PATH_ID = "travelId" ;
    public static final String NAME_PATH_ID = "path" ;
    public static final String NAME_POINT = "point" ;
    /**
     * Action of the broadcast sent for each point; receivers read NAME_POINT as a LatLng and
     * NAME_PATH_ID as a long.
     */
    public static final String ACTION_RECORD_A_POINT = "recordapoint" ;
    /**
     * Path that new points belong to; -1 until doRecord accepts an id from the start intent.
     */
    private long mPathId = -1 ;
    private Location oldLocation = null ;
    /**
     * Created in onCreate, fed every recorded location, and read once in onDestroy to store the
     * path length.
     */
    private DistanceAccumulator  cumulativeDistance ;
    private float shotCumulativedistance = 0 ;
    private static final int RECORD_LIMIT_DISTANCE = 10 ;

    public static boolean isJUnit = false ;
    public static final int NOTIFICATION_ID = 1;
    /**
     * Uses startForegroundService on Android 8.0 and later, where the started service must then
     * call startForeground; toStartForeground does that once doRecord gets a valid id.
     */
    public static void startMe(Context context, long pathId) {
        Intent i = new Intent(context, RecordLocationService.class);
        i.setAction(ACTION_RECORD);
        i.putExtra(KEY_PATH_ID, pathId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }
    public static void stopMe(Context context) {
        Intent i = new Intent(context, RecordLocationService.class);
        context.stopService(i);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "--- onCreate ---");
        super.onCreate();
        // The accumulator is made before any fix arrives, so onLocationChanged and onDestroy can
        // use it without a null check.
        cumulativeDistance = new DistanceAccumulator() ;


    }

    @Override
    public void onDestroy() {
        // The recording flag is cleared before the length is written, so observers of
        // BulletinBoard see recording stop even if the database update is slow.
        BulletinBoard.getInstance().getRecordingModeStatus().setRecording(false);
        // Writes whatever distance was accumulated; if no valid id ever arrived, this targets path
        // id -1.
        updatePathLength(mPathId );
        shotCumulativedistance = 0 ;

        super.onDestroy();
        Log.d(TAG, "--- onDestroy ---");
    }

    @Override
    public void onConnected(Location location) {
        Log.d(TAG, "onConnected");
        // The first fix on connect is only broadcast, for display, and is not stored or counted in
        // the distance.
        broadcastTheRecordPoint(location);
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        Log.d(TAG, "onLocationChanged");

        // The point insert returns the new row id, which links the ride-data row written next to
        // this point.
        long pointId = recordAPoint(getBetterLocation()) ;
        insertRideData(pointId) ;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "--- onStartCommand ---");

        int result = super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_RECORD)) {
                    Log.d(TAG, "ACTION_RECORD");
                    // The flag is set before doRecord checks the id; if the id is missing,
                    // stopSelf leads to onDestroy, which clears it again.
                    BulletinBoard.getInstance().getRecordingModeStatus().setRecording(true);
                    doRecord(intent) ;
                } else {
                    Log.e(TAG, "unknow action = " + action);
                }
            } else {
                Log.e(TAG, "action is null ");
            }
        }
        return result;
    }



    private void toStartForeground() {
        // Tapping the notification opens RecordActivity; the ongoing flag keeps it from being
        // swiped away while recording.
        Intent recordIntent = new Intent(this, RecordActivity.class);
        recordIntent.setAction("arr");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(recordIntent);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, recordIntent,
                PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder builder = getNotificationBuilder(this,
                "com.fenravio.ebikeapp3", NotificationManager.IMPORTANCE_DEFAULT) ;

        Notification notification = builder.setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.text_tracking_is_start))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_directions_bike_white_24dp)
                .build() ;
        startForeground(NOTIFICATION_ID , notification);

    }

    /**
     * On Android 8.0 and later, builds with a channel id and makes the channel first; older
     * versions use the channel-less constructor.
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context, String channelId, int importance) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context, channelId, importance);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    @TargetApi(26)
    private static void prepareChannel(Context context, String id, int importance) {
        final String appName = context.getString(R.string.channel_name);
        String description = context.getString(R.string.notifications_channel_description);
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(nm != null) {
            NotificationChannel nChannel = nm.getNotificationChannel(id);

            // Creates the channel only when it does not exist, so a repeat call leaves the
            // existing channel and its importance unchanged.
            if (nChannel == null) {
                nChannel = new NotificationChannel(id, appName, importance);

                nChannel.setDescription(description);

                nm.createNotificationChannel(nChannel);
            }
        }

    }


    private long insertAPoint(Location location , long pathId) {
        PointBean pointBean = new PointBean() ;
        pointBean.setLatlng( Util.locationToLatLng(location));
        pointBean.setTime(Util.createFormatTimeString());
        pointBean.setPathId(pathId);
        PointDbHandler handler = new PointDbHandler(this) ;

        // Returns the id that PointDbHandler.insert gives the new point row.
        return handler.insert(pointBean) ;
    }

    private long insertRideData(long pointId) {
        RideDataBean rideDataBean = new RideDataBean();

        rideDataBean.setPointId(pointId);

        // Takes a snapshot of the bike readings held on BulletinBoard at the moment of this fix;
        // nothing waits for fresh values.
        rideDataBean.setCadence(BulletinBoard.getInstance().getCadenceStatus().getCadence());
        rideDataBean.setSpeed(BulletinBoard.getInstance().getSpeedStatus().getSpeedInKm());
        rideDataBean.setHpower(BulletinBoard.getInstance().getHumanPower().getHumanPower());
        rideDataBean.setLevel(BulletinBoard.getInstance().getLevelStatus().getLevel());
        rideDataBean.setModel(BulletinBoard.getInstance().getBikeInfo().getModelName());

        Log.d(TAG, "insertRideData = " + rideDataBean);

        return new RideDataDbHandler(this).insert(rideDataBean);
    }

    /**
     * Store, broadcast, then add to the distance, all for the same location object.
     */
    private long recordAPoint(Location location) {
        long pointId = insertAPoint(location , mPathId);
        broadcastTheRecordPoint(location);
        cumulativeDistance.addPoint(location);


        return pointId ;
    }

    private void updatePathLength(long pathId) {
        PathDbHandler handler = new PathDbHandler(this) ;
        handler.updateLength(pathId , cumulativeDistance.getResult());
        Log.d(TAG, "updatePathLength = " + cumulativeDistance.getResult());
    }

    private void broadcastTheRecordPoint(Location location) {
        // A null location sends nothing.
        if (location == null) return ;
        Intent intent = new Intent(ACTION_RECORD_A_POINT);
        intent.putExtra(NAME_POINT, new LatLng(location.getLatitude(), location.getLongitude())) ;
        intent.putExtra(NAME_PATH_ID, mPathId) ;
        sendBroadcast(intent);
    }

    private void doRecord(Intent intent) {
        if(intent != null) {
            // A start intent without the extra yields -1; the service then stops itself instead of
            // entering the foreground.
            long pathId = intent.getLongExtra(KEY_PATH_ID, -1);
            if (pathId != -1) {
                mPathId = pathId;
                toStartForeground();
            } else {
                Log.e(TAG, "travel id is -1 , stop record service");
                stopSelf();
            }
        }
    }
}
