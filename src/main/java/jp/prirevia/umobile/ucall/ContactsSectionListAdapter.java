/*
 * Feeds a sectioned contact list from a list of ContactsSection objects, each holding a title and
 * its ContactInfo rows. The SectionAdapter overrides report the count for each section and return
 * the ContactInfo at an IndexPath. They also build the header and row views. changeContacts swaps
 * in the whole list and calls notifyDataSetChanged so the views are rebuilt.
 */
package jp.prirevia.umobile.ucall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import jp.prirevia.umobile.ucall.contacts.ContactInfo;
import jp.prirevia.umobile.ucall.contacts.ContactsSection;
import jp.prirevia.umobile.ucall.section.IndexPath;
import jp.prirevia.umobile.ucall.section.SectionAdapter;

public class ContactsSectionListAdapter extends SectionAdapter {
	
	Context context;
	List<ContactsSection> sections;
	
	public ContactsSectionListAdapter(Context context, List<ContactsSection> sections) {
		this.context = context;
		this.sections = sections;
	}
	
	public void changeContacts(List<ContactsSection> newSections) {
		sections = newSections;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int numberOfSections() {
		// A null section list is reported as no sections and no rows instead of failing.
		return sections == null ? 0 : sections.size();
	}

	@Override
	public int numberOfRowsInSection(int section) {
		return sections == null ? 0 : sections.get(section).contacts.size();
	}
	
	@Override
	public Object objectForIndexPath(IndexPath indexPath) {
		// Unlike the counts, this has no null check, so the indices must come from those counts.
		return sections.get(indexPath.section).contacts.get(indexPath.row);
	}


	@Override
	public View sectionView(int section, View convertView) {
		ContactsSection cs = sections.get(section);
        final View view;
        final SectionViewHolder viewHolder;
        // Header and contact rows can arrive through the same convertView, so a view whose tag is
        // not a SectionViewHolder is not reused and a fresh row_section layout is inflated.
        if (convertView == null || !(convertView.getTag() instanceof SectionViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_section, null);
        
            viewHolder = new SectionViewHolder();
            viewHolder.titleLabel = (TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (SectionViewHolder) view.getTag();
        }

        viewHolder.titleLabel.setText(cs.title);
        
        return view;
	}

	@Override
	public View rowView(IndexPath indexPath, View convertView) {
		ContactInfo info = (ContactInfo)objectForIndexPath(indexPath);

        final View view;
        final RowViewHolder viewHolder;
        // The same check as in sectionView: a recycled header view is never reused as a contact
        // row.
        if (convertView == null || !(convertView.getTag() instanceof RowViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_contact_info, null);
        
            viewHolder = new RowViewHolder();
            viewHolder.nameLabel = (TextView) view.findViewById(R.id.nameLabel);
            viewHolder.phoneticLabel = (TextView) view.findViewById(R.id.phoneticLabel);
            viewHolder.numberLabel = (TextView) view.findViewById(R.id.numberLabel);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (RowViewHolder) view.getTag();
        }

        viewHolder.nameLabel.setText(info.name);
        viewHolder.phoneticLabel.setText(info.phoneticName);

        // The number line shows only for a contact with at least one number; a null or empty array
        // hides it.
        if (info.numbers != null && info.numbers.length > 0) {
            viewHolder.numberLabel.setVisibility(View.VISIBLE);
            viewHolder.numberLabel.setText(info.getNumberText());
        } else {
            viewHolder.numberLabel.setVisibility(View.GONE);
        }

        return view;
	}
	
	private class SectionViewHolder {
        public TextView titleLabel;
    }
	
    private class RowViewHolder {
        public TextView nameLabel;
        public TextView phoneticLabel;
        public TextView numberLabel;
    }

}
