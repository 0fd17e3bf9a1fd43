/*
 * Supplies the grouped list of contact groups to the section-list base class. `reload` copies the
 * current sections from `GroupManager` into a local array. The base class then reads section and
 * row counts and items from it, and asks for header and row views. Views are reused through holder
 * objects kept in each view's tag. The constructor calls `reload`, so the adapter has data as soon
 * as it is built.
 */
package jp.prirevia.umobile.ucall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.prirevia.umobile.ucall.group.GroupInfo;
import jp.prirevia.umobile.ucall.group.GroupManager;
import jp.prirevia.umobile.ucall.group.GroupSection;
import jp.prirevia.umobile.ucall.section.IndexPath;
import jp.prirevia.umobile.ucall.section.SectionAdapter;

public class GroupAdapter extends SectionAdapter {
    Context context;

    public GroupAdapter(Context context) {
        super();
        this.context = context;

        reload();
    }
    /**
     * Replaces the whole sections snapshot and notifies the list to redraw. The adapter never sees
     * later group changes on its own, so callers must call this again after groups are reloaded.
     */
    public void reload() {
        GroupManager gm = GroupManager.defaultManager(context);
        sections = gm.getAllSections();
        notifyDataSetChanged();
    }


    /**
     * Null until `reload` assigns it. The count methods treat null as empty, while
     * `objectForIndexPath` and the view builders index it directly.
     */
    GroupSection[] sections;
    @Override
    public int numberOfSections() {
        if (sections == null){
            return 0;
        } else {
            return sections.length;
        }
    }

    @Override
    public int numberOfRowsInSection(int section) {
        if (sections == null){
            return 0;
        } else {
            return sections[section].groups.size();
        }
    }

    @Override
    public Object objectForIndexPath(IndexPath indexPath) {
        // `section` and `row` must lie within the counts reported above. An out-of-range path
        // throws instead of returning null.
        return sections[indexPath.section].groups.get(indexPath.row);
    }

    @Override
    public View sectionView(int section, View view) {
        SectionViewHolder holder;
        // A recycled view may have been built by `rowView`, so it is reused only when its tag is a
        // section holder. Otherwise a fresh header layout is inflated.
        if (view != null && view.getTag() instanceof SectionViewHolder) {
            holder = (SectionViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.row_section, null);
            holder = new SectionViewHolder();
            holder.titleLabel = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        }

        holder.titleLabel.setText(sections[section].title);
        return view;
    }

    @Override
    public View rowView(IndexPath indexPath, View view) {
        GroupInfo info = (GroupInfo)objectForIndexPath(indexPath);
        RowViewHolder holder;

        if (view != null && view.getTag() instanceof RowViewHolder) {
            holder = (RowViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.row_group, null);
            holder = new RowViewHolder();
            holder.titleLabel      = (TextView)view.findViewById(R.id.groupTitleLabel);
            holder.accountNameLabel= (TextView)view.findViewById(R.id.groupSubLabel);
            view.setTag(holder);
        }

        // The display title is resolved with the context, so it can depend on app resources rather
        // than a stored string.
        holder.titleLabel.setText(info.getDisplayTitle(context));
        // Concatenating with an empty string turns the int count into text. Passing the int
        // straight to `setText` would be read as a string resource id.
        holder.accountNameLabel.setText(""+info.summaryCount);

        return view;
    }


    private class SectionViewHolder {
        public TextView titleLabel;
    }

    private class RowViewHolder {
        public TextView titleLabel;
        public TextView accountNameLabel;
    }
}
