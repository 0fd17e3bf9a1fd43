/*
 * Cursor-based contact search that finds name rows whose display or phonetic name contains the
 * keyword. The resulting cursor is handed to the `ContactListAdapter` base class through
 * `changeCursor`. Instances start with no cursor, so nothing is listed until the first search.
 */
package jp.prirevia.umobile.ucall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class SearchAdapter extends ContactListAdapter {

    Context context;


    public static SearchAdapter createAdapter(Context context) {
        return new SearchAdapter(context, null);
    }

    public void search(String keyword) {
        // An empty keyword leaves the current cursor and results unchanged.
        if (keyword.length() > 0) {

            ContentResolver cr = context.getContentResolver();

            // Limits rows to structured-name data for contacts that have a phone number. The
            // keyword goes in as a bound argument. Any % or _ it contains still acts as a LIKE
            // wildcard.
            String selection = ContactsContract.Data.MIMETYPE + "=? AND "
                    + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1 AND ("
                    + ContactsContract.Contacts.DISPLAY_NAME  + " LIKE ? OR "
                    + ContactsContract.Contacts.PHONETIC_NAME + " LIKE ?)";
            String pattern = "%" + keyword + "%";
            String selectionArgs[] = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, pattern, pattern };
            // Phonetic names sorting at or after 'あ' come first, other phonetic names second, and
            // rows with no phonetic name last. Within each group, rows are ordered by lower-cased
            // phonetic name.
            String sortOrder = "CASE WHEN " + ContactsContract.Contacts.PHONETIC_NAME + " IS NULL THEN 3"
                    + " WHEN " + ContactsContract.Contacts.PHONETIC_NAME + " < 'あ' THEN 2"
                    + " ELSE 1"
                    + " END, LOWER(" + ContactsContract.Contacts.PHONETIC_NAME + ") ASC";
            Cursor newCursor  = cr.query(ContactsContract.Data.CONTENT_URI, null,
                    selection, selectionArgs, sortOrder);
            changeCursor(newCursor);
        }
    }

    /**
     * Protected, so instances come from `createAdapter`, which passes a null cursor.
     */
    protected SearchAdapter(Context context, Cursor c) {
        super(context, c);
        this.context = context;
    }
}
