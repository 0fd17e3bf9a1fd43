/*
 * In-memory contact search adapter for the main screen's list. `search` replaces the result list
 * with what `ContactsManager` returns and notifies the list. The list then reads counts and items
 * and asks for rows built from the contact-info layout. Each row shows the contact's name,
 * phonetic name and numbers, reused through a view holder stored in the row's tag.
 */
package jp.prirevia.umobile.ucall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.prirevia.umobile.ucall.contacts.ContactInfo;
import jp.prirevia.umobile.ucall.contacts.ContactsManager;

public class SearchAdapter2 extends BaseAdapter {

    Context context;
    /**
     * Null until the first `search`. `getCount` reports 0 then, so the list does not ask for items
     * or views.
     */
    List<ContactInfo> founds;

    public SearchAdapter2(Context context) {
        super();

        this.context = context;
    }

    public void search(String keyword) {
        founds = ContactsManager.defaultManager(context).search(keyword);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (founds==null)
            return 0;
        else
            return founds.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the current results directly; `position` must be below `getCount`.
        return founds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactInfo info = founds.get(position);
        ViewHolder holder;

        // A recycled view is assumed to come from this adapter and to carry a `ViewHolder` tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_contact_info, null);

            holder = new ViewHolder();
            holder.nameLabel = (TextView)convertView.findViewById(R.id.nameLabel);
            holder.phoneticLabel = (TextView)convertView.findViewById(R.id.phoneticLabel);
            holder.numberLabel = (TextView)convertView.findViewById(R.id.numberLabel);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.nameLabel.setText(info.name);
        holder.phoneticLabel.setText(info.phoneticName);
        // The visibility is set on both branches because a recycled row may still be hidden from a
        // contact without numbers.
        if (info.numbers == null) {
            holder.numberLabel.setVisibility(View.GONE);
        }else{
            holder.numberLabel.setVisibility(View.VISIBLE);
            holder.numberLabel.setText(info.getNumberText());
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView nameLabel;
        public TextView phoneticLabel;
        public TextView numberLabel;
    }
}
