/*
 * Checks how SectionAdapter flattens sections into list positions: each non-empty section takes
 * one header position followed by its rows, and empty sections take none.
 */
package jp.prirevia.umobile.ucall.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {

    @Test
    public void emptySectionsTakeNoPosition() {
        // Only sections 1 and 3 hold rows, so the layout is: header at 0, rows 1:0 and 1:1 at 1
        // and 2, header at 3 and row 3:0 at 4, giving 5 positions. Headers return a null item and
        // are disabled.
        final int[] rows = {0, 2, 0, 1, 0};
        SectionAdapter adapter = new SectionAdapter() {
            public int numberOfSections() {
                return rows.length;
            }

            public int numberOfRowsInSection(int section) {
                return rows[section];
            }

            public View sectionView(int section, View convertView) {
                return null;
            }

            public View rowView(IndexPath indexPath, View convertView) {
                return null;
            }

            public Object objectForIndexPath(IndexPath indexPath) {
                return indexPath.section + ":" + indexPath.row;
            }
        };

        assertEquals(5, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertFalse(adapter.isEnabled(0));
        assertEquals("1:0", adapter.getItem(1));
        assertEquals("1:1", adapter.getItem(2));
        assertTrue(adapter.isEnabled(2));
        assertNull(adapter.getItem(3));
        assertEquals("3:0", adapter.getItem(4));

        // A section's position is the sum of the positions taken by all sections before it, so
        // empty section 2 gives 3 and section 4 gives 5; section 5 is out of range and gives 0.
        assertEquals(0, adapter.positionOfSection(0));
        assertEquals(3, adapter.positionOfSection(2));
        assertEquals(5, adapter.positionOfSection(4));
        assertEquals(0, adapter.positionOfSection(5));
    }
}
