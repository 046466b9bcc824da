/*
 * Shows a title-less dialog listing eight ride-data items. Tapping an item reports its DisplayType
 * to the callbacker and closes the dialog. When the view is built, every item is painted black.
 * The item matching BulletinBoard's current extend-data info index is then highlighted. Finally,
 * items whose feature flag is off in the bike's product info are hidden with their dividers. Bike
 * info is captured by createInstance, or again in onCreate after a system recreation, while the
 * highlight is read from BulletinBoard each time the view is built.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BikeInfo;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;

import app.protocol.DisplayType;
import app.protocol.ProductInfoResponsePayload;
import app.protocol.FeatureFlagsParser;

import java.util.ArrayList;

public class MoreInfoDialogFragment extends DialogFragment implements View.OnClickListener{

    private static final String TAG = "MoreInfoDF";

    /**
     * Receives the DisplayType of the tapped item, once per click and just before the dialog
     * dismisses itself.
     */
    public interface MoreInfoDialogFragmentCallbacker {
        void onInfoSelected(DisplayType infoName);
    }

    /**
     * Set by createInstance or, when still null in onCreate, cast from the target fragment, which
     * must implement the interface or the cast throws ClassCastException; onClick calls it without
     * a null check.
     */
    private MoreInfoDialogFragmentCallbacker mCallbacker;

    /**
     * item refer
     * */
    private TextView odo;
    private TextView power;
    private TextView calorie;
    private TextView rpm;
    private TextView maxSpeed;
    private TextView avgSpeed;
    private TextView trip;
    /**
     * Range is the only item without a divider, so hiding it removes just this TextView.
     */
    private TextView range;

    /**
     * divide item
     * */
    private View odo_divider;
    private View power_divider;
    private View calorie_divider;
    private View rpm_divider;
    private View maxSpeed_divider;
    private View avgSpeed_divider;
    private View trip_divider;


    /**
     * Filled in onCreateView with all eight items; used to attach the click listener and to reset
     * every background before highlighting.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();

    /**
     * init with valid bike info
     * */
    private BikeInfo mBikeInfo;

    /**
     * Bike info is read from BulletinBoard once, here at creation, not again when the view is
     * built. When the system recreates the dialog, onCreate reads it again and takes the callbacker
     * back from the target fragment.
     */
    public static MoreInfoDialogFragment createInstance(MoreInfoDialogFragmentCallbacker callbacker) {
        MoreInfoDialogFragment fragment = new MoreInfoDialogFragment();
        fragment.setCallbacker(callbacker);

        BikeInfo bikeInfo = BulletinBoard.getInstance().getBikeInfo();
        fragment.initWithBikeInfo(bikeInfo);

        return fragment;
    }

    private void initWithBikeInfo(BikeInfo bikeInfo) {
        mBikeInfo = bikeInfo;
    }

    /**
     * GONE removes the view from layout entirely, so the remaining rows close up with no empty
     * gap.
     */
    private void setGone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Resets all items to black first so at most one stays highlighted, then maps the stored
     * DisplayType to its item. A type with no case here leaves every item black. It must run after
     * the views are bound in onCreateView.
     */
    private void setupHighlightItem() {

        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setBackgroundColor(Color.BLACK);
            }
        }

        // Read fresh from BulletinBoard on every view build, unlike mBikeInfo, which was captured
        // earlier.
        DisplayType type = BulletinBoard.getInstance().getExtendData().getInfoIndex();
        TextView highLightTextView = null;
        switch (type) {
            case ODO :
                highLightTextView = odo;
                break;
            case RPM :
                highLightTextView = rpm;
                break;
            case TRIP :
                highLightTextView = trip;
                break;
            case RANGE :
                highLightTextView = range;
                break;
            case CALORIE :
                highLightTextView = calorie;
                break;
            case MAX_SPEED:
                highLightTextView = maxSpeed;
                break;
            case AVG_SPEED:
                highLightTextView = avgSpeed;
                break;
            case HUMAN_INPUT_POWER:
                highLightTextView = power;
                break;
        }

        // Null when the stored type matched no case above.
        if (highLightTextView != null) {
            highLightTextView.setBackgroundColor(getResources().getColor(R.color.main_blue2));
        }
    }

    /**
     * Each false flag hides the item and its divider; for example, hasRpm false hides rpm and
     * rpm_divider. Items whose flags are true keep their inflated visibility.
     */
    private void setupItemsWith(FeatureFlagsParser.FeatureFlags flags) {
        if (!flags.hasOdo) {
            setGone(odo);
            setGone(odo_divider);
        }

        if (!flags.hasAvgSpeed) {
            setGone(avgSpeed);
            setGone(avgSpeed_divider);
        }

        if (!flags.hasCalorie) {
            setGone(calorie);
            setGone(calorie_divider);
        }

        if (!flags.hasHumanInputPower) {
            setGone(power);
            setGone(power_divider);
        }

        if (!flags.hasRange) {
            setGone(range);
        }

        if (!flags.hasRpm) {
            setGone(rpm);
            setGone(rpm_divider);
        }

        if (!flags.hasTrip) {
            setGone(trip);
            setGone(trip_divider);
        }

        if (!flags.hasMaxSpeed) {
            setGone(maxSpeed);
            setGone(maxSpeed_divider);
        }
    }

    /**
     * With no product info the method returns early, and all eight items stay visible.
     */
    private void setupWithBikeInfo(BikeInfo bikeInfo) {
        ProductInfoResponsePayload payload2 = bikeInfo.getProductInfo();
        if (payload2 == null) {
            return;
        }

        // The product payload's info index is the bit source the parser turns into per-item flags.
        setupItemsWith(FeatureFlagsParser.parseFlags(payload2.getInfoIndex()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A transparent window background lets only the inflated layout show, without the default
        // dialog frame colour.
        Window window = getDialog().getWindow();
        //set background transparent
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);

        window.setBackgroundDrawable(backgroundColor);
    }

    @Override
    public void onClick(View v) {
        // The default of ODO is never the reported value for an unlisted id in practice, because
        // only the eight items in textViews get this listener and each has a case.
        int id = v.getId();
        DisplayType type = DisplayType.ODO;
        switch (id) {
            case R.id.dmi_odo:
                type = DisplayType.ODO;
                break;
            case R.id.dmi_power:
                type = DisplayType.HUMAN_INPUT_POWER;
                break;
            case R.id.dmi_calorie:
                type = DisplayType.CALORIE;
                break;
            case R.id.dmi_rpm:
                type = DisplayType.RPM;
                break;
            case R.id.dmi_max_speed:
                type = DisplayType.MAX_SPEED;
                break;
            case R.id.dmi_avg_speed:
                type = DisplayType.AVG_SPEED;
                break;
            case R.id.dmi_trip:
                type = DisplayType.TRIP;
                break;
            case R.id.dmi_range:
                type = DisplayType.RANGE;
                break;
        }

        // The callback runs before dismiss, so the host receives the choice while this fragment is
        // still attached.
        mCallbacker.onInfoSelected(type);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the title area; theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A null callbacker here means createInstance did not run on this instance, as when the
        // system recreates the fragment, so both the callbacker and bike info are restored.
        if (mCallbacker == null) {
            mCallbacker = (MoreInfoDialogFragmentCallbacker) getTargetFragment();
            initWithBikeInfo(BulletinBoard.getInstance().getBikeInfo());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_more_info, container, false);

        /**
         * item refer
         * */
        odo = (TextView)view.findViewById(R.id.dmi_odo);
        power = (TextView)view.findViewById(R.id.dmi_power);
        calorie = (TextView)view.findViewById(R.id.dmi_calorie);
        rpm = (TextView)view.findViewById(R.id.dmi_rpm);
        maxSpeed = (TextView)view.findViewById(R.id.dmi_max_speed);
        avgSpeed = (TextView)view.findViewById(R.id.dmi_avg_speed);
        trip = (TextView)view.findViewById(R.id.dmi_trip);
        range = (TextView)view.findViewById(R.id.dmi_range);

        /**
         * divide item
         * */
        odo_divider = view.findViewById(R.id.dmi_odo_divider);
        power_divider = view.findViewById(R.id.dmi_power_divider);
        calorie_divider = view.findViewById(R.id.dmi_calorie_divider);
        rpm_divider = view.findViewById(R.id.dmi_rpm_divider);
        maxSpeed_divider = view.findViewById(R.id.dmi_max_speed_divider);
        avgSpeed_divider = view.findViewById(R.id.dmi_avg_speed_divider);
        trip_divider = view.findViewById(R.id.dmi_trip_divider);

        textViews.add(odo);
        textViews.add(power);
        textViews.add(calorie);
        textViews.add(rpm);
        textViews.add(maxSpeed);
        textViews.add(avgSpeed);
        textViews.add(trip);
        textViews.add(range);

        // Every item shares this fragment as listener, and onClick tells them apart by view id.
        for (TextView textView : textViews) {
            textView.setOnClickListener(this);
        }

        // Both setup steps need the views bound above; the highlight may land on an item that
        // setupWithBikeInfo then hides.
        setupHighlightItem();
        setupWithBikeInfo(mBikeInfo);
        return view;
    }

    /**
     * Used by createInstance; onCreate falls back to the target fragment only if this was never
     * called.
     */
    public void setCallbacker(MoreInfoDialogFragmentCallbacker mCallbacker) {
        this.mCallbacker = mCallbacker;
    }
}
