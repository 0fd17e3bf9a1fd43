/*
 * Wraps one call log row: the cached name, the number as returned by CallUtils.getDisplayNumber,
 * the call type and the call time. A number equal to "-2" counts as withheld, which blanks it for
 * display and drops it when converting to a ContactInfo.
 */
package jp.prirevia.umobile.ucall.history;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.Date;

import jp.prirevia.umobile.ucall.R;
import jp.prirevia.umobile.ucall.contacts.ContactInfo;
import jp.prirevia.umobile.ucall.util.CallUtils;

public class HistoryInfo {
    public String name;
    public final String number;
    public final int callType;
    public final Date date;

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
     */
    public HistoryInfo(Cursor c) {
        name = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
        String orgNumber = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
        number = CallUtils.getDisplayNumber(orgNumber);
        callType = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
        // DATE holds milliseconds since the epoch, which Date takes as is.
        date = new Date(c.getLong(c.getColumnIndex(CallLog.Calls.DATE)));
    }

    public ContactInfo toContactInfo() {
        final ContactInfo contactInfo = new ContactInfo();

        if (isNumberWithheld()) {
            // A withheld number gives an empty array rather than an array holding the marker.
            contactInfo.numbers = new String[]{};
        } else {
            contactInfo.numbers = new String[]{number};
        }

        contactInfo.name = name;
        return contactInfo;
    }

    /**
     * Uses the cachedName argument, not the name field; a null or empty argument falls back to the
     * unknown-name string.
     */
    public String getDisplayName(Context context, String cachedName) {
        String displayName;

        if (isNumberWithheld()) {
            displayName = context.getResources().getString(R.string.number_withheld);
        } else if (cachedName == null || cachedName.length() <= 0) {
            displayName = context.getResources().getString(R.string.unknown_name);
        } else {
            displayName = cachedName;
        }

        return displayName;
    }

    public String getDisplayNumber(Context context) {
        String displayNumber;

        if (isNumberWithheld()) {
            displayNumber = "";
        } else {
            displayNumber = number;
        }

        return displayNumber;
    }

    public boolean isNumberWithheld() {
        // A null number is not treated as withheld.
        return number != null && number.equals("-2");
    }
}
