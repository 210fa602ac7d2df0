/*
 * Receives phone-state broadcasts and, when the app is enabled in SharedPref, reacts to calls from
 * starred contacts while the ringer is silent or on vibrate. It plays the contact's custom tone,
 * or the default one, at a forced ringer mode and volume, and it blinks the camera flash. When the
 * state is off-hook or idle, it restores the ringer and stops the player and the blinking. A new
 * receiver instance handles each broadcast, so the player, the saved ringer mode, the blink step
 * and the loop runnables are static. flashLight sets flashStep under the IncomingCall.class lock
 * and starts a loop only if none is running. Each tick of the loop sleeps, toggles the torch and
 * schedules the next tick on a new thread. API 23+ uses the CameraManager torch, and older
 * versions use the Camera preview with FLASH_MODE_TORCH.
 */
package com.lantanor.Extra;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lantanor.LocalSaving.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements BackgroundCallBack, and onReceive drives its methods according to the call state in
 * each broadcast.
 */
@SuppressWarnings("deprecation")
public class IncomingCall extends BroadcastReceiver implements BackgroundCallBack {

    private static TelephonyManager telephonyManager = null;
    private static AudioManager myAudioManager;
    private String state, incomingNumber;
    private Context context;
    // The ringing player and the ringer mode it found outlive the broadcast, since each broadcast
    // gets a new receiver instance.
    private static MediaPlayer player;
    private static int Default_Ring_Mode;
    private int Default_Ring_Vol;
    private ArrayList<String> local_phone_list;
    /**
     * alertUri is the tone URI the player was last created from: the contact's custom tone, or the
     * default ringtone.
     */
    private static Uri alertUri;
    private HashMap<String, Boolean> booleanHashMap;
    private SharedPref sharedPref;
    private static Camera camera;
    private static Camera.Parameters parameters;
    /**
     * The raw CUSTOM_RINGTONE value read for the caller, which is null or short when no custom
     * tone is set.
     */
    private static String incoming_ring_uri;

    private static Runnable marsh_runnable;
    private static Runnable normal_runnable;

    // Blink state: 1 = turn torch on next, 0 = turn torch off next, -1 = stop blinking
    private static int flashStep = 0;
    private static CameraManager camManager;
    private static String cameraId;


    /**
     * Settings are read on every broadcast, so switching KEY_App_Running off stops any further
     * reaction. Any exception thrown in the steps below is logged and swallowed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        try {

            sharedPref = new SharedPref(context);
            booleanHashMap = sharedPref.getData();

            if (booleanHashMap.get(SharedPref.KEY_App_Running)) {

                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                myAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                // The starred numbers are queried anew on each broadcast, with all whitespace
                // removed.
                local_phone_list = staredContact();

                // The app only acts while ringing if the ringer is silent or on vibrate; in normal
                // mode it leaves the ringing to the system.
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)
                        && myAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {

                    Log.d("at", " EXTRA_STATE_RINGING 1");

                    // This is an exact string match against the stripped stored numbers. For
                    // example, a stored "+1 555 0100" becomes "+15550100" and only matches if the
                    // broadcast carries that same text.
                    if (local_phone_list.contains(incomingNumber + "")) {
                        Log.d("at", " EXTRA_STATE_RINGING 2");

                        // This locks only this receiver instance. The blink state is guarded
                        // separately by the class lock inside flashLight.
                        synchronized (this) {

                            if (booleanHashMap.get(SharedPref.KEY_Ringing)) {
                                ringPhone(true);
                            }
                            if (booleanHashMap.get(SharedPref.KEY_FlashLight)) {
                                flashLight(true);
                            }

                        }


                    }

                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                        || state.equals(TelephonyManager.EXTRA_STATE_IDLE)
                        ) {
                    // Both answering and hanging up end the app's alert for a starred caller.
                    Log.d("at", " EXTRA_STATE_OFFHOOK 1");
                    if (local_phone_list.contains(incomingNumber + "")) {
                        Log.d("at", " EXTRA_STATE_OFFHOOK 2");

                        synchronized (this) {

                            if (booleanHashMap.get(SharedPref.KEY_Ringing)) {
                                ringPhone(false);
                            }
                            if (booleanHashMap.get(SharedPref.KEY_FlashLight)) {
                                // The torch is switched off right away here; flashLight(false)
                                // alone would only stop the loop at its next tick, up to 2 s
                                // later.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                                    // The first camera id is the one used both here and by the
                                    // blink loop.
                                    cameraId = camManager.getCameraIdList()[0];
                                    camManager.setTorchMode(cameraId, false);
                                } else {
                                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    camera.setParameters(parameters);
                                    camera.stopPreview();
                                }

                                flashLight(false);
                            }

                        }

                    }
                }
            }

        } catch (Exception e) {
            Log.e("Error", " " + e);
        }

    }


    /**
     * Collects the phone numbers of all starred contacts. For each starred contact with a phone
     * number, it runs a second query on Phone rows. Duplicates are kept, and the result is empty
     * when nothing is starred.
     */
    @Override
    public ArrayList<String> staredContact() {

        ArrayList<String> contactsArrayList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        // The filter STARRED=? is bound to "1", so only starred contacts are returned.
        String cursorFilter = ContactsContract.Contacts.STARRED + "=?";
        String[] contactProjection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
        };

