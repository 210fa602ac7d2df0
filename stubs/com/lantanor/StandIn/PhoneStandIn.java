package com.lantanor.StandIn;

/*
 * The phone's set-up under Robolectric, used by the start and by the tests: permissions, the
 * contacts and ringtone stand-ins filled from a phone file (stubs/phone.txt, or the file that the
 * system property "phone" names), tones that MediaPlayer can open, a camera with a flash and the
 * ringer on vibrate. It also launches the app as the launcher icon does and waits for the app's
 * own work threads. It is the host's part, not the app's.
 */

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lantanor.ContactList.ContactListFragment;
import com.lantanor.Main.MainActivity;
import com.lantanor.StaredContact.StaredContactFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class PhoneStandIn {

    public static ContactsStandIn contacts;
    public static MediaStandIn media;

    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        media = Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);

        addMedia(Settings.System.DEFAULT_RINGTONE_URI);
        File file = new File(System.getProperty("phone", "stubs/phone.txt")).getAbsoluteFile();
        HashMap<String, Uri> tones = new HashMap<>();
        for (String line : Files.readAllLines(file.toPath())) {
            String[] field = line.split("\\|", -1);
            if (field[0].equals("tone")) {
                Uri tone = media.addTone(field[1]);
                addMedia(tone);
                if (tones.isEmpty()) {
                    Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, tone.toString());
                }
                tones.put(field[1], tone);
            } else if (field[0].equals("contact")) {
                contacts.addContact(field[1], field[2].isEmpty() ? null : field[2], field[3].equals("1"),
                        field[4].isEmpty() ? null : tones.get(field[4]).toString(),
                        field[5].isEmpty() ? null : new File(file.getParentFile(), field[5]));
            }
        }

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        camera.setTorchMode("0", false);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    /** Lets MediaPlayer, and so Ringtone, open the tone: a ten-second sound. */
    private static void addMedia(Uri tone) {
        // Every tone plays for ten seconds here, whatever it is; a real MediaPlayer takes the
        // length from the sound itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Starts the app from its launcher icon, lets the splash load and returns the main screen. */
    public static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return (MainActivity) next(splash);
    }

    /** Waits, a few seconds at most, for the activity that from starts, and starts it. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new IllegalStateException(from + " started nothing");
        }
        return start(intent);
    }

    private static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** Waits, a few seconds at most, until the list tabs' work threads have posted their results. */
    public static void settle() throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (!showing(ContactListFragment.progressDialog) && !showing(StaredContactFragment.progressDialog)) {
                return;
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("the app's work threads did not finish");
    }

    private static boolean showing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }
}
