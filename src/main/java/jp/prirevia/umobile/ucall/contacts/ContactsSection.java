/*
 * Groups contacts into index sections: ten kana rows from あ to わ, one for each letter A to Z, and
 * a catch-all "#". Each section's pattern lists the characters that send a contact there.
 * createContactsSectionMap turns the patterns into a character lookup, and matchSection applies it
 * to the first character of compareName. Sections are also written to and read from JSON for the
 * local cache. The pattern is not stored, so restored sections carry an empty pattern and would
 * all register as '#' if passed to createContactsSectionMap.
 */
package jp.prirevia.umobile.ucall.contacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSection {
    /**
     * Hiragana, katakana and half-width katakana for a kana row, or ASCII and full-width upper and
     * lower case for a letter. Empty marks the catch-all section.
     */
    final String pattern;
    public final String title;
    public int matchedIndex;
    /**
     * Filled by makeSectionListWithContacts or fromJSONObject, and sorted in place by
     * ContactsManager.
     */
    public final List<ContactInfo> contacts = new ArrayList<ContactInfo>();

    public ContactsSection(String title, String pattern) {
        this.title = title;
        this.pattern = pattern;
    }

    /**
     * Writes the title and the contacts but not the pattern. Returns null if a put throws
     * JSONException.
     */
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", this.title);
            JSONArray array = new JSONArray();
            for (ContactInfo info : this.contacts) {
                array.put(info.jsonObject());
            }
            obj.put("contacts", array);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * The title and contacts keys are required, and a JSONException gives null. A single contact
     * that fails to parse is skipped rather than failing the whole section.
     */
    public static ContactsSection fromJSONObject(JSONObject object) {
        ContactsSection cs = null;
        try {
            String title = object.getString("title");
            cs = new ContactsSection(title, "");
            JSONArray array = object.getJSONArray("contacts");
            final int size = array.length();
            for (int i = 0; i < size; i++) {
                ContactInfo info = ContactInfo.fromJSONObject(array.getJSONObject(i));
                if (info != null) {
                    cs.contacts.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cs = null;
        }
        return cs;
    }

    public static JSONArray toJSONArray(List<ContactsSection> sections) {
        JSONArray array = new JSONArray();
        for (ContactsSection section : sections) {
            array.put(section.jsonObject());
        }
        return array;
    }

    /**
     * Sections that fail to parse are skipped. A non-object element throws and ends the loop,
     * keeping the sections parsed before it.
     */
    public static List<ContactsSection> toSections(JSONArray array) {
        ArrayList<ContactsSection> list = new ArrayList<ContactsSection>();
        try {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                ContactsSection cs = fromJSONObject(object);
                if (cs != null) {
                    list.add(cs);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds new objects on every call because each contacts list is mutable. The list order is
     * the display order, with "#" last.
     */
    public static List<ContactsSection> newSections() {
        ArrayList<ContactsSection> sections = new ArrayList<ContactsSection>();
        // Small kana, を and ヴ also file under あ.
        sections.add(new ContactsSection("あ", "あいうえおぁぃぅぇぉをアイウエオァィゥェォヲｱｲｳｴｵｧｨｩｪｫｦヴ"));
        sections.add(new ContactsSection("か", "かきくけこがぎぐげごカキクケコガギグゲゴｶｷｸｹｺ"));
        sections.add(new ContactsSection("さ", "さしすせそざじずぜぞサシスセソザジズゼゾｻｼｽｾｿ"));
        // The small っ files under た.
        sections.add(new ContactsSection("た", "たちつてとだぢづでどっタチツテトダヂヅデドッﾀﾁﾂﾃﾄｯ"));
        sections.add(new ContactsSection("な", "なにぬねのナニヌネノﾅﾆﾇﾈﾉ"));
        sections.add(new ContactsSection("は", "はひふへほばびぶべぼぱぴぷぺぽハヒフヘホバビブベボパピプペポﾊﾋﾌﾍﾎ"));
        sections.add(new ContactsSection("ま", "まみむめもマミムメモﾏﾐﾑﾒﾓ"));
        sections.add(new ContactsSection("や", "やゆよゃゅょヤユヨャュョﾔﾕﾖｬｭｮ"));
        sections.add(new ContactsSection("ら", "らりるれろラリルレロﾗﾘﾙﾚﾛ"));
        // ん files under わ.
        sections.add(new ContactsSection("わ", "わんワンﾜﾝ"));
        sections.add(new ContactsSection("A", "AaＡａ"));
        sections.add(new ContactsSection("B", "BbＢｂ"));
        sections.add(new ContactsSection("C", "CcＣｃ"));
        sections.add(new ContactsSection("D", "DdＤｄ"));
        sections.add(new ContactsSection("E", "EeＥｅ"));
        sections.add(new ContactsSection("F", "FfＦｆ"));
        sections.add(new ContactsSection("G", "GgＧｇ"));
        sections.add(new ContactsSection("H", "HhＨｈ"));
        sections.add(new ContactsSection("I", "IiＩｉ"));
        sections.add(new ContactsSection("J", "JjＪｊ"));
        sections.add(new ContactsSection("K", "KkＫｋ"));
        sections.add(new ContactsSection("L", "LlＬｌ"));
        sections.add(new ContactsSection("M", "MmＭｍ"));
        sections.add(new ContactsSection("N", "NnＮｎ"));
        sections.add(new ContactsSection("O", "OoＯｏ"));
        sections.add(new ContactsSection("P", "PpＰｐ"));
        sections.add(new ContactsSection("Q", "QqＱｑ"));
        sections.add(new ContactsSection("R", "RrＲｒ"));
        sections.add(new ContactsSection("S", "SsＳｓ"));
        sections.add(new ContactsSection("T", "TtＴｔ"));
        sections.add(new ContactsSection("U", "UuＵｕ"));
        sections.add(new ContactsSection("V", "VvＶｖ"));
        sections.add(new ContactsSection("W", "WwＷｗ"));
        sections.add(new ContactsSection("X", "XxＸｘ"));
        sections.add(new ContactsSection("Y", "YyＹｙ"));
        sections.add(new ContactsSection("Z", "ZzＺｚ"));
        sections.add(new ContactsSection("#", ""));
        return sections;
    }

    /**
     * Maps each pattern character to its section. A repeated character keeps the last section that
     * lists it. An empty pattern registers the section under '#'.
     */
    public static HashMap<Character, ContactsSection> createContactsSectionMap(List<ContactsSection> sections) {
        HashMap<Character, ContactsSection> map = new HashMap<Character, ContactsSection>();
        for (ContactsSection section : sections) {
            final int len = section.pattern.length();
            if (len == 0) {
                map.put('#', section);
            } else {
                for (int i = 0; i < len; i++) {
                    map.put(section.pattern.charAt(i), section);
                }
            }
        }
        return map;
    }

    /**
     * Only the first character counts. For example, "たなか" goes to た, "alice" goes to A, and "山田"
     * is not in any pattern and goes to "#". An empty compareName also goes to "#".
     */
    public static ContactsSection matchSection(Map<Character, ContactsSection> map, ContactInfo cinfo) {
        if (cinfo.compareName == null || cinfo.compareName.isEmpty()) {
            return map.get('#');
        }
        char c = cinfo.compareName.charAt(0);
        ContactsSection cs = map.get(c);
        if (cs == null) return map.get('#');

        return cs;
    }

    /**
     * Contacts are appended in input order and are not sorted here. Every section is returned,
     * including empty ones.
     */
    public static List<ContactsSection> makeSectionListWithContacts(List<ContactInfo> contacts,
                                                                    boolean starredOnly) {
        List<ContactsSection> sectionsList = ContactsSection.newSections();
        Map<Character, ContactsSection> sectionMap = ContactsSection
                .createContactsSectionMap(sectionsList);

        for (ContactInfo cinfo : contacts) {
            if (starredOnly && cinfo.starred == 0) continue;
            ContactsSection cs = matchSection(sectionMap, cinfo);
            // cs is never null here, because newSections always includes the "#" section and
            // matchSection falls back to it.
            cs.contacts.add(cinfo);
        }
        return sectionsList;
    }

    /**
     * A null list counts as 0.
     */
    public static int getContactsCount(List<ContactsSection> sections) {
        if (sections == null) return 0;
        int count = 0;
        for (ContactsSection section : sections) {
            count += section.contacts.size();
        }
        return count;
    }

}
