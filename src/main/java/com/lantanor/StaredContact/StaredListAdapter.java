/*
 * Shows contacts as list rows and lets the user toggle each contact's starred flag from the row's
 * star icon. getView binds one contact per row, reusing a ViewHolder stored as the row's tag. A
 * star click writes the new STARRED value to the contacts provider on a background thread. It then
 * posts back to the main looper to update the shared static lists in App and this adapter's own
 * list. Finally syncData notifies this adapter and the contact-list and alphabet adapters so all
 * of them redraw.
 */
package com.lantanor.StaredContact;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantanor.App;
import com.lantanor.ContactList.ContactListFragment;
import com.lantanor.ContactList.ContactPojo;
import com.lantanor.R;

import java.util.ConcurrentModificationException;
import java.util.List;

public class StaredListAdapter extends ArrayAdapter<ContactPojo> {
    private final LayoutInflater _layoutInflater;
    /**
     * This is the same list handed to ArrayAdapter's constructor, so removing a contact here
     * changes the rows the adapter shows after notifyDataSetChanged.
     */
    public List<ContactPojo> objects;
    private final Context context;
    private final int resource;
    /**
     * Holds the holder of the row bound most recently; getView reassigns it on every call before
     * touching any view.
     */
    private ViewHolder viewHolder;
    private final App app;

