/*
 * Shows the odometer on the dashboard and, while the bike is connected, also cycles the same text
 * fields through error codes, warnings and one user-chosen extended value. ScheduleShowInfoHandler
 * runs a repeating tick on the main looper. Each tick has showErrorCodes, showWarnings and
 * showExtendData queue delayed messages on ShowInfoHandler, one INTERVAL apart, and then schedules
 * the next tick after the last of them. The cycle starts when the BLE condition becomes
 * SERVICE_DISCOVERED and stops on DISCONNECT or clear. Odometer values write straight into the
 * shared data field, and speed updates grey out the more-info button while riding.
 */
package com.fenravio.ebikeapp3.fragment.portion.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.ODOStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.SpeedStatus;
import com.fenravio.ebikeapp3.fragment.portion.DisableCallback;
import com.fenravio.ebikeapp3.fragment.portion.PortionUI;
import com.fenravio.ebikeapp3.module.util.Util;

import app.protocol.MeasureDisplay;
import app.protocol.DisplayType;

import java.util.Observable;

public class ODOPortionUI extends PortionUI {

    private static final String TAG = "ODOPortionUI";
    /**
     * Told about taps on the more-info button while it is disabled; it is set through
     * setDisableCallback.
     */
    public DisableCallback disableCallback;
    private ImageView mMoreInfoBtn;

    private TextView mDataTextView;
    private TextView mUnitTextView;
    private TextView mNameTextView;

    /**
     * The last odometer value drawn, in km before any conversion. It is set to -1 by updateUnit so
     * that the next value is redrawn.
     */
    private double mOldOdo;
    /**
     * Read from shared preferences in updateUnit. It selects both the odometer conversion and the
     * unit passed to the extended-data parser.
     */
    private boolean mIsKm;

    /**
     * A single parser reused by every tick; init reloads it with the current index, raw value and
     * unit.
     */
    private MeasureDisplay mInfoDataParser = new MeasureDisplay();

    /**
     * Bound to the main looper, so ticks, and the BulletinBoard reads they make, run on the UI
     * thread.
     */
    private final ScheduleShowInfoHandler scheduleShowInfoHandler = new ScheduleShowInfoHandler(Looper.getMainLooper());
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs this portion.
     */
    private final ShowInfoHandler showInfoHandler = new ShowInfoHandler();

    /**
     * Both the spacing between queued slots and the shortest gap between two ticks.
     */
    private static final long INTERVAL = 1000; //MILLISECONDS 1sec.
    private static final String INFO_TITLE = "info_title";
    private static final String INFO_TEXT = "info_text";
    private static final String INFO_HAS_UNIT = "info_has_unit";
    private static final String INFO_UNIT = "info_unit";
    public static final String ERROR = "Error";
    public static final String WARNING = "Warning";
    /**
     * Slot message codes: 0 is extended data, 1 to 5 are used in showErrorCodes and 6 to 10 in
     * showWarnings. Keeping them distinct lets each slot be removed on its own.
     */
    private static final int WHAT_EXTEND_DATA = 0;
    /**
     * Used only on the schedule handler, never on ShowInfoHandler.
     */
    private static final int WHAT_REPEAT = 99;
    private boolean isDisable = false;
    private ODOPortionUICallback mCallback;

    public ODOPortionUI(ODOPortionUICallback callback) {
        super(R.layout.portion_odo_indicate);
        mCallback = callback;
    }

    private String createErrorCodeString(int errorcode) {
        // Pads single-digit codes, so 7 becomes E07 while 12 stays E12.
        return errorcode < 10 ? "E0" + errorcode : "E" + errorcode;

    }

    private void disable() {
        if (isDisable) return;
        isDisable = true;
        Util.updateImageView(mMoreInfoBtn, R.drawable.btn_more_info_disable);
    }

    private void disableIfRiding(SpeedStatus speedStatus) {
        double speed = speedStatus.getSpeedInKm();
        // Any positive speed counts as riding and disables the button; zero enables it again.
        if (speed > 0) {
            disable();
        } else {
            enable();
        }
    }

    private void enable() {
        if (!isDisable) return;
        isDisable = false;
        Util.updateImageView(mMoreInfoBtn, R.drawable.button_more_info);
    }

    private void onDisconnect() {
        Log.d(TAG, "onDisconnect");
        if (scheduleShowInfoHandler != null) {
            // Stops the cycle, so no pending tick shows the bike's last data over the reset
            // dashboard. Show messages already queued for the current cycle still run.
            scheduleShowInfoHandler.keepGoing = false;
            scheduleShowInfoHandler.removeMessages(WHAT_REPEAT);
        }
    }

