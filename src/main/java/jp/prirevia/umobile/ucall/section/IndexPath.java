/*
 * An immutable pair of ints naming a cell; it holds no reference to the adapter it indexes.
 */
package jp.prirevia.umobile.ucall.section;

/**
 * A position inside a SectionAdapter: the section and the row in it, with row -1 for the header.
 */
public class IndexPath {
    public final int section;
    public final int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }
}
