/*
 * Holds one phone-book contact: its id, display name, optional phonetic reading, NFKC-normalized
 * forms of both, starred flag, and raw and comparison phone numbers. The four-argument constructor
 * chooses compareName, which ContactsManager sorts by and ContactsSection uses to pick a section
 * from its first character. fromJSONObject and jsonObject write and read the same keys for the
 * local contacts.json cache. The starred flag is not among those keys, so a contact read back from
 * JSON has starred 0. isMatch does the substring search behind ContactsManager.search.
 */
package jp.prirevia.umobile.ucall.contacts;

import java.text.Normalizer;

import jp.prirevia.umobile.ucall.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo {
    public String contactId;
    public String name = "";
    /**
     * NFKC form of name, so full-width Latin such as "ＡＢＣ" becomes "ABC" and half-width katakana
     * become full-width before comparison.
     */
    public String normalizedName = "";
    public String phoneticName = "";
    public String normalizedPhoneticName = "";
    /**
     * The normalized reading when a reading exists, otherwise the normalized name. It is the sort
     * key within a section, and its first character chooses the section.
     */
    public String compareName = "";
    /**
     * Copied from the provider's STARRED column. makeSectionListWithContacts treats 0 as not
     * starred when asked for starred contacts only.
     */
    public int starred;
    /**
     * numbers holds the stored form. compareNumbers is parallel by index and holds
     * CallUtils.callableNumber of each entry. The comparison numbers are the keys of the
     * phone-number maps and the targets of number search.
     */
    public String[] numbers;
    public String[] compareNumbers;

    /**
     * Set false and ready set true once fromJSONObject has filled the contact. readPhoneNumber
     * also sets ready after reading the numbers.
     */
    public boolean loading;

    public boolean ready;

    public ContactInfo() {
    }

    /**
     * Leaves the names as "" and both number arrays null, so isMatch skips the number check.
     */
    public ContactInfo(String contactId) {
        this.contactId = contactId;
    }

    public ContactInfo(String contactId, String name,
                       String phoneticName, int starred) {
        this.contactId = Utils.safeString(contactId, "");

        this.name = Utils.safeString(name, "");
        this.normalizedName = Normalizer.normalize(this.name,
                Normalizer.Form.NFKC);

        // With no reading, phoneticName and normalizedPhoneticName stay "" and sorting uses the
        // name. For example, name "山田" with no reading gives compareName "山田", which has no
        // section pattern and lands in "#".
        if (phoneticName == null || phoneticName.isEmpty()) {
            this.compareName = this.normalizedName;
        } else {
            this.phoneticName = phoneticName;
            this.normalizedPhoneticName = Normalizer.normalize(phoneticName,
                    Normalizer.Form.NFKC);
            this.compareName = this.normalizedPhoneticName;
        }
        this.starred = starred;
    }

    /**
     * Missing string keys come back from optString as "". A missing number array becomes an empty
     * array, so callers can loop over compareNumbers without a null check. A JSONException while
     * reading an array makes the method return null, and ContactsSection.fromJSONObject then drops
     * that contact.
     */
    public static ContactInfo fromJSONObject(JSONObject object) {
        ContactInfo info = new ContactInfo();
        try {
            info.contactId = Utils.safeString(object.optString("contactId"), "");
            info.name = Utils.safeString(object.optString("name"), "");
            info.normalizedName = Utils.safeString(object.optString("normalizedName"), "");

            info.phoneticName = Utils.safeString(object.optString("phoneticName"), "");
            info.normalizedPhoneticName = Utils.safeString(object.optString("normalizedPhoneticName"), "");
            info.compareName = Utils.safeString(object.optString("compareName"), "");

            JSONArray numberArray = object.optJSONArray("numbers");
            if (numberArray != null) {
                int len = numberArray.length();
                info.numbers = new String[len];
                for (int i = 0; i < len; i++) {
                    info.numbers[i] = numberArray.getString(i);
                }
            } else {
                info.numbers = new String[0];
            }

            numberArray = object.optJSONArray("compareNumbers");
            if (numberArray != null) {
                int len = numberArray.length();
                info.compareNumbers = new String[len];
                for (int i = 0; i < len; i++) {
                    info.compareNumbers[i] = numberArray.getString(i);
                }
            } else {
                info.compareNumbers = new String[0];
            }
            info.ready = true;
            info.loading = false;
        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * Null number arrays are written as empty arrays, which fromJSONObject reads back as empty
     * rather than null. Returns null if a put throws JSONException.
     */
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("contactId", this.contactId);
            obj.put("name", this.name);
            obj.put("normalizedName", this.normalizedName);
            obj.put("phoneticName", this.phoneticName);
            obj.put("normalizedPhoneticName", this.normalizedPhoneticName);
            obj.put("compareName", this.compareName);

            JSONArray numberArray = new JSONArray();
            if (this.numbers != null) {
                for (String number : this.numbers) {
                    numberArray.put(number);
                }
            }
            obj.put("numbers", numberArray);

            JSONArray compareArray = new JSONArray();
            if (this.compareNumbers != null) {
                for (String number : this.compareNumbers) {
                    compareArray.put(number);
                }
            }
            obj.put("compareNumbers", compareArray);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * Joins the numbers one per line. For example, {"090", "03"} gives "090\n03", while a null or
     * empty array gives "".
     */
    public String getNumberText() {
        String text = "";
        if (this.numbers != null && this.numbers.length > 0) {
            for (String number : this.numbers) {
                text += number + "\n";
            }
            // Drops the newline appended after the last number.
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * A null or empty query never matches. Names are tried as converted text, reading first.
     * Numbers are then compared against compareNumbers, if loaded, with the converted query.
     */
    public boolean isMatch(String originText) {
        if (originText == null || originText.isEmpty()) return false;

        // The query is converted once here. The static isMatch applies the same conversion to each
        // name, so both sides are compared in one form.
        String text = Utils.transformHiraganaKatakana(originText);
        if (isMatch(text, this.normalizedPhoneticName, true)
                || isMatch(text, this.normalizedName, true)) {
            return true;
        }

        // compareNumbers is null for contacts built without readPhoneNumber or JSON, and then only
        // names can match.
        if (this.compareNumbers != null) {
            for (String number : this.compareNumbers) {
                // Numbers are not converted. The converted query must appear as a substring of a
                // stored comparison number.
                if (isMatch(text, number, false)) return true;
            }
        }
        return false;
    }

    /**
     * Substring test of text in name. With hiragana true, name is first passed through the same
     * conversion as the query. A name of "" never contains a non-empty query.
     */
    static boolean isMatch(String text, String name, boolean hiragana) {
        String dataText;
        if (hiragana) {
            dataText = Utils.transformHiraganaKatakana(name);
        } else {
            dataText = name;
        }
        return dataText.contains(text);
    }
}
