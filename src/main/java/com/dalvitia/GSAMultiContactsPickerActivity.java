/*
 * Lets the user tick several contacts and returns their mobile numbers or email addresses, joined
 * by newlines, as the activity result; the intent extra picks which of the two. Contacts come from
 * a static cache that ReadContactsAsyncTask fills from the contacts provider in the background, so
 * the picker shows only what that task has cached when search runs. search rebuilds the adapter
 * from the cache using the search text and the contact type. refreshControls then recounts the
 * ticked rows to update the select-all box, the Done button and the empty message.
 * getSelectedContacts reads the adapter when Done is pressed.
 */
package com.dalvitia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitia.application.DalvitiaApplication;
import com.dalvitia.model.ContactsItem;
import com.dalvitia.ui.adapters.ArrayListAdapter;
import com.dalvitia.ui.viewbinders.ContactsListBinder;

import java.util.ArrayList;

public class GSAMultiContactsPickerActivity extends Activity {
    /**
     * Values for contactsType. Any other value makes search list every contact and makes
     * getSelectedContacts return an empty string, because neither branch matches.
     */
    public static int CONTACTS_TYPE_MOBILE = 0;
    public static int CONTACTS_TYPE_EMAIL = 1;
    /**
     * Intent extra keys: the first is read from the launching intent, the second carries the
     * newline-joined result back to the caller.
     */
    public static String INTENT_CONTACTS_TYPE = "intent_contacts_type";
    public static String INTENT_CONTACTS_RESULTS = "intent_contacts_result";

    private int contactsType = CONTACTS_TYPE_MOBILE;
    private ArrayListAdapter<ContactsItem> mAdapter = null;
    private ListView mListView = null;
    private TextView tvEmptyMessage = null;
    /**
     * Kept in a field so refreshControls can detach it and attach it again around its own
     * setChecked call.
     */
    private CompoundButton.OnCheckedChangeListener selectCheckedChangeListener = null;
    private CheckBox chkSelect = null;
    private EditText evSearch = null;
    private View lvDone = null;

