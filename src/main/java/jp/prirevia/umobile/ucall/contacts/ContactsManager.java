/*
 * Keeps one process-wide cache of the device contacts that have phone numbers, grouped into kana
 * and letter sections and indexed by contact id and by comparison number. startLoadContacts waits
 * for GroupManager to finish loading groups, then runs loadContacts on an AsyncTask background
 * thread. That thread fills the loading* fields and, on full completion, saves them to
 * contacts.json through saveToLocal. onPostExecute then swaps the loading copies into the live
 * fields on the main thread unless the load was canceled. loadFromLocal fills the live fields from
 * that file so lookups can answer before a fresh load finishes.
 */
package jp.prirevia.umobile.ucall.contacts;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.prirevia.umobile.ucall.group.GroupManager;
import jp.prirevia.umobile.ucall.util.CallUtils;

import org.json.JSONArray;

public class ContactsManager {
    private static final String TAG = "U-CALL";

    /**
     * Single shared instance. defaultManager keeps its data and replaces only the context.
     */
    static ContactsManager instance;
    Context context;
    Collator collator;
    /**
     * The live maps read by lookups. Each background load fills the loading* maps and swaps them
     * in only at the end, so lookups keep using the previous complete data while a load runs.
     */
    HashMap<String, ContactInfo> phoneNumberMap = new HashMap<String, ContactInfo>();
    HashMap<String, ContactInfo> loadingPhoneNumberMap = new HashMap<String, ContactInfo>();
    HashMap<String, ContactInfo> contactsMap = new HashMap<String, ContactInfo>();
    HashMap<String, ContactInfo> loadingContactsMap = new HashMap<String, ContactInfo>();
    /**
     * Null until loadFromLocal succeeds or a load completes. search and getContactsCount treat
     * null as no contacts.
     */
    public List<ContactsSection> sections;
    List<ContactsSection> loadingSections;
    ArrayList<ContactInfo> loadingData;
    OnFinishLoadContactsListener listener;
    boolean ready;
    boolean loading;
    boolean canceled;
    /**
     * length is the provider row count and position is the number of contacts processed so far.
     * For example, after 30 of 120 rows, position is 30 and length is 120.
     */
    int length;
    int position;

    public interface OnFinishLoadContactsListener {
        public void onFinishLoadGroups(GroupManager groups);

        public void onFinishLoadContacts(ContactsManager manager);
    }


