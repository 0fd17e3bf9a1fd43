/*
 * Loads visible, undeleted contact groups in the background and exposes them as a flat list and as
 * sections grouped by account name. A caller gets the shared instance from defaultManager, calls
 * startLoadGroup, and reads getAllGroups or getAllSections once the listener fires. The background
 * task fills loadingList and loadingSectionMap, and onPostExecute publishes them, so readers only
 * see a finished load.
 */
package jp.prirevia.umobile.ucall.group;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class GroupManager {

    public interface OnFinishLoadGroupsListener {
        void onFinishLoadGroups(GroupManager manager);
    }

    /**
     * One shared instance; its context is replaced on each defaultManager call.
     */
    static GroupManager instance;
    Context context;
    OnFinishLoadGroupsListener listener;
    boolean loading;
    ArrayList<GroupInfo> loadingList;
    HashMap<String, GroupSection> loadingSectionMap;

    ArrayList<GroupInfo> groupList = new ArrayList<GroupInfo>();
    HashMap<String, GroupSection> groupSectionMap = new HashMap<String, GroupSection>();
    /**
     * Stays null until the first load finishes, so getAllSections returns null before then.
     */
    Collection<GroupSection> groupSectionList;

    private GroupManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls keep the loaded data and only swap in the newest context for the next load.
     */
    public static GroupManager defaultManager(Context context) {
        if (instance == null) {
            instance = new GroupManager(context);
        } else {
            instance.context = context;
        }

        return instance;
    }

    public void startLoadGroup(OnFinishLoadGroupsListener listener) {
        // A call made while a load is running is ignored, and its listener is never told.
        if (!loading) {
            loading = true;
            this.listener = listener;

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    final ContentResolver resolver = context.getContentResolver();

                    // Queries group summaries, which carry SUMMARY_COUNT, limited to groups that
                    // are visible and not marked deleted.
                    final Cursor c = resolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI, null, ContactsContract.Groups.GROUP_VISIBLE + "=1 AND " + ContactsContract.Groups.DELETED + "=0", null, null);

                    // Fresh containers for each load keep the published groupList intact until
                    // onPostExecute swaps them in.
                    loadingList = new ArrayList<GroupInfo>();
                    loadingSectionMap = new HashMap<String, GroupSection>();
                    // Without a provider there is no cursor, and the load ends with no groups.
                    if (c == null) return null;
                    while (c.moveToNext()) {
                        GroupInfo info = new GroupInfo();
                        info._id = c.getLong(c.getColumnIndex(ContactsContract.Groups._ID));
                        info.systemId = c.getString(c.getColumnIndex(ContactsContract.Groups.SYSTEM_ID));
                        info.title = c.getString(c.getColumnIndex(ContactsContract.Groups.TITLE));
                        info.accountName = c.getString(c.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
                        info.accountType = c.getString(c.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));
                        info.notes = c.getString(c.getColumnIndex(ContactsContract.Groups.NOTES));
                        info.summaryCount = c.getInt(c.getColumnIndex(ContactsContract.Groups.SUMMARY_COUNT));
                        loadingList.add(info);

                        // Groups are bucketed by account name; a null name is a valid HashMap key
                        // and gets its own section.
                        GroupSection section = loadingSectionMap.get(info.accountName);
                        if (section == null) {
                            section = new GroupSection(info.accountName);
                            loadingSectionMap.put(info.accountName, section);
                        }

                        section.addGroup(info);
                    }
                    c.close();

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Runs on the main thread after doInBackground; clearing loading here lets the
                    // next load start.
                    loading = false;
                    groupList = loadingList;
                    // A view of the map's values, so section order follows HashMap iteration, not
                    // cursor order.
                    groupSectionList = loadingSectionMap.values();

                    if (listener != null) {
                        listener.onFinishLoadGroups(GroupManager.this);
                    }

                }
            };

            task.execute();
        }
    }

    public GroupInfo[] getAllGroups() {
        // Builds a new array on each call; before any load it is empty rather than null.
        return groupList == null ? null : groupList.toArray(new GroupInfo[0]);
    }

    public GroupSection[] getAllSections() {
        return groupSectionList == null ? null : groupSectionList.toArray(new GroupSection[0]);
    }
}
