/*
 * Seeds the call log with one incoming call, starts the app through helpers inherited from
 * AppTest, and checks the main fragment it opens. It must show five tabs with history selected,
 * and the list must be bound to the history adapter with that single call showing its name.
 * Selecting the star tab must then move the highlight to it.
 */
package jp.prirevia.umobile.ucall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.CallLog;

import java.time.Duration;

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
        assertOnlySelectedLayerShown(fragment, MainFragment.TAB_HISTORY);

        selectTab(MainFragment.TAB_STAR);
        assertOnlySelectedLayerShown(fragment, MainFragment.TAB_STAR);
    }

    private static void assertOnlySelectedLayerShown(MainFragment fragment, int index) {
        // Advances the main looper one second first, so work posted to it in that time has run
        // before the alphas are read; the exact 0 delta then demands fully opaque for the selected
        // item and fully transparent for all others.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < fragment.tab.items.size(); i++) {
            UcallTab.UcallTabItem item = fragment.tab.items.get(i);
            float shown = i == index ? 1f : 0f;
            assertEquals(shown, item.selectedImageView.getAlpha(), 0f);
            assertEquals(shown, item.selectedTextView.getAlpha(), 0f);
        }
    }
}