    /**
     * Later calls keep the loaded data but replace the context, so file and provider access use
     * the most recent context.
     */
    public static ContactsManager defaultManager(Context context) {
        if (instance == null) {
            instance = new ContactsManager(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    private ContactsManager(Context context) {
        this.context = context;
        this.collator = Collator.getInstance(Locale.JAPANESE);
    }

    /**
     * Writes loadingSections rather than sections because it runs on the background thread right
     * after loadContacts, before onPostExecute swaps the fields. It writes nothing until a load
     * has built loadingSections. The file is UTF-8 JSON and is overwritten each time.
     */
    public void saveToLocal() {
        Log.v(TAG, "Save Contacts");
        if (this.context == null) {
            Log.v(TAG, "Context is NULL");
            return;
        }

        if (this.loadingSections == null) return;

        JSONArray sectionArray = ContactsSection.toJSONArray(this.loadingSections);
        String output = sectionArray.toString();

        FileOutputStream fos = null;
        try {
            fos = this.context.openFileOutput("contacts.json", Context.MODE_PRIVATE);
            // PrintWriter reports no write errors through exceptions, so only failures to open the
            // file or create the writer reach the catch blocks.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
            out.print(output);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once ready, so it never replaces data that is already loaded. Lines are joined
     * without separators, which loses nothing because JSONArray.toString escapes newlines inside
     * values. Any exception is printed and leaves ready unchanged.
     */
    public void loadFromLocal() {
        if (this.ready) return;
        try {
            File file = this.context.getFileStreamPath("contacts.json");
            if (file.exists()) {
                FileInputStream fis = this.context.openFileInput("contacts.json");
                InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String str = "";
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    str += line;
                }
                br.close();

                JSONArray array = new JSONArray(str);
                this.sections = ContactsSection.toSections(array);

                // Fresh maps are built here. A number shared by two contacts ends up mapped to the
                // contact read last.
                this.phoneNumberMap = new HashMap<String, ContactInfo>();
                this.contactsMap = new HashMap<String, ContactInfo>();
                for (ContactsSection section : this.sections) {
                    for (ContactInfo info : section.contacts) {
                        this.contactsMap.put(info.contactId, info);
                        for (String number : info.compareNumbers) {
                            this.phoneNumberMap.put(number, info);
                        }
                    }
                }
                // An empty cache leaves ready false, so a later call reads the file again.
                this.ready = this.contactsMap.size() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false and registers nothing while a load is running. ready is set true here when
     * data from the cache or an earlier load is already present. The listener is called twice:
     * once for groups, then once for contacts.
     */
    public boolean startLoadContacts(OnFinishLoadContactsListener listener) {
        if (this.loading) return false;

        this.ready = this.contactsMap.size() > 0;
        this.loading = true;
        this.canceled = false;
        this.listener = listener;

        GroupManager gm = GroupManager.defaultManager(this.context);
        gm.startLoadGroup(new GroupManager.OnFinishLoadGroupsListener() {
            @Override
            public void onFinishLoadGroups(GroupManager manager) {
                if (listener != null) {
                    listener.onFinishLoadGroups(manager);
                }
                // Contacts are read only after the group load has reported back.
                loadContactsAsync();
            }
        });
        return true;
    }

    /**
     * Only sets the flag. loadContacts checks it after opening the cursor, after each contact and
     * after building sections, and onPostExecute then skips the swap and the listener. The flag is
     * reset only by the next startLoadContacts.
     */
    public void cancelLoadContacts() {
        this.canceled = true;
    }

    private void loadContactsAsync() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.v(TAG, "Start load contacts.");
                // Saving happens only when the load ran to the end, so a canceled load leaves the
                // file untouched.
                boolean isCompleted = loadContacts();
                if (isCompleted) {
                    saveToLocal();
                } else {
                    Log.v(TAG, "Load contacts has been canceled.");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Cleared whether or not the load was canceled, so startLoadContacts can run again
                // afterwards.
                loading = false;
                if (!canceled) {
                    ready = true;
                    phoneNumberMap = loadingPhoneNumberMap;
                    contactsMap = loadingContactsMap;
                    sections = loadingSections;
                    if (listener != null) {
                        listener.onFinishLoadContacts(ContactsManager.this);
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Reads every contact with HAS_PHONE_NUMBER = 1, builds a ContactInfo from its id, name,
     * reading and starred columns, and reads its numbers through one shared provider client. It
     * then places all contacts into sections and sorts each section with the Japanese collator.
     * Returns true only if it reached the end without being canceled.
     */
    private boolean loadContacts() {
        ContentResolver cr = this.context.getContentResolver();
        String where = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1";
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, where, null, null);
        // Without a provider there is no cursor, and nothing is read or saved.
        if (c == null) return false;
        if (this.canceled) {
            c.close();
            return false;
        }

        // New containers each run, so data from an earlier run is never mixed in.
        this.loadingData = new ArrayList<ContactInfo>();
        this.loadingPhoneNumberMap = new HashMap<String, ContactInfo>();
        this.loadingContactsMap = new HashMap<String, ContactInfo>();

        this.length = c.getCount();
        this.position = 0;
        // One client serves every per-contact phone query. It is released on both the cancel path
        // and the normal path.
        ContentProviderClient client = cr.acquireContentProviderClient(ContactsContract.AUTHORITY);
        while (c.moveToNext()) {
            String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String phoneticName = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHONETIC_NAME));
            int starred = c.getInt(c.getColumnIndex(ContactsContract.Contacts.STARRED));

            ContactInfo cinfo = new ContactInfo(contactId, name, phoneticName, starred);
            this.readPhoneNumber(cinfo, client);

            this.loadingData.add(cinfo);
            this.loadingContactsMap.put(cinfo.contactId, cinfo);
            this.position = this.position + 1;
            if (this.canceled) {
                c.close();
                client.release();
                return false;
            }
        }
        c.close();
        client.release();
        // starredOnly is false, so every contact is placed in a section.
        this.loadingSections = ContactsSection.makeSectionListWithContacts(loadingData, false);
        if (this.canceled) return false;

        for (ContactsSection cs : this.loadingSections) {
            // Sorting by compareName means a contact with a reading is ordered by that reading
            // rather than by its displayed name.
            Collections.sort(cs.contacts, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo lhs, ContactInfo rhs) {
                    return collator.compare(lhs.compareName, rhs.compareName);
                }
            });
        }
        return true;

    }

    /**
     * Sizes both arrays to the row count and fills them in parallel by index. Each comparison
     * number is mapped to this contact in loadingPhoneNumberMap, so a number shared by two
     * contacts resolves to the one read last. If the query throws RemoteException, the arrays stay
     * null and ready stays false.
     */
    private void readPhoneNumber(ContactInfo cinfo, ContentProviderClient client) {
        try {
            Cursor phones = client.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                            + cinfo.contactId, null, null);
            cinfo.numbers = new String[phones.getCount()];
            cinfo.compareNumbers = new String[phones.getCount()];
            int i = 0;
            while (phones.moveToNext()) {
                String number = phones.getString(phones.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                cinfo.numbers[i] = number;
                cinfo.compareNumbers[i] = CallUtils.callableNumber(number);
                this.loadingPhoneNumberMap.put(cinfo.compareNumbers[i], cinfo);
                i = i + 1;
            }
            phones.close();
            cinfo.ready = true;

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public boolean isLoading() {
        return this.loading;
    }

    public boolean isReady() {
        return this.ready;
    }

    public int getLength() {
        return length;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Scans the sections in order, so results come grouped by section and keep each section's
     * sorted order. A null or empty query matches nothing and gives an empty list.
     */
    public List<ContactInfo> search(String originText) {
        if (this.sections == null) return new ArrayList<ContactInfo>();

        ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
        for (ContactsSection cs : this.sections) {
            for (ContactInfo cinfo : cs.contacts) {
                if (cinfo.isMatch(originText)) {
                    list.add(cinfo);
                }
            }
        }
        return list;
    }

    /**
     * Exact key lookup. The keys are comparison numbers, so a number in any other form returns "".
     * An unknown number also returns "".
     */
    public String getNameForPhoneNumber(String phoneNumber) {
        ContactInfo info = this.phoneNumberMap.get(phoneNumber);
        return info == null ? "" : info.name;
    }

    public int getContactsCount() {
        // Sums the contacts across all live sections.
        return (this.sections == null) ? 0 : ContactsSection.getContactsCount(this.sections);
    }

    public ContactInfo getContactInfoForContactId(String contactId) {
        if (this.contactsMap == null) return null;
        return this.contactsMap.get(contactId);
    }
}
