/*
 * Helpers the tests share to find a tab's fragment, build list rows from their adapters, read text
 * and images in a row, query one column of a contact in the provider, and read static fields by
 * reflection.
 */
package com.lantanor;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantanor.Main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Reads what the app's screens show, for the tests. */
class Screen {

    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // Returns the first fragment of the type that the activity's fragment manager holds,
        // failing the test if there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Each row as the list's adapter draws it. */
    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        // Each row is made afresh by getView with no recycled view, so rows scrolled off screen
        // are read too; a list with no adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(text(row, R.id.txt_contact_name));
        }
        return names;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Whether the image view shows the drawable of that resource. */
    static boolean shows(View view, int id, int drawable) {
        ImageView image = view.findViewById(id);
        // Drawables from one resource share a constant state, so comparing them by identity tells
        // which resource is shown; an image view with no drawable shows none.
        return image.getDrawable() != null && image.getDrawable().getConstantState()
                == view.getResources().getDrawable(drawable).getConstantState();
    }

    /** A column of the phone's contact of that name. */
    static String phone(String name, String column) {
        return phone(ContactsContract.Contacts.DISPLAY_NAME, name, column);
    }

    /** A column of the phone's contact whose key column holds that value. */
    static String phone(String key, Object is, String column) {
        // The value is passed as a string argument, so both ids and names work; the first matching
        // contact is read, a null column gives null, and with no match reading the empty cursor
        // fails the test.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{column}, key + " = ?", new String[]{"" + is}, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    static Object field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the instance works only for a static field.
        return field.get(null);
    }
}
