package com.lantanor.StandIn;

/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), on SQLite. It
 * answers what the app asks: Contacts, CommonDataKinds.Phone, PhoneLookup, the STARRED and
 * CUSTOM_RINGTONE updates, and a contact's photo. It is not the phone's provider.
 */

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;

public class ContactsStandIn extends ContentProvider {

    private static final int CONTACTS = 1, PHONES = 2, LOOKUP = 3, BY_LOOKUP = 4, PHOTO = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", BY_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // the phone's data lives in memory, for as long as the provider
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT COLLATE NOCASE,"
                + " lookup TEXT, custom_ringtone TEXT, starred INTEGER NOT NULL DEFAULT 0, photo TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT,"
                + " data2 INTEGER, digits TEXT)");
        db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, lookup, custom_ringtone, starred,"
                + " CASE WHEN photo IS NULL THEN NULL ELSE _id END AS photo_id,"
                + " CASE WHEN photo IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_uri,"
                + " (SELECT COUNT(*) > 0 FROM phones WHERE contact_id = contacts._id) AS has_phone_number FROM contacts");
        db.execSQL("CREATE VIEW phones_view AS SELECT phones._id, contact_id, display_name, starred, data1,"
                + " data2, digits FROM phones JOIN contacts ON contacts._id = contact_id");
        return true;
    }

    /** Adds a contact as the phone's own contacts app would; number and photo may be null. */
    public long addContact(String name, String number, boolean starred, String ringtone, File photo) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("starred", starred ? 1 : 0);
        values.put("custom_ringtone", ringtone);
        values.put("photo", photo == null ? null : photo.getAbsolutePath());
        long id = db.insert("contacts", null, values);
        db.execSQL("UPDATE contacts SET lookup = ? WHERE _id = ?", new Object[]{"key" + id, id});
        if (number != null) {
            values = new ContentValues();
            values.put("contact_id", id);
            values.put("data1", number);
            values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            values.put("digits", digits(number));
            db.insert("phones", null, values);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return id;
    }

    /** A number as the phone compares it: its digits and a leading plus, nothing else. */
    private static String digits(String number) {
        return number.replaceAll("[^0-9+]", "");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the contacts list, the phones list and phone_lookup are answered; a single contact
        // such as contacts/5 throws here, while the phone's provider answers it.
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("phones_view", projection, selection, selectionArgs, null, null, sortOrder);
            case LOOKUP:
                // The lookup compares exact digits after stripping, so 5551234 does not find
                // +15551234, whereas the phone's provider matches numbers loosely; the caller's
                // selection and sort order are also ignored here.
                return db.query("contacts_view", projection,
                        "_id IN (SELECT contact_id FROM phones WHERE digits = ?)",
                        new String[]{digits(uri.getLastPathSegment())}, null, null, "_id");
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                count = db.update("contacts", values, selection, selectionArgs);
                break;
            case BY_LOOKUP:
                count = db.update("contacts", values, "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) == PHOTO) {
            Cursor cursor = db.rawQuery("SELECT photo FROM contacts WHERE _id = ?", new String[]{uri.getPathSegments().get(1)});
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } finally {
                cursor.close();
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        // Every URI but a photo gives null here, while the phone's provider gives a type such as
        // vnd.android.cursor.dir/contact for the contacts list.
        return MATCHER.match(uri) == PHOTO ? "image/png" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app does not insert contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting throws here; the phone's provider deletes contacts.
        throw new UnsupportedOperationException("the app does not delete contacts");
    }
}