    private void onServiceDiscovered() {
        Log.d(TAG, "onServiceDiscovered");
        if (scheduleShowInfoHandler != null) {
            // Re-arms the flag that onDisconnect or clear turned off, then runs the first tick at
            // once.
            scheduleShowInfoHandler.keepGoing = true;
            scheduleShowInfoHandler.sendEmptyMessage(WHAT_REPEAT);
        }
    }

    // Schedules one info message and returns the delay for the next one.
    private long sendShowInfoMessage(int what, String title, String info, boolean hasUnit, String unit, long delay) {
        Bundle bundle = new Bundle();
        bundle.putString(INFO_TITLE, title);
        bundle.putString(INFO_TEXT, info);
        bundle.putBoolean(INFO_HAS_UNIT, hasUnit);
        bundle.putString(INFO_UNIT, unit);
        Message showWhichInfo = new Message();
        showWhichInfo.what = what;
        showWhichInfo.setData(bundle);
        // The message is posted to ShowInfoHandler, which writes its title, text and unit into the
        // shared fields once the delay elapses.
        showInfoHandler.sendMessageDelayed(showWhichInfo, delay);
        // Starting from delay 0, the message runs now and 1000 is returned, so successive calls
        // space their slots one second apart.
        return delay + INTERVAL;
    }

    private long showErrorCodes(long delay) {
        Log.d(TAG, "showErrorCodes");
        final int WHAT_ERROR = 1;
        final int WHAT_ERROR_OW = 2;
        final int WHAT_ERROR_CU = 3;
        final int WHAT_ERROR_OCC = 4;
        final int WHAT_ERROR_AFE = 5;

        // Protection flags are read separately from the general error flag, so one tick can show a
        // numbered error code followed by one or more protection codes.
        boolean hasError = getBulletinBoard().getErrorStatus().hasError();
        boolean hasProtection = getBulletinBoard().getErrorStatus().hasErrorProtection();

        if (hasError) {
            int errorCode = getBulletinBoard().getErrorStatus().getErrorCode();
            delay = sendShowInfoMessage(WHAT_ERROR, ERROR, createErrorCodeString(errorCode), false, "", delay);
        } else {
            // When the error has cleared, a slot still queued from the current cycle is dropped so
            // the old code does not appear.
            showInfoHandler.removeMessages(WHAT_ERROR);
        }

        if (hasProtection) {
            // Each protection flag gets its own slot, so several active flags show one after
            // another, one second apart.
            if (getBulletinBoard().getErrorStatus().isOW()) {
                delay = sendShowInfoMessage(WHAT_ERROR_OW, ERROR, "E82", false, "", delay);
            }
            if (getBulletinBoard().getErrorStatus().isCU()) {
                delay = sendShowInfoMessage(WHAT_ERROR_CU, ERROR, "E83", false, "", delay);
            }
            if (getBulletinBoard().getErrorStatus().isOCC()) {
                delay = sendShowInfoMessage(WHAT_ERROR_OCC, ERROR, "E84", false, "", delay);
            }
            if (getBulletinBoard().getErrorStatus().isAFE()) {
                delay = sendShowInfoMessage(WHAT_ERROR_AFE, ERROR, "E86", false, "", delay);
            }
        } else {
            // All four protection slots are dropped together once no protection is reported.
            showInfoHandler.removeMessages(WHAT_ERROR_OW);
            showInfoHandler.removeMessages(WHAT_ERROR_CU);
            showInfoHandler.removeMessages(WHAT_ERROR_OCC);
            showInfoHandler.removeMessages(WHAT_ERROR_AFE);
        }
        return delay;
    }

    private long showExtendData(long delay) {
        Log.d(TAG, "showExtendData");
        long extendData = BulletinBoard.getInstance().getExtendData().getExtendData();
        DisplayType infoIndex = BulletinBoard.getInstance().getExtendData().getInfoIndex();
        DisplayType userWantInfoIndex = BulletinBoard.getInstance().getUserWantInfoIndex().getUserWantInfoIndex();
        Log.d(TAG, "updateExtendInfo infoIndex = " + infoIndex + " wantIndex = " + userWantInfoIndex);
        // Before the bike reports any index there is nothing to show, and the delay is returned
        // unchanged.
        if (infoIndex == null) return delay;
        // A bike without the new protocol sends no extended data, whose default would show an
        // odometer of 0 over the one its dashboard frames give.
        if (!getBulletinBoard().getBikeInfo().doesSupportedNewProtocal()) return delay;
        // The value is shown only once the bike reports the index the user asked for; until then
        // this slot is skipped and adds no delay.
        if (!infoIndex.equals(userWantInfoIndex)) return delay;

        mInfoDataParser.init(userWantInfoIndex, extendData, mIsKm);
        String name = mInfoDataParser.getLabel();
        // The value is rounded down to a whole number, so 12.9 shows as 12.
        String data = String.valueOf((int) Math.floor(mInfoDataParser.getDisplayValue()));
        boolean hasUnit = true;
        String unit = mInfoDataParser.getUnit();

        // Unlike the error and warning slots, a skipped data slot is not removed, so a message
        // already queued still shows.
        return sendShowInfoMessage(WHAT_EXTEND_DATA, name, data, hasUnit, unit, delay);
    }

