/*
 * Shows the contact list with a letter index strip and a search box. Typing filters
 * App.contact_Name by case-insensitive prefix into a sub-list and rebuilds the adapter. Clearing
 * the text restores the full App.contactPojos list. The search length is published in the static
 * AutoText_Length for the adapter's highlighting, and the static progressDialog is shared with the
 * adapter. Adapters are attached through loadList, which posts to the main thread because
 * setContactListAdapter builds them on a worker thread.
 */
package com.lantanor.ContactList;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantanor.App;
import com.lantanor.DialogPkg.RingDialog;
import com.lantanor.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends Fragment {

    /**
     * Trimmed length of the search text, set on every text change; it is 0 when the box is empty.
     */
    public static int AutoText_Length = 0;
    /**
     * Request code that lets onActivityResult recognize the return from the system contact editor.
     */
    private static final int CREATE_CONTACT_REQ = 1001;
    public static ContactListAdapter contactListAdapter;
    public ListView _list_contact, _list_alpha;
    /**
     * Created in inIt and neither cancelable nor closed by outside touches. The adapter also shows
     * and dismisses it while starring.
     */
    public static ProgressDialog progressDialog;
    /**
     * Lowercase letters. The strip displays them upper-cased, and every match checks both cases.
     */
    private String alphabet[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    private App app;
    private FragmentActivity context;
    private AutoCompleteTextView auto_complete_view;
    private ArrayAdapter<String> alpha_list_adapter;
    private View _main_view;
    private int First_Index = -1, Last_Index = -1;
    /**
     * Either the same list object as App.contactPojos or a new filtered list built by
     * findSearchInList.
     */
    private List<ContactPojo> Local_Sub_List;
    private Button _btn_add_contact, _btn_delete;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _main_view = inflater.inflate(R.layout.contact_fragment_layout, container, false);

        // inIt must run first because it finds the views and creates progressDialog, which the
        // following setup calls use.
        inIt();
        setContactListAdapter();
        setAlphaListAdapter();
        setAutocompleteAdapter();
        setListenerOnViews();

        return _main_view;
    }

    private void inIt() {

        // Assigns the reference, so the fragment starts out showing the shared list itself.
        Local_Sub_List = App.contactPojos;

        _list_contact = _main_view.findViewById(R.id.list_contact);
        _list_alpha = _main_view.findViewById(R.id.list_alpha);

        _btn_add_contact = _main_view.findViewById(R.id.btn_add_contact);
        _btn_delete = _main_view.findViewById(R.id.btn_delete);

        auto_complete_view = _main_view.findViewById(R.id.auto_complete_view);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        context = getActivity();

        app = (App) getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setAutocompleteAdapter() {
        auto_complete_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Set before the adapter is rebuilt, so the new rows highlight the right
                    // number of characters.
                    AutoText_Length = editable.toString().trim().length();
                    if (editable.toString().trim().length() > 0) {
                        // The TextWatcher runs on the main thread, so the adapter is built
                        // directly here. loadList still posts the setAdapter call and dismisses
                        // the dialog, which was not shown on this path.
                        findSearchInList(editable.toString().trim());

                        contactListAdapter = new ContactListAdapter(getActivity(), 1, Local_Sub_List);

                        contactListAdapter.notifyDataSetChanged();
                        contactListAdapter.notifyDataSetInvalidated();

                        loadList();
                    } else {
                        // An empty query returns to the full shared list, reloaded with the
                        // progress dialog.
                        First_Index = -1;
                        Local_Sub_List = App.contactPojos;
                        setContactListAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows the dialog and builds the adapter on a worker thread; loadList then attaches it and
     * dismisses the dialog on the main thread. When Local_Sub_List is null, the previous adapter
     * is attached again.
     */
    private void setContactListAdapter() {
        progressDialog.setMessage("Fetching contacts...");
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ContactListFragment.this.Local_Sub_List != null) {
                    contactListAdapter = new ContactListAdapter(getActivity(), 1, ContactListFragment.this.Local_Sub_List);
                }

                loadList();
            }
        }).start();
    }

    private void setAlphaListAdapter() {
        // A letter row is white on the primary color and enabled when App.contact_Initial holds
        // the letter in either case; otherwise it is gray on white and disabled. For example, if
        // the initials contain "M", the "m" row is highlighted.
        alpha_list_adapter = new ArrayAdapter<String>(getActivity(), R.layout.alpha_list_layout, R.id.txt1, alphabet) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(R.id.txt1);
                textView.setText(alphabet[position].toUpperCase());

                if (App.contact_Initial.contains(alphabet[position]) || App.contact_Initial.contains(alphabet[position].toUpperCase())) {
                    textView.setTextColor(getResources().getColor(android.R.color.white));
                    view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    view.setEnabled(true);
                } else {
                    textView.setTextColor(Color.GRAY);
                    view.setBackgroundColor(getResources().getColor(android.R.color.white));
                    view.setEnabled(false);
                }
                return view;
            }
        };

        alpha_list_adapter.notifyDataSetChanged();
        _list_alpha.setAdapter(alpha_list_adapter);

        _list_alpha.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                findAlphabetInList(i);
            }
        });
    }

    /**
     * Scrolls to the first name in App.contact_Name that starts with the tapped letter in either
     * case, and does nothing when none does. The index refers to App.contact_Name, so it lines up
     * with the list only while the full list is shown in the same order.
     */
    private void findAlphabetInList(int pos) {
        try {
            for (int i = 0; i < App.contact_Name.size(); i++) {
                if (App.contact_Name.get(i) != null && (App.contact_Name.get(i).startsWith(alphabet[pos])
                        || App.contact_Name.get(i).startsWith(alphabet[pos].toUpperCase()))) {
                    Log.d("at", i + " " + App.contact_Name.get(i));

                    _list_contact.setSelection(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Searching the a query in the arraylist */
    private void findSearchInList(String search) {
        try {

            // Builds a new sub-list of contacts whose names start with the query, ignoring case,
            // taking each contact from App.contactPojos at the name's index. For example, "jo"
            // matches John and JOANNE but not Bjorn; regionMatches is false when the name is
            // shorter than the query. If an exception occurs midway, the contacts matched so far
            // are kept.
            First_Index = -1;
            Local_Sub_List = new ArrayList<>();
            for (int i = 0; i < App.contact_Name.size(); i++) {
                if (App.contact_Name.get(i) != null && (App.contact_Name.get(i).regionMatches(true,
                        0,
                        search, 0, search.length()) || App.contact_Name.get(i).toLowerCase().equalsIgnoreCase(search.toLowerCase()))) {
                    Log.e("what 3", search + " " + App.contactPojos.size() + " " + First_Index + " " + i + " " + Local_Sub_List.size() + " " + App.contact_Name.get(i));
                    Local_Sub_List.add(App.contactPojos.get(i));
                }
            }

            Log.e("what END", search + "  " + First_Index + " " + Local_Sub_List.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the main looper because setContactListAdapter calls this from a worker thread, and
     * views may only change on the main thread.
     */
    private void loadList() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _list_contact.setAdapter(contactListAdapter);
                progressDialog.dismiss();
            }
        });
    }

    private void setListenerOnViews() {
        _btn_add_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system insert-contact screen. onActivityResult reloads the list for
                // this request code whatever the result code is.
                Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                startActivityForResult(contactIntent, CREATE_CONTACT_REQ);
            }
        });

        _btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the last character. setText fires the TextWatcher, so the filter reruns,
                // and an emptied box restores the full list.
                if (auto_complete_view.getText().toString().length() > 0) {
                    auto_complete_view.setText(auto_complete_view.getText().toString().substring(0,
                            auto_complete_view.getText().toString().length() - 1));
                }
            }
        });

        _list_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's first-name tag is looked up in App.contact_Name, which gives the first
                // equal name or -1 if absent. The ring name tag is passed as text and becomes
                // "null" when unset.
                Log.e("pos_index", App.contact_Name.indexOf(view.getTag(R.string.contact_name)) + "");
                RingDialog.showRingDialog(context, app, App.contact_Name.indexOf(view.getTag(R.string.contact_name)), 0, view.getTag(R.string.app_name) + "");
            }
        });

        _list_alpha.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CREATE_CONTACT_REQ) {
            setContactListAdapter();
        }
    }
}
