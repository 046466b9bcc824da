/*
 * Robolectric tests of the two settings screens. Each test picks an option by clicking its view
 * and checks that the screen finishes. It then destroys that instance and opens a new one, which
 * shows that the choice was persisted and not just held in the activity. The unit test also reads
 * the stored choice through Util.isMetric. The language test checks the resources' configuration
 * locale both right after the click and on the new instance.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.module.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theDistanceUnitIsChosenAndKept() {
        ActivityController<SettingUnitActivity> controller = Robolectric.buildActivity(
                SettingUnitActivity.class, new Intent(context, SettingUnitActivity.class)).setup();
        // The first launch shows kilometres, so choosing miles below really changes the stored
        // value.
        assertTrue(controller.get().isUnitKm());

        controller.get().findViewById(R.id.asu_mile).performClick();
        assertTrue(controller.get().isFinishing());
        // The first instance is fully destroyed before the check, so the next screen can only
        // learn the unit from storage.
        controller.pause().stop().destroy();
        assertFalse(Util.isMetric(context));

        SettingUnitActivity again = Robolectric.buildActivity(SettingUnitActivity.class,
                new Intent(context, SettingUnitActivity.class)).setup().get();
        assertFalse(again.isUnitKm());
    }

    @Test
    public void theLanguageIsChosenAppliedAndKept() {
        ActivityController<SettingLanguageActivity> controller = Robolectric.buildActivity(
                SettingLanguageActivity.class, new Intent(context, SettingLanguageActivity.class)).setup();
        SettingLanguageActivity activity = controller.get();

        // One click both applies the locale and finishes the screen.
        activity.findViewById(R.id.asl_radio_germany).performClick();
        assertTrue(activity.isFinishing());
        // The locale is read from the same activity's resources, so it must change before the
        // screen is gone.
        assertEquals(Locale.GERMAN, activity.getResources().getConfiguration().locale);
        controller.pause().stop().destroy();

        SettingLanguageActivity again = Robolectric.buildActivity(SettingLanguageActivity.class,
                new Intent(context, SettingLanguageActivity.class)).setup().get();
        // The new instance must check the stored language's button and no other.
        assertTrue(((RadioButton) again.findViewById(R.id.asl_radio_germany)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.asl_radio_english)).isChecked());
        assertEquals(Locale.GERMAN, again.getResources().getConfiguration().locale);
    }
}
