/*
 * Lists starred contacts that have a phone number, straight from the Contacts provider. Rows show
 * the name and phonetic name from the cursor. Their numbers come from ContactsManager's
 * ContactInfo for the contact id. getItem instead builds a fresh ContactInfo whose numbers are
 * read directly from the Phone table. reload replaces the cursor with a new query, because this
 * adapter does not requery on its own.
 */
package jp.prirevia.umobile.ucall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import jp.prirevia.umobile.ucall.contacts.ContactInfo;
import jp.prirevia.umobile.ucall.contacts.ContactsManager;

public class FavoriteAdapter extends CursorAdapter {
    Context context;
    ContactsManager contactsManager;

    public static FavoriteAdapter createAdapter(Context context) {
        return new FavoriteAdapter(context, getCursor(context));
    }
    
    // Starred contacts that have at least one phone number
    static Cursor getCursor(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, 
                null,
                ContactsContract.Contacts.STARRED + "=1 AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1"
                , null, null);
        return cursor;
    }

	public FavoriteAdapter(Context context, Cursor c) {
		// false turns off CursorAdapter's automatic requery, so contact changes appear only after
		// reload.
		super(context, c, false);
		this.context = context;
        this.contactsManager = ContactsManager.defaultManager(context);
	}
	
	public void reload() {
	    // changeCursor closes the previous cursor before the list is notified.
	    changeCursor(getCursor(context));
	    notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
	    // This moves the adapter's own cursor to the requested position; when moveToPosition fails
	    // for an out-of-range position, null is returned.
	    Cursor cursor = getCursor();
	    
	    ContactInfo info = null;
	    if (cursor.moveToPosition(position)) {
	        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	        info = new ContactInfo(contactId);
    	    info.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

    	    ContentResolver contentResolver = context.getContentResolver();
    	    // A new query runs on every call, on the calling thread, so each getItem reflects the
    	    // current numbers at the cost of a provider round trip.
    	    Cursor cur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
    	            null,
    	            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + info.contactId
    	            , null, null);
    	    
    	    // Sized from the row count, so each number lands at its cursor index; for example, two
    	    // phone rows fill numbers[0] and numbers[1].
    	    info.numbers = new String[cur.getCount()];
    	    int i = 0;
    	    while (cur.moveToNext()) {
                info.numbers[i] = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                i++;
            }
    	    
    	    cur.close();
	    }
	    
	    return info;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_contact_info, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameLabel = (TextView) view.findViewById(R.id.nameLabel);
        viewHolder.phoneticLabel = (TextView) view.findViewById(R.id.phoneticLabel);
        viewHolder.numberLabel = (TextView) view.findViewById(R.id.numberLabel);
        // Hidden until bindView learns whether ContactsManager has an entry for the contact.
        viewHolder.numberLabel.setVisibility(View.GONE);
        view.setTag(viewHolder);

        return view;
	}

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        
        String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        String phoneticName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHONETIC_NAME));
        viewHolder.nameLabel.setText(displayName);
        if (phoneticName == null) {
            // INVISIBLE keeps the phonetic line's space in the layout, whereas ContactListAdapter
            // removes it with GONE.
            viewHolder.phoneticLabel.setVisibility(View.INVISIBLE);        
        } else {
            viewHolder.phoneticLabel.setVisibility(View.VISIBLE);
            viewHolder.phoneticLabel.setText(phoneticName);
        }
        
        // A null result from ContactsManager hides the number line; otherwise getNumberText
        // supplies its text.
        ContactInfo info = contactsManager.getContactInfoForContactId(contactId);
        if (info != null) {
            viewHolder.numberLabel.setText(info.getNumberText());
            viewHolder.numberLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.numberLabel.setVisibility(View.GONE);
        }
    }
    
    private class ViewHolder {
        public TextView nameLabel;
        public TextView phoneticLabel;
        public TextView numberLabel;
    }
}
