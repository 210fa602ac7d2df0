/*
 * Lists the starred contacts that SplashScreen loaded into App's static lists, with an A–Z index
 * column and a search box that filters by name prefix. Local_Sub_List is the working copy the list
 * adapter shows. It is narrowed by findSearchInList while text is present and refilled from
 * App.stared_contactPojos when the box is cleared. Adapter setup runs on a worker thread behind a
 * non-cancelable progress dialog, and loadList hands setAdapter and the dismiss back to the main
 * thread. Tapping a row opens RingDialog for that contact, and the add button opens the system
 * new-contact screen.
 */
package com.lantanor.StaredContact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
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
import com.lantanor.ContactList.ContactPojo;
import com.lantanor.DialogPkg.RingDialog;
import com.lantanor.R;

import java.util.ArrayList;
import java.util.List;

public class StaredContactFragment extends Fragment{
    private View _main_view;
    public static StaredListAdapter staredListAdapter;
    public ListView _list_contact,_list_alpha;
    private static AutoCompleteTextView auto_complete_view;
    public static ProgressDialog progressDialog;
    /**
     * Holds the trimmed length of the search text, updated on every text change.
     */
    public static int AutoText_Length=0;
    private FragmentActivity context;
    private App app;

    private Button _btn_add_contact,_btn_delete;
    private static final int CREATE_CONTACT_REQ = 1001;

    public static ArrayAdapter<String> alpha_list_adapter;

    /**
     * A row's position in the index column is its index into this array of lower-case letters;
     * rows show the letter upper-cased.
     */
    private String[] alphabet={"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
    public List<ContactPojo> Local_Sub_List;

    private int First_Index=-1,Last_Index=-1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inIt must run first: the adapter, index and listener setup below all use the views, the
        // progress dialog and Local_Sub_List that it creates.
        _main_view = inflater.inflate(R.layout.contact_fragment_layout, container, false);
        inIt();
        setContactListAdapter();
        setAlphaListAdapter();
        setAutocompleteAdapter();
        setListenerOnViews();

        return _main_view;
    }