    private long showWarnings(long delay) {
        final int WHAT_W01 = 6;
        final int WHAT_W02 = 7;
        final int WHAT_W03 = 8;
        final int WHAT_W04 = 9;
        final int WHAT_W09 = 10;

        Log.d(TAG, "showWarnings");
        boolean hasWarning = getBulletinBoard().getWarningStatus().hasWarning();
        if (hasWarning) {
            if (getBulletinBoard().getWarningStatus().hasW01()) {
                delay = sendShowInfoMessage(WHAT_W01, WARNING, "W01", false, "", delay);
            }
            if (getBulletinBoard().getWarningStatus().hasW02()) {
                delay = sendShowInfoMessage(WHAT_W02, WARNING, "W02", false, "", delay);
            }
            if (getBulletinBoard().getWarningStatus().hasW03()) {
                delay = sendShowInfoMessage(WHAT_W03, WARNING, "W03", false, "", delay);
            }
            if (getBulletinBoard().getWarningStatus().hasW04()) {
                delay = sendShowInfoMessage(WHAT_W04, WARNING, "W04", false, "", delay);
            }
            if (getBulletinBoard().getWarningStatus().hasW09()) {
                delay = sendShowInfoMessage(WHAT_W09, WARNING, "W09", false, "", delay);
            }
        } else {
            // Once no warning is reported, every queued warning slot from the current cycle is
            // dropped.
            showInfoHandler.removeMessages(WHAT_W01);
            showInfoHandler.removeMessages(WHAT_W02);
            showInfoHandler.removeMessages(WHAT_W03);
            showInfoHandler.removeMessages(WHAT_W04);
            showInfoHandler.removeMessages(WHAT_W09);
        }
        return delay;
    }

    private void updateBtStatus(EbikeBTStatus.Condition condition) {
        // Conditions other than these two leave the cycle as it is.
        switch (condition) {
            case DISCONNECT:
                onDisconnect();
                break;
            case SERVICE_DISCOVERED:
                onServiceDiscovered();
                break;
        }
    }

    private void updateODO(double odo) {
        // Skips equal values. mDataTextView is shared with the info messages, so an unchanged
        // odometer is not redrawn over them; after a unit switch updateUnit has it drawn again.
        if (mOldOdo == odo) return;
        // km to miles when the unit is not km
        String distance = "" + (mIsKm ? (int) odo : (int) Math.round(odo * 0.621));
        Util.updateTextView(mDataTextView, distance);
        mOldOdo = odo;
    }

    @Override
    public void addObservers() {
        getBulletinBoard().getODOStatus().addObserver(this);
        getBulletinBoard().getEbikeBTStatus().addObserver(this);
        getBulletinBoard().getUserWantInfoIndex().addObserver(this);
        getBulletinBoard().getExtendData().addObserver(this);
        getBulletinBoard().getErrorStatus().addObserver(this);
        getBulletinBoard().getSpeedStatus().addObserver(this);
    }

    @Override
    public void clear() {
        // Stops rescheduling, but unlike onDisconnect it leaves any pending tick queued. That tick
        // runs once more, queues its slots and does not reschedule.
        if (scheduleShowInfoHandler != null) {
            scheduleShowInfoHandler.keepGoing = false;
        }
    }

    @Override
    public void deleteObservers() {
        getBulletinBoard().getODOStatus().deleteObserver(this);
        getBulletinBoard().getEbikeBTStatus().deleteObserver(this);
        getBulletinBoard().getUserWantInfoIndex().deleteObserver(this);
        getBulletinBoard().getExtendData().deleteObserver(this);
        getBulletinBoard().getErrorStatus().deleteObserver(this);
        getBulletinBoard().getSpeedStatus().deleteObserver(this);
    }