    public StaredListAdapter(Context context, int resource, List<ContactPojo> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.objects = objects;
        this._layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = (App) context.getApplicationContext();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated and its subviews looked up only when no recycled view is passed in;
        // recycled rows get their holder back from the tag.
        if (convertView == null) {
            convertView = _layoutInflater.inflate(R.layout.contact_list_layout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder._txt_contact_name = convertView.findViewById(R.id.txt_contact_name);
            viewHolder._txt_contact_number = convertView.findViewById(R.id.txt_contact_number);
            viewHolder._txt_contact_ringtone = convertView.findViewById(R.id.txt_contact_ringtone);
            viewHolder._img_contact_photo = convertView.findViewById(R.id.img_contact_photo);
            viewHolder._img_star = convertView.findViewById(R.id.img_star);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        final ContactPojo contactPojo = objects.get(position);


        // Keyed tags let other code read the ringtone and first name from the row view; the keys
        // are resource ids, which setTag(int, Object) requires.
        convertView.setTag(R.string.app_name, contactPojo.getRing_Name());
        convertView.setTag(R.string.contact_name, contactPojo.getFirst_Name());
        viewHolder._txt_contact_ringtone.setText(contactPojo.getRing_Name());

        try {
            // Highlight the typed prefix of the name
            if (contactPojo.getFirst_Name() != null && contactPojo.getFirst_Name().length() >= StaredContactFragment.AutoText_Length) {
                // With AutoText_Length 2, "Anna" becomes an orange "An" followed by a plain "na";
                // names shorter than the prefix length are shown uncoloured.
                viewHolder._txt_contact_name.setText(Html.fromHtml("<font color='#ff8800'>" + contactPojo.getFirst_Name().substring(0, StaredContactFragment.AutoText_Length) + "</font>" + contactPojo.getFirst_Name().substring(StaredContactFragment.AutoText_Length)), TextView.BufferType.SPANNABLE);
            } else
                viewHolder._txt_contact_name.setText(contactPojo.getFirst_Name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contactPojo.getNumber() != null)
            viewHolder._txt_contact_number.setText(contactPojo.getNumber());


        // Only the string "1", in any case, shows the filled star; null or any other value shows
        // the outline.
        if (contactPojo.getStared() != null && contactPojo.getStared().equalsIgnoreCase("1"))
            viewHolder._img_star.setImageResource(R.drawable.ic_star_black_24dp);
        else
            viewHolder._img_star.setImageResource(R.drawable.ic_star_border_black_24dp);
        try {
            // The placeholder is set first so that, if setImageURI throws, the row still never
            // keeps a previous contact's photo.
            viewHolder._img_contact_photo.setImageResource(R.drawable.ic_assignment_ind_black_24dp);
            if (contactPojo.getImg_Uri() != null && !contactPojo.getImg_Uri().equals("null") && contactPojo.getImg_Uri().toString().length() > 4) {

                viewHolder._img_contact_photo.setImageURI(contactPojo.getImg_Uri());
            } else
                viewHolder._img_contact_photo.setImageResource(R.drawable.ic_assignment_ind_black_24dp);

        } catch (Exception e) {
            e.printStackTrace();
            viewHolder._img_contact_photo.setImageResource(R.drawable.ic_assignment_ind_black_24dp);
        }


        // The listener is replaced on every bind, so it captures the contact for this position
        // rather than whichever contact the recycled row showed before.
        viewHolder._img_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ContentValues values = new ContentValues();
                // The contact's id is the only selection argument, matching the "_ID = ?" clause
                // below.
                final String[] mySelectionArgs = {contactPojo.getID()};
                // A null starred value counts as not starred, as the star shows it; any value other
                // than "0" is treated as starred, so this branch unstars it.
                if (contactPojo.getStared() == null || contactPojo.getStared().equalsIgnoreCase("0")) {
                    values.put(ContactsContract.Contacts.STARRED, 1);
                    StaredContactFragment.progressDialog.setMessage("Moving to favorite");
                } else {
                    StaredContactFragment.progressDialog.setMessage("Removing from favorite");
                    values.put(ContactsContract.Contacts.STARRED, 0);
                }

                if (StaredContactFragment.progressDialog != null)
                    StaredContactFragment.progressDialog.show();

                // The provider update runs off the UI thread; only the list changes and
                // notifications come back to the main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        // The update matches the contact by its id, so only this contact changes.
                        context.getContentResolver().
                                update(ContactsContract.Contacts.CONTENT_URI,
                                        values,
                                        ContactsContract.Contacts._ID + "= ?",
                                        mySelectionArgs);
                        // The lists that the adapters read, and the notifications, are changed on
                        // the UI thread, so both are posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The row's own contact, whatever its position is by now.
                                ContactPojo local_ContactPojo = contactPojo;

                                // getAsString turns the Integer 1 or 0 put into values into "1" or
                                // "0", matching the strings the star icon checks.
                                local_ContactPojo.setStared(values.getAsString(ContactsContract.Contacts.STARRED));


                                // Any exception here skips the remaining list updates, but
                                // syncData still runs and the dialog is still dismissed.
                                try {
                                    App.contactPojos.set(App.contactPojos.indexOf(local_ContactPojo), local_ContactPojo);
                                    // Whichever way the star was toggled, the contact is dropped
                                    // from the starred lists and from this adapter.
                                    App.stared_contactPojos.remove(App.stared_contactPojos.indexOf(local_ContactPojo));
                                    App.stared_contact_Name.remove(local_ContactPojo.getFirst_Name());
                                    // Keep the initial only while another starred name still starts with it
                                    boolean _boolean_Initial = false;
                                    // For example, when "Bob" is removed and "bella" is still
                                    // starred, the case-insensitive match on the first letter
                                    // keeps "B" in the initials.
                                    for (String name : App.stared_contact_Name) {
                                        if (name.regionMatches(true, 0, local_ContactPojo.getFirst_Name().substring(0, 1), 0, 1)) {
                                            _boolean_Initial = true;
                                            break;
                                        }
                                    }
                                    if (!_boolean_Initial)
                                        App.stared_contact_Initial.remove(local_ContactPojo.getFirst_Name().substring(0, 1).toUpperCase());


                                    // Removes the contact itself from the backing list, before the
                                    // adapters are notified.
                                    objects.remove(local_ContactPojo);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    syncData();
                                    if (StaredContactFragment.progressDialog != null)
                                        StaredContactFragment.progressDialog.dismiss();
                                } catch (ConcurrentModificationException e) {
                                    e.printStackTrace();
                                    if (StaredContactFragment.progressDialog != null)
                                        StaredContactFragment.progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        return convertView;
    }

    /**
     * Redraws this adapter and the two static adapters that read the App lists changed above; a
     * ConcurrentModificationException during a notify dismisses the progress dialog instead of
     * propagating.
     */
    private void syncData() {

        synchronized (this) {
            try {
                notifyDataSetChanged();
                ContactListFragment.contactListAdapter.notifyDataSetChanged();
                StaredContactFragment.alpha_list_adapter.notifyDataSetChanged();

            } catch (ConcurrentModificationException e) {
                e.printStackTrace();

                if (StaredContactFragment.progressDialog != null)
                    StaredContactFragment.progressDialog.dismiss();

            }
        }
    }


    /**
     * Caches the row's subviews so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView _txt_contact_name, _txt_contact_number;
        public TextView _txt_contact_ringtone;
        ImageView _img_contact_photo, _img_star;

    }
}