    private void inIt() {

        Local_Sub_List=new ArrayList<>();
        // A separate list is filled from the starred contacts, so filtering clears and refills it
        // without touching App.stared_contactPojos. The contact objects themselves are the same
        // ones.
        Local_Sub_List.addAll(App.stared_contactPojos);

        _list_contact = _main_view.findViewById(R.id.list_contact);
        _list_alpha=_main_view.findViewById(R.id.list_alpha);
        _btn_add_contact=_main_view.findViewById(R.id.btn_add_contact);
        _btn_delete=_main_view.findViewById(R.id.btn_delete);
        auto_complete_view=_main_view.findViewById(R.id.auto_complete_view);

        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by the user; only loadList dismisses it.
        progressDialog.setCancelable(false);

        context=getActivity();
        app = (App) getActivity().getApplicationContext();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setAutocompleteAdapter() {
        auto_complete_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Text made only of whitespace trims to length 0 and takes the reset branch,
                    // restoring the full starred list.
                    AutoText_Length = s.toString().trim().length();
                    if (s.toString().trim().length() > 0) {

                        findSearchInList(s.toString().trim());

                        // afterTextChanged runs on the UI thread, so the filtered adapter is set
                        // here directly, without the progress dialog.
                        staredListAdapter= new StaredListAdapter(getActivity(), 1, Local_Sub_List);
                        _list_contact.setAdapter(staredListAdapter);
                        staredListAdapter.notifyDataSetChanged();
                        staredListAdapter.notifyDataSetInvalidated();
                    }else {
                        // Clearing the search restores every starred contact and rebuilds the
                        // adapter through the background path.
                        First_Index=-1;

                        Local_Sub_List.clear();
                        Local_Sub_List.addAll(App.stared_contactPojos);

                        setContactListAdapter();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The progress dialog is shown first and the adapter is built on a worker thread. loadList
     * then attaches it on the main thread and dismisses the dialog.
     */
    private void setContactListAdapter() {
        progressDialog.setMessage("Fetching contacts...");
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (Local_Sub_List != null) {
                    staredListAdapter = new StaredListAdapter(getActivity(), 1, Local_Sub_List);
                }
                loadList();
            }
        }).start();
    }
    /**
     * Same as setContactListAdapter, but it reattaches the existing staredListAdapter instead of
     * creating a new one.
     */
    private void showContactListAdapter() {
        progressDialog.setMessage("Fetching contacts...");
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadList();
            }
        }).start();
    }

    private void setAlphaListAdapter() {
        alpha_list_adapter =new ArrayAdapter<String>(getActivity(), R.layout.alpha_list_layout,R.id.txt1,alphabet){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v=super.getView(position, convertView, parent);
                TextView tv =   v.findViewById(R.id.txt1);
                tv.setText(alphabet[position].toUpperCase());

                // Both cases are checked because letters come in lower case while stored initials
                // may be upper case. For example, "a" is highlighted and enabled if "a" or "A" is
                // present; otherwise it is greyed out.
                if (App.stared_contact_Initial.contains(alphabet[position]) || App.stared_contact_Initial.contains(alphabet[position].toUpperCase())) {
                    tv.setTextColor(getResources().getColor(android.R.color.white));
                    v.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v.setEnabled(true);
                }else  {
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));
                    tv.setTextColor(Color.GRAY);
                    v.setEnabled(false);
                }
                return v;
            }
        };
        _list_alpha.setAdapter(alpha_list_adapter);
        _list_alpha.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                findAlphabetInList(position);
            }
        });
    }

    /**
     * Scans starred names in stored order and selects the first whose first letter matches the
     * tapped letter in either case. The index i goes straight to setSelection, so it assumes the
     * list is showing starred names in that same order.
     */
    private void findAlphabetInList(int pos) {
        try {
            for (int i = 0; i < App.stared_contact_Name.size(); i++) {
                if (App.stared_contact_Name.get(i) != null && (App.stared_contact_Name.get(i).startsWith(alphabet[pos]) || App.stared_contact_Name.get(i).startsWith(alphabet[pos].toUpperCase()))) {
                    Log.d("at", i + " " + App.stared_contact_Name.get(i));
                    _list_contact.setSelection(i);
                    break;
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds Local_Sub_List from scratch with a case-insensitive prefix match. For example, "jo"
     * keeps "John" and "JOANNA" but not "Ajo". It adds App.stared_contactPojos.get(i) for a
     * matching name index i, relying on the two starred lists being index-aligned.
     */
    private void findSearchInList(String s) {

        try {

            First_Index=-1;
            Local_Sub_List.clear();
            for (int i=0;i<App.stared_contact_Name.size();i++)
            {
                if (App.stared_contact_Name.get(i) != null && (App.stared_contact_Name.get(i).regionMatches(true,0,s,0,s.length()) || App.stared_contact_Name.get(i).toLowerCase().equalsIgnoreCase(s.toLowerCase()))){
                    Log.e("what 3", s+" "+App.stared_contact_Name.size()+" "+First_Index +" "+i+" "+Local_Sub_List.size() +" "+  App.stared_contact_Name.get(i));
                    Local_Sub_List.add(App.stared_contactPojos.get(i));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * loadList is called from worker threads, so the adapter swap and the dialog dismissal are
     * posted to the main looper, where views may be touched.
     */
    private void loadList() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _list_contact.setAdapter(staredListAdapter);
                progressDialog.dismiss();
            }
        });
    }

    private void setListenerOnViews() {
        _btn_add_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                // Insert.ACTION with the RawContacts content type opens the system editor for a
                // new contact.
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                startActivityForResult(intent, CREATE_CONTACT_REQ);
            }
        });
        _btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the last character of the search text. setText fires afterTextChanged, so
                // the list is filtered again; an empty box is left as is.
                if (auto_complete_view.getText().toString().length()>0)
                    auto_complete_view.setText(auto_complete_view.getText().toString().substring(0,auto_complete_view.getText().toString().length()-1 ));
            }
        });
        _list_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's contact_name tag is looked up in App.stared_contact_Name, so a row
                // from a filtered list still maps to its index in the full starred lists. indexOf
                // returns the first match, so duplicate names map to the first of them.
                RingDialog.showRingDialog(context,app,App.stared_contact_Name.indexOf(view.getTag(R.string.contact_name)),1,view.getTag(R.string.app_name)+"");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==CREATE_CONTACT_REQ){
            // Any result code rebuilds the adapter from Local_Sub_List as it stands; App's contact
            // lists are not re-read here.
            setContactListAdapter();
        }
    }

    /**
     * Notifies the shared adapter while holding the fragment's monitor.
     */
    private void syncData(){
        synchronized (this){
            staredListAdapter.notifyDataSetChanged();
        }
    }
}