    public void hideMoreInfoButton() {
        // INVISIBLE keeps the button's space in the layout, so the text fields do not shift.
        mMoreInfoBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initUI(View portionRootView) {
        mNameTextView = portionRootView.findViewById(R.id.poi_name);
        mDataTextView = portionRootView.findViewById(R.id.poi_odo);
        mUnitTextView = portionRootView.findViewById(R.id.poi_unit);

        mMoreInfoBtn = portionRootView.findViewById(R.id.poi_more_info);
        mMoreInfoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // While riding, taps go to the disable callback instead of opening more info.
        if (isDisable) {
            disableCallback.onTapWhileDisable();
        } else {
            mCallback.onMoreInfoButtonClick();
        }

    }

    @Override
    public void reset() {
        // Because updateODO skips equal values, this draws 0 only if the last value drawn was not
        // already 0.
        updateODO(0.0);
        enable();
    }

    public void setDisableCallback(DisableCallback disableCallback) {
        this.disableCallback = disableCallback;
    }

    public void showMoreInfoButton() {
        mMoreInfoBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void update(Observable observable, Object arg) {

        // Only these three sources are handled here; error, warning and extended-data changes are
        // picked up when the next tick reads the bulletin board.
        if (observable instanceof ODOStatus) {
            ODOStatus odoStatus = (ODOStatus) observable;
            updateODO(odoStatus.getODO());
        } else if (observable instanceof EbikeBTStatus) {
            EbikeBTStatus btStatus = (EbikeBTStatus) observable;
            updateBtStatus(btStatus.getCondition());
        } else if (observable instanceof SpeedStatus) {
            SpeedStatus speedStatus = (SpeedStatus) observable;
            disableIfRiding(speedStatus);
        }
    }

    public void updateFromBulletinboard(BulletinBoard bulletinBoard) {
        ODOStatus odo = bulletinBoard.getODOStatus();
        updateODO(odo.getODO());
    }

    @Override
    public void updateOnResume() {
        // The unit is applied first, so the odometer drawn next uses the current unit and, after a
        // switch, is redrawn because mOldOdo was reset.
        updateUnit();
        updateFromBulletinboard(getBulletinBoard());
        EbikeBTStatus btStatus = getBulletinBoard().getEbikeBTStatus();
        // Restarts the cycle if the bike is already connected. A second pending tick does not
        // double the cycle, because each tick removes other pending WHAT_REPEAT messages before
        // scheduling.
        updateBtStatus(btStatus.getCondition());
        disableIfRiding(BulletinBoard.getInstance().getSpeedStatus());
    }

    public void updateUnit() {
        SharedPreferences sharedPreferences = getFragment().getActivity().getSharedPreferences("PrefsUnitFile", Context.MODE_PRIVATE);
        boolean wasKm = mIsKm;
        // When the key is missing the unit defaults to km.
        mIsKm = sharedPreferences.getBoolean("keyUnit", true);
        mUnitTextView.setText(mIsKm ? R.string.km : R.string.miles);
        // The next odometer update is drawn in the new unit even when its value is unchanged.
        if (mIsKm != wasKm) mOldOdo = -1;
    }

    public interface ODOPortionUICallback {
        void onMoreInfoButtonClick();
    }

    /**
     * Draws one queued slot into the name, data and unit fields, overwriting whatever the odometer
     * or an earlier slot left there.
     */
    public class ShowInfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops any other pending message for the same slot, so a slot queued twice shows only
            // once.
            removeMessages(msg.what);
            Bundle bundle = msg.getData();
            String infoTitle = bundle.getString(INFO_TITLE);
            String infoText = bundle.getString(INFO_TEXT);
            boolean hasUnit = bundle.getBoolean(INFO_HAS_UNIT);

            Util.updateTextView(mNameTextView, infoTitle);
            Util.updateTextView(mDataTextView, infoText);
            // Error and warning slots pass hasUnit false, which hides the unit label while keeping
            // its space.
            mUnitTextView.setVisibility(hasUnit ? View.VISIBLE : View.INVISIBLE);

            if (hasUnit) {
                String unit = bundle.getString(INFO_UNIT);
                Util.updateTextView(mUnitTextView, unit);
            }
        }
    }

    public class ScheduleShowInfoHandler extends Handler {
        /**
         * Read only after a tick has queued its slots, so turning it off stops the next reschedule
         * but not the tick already running.
         */
        public boolean keepGoing = true;

        public ScheduleShowInfoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clears any duplicate tick, for example one sent by a repeated SERVICE_DISCOVERED, so
            // only one cycle keeps running.
            removeMessages(WHAT_REPEAT);
            // Slots run errors first, then warnings, then extended data. With one error and one
            // warning, the error shows at 0, the warning at 1000, the data at 2000, and the next
            // tick comes at 3000. With nothing to show, the next tick comes at 1000.
            long delay = 0;
            delay = showErrorCodes(delay);
            delay = showWarnings(delay);
            delay = showExtendData(delay);

            if (keepGoing) {
                // The next tick is scheduled after the last slot's delay, so a new cycle never
                // starts before the current one's final slot shows.
                sendEmptyMessageDelayed(WHAT_REPEAT, Math.max(delay, INTERVAL));
            }
        }
    }
}
