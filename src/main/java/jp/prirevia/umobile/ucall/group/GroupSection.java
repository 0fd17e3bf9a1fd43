/*
 * Collects the groups of one account, whose name GroupManager passes in as the title.
 */
package jp.prirevia.umobile.ucall.group;

import java.util.ArrayList;

public class GroupSection {
    public String title;
    public final ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();

    public GroupSection(final String title) {
        this.title = title;
    }

    public void addGroup(GroupInfo info) {
        groups.add(info);
    }
}
