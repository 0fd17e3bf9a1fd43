/*
 * Holds one contact group row and picks its display title: a localized string for known system
 * group IDs, otherwise the stored title.
 */
package jp.prirevia.umobile.ucall.group;

import android.content.Context;

import java.util.HashMap;

import jp.prirevia.umobile.ucall.R;

public class GroupInfo {
    /**
     * Shared by all instances; keys are system group IDs and values are string resource IDs.
     */
    private static final HashMap<String, Integer> systemTitleMap = new HashMap<String, Integer>();

    public long _id;
    public String accountName;
    public String accountType;
    public String notes;
    public String title;
    public String systemId;
    public int summaryCount;

    /**
     * Every construction puts the same seven entries again, so the map is filled once any instance
     * exists.
     */
    public GroupInfo() {
        systemTitleMap.put("Favorites", R.string.favorites);
        systemTitleMap.put("VIP", R.string.vip);
        systemTitleMap.put("Family", R.string.family);
        systemTitleMap.put("Friends", R.string.friends);
        systemTitleMap.put("Coworkers", R.string.coworkers);
        systemTitleMap.put("Frequent Contacts", R.string.frequent_contacts);
        systemTitleMap.put("Contacts", R.string.contacts);
    }

    public String getDisplayTitle(Context context) {
        String display_title;

        // A null or unlisted systemId finds no entry, so a user-made group shows its raw title.
        final Integer ires = systemTitleMap.get(systemId);
        if (ires == null) {
            display_title = title;
        } else {
            display_title = context.getString(ires);
        }

        return display_title;
    }
}
