package com.lantanor.StandIn;

/*
 * Stand-in for the phone's media provider (authority media), on SQLite: it answers
 * RingtoneManager's query for the phone's ringtones and a tone's title by its own URI. Every tone
 * lives on the internal volume; the external volume answers with no rows.
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;

public class MediaStandIn extends ContentProvider {

    private static final int TONES = 1, TONE = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", TONES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", TONE);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // the phone's data lives in memory, for as long as the provider
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, volume TEXT, title TEXT, title_key TEXT,"
                + " mime_type TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
        return true;
    }

    /** Adds a ringtone to the internal volume and returns its URI. */
    public Uri addTone(String title) {
        ContentValues values = new ContentValues();
        values.put("volume", MediaStore.VOLUME_INTERNAL);
        values.put("title", title);
        values.put("title_key", title.toLowerCase());
        values.put("mime_type", "audio/ogg");
        values.put("is_ringtone", 1);
        values.put("is_notification", 0);
        values.put("is_alarm", 0);
        return ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, db.insert("audio", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match != TONES && match != TONE) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // the tone must be on the URI's volume
        ArrayList<String> args = new ArrayList<>();
        args.add(uri.getPathSegments().get(0));
        String where = "volume = ?";
        if (match == TONE) {
            where += " AND _id = ?";
            args.add(uri.getLastPathSegment());
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            args.addAll(Arrays.asList(selectionArgs == null ? new String[0] : selectionArgs));
        }
        return db.query("audio", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // The list URI gives null and every tone gives audio/ogg here; the phone's media provider
        // gives a directory type for the list and each row's stored MIME type.
        return MATCHER.match(uri) == TONE ? "audio/ogg" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app does not add tones");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app does not change tones");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app does not delete tones");
    }
}
