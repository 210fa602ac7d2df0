/*
 * Checks what starting the app does: the application saves four on/off settings the first time and
 * keeps them on later starts, the splash screen reads the phone's contacts into App's static lists
 * and opens MainActivity, and without storage permission it shows a dialog leading to the app's
 * settings page, loading once permission is granted and the splash resumes.
 */
package com.lantanor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lantanor.ContactList.ContactPojo;
import com.lantanor.LocalSaving.SharedPref;
import com.lantanor.Main.MainActivity;
import com.lantanor.Splash.SplashScreen;
import com.lantanor.StandIn.PhoneStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        PhoneStandIn.setUp();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartSavesTheFourSettingsOnAndLaterStartsKeepTheUsersChoice() {
        // PhoneStandIn.setUp runs first, so these are the settings of a first start: four keys,
        // all true.
        HashMap<String, Boolean> settings = app.sharedPref.getData();
        assertEquals(4, settings.size());
        assertFalse(settings.containsValue(false));

        app.sharedPref.updateData(SharedPref.KEY_Ringing, false);
        // Calling onCreate again acts as a later start; the false saved before must survive it.
        app.onCreate();
        assertEquals(false, app.sharedPref.getData().get(SharedPref.KEY_Ringing));
    }

    @Test
    public void launchReadsTheContactsWithANumberInThePhonesOrderAndOpensTheMainScreen() throws Exception {
        PhoneStandIn.launch();

        assertEquals(asList("Anna Berg", "bruno Diaz", "Carla Mendes", "Elena Ruiz"), App.contact_Name);
        assertEquals(asList("Anna Berg", "Carla Mendes"), App.stared_contact_Name);
        // The initials keep the case of the name, as the lowercase b shows.
        assertEquals(asList("A", "b", "C", "D", "E"), App.contact_Initial);
        assertEquals(asList("A", "C"), App.stared_contact_Initial);
        List<String> rows = new ArrayList<>();
        for (ContactPojo contact : App.contactPojos) {
            // Each contact is flattened to name|number|tone|starred; Elena's number keeps its
            // spaces, so numbers are stored as the phone gives them.
            rows.add(contact.getFirst_Name() + "|" + contact.getNumber() + "|" + contact.getRing_Name() + "|" + contact.getStared());
        }
        assertEquals(asList("Anna Berg|+15550101|Old Bell|1", "bruno Diaz|+15550102|Default|0",
                "Carla Mendes|+15550103|Default|1", "Elena Ruiz|+1 555 0105|Calm Harbour|0"), rows);
        // ContactPojo does not override equals, so this proves the starred list holds the very
        // objects of the main list.
        assertEquals(asList(App.contactPojos.get(0), App.contactPojos.get(2)), App.stared_contactPojos);
    }

    @Test
    public void aMissingPermissionAsksForItLoadsNothingAndLoadsOnReturnOnceGranted() throws Exception {
        // Storage permission is denied and contactPojos cleared, so a null afterwards proves
        // nothing was loaded.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        App.contactPojos = null;
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        // The sleep and the 1.1 s idle give any delayed work time to run; still no activity may
        // start.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(App.contactPojos);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission Needed", shadowOf(dialog).getTitle());
        // The positive button opens this app's details page in the system settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.lantanor", intent.getDataString());

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Pausing and resuming the splash after the grant acts as the return from settings; it
        // then opens MainActivity with all four contacts loaded.
        controller.pause().resume();
        assertTrue(PhoneStandIn.next(splash) instanceof MainActivity);
        assertEquals(4, App.contactPojos.size());
    }
}
