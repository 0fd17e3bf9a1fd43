/*
 * Tests the list tabs and the address book against seeded storage. It covers history collapsing
 * and date labels, empty messages, starred contacts, groups with their member screen, the
 * sectioned address book and its cache file, the index strip and search. Helpers insert contacts,
 * calls and groups through the AppTest provider before start. Rows are read as views built by the
 * adapter, not as on-screen children.
 */
package jp.prirevia.umobile.ucall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.OutputStream;
import java.util.Calendar;

import jp.prirevia.umobile.ucall.contacts.ContactInfo;
import jp.prirevia.umobile.ucall.contacts.ContactsManager;
import jp.prirevia.umobile.ucall.section.IndexSearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.PhoneStorageProvider;

public class ListsTest extends AppTest {

    /**
     * Returns epoch ms for local time hour:05 on the day that lies days before today; seconds keep
     * their current value.
     */
    static long daysAgo(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 5);
        return calendar.getTimeInMillis();
    }

    @Test
    public void historyShowsOneRowPerNumberNewestFirst() {
        // Stored with dashes; the call to the same digits later shows this contact's name.
        contact("佐藤", null, 0, "090-1111-2222");
        call("山田", "0312345678", CallLog.Calls.INCOMING_TYPE, daysAgo(3, 9));
        call(null, "09011112222", CallLog.Calls.OUTGOING_TYPE, daysAgo(1, 10));
        // daysAgo(0, 0) is today at 00:05, shown as 今日 and '00:05'.
        call("山田", "0312345678", CallLog.Calls.MISSED_TYPE, daysAgo(0, 0));
        call(null, "-2", CallLog.Calls.MISSED_TYPE, daysAgo(5, 12));
        call(null, "0451234567", CallLog.Calls.INCOMING_TYPE, daysAgo(6, 13));

        start();
        ListView list = mainFragment().listView;

        // Five calls to four numbers give four rows, newest call first: today, yesterday, 5 and 6
        // days ago.
        assertEquals(4, list.getAdapter().getCount());
        View today = row(list, 0);
        assertEquals("山田", text(today, R.id.nameLabel));
        assertEquals("0312345678", text(today, R.id.numberLabel));
        assertEquals("今日", text(today, R.id.dateLabel));
        assertEquals("00:05", text(today, R.id.timeLabel));
        ImageView icon = (ImageView) today.findViewById(R.id.statusIcon);
        assertEquals(R.drawable.ic_call_none, shadowOf(icon.getDrawable()).getCreatedFromResId());
        View yesterday = row(list, 1);
        assertEquals("佐藤", text(yesterday, R.id.nameLabel));
        assertEquals("昨日", text(yesterday, R.id.dateLabel));
        View withheld = row(list, 2);
        assertEquals("非通知", text(withheld, R.id.nameLabel));
        assertEquals("", text(withheld, R.id.numberLabel));
        // Calls older than yesterday show the date as yyyy/MM/dd; the expected text uses the same
        // clock, so the check holds on any day.
        assertEquals(DateFormat.format("yyyy/MM/dd", daysAgo(5, 12)).toString(),
                text(withheld, R.id.dateLabel));
        // No name in the log and no matching contact give the unknown label.
        assertEquals("不明", text(row(list, 3), R.id.nameLabel));

        click(list, 1);
        ListView numbers = dialogList();
        assertEquals(1, numbers.getAdapter().getCount());
        // The dialog lists the number as the log holds it, not the contact's dashed form.
        assertEquals("09011112222", text(row(numbers, 0), R.id.numberLabel));
    }

    @Test
    public void emptyListsShowTheirMessage() {
        start();
        MainFragment fragment = mainFragment();
        // History is the tab shown on start, so its empty message is the first one visible.
        assertEquals(View.VISIBLE, fragment.messageLabel.getVisibility());
        assertEquals("通話履歴はありません", fragment.messageLabel.getText().toString());
        selectTab(MainFragment.TAB_STAR);
        assertEquals("お気に入りはありません", fragment.messageLabel.getText().toString());
        selectTab(MainFragment.TAB_CONTACTS);
        assertEquals(View.VISIBLE, fragment.messageLabel.getVisibility());
        assertEquals("連絡先はありません", fragment.messageLabel.getText().toString());
    }

    @Test
    public void starredListsStarredContactsWithNumbers() {
        contact("鈴木", "すずき", 1, "03-1111-2222", "090-3333-4444");
        // Starred but without numbers, so it is not listed.
        contact("高橋", "たかはし", 1);
        // Has a number but is not starred, so it is not listed either.
        contact("田中", "たなか", 0, "03-5555-6666");

        start();
        selectTab(MainFragment.TAB_STAR);
        ListView list = mainFragment().listView;

        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("鈴木", text(row, R.id.nameLabel));
        assertEquals("すずき", text(row, R.id.phoneticLabel));
        // All of a contact's numbers share one label, one per line.
        assertEquals("03-1111-2222\n090-3333-4444", text(row, R.id.numberLabel));

        click(list, 0);
        assertEquals(2, dialogList().getAdapter().getCount());
    }

    @Test
    public void groupsOpenTheirMembers() {
        long sato = contact("佐藤", "さとう", 0, "03-1111-2222");
        long ito = contact("伊藤", "いとう", 0);
        // All four groups share one account; only visible, undeleted groups are listed, so the
        // hidden and the deleted one drop out.
        long friends = groupWithMembers("Friends", "Friends", 1, 0, sato, ito);
        groupWithMembers("テニス", null, 1, 0, sato);
        groupWithMembers("隠し", null, 0, 0, sato);
        groupWithMembers("削除済み", null, 1, 1, sato);

        start();
        selectTab(MainFragment.TAB_GROUP);
        ListView list = mainFragment().listView;

        // Three rows: the account header, then the two listed groups.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("me@example.com", text(row(list, 0), R.id.title));
        // A group with a system id is shown under the app's own title for it, not its stored
        // title.
        assertEquals("友人", text(row(list, 1), R.id.groupTitleLabel));
        // The sub label is the member count.
        assertEquals("2", text(row(list, 1), R.id.groupSubLabel));
        assertEquals("テニス", text(row(list, 2), R.id.groupTitleLabel));

        click(list, 1);
        GroupContactsFragment members = (GroupContactsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        assertEquals("友人", activity.getSupportActionBar().getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ListView memberList = members.getListView();
        assertEquals(2, memberList.getAdapter().getCount());
        // Members are sorted by reading.
        assertEquals("伊藤", text(row(memberList, 0), R.id.nameLabel));
        // Waits until the member's ContactInfo reports ready before its number is read.
        waitUntil(() -> ((ContactInfo) memberList.getAdapter().getItem(1)).ready);
        assertEquals("03-1111-2222", text(row(memberList, 1), R.id.numberLabel));
        click(memberList, 1);
        assertEquals("03-1111-2222", text(row(dialogList(), 0), R.id.numberLabel));
        // A member added while the list shows takes its place in reading order.
        data(contact("阿部", "あべ", 0), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, friends);
        shadowOf(Looper.getMainLooper()).idle();
        // The new member's reading sorts before both others, which moves the last one to position
        // 2.
        assertEquals("佐藤", text(row(memberList, 2), R.id.nameLabel));

        // Up pops the member screen; the title goes back to the app's name and the group list
        // still has three rows.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(mainFragment(), activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals("U-Call", activity.getSupportActionBar().getTitle().toString());
        assertEquals(3, mainFragment().listView.getAdapter().getCount());

        click(mainFragment().listView, 2);
        // Back also returns from the member screen, and the group tab stays selected.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(mainFragment(), activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(MainFragment.TAB_GROUP, mainFragment().lastSelectedIndex);
    }

    @Test
    public void startsWithoutContactsStorage() {
        // Removes the provider for the contacts authority; the app must still start, with an empty
        // group list.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, null);
        start();
        selectTab(MainFragment.TAB_GROUP);
        assertEquals(0, mainFragment().listView.getAdapter().getCount());
    }

    void addressBook() {
        contact("田中", "たなか", 0, "03-1234-5678");
        contact("高橋", "タカハシ", 0, "090-1111-2222");
        contact("阿部", "あべ", 0, "03-3333-4444");
        contact("Bob", null, 0, "045-123-4567");
        // A half-width katakana name with no reading is filed under か.
        contact("ｶﾄｳ", null, 0, "06-1234-5678");
        // A name with no reading that is not kana or Latin goes under '#'.
        contact("山本", null, 0, "011-123-4567");
        // Has no numbers, so the address book leaves it out.
        contact("番号なし", "ばんごうなし", 0);
    }

    /**
     * Expected rows in order: kana headers with their contacts sorted by reading, then the Latin
     * letters, then '#'.
     */
    static final String[] ADDRESS_BOOK = {"あ", "阿部", "か", "ｶﾄｳ", "た", "高橋", "田中", "B", "Bob", "#", "山本"};

    static void assertAddressBook(ListView list) {
        assertEquals(ADDRESS_BOOK.length, list.getAdapter().getCount());
        for (int i = 0; i < ADDRESS_BOOK.length; i++) {
            View row = row(list, i);
            // Header rows have no name label and show their title instead.
            int label = row.findViewById(R.id.nameLabel) == null ? R.id.title : R.id.nameLabel;
            assertEquals(ADDRESS_BOOK[i], text(row, label));
        }
    }

    @Test
    public void addressBookShowsProgressThenSectionsAndIsCached() throws Exception {
        addressBook();
        // The paused executor holds every AsyncTask until runAll, which keeps the loading state
        // visible.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(MainFragment.TAB_CONTACTS);
        MainFragment fragment = mainFragment();
        assertEquals(View.VISIBLE, fragment.progressBar.getVisibility());
        assertEquals(View.VISIBLE, fragment.loadingLabel.getVisibility());
        assertEquals(View.GONE, fragment.indexSearchFrame.getVisibility());

        // The load ends while another tab is shown; the address book shows it when selected again.
        selectTab(MainFragment.TAB_HISTORY);
        // Finished tasks may queue more work from main-thread callbacks, so this repeats until a
        // pass runs nothing.
        while (background.runAll() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        selectTab(MainFragment.TAB_CONTACTS);
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
        assertEquals(View.VISIBLE, fragment.indexSearchFrame.getVisibility());
        assertTrue(fragment.searchMenuItem.isVisible());
        assertAddressBook(fragment.listView);
        // Position 6 is the contact read as たなか, per ADDRESS_BOOK.
        click(fragment.listView, 6);
        assertEquals("03-1234-5678", text(row(dialogList(), 0), R.id.numberLabel));

        // The next start, on storage that has lost every contact, lists them from contacts.json.
        tearDownManagers();
        Robolectric.setupContentProvider(PhoneStorageProvider.class, ContactsContract.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(MainFragment.TAB_CONTACTS);
        assertAddressBook(mainFragment().listView);
    }

    @Test
    public void brokenCacheFileIsIgnored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (OutputStream out = context.openFileOutput("contacts.json", Context.MODE_PRIVATE)) {
            // Truncated JSON: the load must fail without throwing, leaving the manager not ready
            // and the count at zero.
            out.write("[{\"title\":\"あ\",\"contacts\":[".getBytes("UTF-8"));
        }
        ContactsManager manager = ContactsManager.defaultManager(context);
        manager.loadFromLocal();
        assertFalse(manager.isReady());
        assertEquals(0, manager.getContactsCount());
    }

    @Test
    public void indexStripJumpsToItsSection() {
        addressBook();
        // Thirty more contacts with no reading make the list long enough to scroll; they all go
        // under '#'.
        for (int i = 0; i < 30; i++) {
            contact("名前" + i, null, 0, "03-0000-00" + i);
        }
        start();
        selectTab(MainFragment.TAB_CONTACTS);
        MainFragment fragment = mainFragment();
        IndexSearchView index = fragment.indexSearch;
        // The strip is taken as 27 labels of equal height, so 20.5 label heights is the middle of
        // the label at index 20.
        float rowHeight = index.getHeight() / 27f;
        long now = SystemClock.uptimeMillis();
        // The 21st label of the strip is "A", whose section is empty: the list goes on to "B".
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, rowHeight * 20.5f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Position 7 is the B header, the first section after the empty A.
        assertEquals(7, fragment.listView.getFirstVisiblePosition());
    }

    @Test
    public void searchFindsNamesReadingsAndNumbers() {
        addressBook();
        start();
        selectTab(MainFragment.TAB_CONTACTS);
        MainFragment fragment = mainFragment();

        // A katakana query matches a hiragana reading, and the list switches to searchAdapter.
        fragment.searchView.setQuery("タナカ", false);
        ListView list = fragment.listView;
        assertSame(fragment.searchAdapter, list.getAdapter());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("田中", text(row(list, 0), R.id.nameLabel));
        fragment.searchView.setQuery("たかはし", false);
        assertEquals("高橋", text(row(list, 0), R.id.nameLabel));
        // Digits match numbers with dashes left out, so 0333 finds 03-3333-4444 and only that
        // contact.
        fragment.searchView.setQuery("0333", false);
        assertEquals("阿部", text(row(list, 0), R.id.nameLabel));
        assertEquals(1, list.getAdapter().getCount());

        click(list, 0);
        assertEquals("03-3333-4444", text(row(dialogList(), 0), R.id.numberLabel));
        // Back leaves the search first, restoring contactsAdapter and keeping the contacts tab.
        activity.onBackPressed();
        assertSame(fragment.contactsAdapter, list.getAdapter());
        assertEquals(MainFragment.TAB_CONTACTS, fragment.lastSelectedIndex);
        // A search after the return shows its results again.
        fragment.searchView.setQuery("あべ", false);
        assertSame(fragment.searchAdapter, list.getAdapter());
    }

    /**
     * Inserts one group in a fixed account, then one membership row per member whose data1 is the
     * group id, and returns that id; visible and deleted are 0/1 flags.
     */
    long groupWithMembers(String title, String systemId, int visible, int deleted, long... members) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("system_id", systemId);
        values.put("account_name", "me@example.com");
        values.put("group_visible", visible);
        values.put("deleted", deleted);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.Groups.CONTENT_URI, values));
        for (long member : members) {
            data(member, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, id);
        }
        return id;
    }
}