        Cursor cursor = context.getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI,
                        contactProjection, cursorFilter, new String[]{"1"}, null);

        while (cursor.moveToNext()) {


            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // HAS_PHONE_NUMBER is read as a string and parsed, so contacts without a number skip
            // the per-contact phone query.
            if (Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                Cursor pCur = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{id}, null);

                while (pCur.moveToNext()) {

                    String phoneNo = pCur.getString(pCur.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // \\s+ removes every run of whitespace. For example, "555 123 4567" becomes
                    // "5551234567"; dashes and other symbols stay.
                    contactsArrayList.add(phoneNo.replaceAll("\\s+", ""));
                }
                pCur.close();
            }
        }

        cursor.close();
        return contactsArrayList;
    }

    /**
     * The work runs on a new thread, so onReceive returns without waiting for the player to be
     * created.
     */
    @Override
    public void ringPhone(final boolean ring) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ring) {

                    // getCustomRingTone returns null when the contact has no tone, and "" when the
                    // lookup throws.
                    incoming_ring_uri = getCustomRingTone(context, incomingNumber);

                    // null, "" and other values shorter than 5 characters are treated as no custom
                    // tone and use the default ringtone.
                    if (incoming_ring_uri == null || incoming_ring_uri.length() < 5) {
                        alertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    }else{
                        alertUri = Uri.parse(incoming_ring_uri);
                    }

                    player = MediaPlayer.create(context, alertUri);
                    // A tone that cannot be opened falls back to the default one, as an unset tone
                    // does; with neither, nothing is changed.
                    if (player == null)
                        player = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                    if (player == null)
                        return;

                    // Playback starts first; the ringer mode and volume are then forced so that it
                    // can be heard.
                    player.setLooping(true);
                    player.start();

                    // The mode is saved before being forced to normal, so ringPhone(false) can put
                    // it back.
                    Default_Ring_Mode = myAudioManager.getRingerMode();
                    Default_Ring_Vol = myAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

                    myAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    // Sets the ring stream to index 15 with flags 0, so no volume UI is shown.
                    myAudioManager.setStreamVolume(AudioManager.STREAM_RING, 15, 0);// change to max & sound type

                    // If playback is not running after the ringer change, it is started again with
                    // looping.
                    if (player != null && !player.isPlaying()) {
                        player.setLooping(true);
                        player.start();
                    }

                } else if (player != null) {
                    // Only the call that this app rang is put back, with the player that rings.
                    myAudioManager.setRingerMode(Default_Ring_Mode);
                    // The volume is set to a fixed 5 rather than to a saved value.
                    myAudioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);// change to normal & sound type
                    player.stop();
                    // Clearing the player makes a second ringPhone(false) do nothing, and the next
                    // ringing call creates a new player.
                    player = null;
                }

            }
        }).start();

    }

    /**
     * API 23+ blink loop. Every 2 s it flips the torch, then schedules the next tick on a new
     * thread. When flashStep is -1 it turns the torch off and ends.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void flashMarshMallow() {

        marsh_runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep comes first in each tick, so the first toggle happens 2 s after
                    // the loop starts. With flashStep 1, the torch is on at 2 s, off at 4 s, on at
                    // 6 s, and so on.
                    Thread.sleep(2000);
                    cameraId = camManager.getCameraIdList()[0];
                    // Read and written under the lock that flashLight takes, so a stop request is
                    // never overwritten by a tick.
                    synchronized (IncomingCall.class) {
                        if (flashStep == 1) {
                            camManager.setTorchMode(cameraId, true);
                            flashStep = 0;
                            // Each tick creates a new runnable and thread. marsh_runnable stays
                            // non-null in the meantime, so flashLight will not start a second
                            // loop.
                            flashMarshMallow();
                        } else if (flashStep == 0) {
                            camManager.setTorchMode(cameraId, false);
                            flashStep = 1;
                            flashMarshMallow();
                        } else {
                            camManager.setTorchMode(cameraId, false);
                            flashStep = 0;
                            // Clearing the runnable lets the next flashLight call start a fresh
                            // loop.
                            marsh_runnable = null;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(marsh_runnable).start();


    }

    /**
     * Legacy-camera version of the blink loop, with the same 2 s ticks and flashStep rules. The
     * torch is on while the preview runs with FLASH_MODE_TORCH.
     */
    public void normalFlash() {

        normal_runnable = new Runnable() {
            @Override
            public void run() {

                try {

                    Thread.sleep(2000);
                    // Opened once and kept, since a second open of a held camera throws.
                    if (camera == null)
                        camera = Camera.open();
                    synchronized (IncomingCall.class) {
                        if (flashStep == 1) {
                            // The parameters are fetched on the on-step and reused by the
                            // off-steps that follow.
                            parameters = camera.getParameters();
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(parameters);
                            camera.startPreview();
                            flashStep = 0;
                            normalFlash();
                        } else if (flashStep == 0) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                            camera.stopPreview();
                            flashStep = 1;
                            normalFlash();
                        } else {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                            camera.stopPreview();
                            flashStep = 0;
                            // Clearing the runnable lets the next flashLight call start a new
                            // loop. The opened camera is kept in the static field.
                            normal_runnable = null;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(normal_runnable).start();
    }

    /**
     * true asks blinking to start or continue, and false asks the loop to switch off and end at
     * its next tick.
     */
    @Override
    public void flashLight(boolean flash) {

        // The call does nothing on devices that report no camera flash.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {

                    // camManager must be set before a loop starts, because every tick reads it.
                    camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    synchronized (IncomingCall.class) {
                        if (flash) {
                            flashStep = 1;
                        } else {
                            flashStep = -1;
                        }

                        // Only one loop may run; when one is already running, changing flashStep
                        // just steers it.
                        if (marsh_runnable == null) {
                            flashMarshMallow();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                try {
                    synchronized (IncomingCall.class) {
                        if (flash) {
                            flashStep = 1;
                        } else {
                            flashStep = -1;
                        }

                        // As on API 23+, a running legacy loop is only steered through flashStep.
                        if (normal_runnable == null) {
                            normalFlash();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Looks up the contact that owns num and returns its CUSTOM_RINGTONE value, or null when none
     * is set. If no contact matches, moveToFirst leaves the cursor on no row, getString throws,
     * and "" is returned.
     */
    public String getCustomRingTone(Context context, String num) {

        String uri = "";
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));

        final String[] phoneLookUpProjection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.CUSTOM_RINGTONE,
        };

        Cursor cur = context.getContentResolver().query(lookupUri,
                phoneLookUpProjection, null, null, null);

        cur.moveToFirst();
        try {
            uri = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));

            if (uri != null) {
                // The Ringtone is built only to log the title of the tone.
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(uri));
                Log.d("uri 1", uri + " " + ringtone.getTitle(context));
            }

            Log.d("uri 2", "" + uri);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The cursor is closed both after a successful read and after the exception path.
            cur.close();
        }

        return uri;
    }






}
