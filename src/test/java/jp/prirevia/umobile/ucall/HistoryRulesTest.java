/*
 * Tests the call-history rules below the UI: HistoryManager reading and collapsing the call log,
 * HistoryInfo naming withheld and unknown callers, and SmartHistoryAdapter counting days. history
 * builds a HistoryInfo straight from a one-row MatrixCursor, so those checks need no storage.
 */
package jp.prirevia.umobile.ucall;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.MatrixCursor;
import android.provider.CallLog;

import java.util.Calendar;
import java.util.List;

import jp.prirevia.umobile.ucall.history.HistoryInfo;
import jp.prirevia.umobile.ucall.history.HistoryManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HistoryRulesTest extends AppTest {
    final Context context = RuntimeEnvironment.getApplication();

    static HistoryInfo history(String name, String number) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"name", "number", "type", "date"});
        // Values follow the column order above: type 1 and date 0.
        cursor.addRow(new Object[] {name, number, 1, 0});
        cursor.moveToFirst();
        return new HistoryInfo(cursor);
    }

    @Test
    public void smartListKeepsTheNewestCallOfEachNumber() {
        call("山田", "0312345678", CallLog.Calls.INCOMING_TYPE, 1000);
        // The same number as the first call once its prefix is dropped, so the two collapse into
        // one entry that keeps this newer outgoing call at 3000 ms.
        call(null, "00630312345678", CallLog.Calls.OUTGOING_TYPE, 3000);
        call(null, "-2", CallLog.Calls.MISSED_TYPE, 2000);
        call(null, "-2", CallLog.Calls.MISSED_TYPE, 500);

        HistoryManager manager = new HistoryManager(context).load();
        // The full list keeps all four rows. The smart list has one entry per number, newest
        // first: the call at 3000 ms, then the -2 call at 2000 ms.
        assertEquals(4, manager.getHistoryList().size());
        List<HistoryInfo> smart = manager.getSmartList();
        assertEquals(2, smart.size());
        assertEquals(CallLog.Calls.OUTGOING_TYPE, smart.get(0).callType);
        assertEquals("0312345678", smart.get(0).number);
        assertEquals("-2", smart.get(1).number);
    }

    @Test
    public void namesAndNumbersOfWithheldAndUnknownCalls() {
        HistoryInfo withheld = history("山田", "-2");
        // A number of -2 gets the 非通知 label whatever name is passed, along with an empty display
        // number and no numbers to call.
        assertEquals("非通知", withheld.getDisplayName(context, "山田"));
        assertEquals("", withheld.getDisplayNumber(context));
        assertEquals(0, withheld.toContactInfo().numbers.length);

        HistoryInfo unknown = history(null, "0312345678");
        // With no name in the log, a non-empty name passed in is used, and otherwise the unknown
        // label.
        assertEquals("不明", unknown.getDisplayName(context, ""));
        assertEquals("山田", unknown.getDisplayName(context, "山田"));
        assertEquals("0312345678", unknown.toContactInfo().numbers[0]);
    }

    @Test
    public void daysCountFromLocalMidnight() {
        SmartHistoryAdapter adapter = new SmartHistoryAdapter(context);
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds keep their current values, so the time is within the first
        // minute after local midnight, which gives 0.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        assertEquals(0, adapter.deltaDays(calendar.getTime()));
        calendar.add(Calendar.MINUTE, -10);
        // Ten minutes before midnight already counts as yesterday: 1.
        assertEquals(1, adapter.deltaDays(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(2, adapter.deltaDays(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        // Back one day, then forward three, lands on tomorrow at 23:50, which gives -1.
        assertEquals(-1, adapter.deltaDays(calendar.getTime()));
    }
}
