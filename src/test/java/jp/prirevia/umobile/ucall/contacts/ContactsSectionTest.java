/*
 * Checks how contacts fall into titled sections, that a section list survives toJSONArray and then
 * toSections, and how ContactInfo.isMatch compares a query with the reading, the name and the
 * numbers.
 */
package jp.prirevia.umobile.ucall.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsSectionTest {

    /**
     * Returns the title of the first non-empty section built for one contact, or null if every
     * section stays empty.
     */
    static String sectionOf(String name, String phoneticName) {
        List<ContactsSection> sections = ContactsSection.makeSectionListWithContacts(
                Collections.singletonList(new ContactInfo("1", name, phoneticName, 0)), false);
        for (ContactsSection section : sections) {
            if (!section.contacts.isEmpty()) {
                return section.title;
            }
        }
        return null;
    }

    @Test
    public void sectionFollowsTheFirstCharacterOfReadingOrName() {
        // The reading wins when present; katakana and voiced kana go to the plain hiragana row (ダ
        // to た), half-width kana counts as full-width, an empty reading falls back to the name (パ
        // to は), full-width Latin goes under its capital, and kanji without a reading, digits or a
        // null name go to #.
        assertEquals("た", sectionOf("田中", "たなか"));
        assertEquals("た", sectionOf("田中", "ダナカ"));
        assertEquals("か", sectionOf("ｶﾄｳ", null));
        assertEquals("は", sectionOf("パンダ", ""));
        assertEquals("B", sectionOf("ｂｏｂ", null));
        assertEquals("#", sectionOf("山本", null));
        assertEquals("#", sectionOf("1番", null));
        assertEquals("#", sectionOf(null, null));
    }

    @Test
    public void jsonRoundTripKeepsContactsAndDropsBrokenSections() throws Exception {
        ContactInfo info = new ContactInfo("7", "田中", "たなか", 1);
        info.numbers = new String[] {"03-1234-5678"};
        info.compareNumbers = new String[] {"0312345678"};
        JSONArray array = ContactsSection.toJSONArray(
                ContactsSection.makeSectionListWithContacts(Collections.singletonList(info), false));
        // A section object with contacts but no title, which toSections is expected to leave out
        // of the 37.
        array.put(new JSONObject().put("contacts", new JSONArray()));

        List<ContactsSection> sections = ContactsSection.toSections(new JSONArray(array.toString()));
        assertEquals(37, sections.size());
        assertEquals("た", sections.get(3).title);
        ContactInfo restored = sections.get(3).contacts.get(0);
        assertEquals("7", restored.contactId);
        assertEquals("田中", restored.name);
        assertEquals("たなか", restored.compareName);
        assertArrayEquals(info.numbers, restored.numbers);
        assertArrayEquals(info.compareNumbers, restored.compareNumbers);
        // The reading comes back in a form that still matches a katakana query.
        assertTrue(restored.isMatch("タナカ"));
        assertFalse(restored.isMatch("すずき"));
    }

    @Test
    public void contactMatchesReadingNameOrNumber() {
        ContactInfo info = new ContactInfo("1", "田中 太郎", "たなか たろう", 0);
        info.compareNumbers = new String[] {"0312345678"};
        assertTrue(info.isMatch("タロウ"));
        assertTrue(info.isMatch("太郎"));
        // Digits match as a substring of compareNumbers, and an empty or null query never matches.
        assertTrue(info.isMatch("1234"));
        assertFalse(info.isMatch("すずき"));
        assertFalse(info.isMatch(""));
        assertFalse(info.isMatch(null));

        ContactInfo halfWidth = new ContactInfo("2", "ｽｽﾞｷ", null, 0);
        assertTrue(halfWidth.isMatch("すずき"));
        assertFalse(halfWidth.isMatch("たなか"));
    }
}
