/*
 * Base class for the Robolectric app tests. Before each test it resets the singletons kept from
 * earlier tests and registers PhoneStorageProvider for both the contacts and the call-log
 * authorities, so rows inserted by contact, data and call are the ones the app later queries.
 * start drives MainActivity through its lifecycle and blocks until ContactsManager has stopped
 * loading. The other helpers drive the UI and idle the main looper afterward, so posted work has
 * run before a test asserts.
 */
package jp.prirevia.umobile.ucall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.prirevia.umobile.ucall.contacts.ContactsManager;
import jp.prirevia.umobile.ucall.group.GroupManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PhoneStorageProvider;

/**
 * Runs the app in MainActivity on the stand-in storage from stubs/, which each test fills.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ContentResolver resolver;
    MainActivity activity;

    @Before
    public void setUpStorage() throws Exception {
        // Must run before any activity starts, or a manager kept from the previous test would
        // still hold that test's contacts.
        tearDownManagers();
        Robolectric.setupContentProvider(PhoneStorageProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneStorageProvider.class, CallLog.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Drops the process-wide managers, as a new process would. The sandbox outlives a test.
     */
    static void tearDownManagers() throws Exception {
        // Reaches a static field named instance by reflection, so renaming that field in either
        // manager makes every test fail with NoSuchFieldException.
        for (Class<?> manager : new Class<?>[] {ContactsManager.class, GroupManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Inserts the contact row, then one phone data row per number, and returns the new id. With no
     * numbers the contact exists but has no phone rows; starred is 1 for a favourite and 0
     * otherwise.
     */
    long contact(String name, String phoneticName, int starred, String... numbers) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("phonetic_name", phoneticName);
        values.put("starred", starred);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, values));
        for (String number : numbers) {
            data(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number);
        }
        return id;
    }

    void data(long contactId, String mimeType, Object data1) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("mimetype", mimeType);
        // data1 is stored as text, so a group id passed as a long is saved as its decimal string.
        values.put("data1", data1.toString());
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    void call(String name, String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("type", type);
        // date is in epoch milliseconds, and name may be null for a caller the log has no name
        // for.
        values.put("date", date);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    MainActivity start(Intent intent) {
        // setup runs create, start and resume, so MainFragment is attached and onResume has
        // already reached it.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> !ContactsManager.defaultManager(activity).isLoading());
        return activity;
    }

    MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    MainFragment mainFragment() {
        return activity.getMainFragment();
    }

    /**
     * Clicks the tab's button, then drains the looper so the list has switched by the time this
     * returns.
     */
    void selectTab(int index) {
        mainFragment().tab.items.get(index).button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, and lets the background tasks run, until the condition holds.
     */
    static void waitUntil(BooleanSupplier condition) {
        // Gives up after at most 500 rounds. Each round moves the looper clock on by 100 ms and
        // sleeps 10 ms of real time so background threads can progress, which comes to about 5 s
        // of real time and 50 s of looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Fails the test if the condition never held within those rounds.
        assertTrue(condition.getAsBoolean());
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a fresh row instead of reading an on-screen child, so it works
        // before the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list of numbers in the call dialog that is showing. */
    static ListView dialogList() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return (ListView) dialog.findViewById(R.id.listView);
    }

    static void click(ListView list, int position) {
        // Passes a freshly built row as the clicked view, then idles so the click's effects, such
        // as a dialog, are in place.
        list.performItemClick(row(list, position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
