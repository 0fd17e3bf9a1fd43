package jp.prirevia.umobile.ucall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.provider.CallLog;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startsOnHistoryWithFiveTabs() {
        call("山田", "0312345678", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis());

        start();

        MainFragment fragment = mainFragment();
        assertEquals(5, fragment.tab.items.size());
        assertEquals(MainFragment.TAB_HISTORY, fragment.tab.selectedIndex);
        assertSame(fragment.historyAdapter, fragment.listView.getAdapter());
        assertEquals(1, fragment.listView.getAdapter().getCount());
        assertEquals("山田", text(row(fragment.listView, 0), R.id.nameLabel));
    }
}
