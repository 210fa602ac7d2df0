/*
 * Checks through Robolectric how the Settings tab's toggles behave, reaching each ToggleButton
 * through the Settings fragment's view on a freshly launched main screen. One test clicks the
 * ringing toggle, then checks the saved preference, the background colour and what a second launch
 * shows. The other test turns the camera-flash feature off before launching, then checks the flash
 * toggle's state and that the stored value stays untouched.
 */
package com.lantanor;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ToggleButton;

import com.lantanor.LocalSaving.SharedPref;
import com.lantanor.Main.MainActivity;
import com.lantanor.Setting.SettingFragment;
import com.lantanor.StandIn.PhoneStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        PhoneStandIn.setUp();
        app = (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Finds the toggle by id inside the Settings tab's own view, so that tab must already have
     * built its view when this runs.
     */
    private static ToggleButton toggle(MainActivity main, int id) {
        return Screen.tab(main, SettingFragment.class).getView().findViewById(id);
    }

    /**
     * Throws ClassCastException if the toggle's background is anything but a plain ColorDrawable.
     */
    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void aChangeIsSavedAtOnceColouredAndShownAgainByANewScreen() throws Exception {
        ToggleButton ringing = toggle(PhoneStandIn.launch(), R.id.toggle_ringing);
        // A toggle that is on shows colorPrimary; once off it shows holo_red_dark.
        assertTrue(ringing.isChecked());
        assertEquals(app.getResources().getColor(R.color.colorPrimary), colour(ringing));

        // The stored value is read right after the click, so the click itself must save it and not
        // a later step.
        ringing.performClick();
        assertEquals(false, app.sharedPref.getData().get(SharedPref.KEY_Ringing));
        assertEquals(app.getResources().getColor(android.R.color.holo_red_dark), colour(ringing));

        // A second launch builds a new MainActivity, so this toggle can only take its off state
        // and red colour from what was saved.
        ToggleButton again = toggle(PhoneStandIn.launch(), R.id.toggle_ringing);
        assertFalse(again.isChecked());
        assertEquals(app.getResources().getColor(android.R.color.holo_red_dark), colour(again));
    }

    @Test
    public void withoutACameraFlashTheFlashToggleIsOnAndDisabled() throws Exception {
        // Turned off after setUp turned it on and before launch, so the Settings tab sees a phone
        // with no flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        // False is stored first so the test can tell the shown state from the saved one: the
        // disabled toggle still shows on, and the last assert checks that the saved false was not
        // overwritten.
        app.sharedPref.updateData(SharedPref.KEY_FlashLight, false);
        ToggleButton flashing = toggle(PhoneStandIn.launch(), R.id.toggle_flashing);
        assertTrue(flashing.isChecked());
        assertFalse(flashing.isEnabled());
        assertEquals(false, app.sharedPref.getData().get(SharedPref.KEY_FlashLight));
    }
}
