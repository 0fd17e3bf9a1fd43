/*
 * Lists the members of one contact group from a Data cursor and shows each contact's phone numbers
 * once they are loaded off the UI thread. The first bind of a cursor position creates a
 * ContactInfo, stores it in infoArray at that position and queues it on the shared executor.
 * ContactInfoReader fills its numbers, marks it ready and posts notifyDataSetChanged through the
 * adapter's Handler, so the next bind shows the number text. Changing or requerying the cursor
 * replaces infoArray with an empty array, which restarts loading. getItem returns the cached
 * ContactInfo, or null for a row that was never bound.
 */
package jp.prirevia.umobile.ucall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.prirevia.umobile.ucall.contacts.ContactInfo;

public class ContactListAdapter extends CursorAdapter {
    /**
     * Bound to the Looper of the thread that constructs the adapter, so the adapter must be built
     * on a thread with a Looper, normally the main thread.
     */
    final Handler handler = new Handler();
    final Context context;
    
    ContactInfo[] infoArray;
    
    /**
     * One worker thread for all adapters, so number lookups run one at a time in the order rows
     * were first bound.
     */
    static final Executor executor = Executors.newSingleThreadExecutor();

    protected ContactListAdapter(Context context, Cursor c) {
        // The true flag makes CursorAdapter requery on content changes, which leads to
        // onContentChanged below.
        super(context, c, true);
        this.context = context;
        // With a null cursor, infoArray stays null until changeCursor supplies a cursor.
        if (c != null) {
            infoArray = new ContactInfo[c.getCount()];
        }
    }

    void readContactInfoAsync(ContactInfo info) {
        executor.execute(new ContactInfoReader(info));
    }

    // Loads the phone numbers of a contact in the background and refreshes the list when done
    class ContactInfoReader implements Runnable {
        ContactInfo info;

        public ContactInfoReader(ContactInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            ContentResolver contentResolver = context.getContentResolver();
            // Runs on the executor thread, so this provider query stays off the UI thread.
            final Cursor numberCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, 
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + info.contactId,
                    null,
                    null
            );
            
            // The array is sized from the row count, so each number lands at its cursor index; for
            // example, three phone rows fill numbers[0] to numbers[2] in query order.
            info.numbers = new String[numberCursor.getCount()];
            int i = 0;
            while (numberCursor.moveToNext()) {
                info.numbers[i] = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                i++;
            }
            numberCursor.close();
            // ready is set only after the array is complete, and bindView keeps the number label
            // hidden until it is true.
            info.ready = true;
            // The refresh is posted rather than called here, because adapter notifications belong
            // on the Handler's thread and not on the executor thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContactListAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    public static ContactListAdapter createAdapter(Context context, long groupId) {
        ContentResolver contentResolver = context.getContentResolver();

        // Only group-membership data rows of the given group are selected; bindView reads the
        // name, phonetic name and contact id columns from these rows.
        String selection = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=? AND "
                + ContactsContract.Data.MIMETYPE + "=?";
        String selectionArgs[] = {"" + groupId, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE};
        // Kana phonetic names first, then other phonetic names, then contacts without one
        String sort = "CASE WHEN " + ContactsContract.CommonDataKinds.Phone.PHONETIC_NAME + " IS NULL THEN 3 "
                + "WHEN " + ContactsContract.CommonDataKinds.Phone.PHONETIC_NAME + " < 'あ' THEN 2"
                + " ELSE 1 END, LOWER(" + ContactsContract.CommonDataKinds.Phone.PHONETIC_NAME + ") ASC";
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI
                , null, selection, selectionArgs, sort);
        return new ContactListAdapter(context, cursor);
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // A null cursor leaves the previous cache in place.
        if (cursor != null) {
            infoArray = new ContactInfo[cursor.getCount()];
        }
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        // The requeried cursor may have gained rows or moved them, so the cache is discarded too.
        infoArray = new ContactInfo[getCursor().getCount()];
    }

    @Override
    public Object getItem(int position) {
        return infoArray[position];
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_contact_info, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameLabel = (TextView) view.findViewById(R.id.nameLabel);
        viewHolder.phoneticLabel = (TextView) view.findViewById(R.id.phoneticLabel);
        viewHolder.numberLabel = (TextView) view.findViewById(R.id.numberLabel);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        String phoneticName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHONETIC_NAME));
        viewHolder.nameLabel.setText(displayName);
        if (phoneticName == null) {
            viewHolder.phoneticLabel.setVisibility(View.GONE);        
        } else {
            viewHolder.phoneticLabel.setVisibility(View.VISIBLE);
            viewHolder.phoneticLabel.setText(phoneticName);
        }

        // This slot has three states: null means never requested, not ready means loading, and
        // ready means the numbers can be shown.
        final ContactInfo info = infoArray[cursor.getPosition()];

        if (info == null) {
            final String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            ContactInfo newInfo = new ContactInfo(contactId);
            newInfo.name = displayName;
            // The slot is stored before the read is queued, so a rebind during loading finds it
            // filled and does not queue a second read.
            infoArray[cursor.getPosition()] = newInfo;
            readContactInfoAsync(newInfo);
            viewHolder.numberLabel.setVisibility(View.GONE);
        } else if (!info.ready) {
            viewHolder.numberLabel.setVisibility(View.GONE);
        } else {
            viewHolder.numberLabel.setVisibility(View.VISIBLE);
            viewHolder.numberLabel.setText(info.getNumberText());
        }

    }
    
    private class ViewHolder {
        public TextView nameLabel;
        public TextView phoneticLabel;
        public TextView numberLabel;
    }

}
