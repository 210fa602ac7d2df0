/*
 * Binds contact rows. Each row shows the name with its first AutoText_Length characters
 * highlighted, plus the number, ringtone name, photo and a star for the starred flag. Tapping the
 * star writes the new STARRED value to the contacts provider on a worker thread. It then posts
 * back to the main thread to update the shared starred lists in App, this adapter and the starred
 * fragment's adapters, with ContactListFragment's static progress dialog shown meanwhile. Each row
 * also carries its ringtone name and first name as keyed tags, which the fragment's item click
 * reads.
 */
package com.lantanor.ContactList;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantanor.App;
import com.lantanor.R;
import com.lantanor.StaredContact.StaredContactFragment;

import java.util.Collections;
import java.util.List;

public class ContactListAdapter extends ArrayAdapter<ContactPojo> {

    private final int resource;
    private final Context context;
    private final App app;
    private final LayoutInflater _layoutInflater;
    /**
     * The same list reference is handed to the superclass. The fragment passes either
     * App.contactPojos itself or a filtered list, and row positions index into it.
     */
    private List<ContactPojo> objects;
    /**
     * A single holder field is reused across getView calls; it points at the holder of whichever
     * row is being bound.
     */
    private ViewHolder viewHolder;

    /**
     * resource is stored, but getView always inflates contact_list_layout. The context's
     * application must be App, or the cast throws ClassCastException.
     */
    public ContactListAdapter(Context context, int resource, List<ContactPojo> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.objects = objects;

        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        app = (App) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        /* if the layout have never been rendered before */
        if (convertView == null) {

            // Inflated without attaching to parent, since the ListView adds the row itself.
            convertView = _layoutInflater.inflate(R.layout.contact_list_layout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder._txt_contact_name = convertView.findViewById(R.id.txt_contact_name);
            viewHolder._txt_contact_number = convertView.findViewById(R.id.txt_contact_number);
            viewHolder._txt_contact_ringtone = convertView.findViewById(R.id.txt_contact_ringtone);

            viewHolder._img_contact_photo = convertView.findViewById(R.id.img_contact_photo);
            viewHolder._img_star = convertView.findViewById(R.id.img_star);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row keeps its holder as its plain tag, so its views are not looked up
            // again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContactPojo contactPojo = objects.get(position);
        // Keyed tags leave the plain tag free for the holder. The fragment's item click reads both
        // values and passes them to RingDialog.showRingDialog.
        convertView.setTag(R.string.app_name, contactPojo.getRing_Name());
        convertView.setTag(R.string.contact_name, contactPojo.getFirst_Name());

        try {
            // AutoText_Length is the trimmed search length, and the filtered list holds only names
            // starting with the query, so the highlighted characters are the matched ones. For
            // example, query "ma" and name "Mark" render "Ma" in orange followed by "rk". With no
            // query the length is 0, so the whole name shows in normal color.
            if (contactPojo.getFirst_Name() != null && contactPojo.getFirst_Name().length() >= ContactListFragment.AutoText_Length) {
                // Only runs for names at least as long as the query; shorter names are shown
                // plain.
                viewHolder._txt_contact_name.setText(Html.fromHtml(
                        "<font color='#ff8800'>" + contactPojo.getFirst_Name().substring(0, ContactListFragment.AutoText_Length) + "</font>"
                                + contactPojo.getFirst_Name().substring(ContactListFragment.AutoText_Length)
                ), TextView.BufferType.SPANNABLE);
            } else {
                viewHolder._txt_contact_name.setText(contactPojo.getFirst_Name());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contactPojo.getNumber() != null) {
            viewHolder._txt_contact_number.setText(contactPojo.getNumber());
        }

        // Only "1" in any case draws the filled star; null, "0" or any other value draws the
        // outline.
        if (contactPojo.getStared() != null && contactPojo.getStared().equalsIgnoreCase("1"))
            viewHolder._img_star.setImageResource(R.drawable.ic_star_black_24dp);
        else
            viewHolder._img_star.setImageResource(R.drawable.ic_star_border_black_24dp);

        viewHolder._txt_contact_ringtone.setText(contactPojo.getRing_Name());


        try {
            // The placeholder is set first so a recycled row does not keep the previous contact's
            // photo. The URI replaces it only when it is non-null and its text is longer than four
            // characters. Any exception falls back to the placeholder.
            viewHolder._img_contact_photo.setImageResource(R.drawable.ic_assignment_ind_black_24dp);
            if (contactPojo.getImg_Uri() != null && !contactPojo.getImg_Uri().equals("null") && contactPojo.getImg_Uri().toString().length() > 4) {
                viewHolder._img_contact_photo.setImageURI(contactPojo.getImg_Uri());
            } else {
                viewHolder._img_contact_photo.setImageResource(R.drawable.ic_assignment_ind_black_24dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder._img_contact_photo.setImageResource(R.drawable.ic_assignment_ind_black_24dp);
        }

        // A new listener is attached on every bind, so it captures this row's contact and position
        // rather than those of the row's earlier use.
        viewHolder._img_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ContentValues values = new ContentValues();
                // The contact's id is the only selection argument and fills the ? in the update's
                // where clause.
                final String[] mySelectionArgs = {contactPojo.getID()};

                // A null starred value counts as not starred, as in the display code above.
                if (contactPojo.getStared() == null || contactPojo.getStared().equalsIgnoreCase("0")) {
                    // The new value lives in values, so the main-thread step below reads the same
                    // 1 or 0 that was written to the provider.
                    values.put(ContactsContract.Contacts.STARRED, 1);
                    ContactListFragment.progressDialog.setMessage("Moving to favorite");
                } else {
                    ContactListFragment.progressDialog.setMessage("Removing from favorite");
                    values.put(ContactsContract.Contacts.STARRED, 0);
                }

                if (ContactListFragment.progressDialog != null) {
                    ContactListFragment.progressDialog.show();
                }

                // The provider update runs off the main thread because the content resolver call
                // blocks until the write finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Matches on the contact's id, so only this contact changes its starred
                        // state.
                        context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "= ?", mySelectionArgs);

                        // The shared lists, list adapters and the dialog must be touched on the
                        // main thread, so all of it is posted from the worker.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                // The contact is read again by position when the posted task runs,
                                // so it is whichever item sits at that position at that time.
                                final ContactPojo local_ContactPojo = objects.get(position);
                                local_ContactPojo.setStared(values.getAsString(ContactsContract.Contacts.STARRED));

                                try {
                                    // Writes the same object back at its own index. If the contact
                                    // is absent, indexOf gives -1 and set throws, and the catch
                                    // below then skips every starred-list update.
                                    App.contactPojos.set(App.contactPojos.indexOf(local_ContactPojo), local_ContactPojo);

                                    boolean _boolean_Initial = false;

                                    // When starring, the name is added and the names are sorted,
                                    // then the contact is inserted at the name's new index so both
                                    // lists keep the same order. For example, names [Ann, Zed]
                                    // plus Bob sort to [Ann, Bob, Zed], so the contact goes in at
                                    // index 1. With duplicate names, indexOf returns the first
                                    // match.
                                    if (values.getAsString(ContactsContract.Contacts.STARRED).equalsIgnoreCase("1")) {
                                        App.stared_contact_Name.add(local_ContactPojo.getFirst_Name());
                                        Collections.sort(App.stared_contact_Name);
                                        App.stared_contactPojos.add(App.stared_contact_Name.indexOf(local_ContactPojo.getFirst_Name()), local_ContactPojo);

                                        // Initials are checked and stored upper-cased.
                                        if (!App.stared_contact_Initial.contains(local_ContactPojo.getFirst_Name().substring(0, 1).toUpperCase())) {
                                            App.stared_contact_Initial.add(local_ContactPojo.getFirst_Name().substring(0, 1).toUpperCase());
                                        }
                                    } else {
                                        // When unstarring, the first equal name and the matching
                                        // contact are removed. A contact missing from the list
                                        // makes indexOf -1, remove throws, and the rest of this
                                        // block is skipped.
                                        App.stared_contact_Name.remove(local_ContactPojo.getFirst_Name());
                                        App.stared_contactPojos.remove(App.stared_contactPojos.indexOf(local_ContactPojo));

                                        // keep the initial while another starred name still starts with it
                                        for (String name : App.stared_contact_Name) {
                                            // Only the first character is compared, ignoring case.
                                            // If no starred names remain, the loop never runs, the
                                            // flag stays false and the initial is dropped.
                                            if (name.regionMatches(true, 0, local_ContactPojo.getFirst_Name().substring(0, 1), 0, 1)) {
                                                _boolean_Initial = true;
                                                break;
                                            } else {
                                                _boolean_Initial = false;
                                            }
                                        }

                                        if (!_boolean_Initial) {
                                            App.stared_contact_Initial.remove(local_ContactPojo.getFirst_Name().substring(0, 1).toUpperCase());
                                        }
                                    }

                                    objects.get(position).setStared(values.getAsString(ContactsContract.Contacts.STARRED));

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                                try {
                                    // Redraws this list so the tapped row's star icon changes.
                                    notifyDataSetChanged();

                                    Log.e("notify C", "has entered");

                                    // Replaces the starred fragment's adapter list with the
                                    // contents of App.stared_contactPojos. If any of these static
                                    // StaredContactFragment fields is null, the exception lands in
                                    // the catch, which still dismisses the dialog.
                                    StaredContactFragment.staredListAdapter.objects.clear();
                                    StaredContactFragment.staredListAdapter.objects.addAll(App.stared_contactPojos);
                                    StaredContactFragment.staredListAdapter.notifyDataSetChanged();
                                    StaredContactFragment.alpha_list_adapter.notifyDataSetChanged();
                                    StaredContactFragment.staredListAdapter.notifyDataSetInvalidated();

                                    // The dialog is dismissed on both paths, so the non-cancelable
                                    // dialog cannot stay on screen.
                                    if (ContactListFragment.progressDialog != null) {
                                        ContactListFragment.progressDialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (ContactListFragment.progressDialog != null) {
                                        ContactListFragment.progressDialog.dismiss();
                                    }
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
     * Tints the drawable's non-transparent pixels blue with SRC_ATOP and ignores a null drawable.
     * The filter is set on the object passed in.
     */
    public void applyThemeToDrawable(Drawable image) {
        if (image != null) {
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
            image.setColorFilter(porterDuffColorFilter);
        }
    }

    /**
     * Caches the five row views, which are found once per inflated row.
     */
    static class ViewHolder {
        TextView _txt_contact_name, _txt_contact_number, _txt_contact_ringtone;
        ImageView _img_contact_photo, _img_star;
    }
}
