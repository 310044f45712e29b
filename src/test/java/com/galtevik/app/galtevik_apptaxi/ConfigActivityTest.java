/*
 * Checks ConfigActivity by opening it, choosing spinner positions, pressing OK or cancel, and then
 * reading AppPreference and what the activity started or killed. open idles the main looper after
 * setup, so work posted while the screen is created has run before a test touches it. Preferences
 * persist within a test: the first test opens the screen twice to show that the stored choice is
 * restored, and that OK on an existing configuration kills the process instead of starting
 * MainActivity.
 */
package com.galtevik.app.galtevik_apptaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.galtevik.app.chungjucall_apptaxi.R;
import com.galtevik.app.galtevik_apptaxi.preference.AppPreference;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.ConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** ConfigActivity: region and map chosen, stored and restored. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    private ConfigActivity open() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void firstSetupStoresTheChoiceAndOpensMainActivity() {
        ConfigActivity activity = open();
        ((Spinner) activity.findViewById(R.id.spinnerCallRegion)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinnerMap)).setSelection(1);
        // Runs any work posted by the two selections before OK reads the spinners.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnCOK).performClick();

        // Region position 1 is stored as "00003", and map position 1 as map type 1.
        assertEquals("00003", AppPreference.getRegionCode(activity));
        assertEquals(1, AppPreference.getMapType(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A first setup leaves the process alive and goes on to MainActivity.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // This second open runs on the preferences the first OK stored.
        ConfigActivity again = open();
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerCallRegion)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerMap)).getSelectedItemPosition());
        again.findViewById(R.id.btnCOK).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void chungjuStoresItsOwnCode() {
        ConfigActivity activity = open();
        ((Spinner) activity.findViewById(R.id.spinnerCallRegion)).setSelection(3);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnCOK).performClick();
        // Region position 3 stores "00008", so codes are not a simple sequence of positions:
        // position 1 gave "00003".
        assertEquals("00008", AppPreference.getRegionCode(activity));
    }

    @Test
    public void cancelClosesWithoutStoring() {
        ConfigActivity activity = open();
        activity.findViewById(R.id.btnCCancel).performClick();
        assertTrue(activity.isFinishing());
        // After cancel the region code reads as empty, so nothing was stored.
        assertEquals("", AppPreference.getRegionCode(RuntimeEnvironment.getApplication()));
    }
}
