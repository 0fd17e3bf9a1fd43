package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for the phone's contacts and call-log storage, which is another program on a phone.
 * An in-memory SQLite database answers the URIs and columns that the app queries under the
 * authorities com.android.contacts and call_log, and is filled through insert. A query reads the
 * view named after the URI's path (contacts, data, data/phones, groups_summary, calls), and an
 * insert writes the table named by its first segment (contacts, data, groups, calls).
 * has_phone_number and the groups' summ_count are worked out from the data rows.
 */
public class PhoneStorageProvider extends ContentProvider {
    static final String PHONE = "'vnd.android.cursor.item/phone_v2'";
    static final String MEMBERSHIP = "'vnd.android.cursor.item/group_membership'";

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, phonetic_name TEXT, starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, system_id TEXT, account_name TEXT, account_type TEXT, notes TEXT, group_visible INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, date INTEGER)");
        db.execSQL("CREATE VIEW view_contacts AS SELECT *, EXISTS (SELECT 1 FROM data WHERE contact_id = contacts._id AND mimetype = " + PHONE + ") AS has_phone_number FROM contacts");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, display_name, phonetic_name, starred, has_phone_number FROM data JOIN view_contacts c ON c._id = contact_id");
        db.execSQL("CREATE VIEW view_data_phones AS SELECT * FROM view_data WHERE mimetype = " + PHONE);
        db.execSQL("CREATE VIEW view_groups_summary AS SELECT *, (SELECT COUNT(*) FROM data WHERE mimetype = " + MEMBERSHIP + " AND data1 = groups._id) AS summ_count FROM groups");
        db.execSQL("CREATE VIEW view_calls AS SELECT * FROM calls");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A URI with an appended ID, such as contacts/7, maps to a view that does not exist, so
        // the query throws in this stub, unlike Android, which returns that row.
        Cursor c = db.query("view_" + TextUtils.join("_", uri.getPathSegments()), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Delete and update change no rows and return 0 in this stub, unlike Android's providers,
     * which apply them.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
