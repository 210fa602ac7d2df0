/*
 * Shows a dialog that lists the app's ringtone names as single-choice rows, previews a tone when
 * its row is tapped, and on OK writes the chosen tone to the contact in the system contacts and to
 * the in-memory contact. The contact comes from App.contactPojos when From is 0, otherwise from
 * App.stared_contactPojos, and both list adapters are refreshed afterwards. showRingDialog copies
 * its arguments into static fields that RingAdapter.getView reads, so the adapter always reflects
 * the most recent call. app.getRingTones must fill ring_Name and ring_Uri before the adapter is
 * built. Both lists are read with the same row index, so they must stay parallel.
 */
package com.lantanor.DialogPkg;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.lantanor.App;
import com.lantanor.ContactList.ContactListFragment;
import com.lantanor.ContactList.ContactPojo;
import com.lantanor.R;
import com.lantanor.StaredContact.StaredContactFragment;

import java.util.List;

public class RingDialog {


    /**
     * Caches the row's CheckedTextView in the view tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        CheckedTextView checkedTextView;
    }

    /**
     * Binds each tone name to a single-choice row and checks the row whose name equals the tag
     * passed to showRingDialog. It reads RingDialog's static fields, so it is only meaningful for
     * the dialog opened last.
     */
    public static class RingAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final List<String> objects;
        private final LayoutInflater layoutInflater;
        /**
         * Holds the holder of the row bound last and is reassigned on every getView call, so it
         * carries no state between rows.
         */
        private ViewHolder viewHolder;

