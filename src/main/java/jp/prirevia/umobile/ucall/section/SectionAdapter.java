/*
 * Flattens sections of rows into the single position list a ListView expects, with a header
 * position before the rows of each non-empty section. getCount records each section's header
 * position in offsets, and the other methods map a position back to an IndexPath from it, with row
 * -1 standing for a header.
 */
package jp.prirevia.umobile.ucall.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter {

    public abstract int numberOfSections();

    public abstract int numberOfRowsInSection(int section);

    public abstract View sectionView(int section, View convertView);

    public abstract View rowView(IndexPath indexPath, View convertView);

    public abstract Object objectForIndexPath(IndexPath indexPath);

    int offsets[];

    public int positionOfSection(int section) {
        return offsets != null && section >= 0 && section < offsets.length ? offsets[section] : 0;
    }

    /**
     * Offsets are rebuilt here, so getIndexPath relies on getCount having run first. Example: row
     * counts 2, 0, 3 give offsets 0, 3, 3 and a count of 7, and the empty section takes no
     * position.
     */
    @Override
    public int getCount() {
        int result = 0;
        int section = numberOfSections();
        offsets = new int[section];

        for (int i = 0; i < section; i++) {
            offsets[i] = result;
            int cnt = numberOfRowsInSection(i);
            if (cnt > 0) result += cnt + 1;
        }
        return result;
    }

    /**
     * Sections are checked in order, so an empty section, whose offset equals the next one, is
     * passed over. With the example above, position 3 gives section 2, row -1 (its header), and
     * position 5 gives row 1.
     */
    IndexPath getIndexPath(int position) {
        int section = numberOfSections();

        for (int i = 0; i < section - 1; i++) {
            if (position < offsets[i + 1]) {
                return new IndexPath(i, position - offsets[i] - 1);
            }
        }
        return new IndexPath(section - 1, position - offsets[section - 1] - 1);
    }

    @Override
    public Object getItem(int position) {
        IndexPath ip = getIndexPath(position);
        return ip.row < 0 ? null : objectForIndexPath(ip);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        IndexPath ip = getIndexPath(position);
        return ip.row >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexPath ip = getIndexPath(position);
        return ip.row < 0 ? sectionView(ip.section, convertView) : rowView(ip, convertView);
    }

}
