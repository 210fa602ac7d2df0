/*
 * Sends phone-state broadcasts to the application and checks what the app does for a ringing
 * caller: playing a looped tone, raising the ringer, flashing the torch, and undoing this when the
 * call ends. The receiver's work runs on its own threads, so checks poll with waitFor or sleep
 * instead of reading at once. The player and the flashing runnable are read by reflection from
 * static fields of IncomingCall. The checks expect the prepared phone to start with the ringer on
 * vibrate.
 */
package com.lantanor;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lantanor.Extra.IncomingCall;
import com.lantanor.LocalSaving.SharedPref;
import com.lantanor.StandIn.PhoneStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private App app;
    private AudioManager audio;
    private CameraManager camera;

    @Before
    public void setUp() throws Exception {
        PhoneStandIn.setUp();
        app = (App) RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The broadcast carries state and number as the platform's phone-state intent does; idling the
     * main looper delivers it to the receiver.
     */
    private void call(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    /** Waits, five seconds at most, for what the receiver's threads do. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 polls 10 ms apart make the five seconds; the final assert reports a condition
        // still false after that.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static MediaPlayer player() throws Exception {
        // The field is static, so it can be read with no receiver instance; null means no player
        // is held.
        return (MediaPlayer) Screen.field(IncomingCall.class, "player");
    }

    @Test
    public void aStarredCallerRingsItsOwnToneAndBlinksUntilTheCallEnds() throws Exception {
        // Anna Berg, +15550101, is starred and has a custom tone.
        call(TelephonyManager.EXTRA_STATE_RINGING, "+15550101");
        waitFor(() -> player() != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        MediaPlayer player = player();
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // The tone played must be Anna's CUSTOM_RINGTONE as stored in the provider.
        assertEquals(DataSource.toDataSource(app, Uri.parse(Screen.phone("Anna Berg", ContactsContract.Contacts.CUSTOM_RINGTONE))),
                shadowOf(player).getDataSource());
        // Flashing shows as torch mode on camera id 0.
        waitFor(() -> shadowOf(camera).getTorchMode("0"));

        // IDLE ends the call: the ringer goes back to vibrate, the player stops and the torch is
        // off.
        call(TelephonyManager.EXTRA_STATE_IDLE, "+15550101");
        waitFor(() -> audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(player.isPlaying());
        assertFalse(shadowOf(camera).getTorchMode("0"));
        // Once the flashing runnable is cleared the torch must still be off, so no late blink
        // turns it back on.
        waitFor(() -> Screen.field(IncomingCall.class, "marsh_runnable") == null);
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void aStarredCallerWithoutAToneRingsTheDefaultAndFlashingOffLeavesTheTorch() throws Exception {
        // Flash light is switched off in the saved settings, so the torch must stay off even 2.2 s
        // into the ringing.
        app.sharedPref.updateData(SharedPref.KEY_FlashLight, false);
        // Carla, +15550103, is starred but has no custom tone, so the default ringtone plays.
        call(TelephonyManager.EXTRA_STATE_RINGING, "+15550103");
        waitFor(() -> player() != null);
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), shadowOf(player()).getDataSource());
        Thread.sleep(2200);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        // OFFHOOK, an answered call, ends the ringing as IDLE does, releasing the player.
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, "+15550103");
        waitFor(() -> player() == null && audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
    }

    @Test
    public void otherCallersANormalRingerAndTheAppSwitchedOffChangeNothing() throws Exception {
        // bruno, +15550102, is not starred, so neither the ringer mode nor the player changes.
        call(TelephonyManager.EXTRA_STATE_RINGING, "+15550102");
        Thread.sleep(300);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertNull(player());

        // With the ringer already normal, a starred call and its end leave it normal rather than
        // setting vibrate.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        call(TelephonyManager.EXTRA_STATE_RINGING, "+15550101");
        call(TelephonyManager.EXTRA_STATE_IDLE, "+15550101");
        Thread.sleep(300);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With KEY_App_Running off, even a starred caller on a silent ringer gets no tone, no
        // ringer change and no torch.
        app.sharedPref.updateData(SharedPref.KEY_App_Running, false);
        call(TelephonyManager.EXTRA_STATE_RINGING, "+15550101");
        Thread.sleep(300);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertNull(player());
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }
}
