/*
 * Pins the dialing rules of PhoneNumberConverter, the digit grouping of
 * PhoneNumber.getDialDisplayNumber, and the character checks and cleanup in PhoneNumber and
 * CallUtils.
 */
package jp.prirevia.umobile.ucall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberRulesTest {

    /**
     * true asks for the 0063-prefixed number; false, as at the end of ucallPrefixRules, strips the
     * prefix.
     */
    static String ucall(String number) {
        return PhoneNumberConverter.convertToCallNumber(new PhoneNumber(number), true);
    }

    static String grouped(String number) {
        return new PhoneNumber(number).getDialDisplayNumber();
    }

    @Test
    public void ucallPrefixRules() {
        // Numbers already prefixed, 117, # codes and 0120, 0800 and 0570 numbers are dialed
        // unchanged.
        for (String kept : new String[] {"00630312345678", "117", "#9999", "0120123456", "0800123456", "0570123456"}) {
            assertEquals(kept, ucall(kept));
        }
        // 184 and 186 numbers get the prefix in front; +81 and 010 forms become 0063, 81 and the
        // rest with separators dropped; 1170 is not 117, so it is prefixed.
        assertEquals("00631840312345678", ucall("1840312345678"));
        assertEquals("00631860312345678", ucall("1860312345678"));
        assertEquals("0063819012345678", ucall("+81-90-1234-5678"));
        assertEquals("0063819012345678", ucall("010819012345678"));
        assertEquals("00631170", ucall("1170"));
        assertEquals("006309012345678", ucall("090 1234 5678"));
        assertEquals("09012345678", PhoneNumberConverter.convertToCallNumber(new PhoneNumber("006309012345678"), false));
    }

    @Test
    public void groupingRules() {
        // Area code length sets the groups: 3-4-4 for 090, 2-4-4 for 03, 3-3-4 for 045 and 4-3-3
        // for 0120. Short inputs split only as far as their digits reach.
        assertEquals("090 1234 5678", grouped("09012345678"));
        assertEquals("03 1234 5678", grouped("0312345678"));
        assertEquals("045 123 4567", grouped("0451234567"));
        assertEquals("0120 123 456", grouped("0120123456"));
        assertEquals("+813 123 45678", grouped("+81312345678"));
        assertEquals("+8190 1234 5678", grouped("+819012345678"));
        assertEquals("0910", grouped("0910"));
        assertEquals("091 01", grouped("09101"));
        assertEquals("0", grouped("0"));
        assertEquals("12345", grouped("12345"));
    }

    @Test
    public void phoneNumberCharactersAndCleanUp() {
        assertTrue(PhoneNumber.isPhoneNumber("+81 (3) 1234-5678\n#\u00A0　"));
        assertTrue(PhoneNumber.isPhoneNumber(""));
        assertFalse(PhoneNumber.isPhoneNumber("03-1234a"));

        // callableNumber drops spaces, no-break and ideographic spaces, parentheses, hyphens and
        // newlines, but keeps + and #. getDisplayNumber strips only one leading 0063.
        assertEquals("+81312345678#", CallUtils.callableNumber(" +81 (3)\u00A01234-5678　\n#"));
        assertEquals("", CallUtils.callableNumber(null));
        assertEquals("00630312345678", CallUtils.getDisplayNumber("006300630312345678"));
        assertEquals("", CallUtils.getDisplayNumber(null));
    }
}
