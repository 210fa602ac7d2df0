/*
 * Application subclass holding static contact and starred-contact lists that the contact screens
 * read and rewrite, plus per-instance ringtone lists. On start it creates a SharedPref and calls
 * saveData. checkForPermission shows a dialog leading to the app's settings page when a checked
 * permission is missing. getRingTones fills two index-aligned lists of ringtone titles and URI
 * strings.
 */
package com.lantanor;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.lantanor.ContactList.ContactPojo;
import com.lantanor.LocalSaving.SharedPref;

import java.util.ArrayList;

public class App extends Application {

    /**
     * The contact fragment reads contact_Name and contactPojos with the same index, so both lists
     * must keep the same order and length.
     */
    public static ArrayList<String> contact_Name;
    public static ArrayList<String> contact_Initial;
    public static ArrayList<ContactPojo> contactPojos;

    /**
     * The adapter inserts each starred contact at the index its name takes after
     * stared_contact_Name is sorted, which keeps these two lists in step.
     */
    public static ArrayList<String> stared_contact_Name;
    public static ArrayList<String> stared_contact_Initial;
    public static ArrayList<ContactPojo> stared_contactPojos;

    public ArrayList<String> ring_Name, ring_Uri;
    public SharedPref sharedPref;

    /**
     * The fully qualified android.Manifest is needed here because an unqualified Manifest inside
     * this package resolves to com.lantanor.Manifest.
     */
    public String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.CHANGE_WIFI_STATE,
            android.Manifest.permission.WRITE_CONTACTS
    };

    @Override
    public void onCreate() {
        super.onCreate();
        //android 6.0 or more
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(getApplicationContext());
        }

        // saveData runs once per process start, right after the helper is built with this
        // Application.
        sharedPref = new SharedPref(this);
        sharedPref.saveData();
    }

    /**
     * Returns true below API 23 or when all five checked permissions are granted. Otherwise it
     * shows the dialog and returns false at once, without waiting for the user. The context
     * argument must be able to host a dialog window, such as an activity.
     */
    public boolean checkForPermission(final Context context) {
        boolean returnValue = true;
        /* to check permission */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Permission Needed");
                builder.setMessage("Please enable permissions for " + getResources().getString(R.string.app_name));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        i.setData(uri);
                        // NEW_TASK is needed because the settings screen is started from the
                        // Application context, which has no task of its own.
                        startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });

                Dialog d = builder.create();
                // Only outside touches are blocked; the back key can still close the dialog.
                d.setCanceledOnTouchOutside(false);
                d.show();

                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * Rebuilds both lists from scratch on each call. Index 0 is always the default ringtone, so
     * the cursor's i-th ringtone sits at index i + 1.
     */
    public void getRingTones(Context context) {

        ring_Name = new ArrayList<>();
        ring_Uri = new ArrayList<>();


        RingtoneManager manager = new RingtoneManager(this);

        ring_Name.add("Default");
        // String concatenation stores the text form of the Uri, or "null" if no default is set.
        ring_Uri.add("" + RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

        manager.setType(RingtoneManager.TYPE_RINGTONE);

        Cursor cursor = manager.getCursor();

        while (cursor.moveToNext()) {
            ring_Name.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            ring_Uri.add(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX));
        }
        cursor.close();
    }
}