        public RingAdapter(Context context, int resId, List<String> objects) {
            super(context, resId, objects);
            this.objects = objects;
            this.context = context;
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means the list needs a new row; otherwise a recycled row already
            // has its holder in the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        android.R.layout.simple_list_item_single_choice, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.checkedTextView = convertView
                        .findViewById(android.R.id.text1);
                convertView.setTag(viewHolder);
                // Row 0 is checked only while no row is, so a match below, bound earlier or later,
                // keeps its check when more rows are created.
                if (_list_view_ringtone.getCheckedItemPosition() == ListView.INVALID_POSITION)
                    _list_view_ringtone.setItemChecked(0, true);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every bind sets the text, because a recycled row still shows the name of the
            // position it had before.
            viewHolder.checkedTextView.setText(objects.get(position));


            // Both branches run the same check, so any From value other than 0 or 1 checks nothing
            // here. For example, with tag "Chime" and ring_Name ["Default", "Chime"], row 1 is
            // checked when it is bound. A null tag matches no row.
            if (_From == 0 && _app.ring_Name.get(position).equals(_tag)) {
                Log.e("ring", _app.ring_Name.get(position) + " <><> " + App.contactPojos.get(_pos).getRing_Name());
                _list_view_ringtone.setItemChecked(position, true);
            } else if (_From == 1 && _app.ring_Name.get(position).equals(_tag)) {
                _list_view_ringtone.setItemChecked(position, true);
            }

            return convertView;
        }
    }

    /**
     * Shared between the adapter and the dialog, and overwritten on each showRingDialog call.
     */
    private static ListView _list_view_ringtone;
    /**
     * Set when a dialog opens to the row of the contact's current tone, or 0 when that is not
     * listed, so OK without a tap keeps the checked row; a tap replaces it.
     */
    private static int ring_pos = 0;
    /**
     * Kept static so that the next tap or the dismiss listener can stop a preview started by an
     * earlier tap.
     */
    private static Ringtone ringtone;
    /**
     * From, pos, tag and app are copies of the latest showRingDialog arguments, read by
     * RingAdapter.getView.
     */
    private static int _From;
    private static int _pos;
    private static String _tag;
    private static App _app;

    /**
     * pos indexes App.contactPojos when From is 0 and App.stared_contactPojos otherwise. tag is
     * the name of the contact's current tone and is used to pre-check its row.
     */
    public static void showRingDialog(final Context context, final App app, final int pos, final int From, String tag) {

        final Dialog dialog = new Dialog(context);
        // Android needs window features requested before setContentView, so this call must stay
        // ahead of it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // These are assigned before the adapter is set, so the first getView calls already see
        // this dialog's values.
        _pos = pos;
        _app = app;
        _From = From;
        _tag = tag;

        Log.e("pos", _pos + " " + _tag);

        dialog.setContentView(R.layout.ringtone_list_dialog);
        _list_view_ringtone = dialog.findViewById(R.id.list_view_ringtone);

        Button _btn_cancel = dialog.findViewById(R.id.btn_cancel);
        Button _btn_ok = dialog.findViewById(R.id.btn_ok);

        _btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only From 0 selects the full contact list; any other value edits the starred
                // list.
                if(From  == 0) {

                    // The system contact is updated first, by phone number, and then the in-memory
                    // copy is updated so the lists show the new tone name.
                    setCurrentTone(App.contactPojos.get(pos).getNumber(), app.ring_Uri.get(ring_pos), context);

                    ContactPojo contactPojo = App.contactPojos.get(pos);
                    contactPojo.setRing_Uri(app.ring_Uri.get(ring_pos));
                    contactPojo.setRing_Name(app.ring_Name.get(ring_pos));
                    App.contactPojos.set(pos, contactPojo);

                }else {

                    setCurrentTone(App.stared_contactPojos.get(pos).getNumber(), app.ring_Uri.get(ring_pos), context);

                    ContactPojo contactPojo = App.stared_contactPojos.get(pos);
                    contactPojo.setRing_Uri(app.ring_Uri.get(ring_pos));
                    contactPojo.setRing_Name(app.ring_Name.get(ring_pos));
                    App.stared_contactPojos.set(pos, contactPojo);
                }
                // Both adapters are refreshed whichever list was edited.
                ContactListFragment.contactListAdapter.notifyDataSetChanged();
                StaredContactFragment.staredListAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        _btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // A tap records the row for OK, stops any earlier preview and plays the tapped tone.
        _list_view_ringtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes ring_Uri in the same way as ring_Name, which feeds the
                // rows.
                Uri alertUri = Uri.parse(app.ring_Uri.get(position));
                Log.e("alertUri", alertUri + "");
                ring_pos = position;
                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                }
                ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), alertUri);
                ringtone.play();
            }
        });

        // This runs on every dismissal, including OK and Cancel, so no preview keeps playing after
        // the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                }
            }
        });

        // Single-choice mode makes each setItemChecked call clear the previously checked row.
        _list_view_ringtone.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // This refills ring_Name and ring_Uri, so it must run before the indexOf below and before
        // the adapter is built.
        app.getRingTones(context);
        // indexOf returns -1 for a tag that is not listed, and max turns that into row 0. For
        // example, "Chime" at index 3 gives 3.
        ring_pos = Math.max(0, app.ring_Name.indexOf(tag));
        _list_view_ringtone.setAdapter(new RingAdapter(context,
                android.R.layout.simple_list_item_single_choice, app.ring_Name));
        dialog.show();

    }

    /**
     * Sets CUSTOM_RINGTONE on the contact that owns the number num. Returns without writing when
     * the number matches no contact or no lookup URI can be built.
     */
    public static void setCurrentTone(String num, String uri, Context context) {

        // PhoneLookup matches the number against stored numbers. Uri.encode escapes characters
        // such as '+' or '#' so they survive inside the path.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
        String[] mPhoneNumberProjection =
                {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY};

        Cursor cur = context.getContentResolver().query(lookupUri,
                mPhoneNumberProjection, null, null, null);

        try {
            if (!cur.moveToFirst())
                return;
            long _id = cur.getLong(0);
            String lookup_key = cur.getString(1);
            // The lookup URI combines the id with the lookup key, so the update targets this
            // contact.
            Uri contact_uri = ContactsContract.Contacts.getLookupUri(_id, lookup_key);
            if (contact_uri == null)
                return;
            final ContentValues values = new ContentValues(1);
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, "" + uri);
            context.getContentResolver()
                    .update(contact_uri, values, null, null);
        } finally {

            // The finally block closes the cursor on both early returns and after the update.
            cur.close();
        }
    }
}
