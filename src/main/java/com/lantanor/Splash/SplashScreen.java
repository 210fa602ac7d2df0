/*
 * Full-screen splash activity that, once App.checkForPermission passes on resume, reads the device
 * contacts on a worker thread into App's static lists, then opens MainActivity after a one-second
 * delay. systemContact walks the contacts provider in display-name order and keeps each contact
 * that has a phone number, along with its name. Starred contacts also go into separate starred
 * lists, and first letters are gathered for both groups. Each contact and its name are appended
 * together, so index i of a contact list matches index i of its name list. photoUri resolves one
 * contact's photo URI and is separate from the loading path.
 */
package com.lantanor.Splash;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lantanor.App;
import com.lantanor.ContactList.ContactPojo;
import com.lantanor.Extra.LocalCallBack;
import com.lantanor.Main.MainActivity;
import com.lantanor.R;

import java.util.ArrayList;

public class SplashScreen extends AppCompatActivity implements LocalCallBack {
    private App app;
    public static int OVERLAY_PERMISSION_REQ_CODE=1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the no-title and full-screen
        // setup has to stay ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar actionBar=getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_splash_screen);
        // The application object is cast to App, so this activity only works when App is the
        // manifest's application class.
        app= (App) getApplicationContext();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Contacts are read only when App.checkForPermission passes; otherwise the splash stays on
        // screen and asks again when it resumes, as it does on return from the settings screen.
        goToNext();
    }
    /**
     * With permission missing, nothing is started here and the splash simply stays up. With
     * permission, contacts are loaded off the main thread and then a delayed runnable is posted to
     * the main looper. The one-second delay counts from the end of loading, so the splash shows
     * for the load time plus one second.
     */
    private void goToNext() {
        if (app.checkForPermission(this)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    systemContact();
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SplashScreen.this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            // Finishing removes the splash from the back stack, so Back from
                            // MainActivity does not return here.
                            finish();
                        }
                    },1000);

                }
            }).start();


        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * SYSTEM_UI_FLAG_FULLSCREEN on the decor view hides the status bar for the current window.
     */
    public void setFullScreen(){
        View v=getWindow().getDecorView();
        int uiOption=View.SYSTEM_UI_FLAG_FULLSCREEN;
        v.setSystemUiVisibility(uiOption);
    }

    @Override
    public void systemContact() {

        // Each call swaps all six static lists for new instances, so any code still holding a
        // previous list reference keeps the old contents.
        App.stared_contactPojos=new ArrayList<>();
        App.contactPojos=new ArrayList<>();
        App.contact_Name=new ArrayList<>();
        App.stared_contact_Name=new ArrayList<>();
        App.contact_Initial=new ArrayList<>();
        App.stared_contact_Initial=new ArrayList<>();

        App.stared_contactPojos.clear();
        App.contact_Name.clear();
        App.stared_contact_Name.clear();
        App.contact_Initial.clear();
        App.stared_contact_Initial.clear();

        ContentResolver cr = getContentResolver();

        String[] contactProjection=new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.CUSTOM_RINGTONE,
                ContactsContract.Contacts.HAS_PHONE_NUMBER
        };

        // The provider sorts by display name, so the name lists and initials are filled in that
        // order.
        Cursor _main_cursor = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                contactProjection,
                null,
                null,
                ContactsContract.Contacts.DISPLAY_NAME);

        while (_main_cursor.moveToNext()) {
            ContactPojo contactPojo=new ContactPojo();
            String id = _main_cursor.getString(_main_cursor.getColumnIndex(ContactsContract.Contacts._ID));

            contactPojo.setID(id);
            contactPojo.setFirst_Name(_main_cursor.getString(_main_cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
            // String concatenation turns a null CUSTOM_RINGTONE into the text "null", so Ring_Uri
            // is never null.
            contactPojo.setRing_Uri(""+_main_cursor.getString(_main_cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE)));

            // All-contact initials are stored exactly as written, not upper-cased, with one entry
            // per distinct first character. They are gathered before the phone-number check, so
            // contacts without a number still add an initial.
            if (App.contact_Initial != null && contactPojo.getFirst_Name() != null && !App.contact_Initial.contains(contactPojo.getFirst_Name().substring(0, 1))) {
                App.contact_Initial.add(contactPojo.getFirst_Name().substring(0, 1));
            }

            Log.e("tone 1",""+contactPojo.getRing_Uri());
            Ringtone ringtone=RingtoneManager.getRingtone(SplashScreen.this, Uri.parse(contactPojo.getRing_Uri()));
            // Both a null Ringtone and a title reading "null" (any case) end up labelled "Default"
            // by the check below.
            contactPojo.setRing_Name(ringtone == null ? "null" : ringtone.getTitle(SplashScreen.this));

            if (contactPojo.getRing_Name().equalsIgnoreCase("null")){
                contactPojo.setRing_Name("Default");
            }
            // A non-null PHOTO_ID marks a contact with a photo. Its image URI is the contact URI
            // for this _ID with Photo.CONTENT_DIRECTORY appended.
            String photo=_main_cursor.getString(_main_cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            if (photo!=null){
                Uri person= ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,Long.parseLong(contactPojo.getID()));
                person=Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                contactPojo.setImg_Uri(person);
            }

            // HAS_PHONE_NUMBER comes back as text and is parsed. Contacts with 0 are left out of
            // contactPojos, contact_Name and both starred lists.
            int _has_phone_number = Integer.parseInt(_main_cursor.getString(_main_cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
            if (_has_phone_number > 0) {

                // The contact id is bound as a selection argument, so every phone row for this
                // contact is returned.
                Cursor phoneCursor = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{id},
                        null);
                // Each phone row overwrites Stared and Number, so the pojo keeps the values of the
                // last row. For a contact with two numbers, the second number read is the one
                // kept.
                while (phoneCursor.moveToNext()) {
                    contactPojo.setStared(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED)));
                    contactPojo.setNumber(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)));
                }
                // The phone row's STARRED column is "1" for starred contacts; such contacts land
                // in both the starred lists and the full lists.
                if ( contactPojo!=null && contactPojo.getStared()!=null && contactPojo.getStared().equalsIgnoreCase("1")) {

                    if (!App.stared_contactPojos.contains(contactPojo)) {
                        // The contact and its name are appended together, so stared_contactPojos
                        // and stared_contact_Name stay index-aligned. StaredContactFragment
                        // depends on this when mapping a name index to a contact.
                        App.stared_contactPojos.add(contactPojo);
                        App.stared_contact_Name.add(contactPojo.getFirst_Name());

                        // Initials are checked and stored upper-cased.
                        if (!App.stared_contact_Initial.contains(contactPojo.getFirst_Name().substring(0, 1).toUpperCase())) {
                            App.stared_contact_Initial.add(contactPojo.getFirst_Name().substring(0, 1).toUpperCase());
                        }
                    }
                }
                App.contactPojos.add(contactPojo);
                App.contact_Name.add(contactPojo.getFirst_Name());
                // Each per-contact phone cursor is closed before the next contact is read.
                phoneCursor.close();
            }
        }
        _main_cursor.close();

    }

    /**
     * A null id gives null. Otherwise PHOTO_URI is read for that contact, limited to rows whose
     * PHOTO_ID is non-zero. If nothing matches, the value assigned at the start is returned
     * unchanged.
     */
    @Override
    public Uri photoUri(Long id) {
        if (id == null) {
            return null;
        } else {

            Uri photoUri= Uri.parse("");
            Cursor cursor = null;
            try {

                // The id is a Long, so concatenating it into the selection only ever inserts a
                // number.
                cursor = SplashScreen.this.getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.PHOTO_URI},
                        ContactsContract.Contacts._ID + " = " + id + " AND " + ContactsContract.Contacts.PHOTO_ID + " != 0",
                        null, null);


                if (cursor != null && cursor.moveToFirst()) {

                    String photoUriStr = cursor.getString(cursor.getColumnIndex

                            (ContactsContract.Contacts.PHOTO_URI));

                    if (photoUriStr != null) {
                        photoUri = Uri.parse(photoUriStr);
                    }

                }
            } catch (Exception e) {
                // re-open it with default behavior

                cursor = SplashScreen.this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,

                        new String[]{ContactsContract.Contacts.PHOTO_ID}, ContactsContract.Contacts._ID + " = " +

                                id + " AND " + ContactsContract.Contacts.PHOTO_ID + " != 0", null, null);

                if (cursor != null && cursor.moveToFirst()) {

                    // The fallback query reads PHOTO_ID only and builds the photo URI from the
                    // contact id and Photo.CONTENT_DIRECTORY instead of PHOTO_URI.
                    photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI

                            , id), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                }

            } finally {

                // Whichever cursor was assigned last, from the first query or the retry, is closed
                // here.
                if (cursor != null) {

                    cursor.close();

                }
            }
            return photoUri;

        }


    }
}
