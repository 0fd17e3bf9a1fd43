/*
 * Reads the whole call log and keeps two lists: every call in provider order, and a smart list
 * holding only the first call seen for each number. load fills both and returns this, so
 * construction and loading can be chained.
 */
package jp.prirevia.umobile.ucall.history;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryManager {
    final ArrayList<HistoryInfo> histories = new ArrayList<HistoryInfo>();
    final HashMap<String, HistoryInfo> historyMap = new HashMap<String, HistoryInfo>();
    final ArrayList<HistoryInfo> smartList = new ArrayList<HistoryInfo>();
    final Context context;

    public HistoryManager(Context context) {
        this.context = context;
    }

    public HistoryManager load() {
        ContentResolver resolver = context.getContentResolver();
        // DEFAULT_SORT_ORDER is newest first, so the smart list keeps each number's most recent
        // call.
        Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        while (c.moveToNext()) {
            HistoryInfo info = new HistoryInfo(c);

            histories.add(info);
            // Keyed by the display number; for example, three calls from one number give three
            // histories entries but one smart list entry.
            if (historyMap.get(info.number) == null) {
                historyMap.put(info.number, info);
                smartList.add(info);
            }
        }
        c.close();

        return this;
    }

    public List<HistoryInfo> getHistoryList() {
        // Returns the internal list itself, so changes made by the caller affect this manager.
        return histories;
    }

    public List<HistoryInfo> getSmartList() {
        return smartList;
    }
}