    // Contacts cache, replaced whole by ReadContactsAsyncTask once it has read every contact
    private static volatile ArrayList<ContactsItem> g_arrContactsItems = new ArrayList<ContactsItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_multi_contacts_picker);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Falls back to mobile numbers when the caller passes no type.
        contactsType = getIntent().getIntExtra(INTENT_CONTACTS_TYPE, CONTACTS_TYPE_MOBILE);

        mAdapter = new ArrayListAdapter<ContactsItem>(this, new ContactsListBinder(this));
        mListView = (ListView) findViewById(R.id.lst_contacts);
        mListView.setAdapter(mAdapter);
        tvEmptyMessage = (TextView) findViewById(R.id.tv_empty_message);
        chkSelect = (CheckBox) findViewById(R.id.chk_select);
        evSearch = (EditText) findViewById(R.id.ev_search);
        lvDone = findViewById(R.id.lv_done);

        // Select-all touches only the adapter's rows, which are the ones matching the current
        // search. For example, with "an" typed, ticking it selects Anna and Dan, while cached
        // contacts hidden by the filter keep their old state.
        selectCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ContactsItem item = mAdapter.getItem(i);
                    item.setSelected(isChecked);
                }
                mAdapter.notifyDataSetChanged();

                refreshControls();
            }
        };
        chkSelect.setOnCheckedChangeListener(selectCheckedChangeListener);

        evSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters again on every edit, using the whole field text rather than just the
                // changed span.
                search(evSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result string holds only ticked contacts that are visible under the current
                // search.
                intent.putExtra(INTENT_CONTACTS_RESULTS, getSelectedContacts());
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        initialize();
    }

    /**
     * The cache is static and shared by every picker instance, so ticks left by an earlier picker
     * are cleared before the first listing.
     */
    public void initialize() {
        if (!g_arrContactsItems.isEmpty()) {
            for (ContactsItem item : g_arrContactsItems) {
                item.setSelected(false);
            }
        }

        // An empty search lists every cached contact that has the requested mobile or email.
        search("");
    }

    /**
     * Matches case-insensitively by substring on the name, after trimming the query. For example,
     * "  AN" becomes "an", which matches both "Anna" and "Dan". The adapter is emptied and
     * refilled from the cache on each call.
     */
    public void search(String searchText) {
        String strSearch = searchText.toLowerCase().trim();

        if (mAdapter != null)
            mAdapter.clear();
        if (!g_arrContactsItems.isEmpty()) {
            for (ContactsItem item : g_arrContactsItems) {
                if (!strSearch.isEmpty()) {
                    String strName = item.getName().toLowerCase();
                    if (!strName.contains(strSearch))
                        continue;
                }

                // && binds tighter than ||, so a contact is skipped when it lacks the field that
                // the current type needs.
                if (contactsType == CONTACTS_TYPE_MOBILE && item.getMobile().isEmpty()
                        || contactsType == CONTACTS_TYPE_EMAIL && item.getEmail().isEmpty())
                    continue;

                mAdapter.add(item);
            }
        }

        refreshControls();
    }

    /**
     * Recounts the ticked rows in the adapter and brings the select-all box, the Done button and
     * the list or empty-message visibility in line with that count.
     */
    public void refreshControls() {
        int nCount_Selected= 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ContactsItem item = mAdapter.getItem(i);
            if (item.isSelected())
                nCount_Selected++;
        }

        chkSelect.setText(String.format("   %d/%d selected", nCount_Selected, mAdapter.getCount()));

        // The listener is detached so that setChecked does not run select-all or deselect-all.
        // Otherwise, with 2 of 3 rows ticked, unchecking the box here would untick the two rows as
        // well.
        chkSelect.setOnCheckedChangeListener(null);
        // Checked only when every row is ticked. An empty list leaves it unchecked, since the
        // count must be greater than 0.
        chkSelect.setChecked((nCount_Selected > 0 && nCount_Selected == mAdapter.getCount()) ? true: false);
        chkSelect.setOnCheckedChangeListener(selectCheckedChangeListener);

        // Done stays hidden until at least one row is ticked.
        lvDone.setVisibility((nCount_Selected > 0) ? View.VISIBLE :View.GONE);
        mListView.setVisibility(mAdapter.isEmpty()? View.GONE : View.VISIBLE);
        tvEmptyMessage.setVisibility(mAdapter.isEmpty()? View.VISIBLE : View.GONE);
    }

    /**
     * Puts a newline before every entry except the first, so two ticked mobiles "a" and "b" give
     * "a\nb" with no trailing newline.
     */
    public String getSelectedContacts() {
        String result = "";

        for (int i = 0; i < mAdapter.getCount(); i++) {
            ContactsItem item = mAdapter.getItem(i);
            if (item.isSelected()) {
                if (!result.isEmpty())
                    result += "\n";

                if (contactsType == CONTACTS_TYPE_MOBILE)
                    result += item.getMobile();
                else if (contactsType == CONTACTS_TYPE_EMAIL)
                    result += item.getEmail();
            }
        }

        return result;
    }

    /**
     * Reads every contact into a new list and swaps it into the cache. Its parameters and fixed
     * return value are unused, and its UI-thread hooks do nothing.
     */
    public static class ReadContactsAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Each read replaces the cache, so a second HomeActivity does not list contacts twice.
            ArrayList<ContactsItem> items = new ArrayList<ContactsItem>();
            try {
                ContentResolver cr = DalvitiaApplication.getApp().getContentResolver();
                // Queries all contacts, with all columns, in provider order.
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String mobile = "";
                        String email = "";

                        // The photo field stores the contact's lookup URI as a string.
                        Uri uriPhoto = ContactsContract.Contacts.getLookupUri(
                                cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID)),
                                cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));

                        // Phones are queried only for contacts that report having one. Every row
                        // is walked, but only the first non-empty number is kept.
                        if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            while (pCur.moveToNext()) {
                                String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                if (mobile.isEmpty() && !phoneNo.isEmpty())
                                    mobile = phoneNo;
                            }
                            pCur.close();
                        }

                        // Emails are queried for every contact, keeping the first non-empty
                        // address.
                        Cursor eCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (eCur.moveToNext()) {
                            String emailAddress = eCur.getString(eCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            if (email.isEmpty() && !emailAddress.isEmpty())
                                email = emailAddress;
                        }
                        eCur.close();

                        ContactsItem newItem = new ContactsItem();
                        newItem.setId(id);
                        newItem.setName(name);
                        newItem.setMobile(mobile);
                        newItem.setEmail(email);
                        newItem.setPhoto(uriPhoto.toString());

                        items.add(newItem);
                    }
                }
                cur.close();
            } catch (Exception e) {
                // Since items is declared outside the try, an exception partway through still puts
                // the contacts read so far into the cache.
                e.printStackTrace();
            }
            // The UI thread may be iterating the old list in search, so it is swapped, not filled.
            g_arrContactsItems = items;

            // onPostExecute ignores this value.
            return "Executed";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Starts a fresh background read each time it is called. Each run replaces the cache when it
     * finishes.
     */
    public static void readContactsInfo() {
        new ReadContactsAsyncTask().execute();
    }
}
