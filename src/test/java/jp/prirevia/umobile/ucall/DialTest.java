/*
 * Tests the dial pad and the call dialog end to end. key clicks the pad button for each character,
 * shown reads the formatted number field, and placeCall taps a button in the dialog's first row
 * and returns the ACTION_CALL intent that the activity started. The tests cover how typed digits
 * are grouped, when the typed number is matched to a contact name, and which number each call
 * button dials.
 */
package jp.prirevia.umobile.ucall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialTest extends AppTest {
    /**
     * Indexed by digit value, so KEYS[c - '0'] is the key for the digit c.
     */
    static final int[] KEYS = {R.id.dialKey0, R.id.dialKey1, R.id.dialKey2, R.id.dialKey3, R.id.dialKey4,
            R.id.dialKey5, R.id.dialKey6, R.id.dialKey7, R.id.dialKey8, R.id.dialKey9};

    View dial;

    void key(String digits) {
        for (char c : digits.toCharArray()) {
            // Expects only digits, '*' and '#'; any other char gives an index outside KEYS and
            // throws.
            int id = c == '*' ? R.id.dialKeyStar : c == '#' ? R.id.dialKeySquare : KEYS[c - '0'];
            dial.findViewById(id).performClick();
        }
    }

    String shown() {
        return text(dial, R.id.numberText);
    }

    /** Taps a button of the call dialog's first row and returns the call it placed. */
    Intent placeCall(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        row(dialogList(), 0).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Placing a call must also close the dialog.
        assertFalse(dialog.isShowing());
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call;
    }

    @Test
    public void dialPadKeysGroupsAndCallsTheNumber() {
        contact("田中", "たなか", 0, "090-1234-5678");
        start();
        selectTab(MainFragment.TAB_DIAL);
        dial = mainFragment().dialView;
        assertEquals(View.VISIBLE, dial.getVisibility());

        dial.findViewById(R.id.dialKeyCall).performClick();
        // Call with an empty number opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        key("090123");
        // Digits are grouped as they are typed: six digits show as '090 123', and eleven as '090
        // 1234 5678'.
        assertEquals("090 123", shown());
        key("45678");
        assertEquals("090 1234 5678", shown());
        // The name shows once the typed digits equal the contact's number with its dashes left
        // out; deleting one digit at 553 clears it again.
        assertEquals("田中", text(dial, R.id.nameLabel));
        dial.findViewById(R.id.dialKeyDelete).performClick();
        assertEquals("090 1234 567", shown());
        assertEquals("", text(dial, R.id.nameLabel));
        ((DialNumberEditText) dial.findViewById(R.id.numberText)).setText("090-12a");
        assertEquals("090 1234 567", shown());
        // A long press on delete clears the field, and a long press on 0 enters '+', giving '+*#'
        // after the next keys.
        dial.findViewById(R.id.dialKeyDelete).performLongClick();
        assertEquals("", shown());
        dial.findViewById(R.id.dialKey0).performLongClick();
        key("*#");
        assertEquals("+*#", shown());
        dial.findViewById(R.id.dialKeyDelete).performLongClick();

        key("0312345678");
        dial.findViewById(R.id.dialKeyCall).performClick();
        assertEquals("発信", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The ucall button dials the number with 0063 in front.
        assertEquals("tel:00630312345678", placeCall(R.id.ucallButton).getDataString());

        dial.findViewById(R.id.dialKeyDelete).performLongClick();
        key("#8000");
        dial.findViewById(R.id.dialKeyCall).performClick();
        // A number that begins with '#' is dialled unchanged, without the prefix.
        assertEquals("#8000", placeCall(R.id.ucallButton).getData().getSchemeSpecificPart());
    }

    @Test
    public void callDialogPlacesPlainAndUcallCalls() {
        // The first stored number already carries the 0063 prefix, and the dialog lists it without
        // that prefix.
        contact("鈴木", "すずき", 0, "00630312345678", "+81-90-1234-5678");
        start();
        selectTab(MainFragment.TAB_CONTACTS);
        ListView list = mainFragment().listView;

        // Position 1, because row 0 of the address book is a section header.
        click(list, 1);
        assertEquals("鈴木", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ListView numbers = dialogList();
        assertEquals(2, numbers.getAdapter().getCount());
        assertEquals("0312345678", text(row(numbers, 0), R.id.numberLabel));
        assertEquals("+81-90-1234-5678", text(row(numbers, 1), R.id.numberLabel));
        // The normal call button dials the listed number without the prefix.
        assertEquals("tel:0312345678", placeCall(R.id.normalCallButton).getDataString());

        click(list, 1);
        // The ucall button adds the prefix once, even for a number stored with it.
        assertEquals("tel:00630312345678", placeCall(R.id.ucallButton).getDataString());
    }
}
