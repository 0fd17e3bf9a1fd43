/*
 * Feeds call-history entries from a HistoryManager into a list view, showing either the full
 * history or the smart list depending on the mode. reload() builds and loads a fresh manager, then
 * re-applies the current mode; setMode swaps in the matching list and asks the view to redraw.
 * getView fills a recycled row with the name, number, a relative or formatted date, the time and
 * an icon for the call type. Names missing from an entry are looked up from contacts by phone
 * number. getItem converts the entry to a contact object.
 */
package jp.prirevia.umobile.ucall;

import android.content.Context;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.prirevia.umobile.ucall.contacts.ContactsManager;
import jp.prirevia.umobile.ucall.history.HistoryInfo;
import jp.prirevia.umobile.ucall.history.HistoryManager;

public class SmartHistoryAdapter extends BaseAdapter {
	/**
	 * Mode values for setMode: 0 shows every history entry, 1 shows the smart list.
	 */
	public static int MODE_ALL=0;
	public static int MODE_SMART=1;
	final Context context;
	HistoryManager hm;
	List<HistoryInfo> list;
	int mode;
	
	public SmartHistoryAdapter(Context context) {
		this.context = context;
		// The mode is set before the first reload so that the setMode call inside reload picks the
		// smart list.
		mode = MODE_SMART;
		reload();
	}
	
	public void reload() {
		hm = new HistoryManager(context).load();
		// Re-applying the stored mode takes the list from the freshly loaded manager; without it
		// the adapter would keep the old manager's list.
		setMode(mode);
	}
	
	public void setMode(int mode) {
		this.mode = mode;
		// Any other mode value leaves the current list in place but still notifies the view.
		if (mode==MODE_ALL) {
			list = hm.getHistoryList();
		} else if (mode==MODE_SMART) {
			list = hm.getSmartList();
		}
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		HistoryInfo info = list.get(position);
		// The name is written back into the cached entry, so later calls and getView see it
		// without another contacts lookup.
		if(info.name==null || info.name.isEmpty()) {
			ContactsManager cm = ContactsManager.defaultManager(context);
			info.name = cm.getNameForPhoneNumber(info.number);	
		}
		return info.toContactInfo();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryInfo info = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.row_history, null);
			
			holder = new ViewHolder();
			holder.nameLabel = (TextView) convertView.findViewById(R.id.nameLabel);
			holder.numberLabel = (TextView) convertView.findViewById(R.id.numberLabel);
			holder.dateLabel = (TextView) convertView.findViewById(R.id.dateLabel);
			holder.timeLabel = (TextView) convertView.findViewById(R.id.timeLabel);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.statusIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Unlike getItem, only a null name triggers a lookup here, and the result is not stored,
		// so the lookup repeats on every bind; an empty name is passed on as is.
		String name = info.name;
		if(name==null) {
			ContactsManager cm = ContactsManager.defaultManager(context);
			name = cm.getNameForPhoneNumber(info.number);
		}
		holder.nameLabel.setText(info.getDisplayName(context, name));
		holder.numberLabel.setText(info.getDisplayNumber(context));
		
		// Example: an entry from 23:50 yesterday viewed at 00:10 today gives 1 and shows
		// "yesterday", though only 20 minutes have passed.
		long deltaDays = deltaDays(info.date);
		if(deltaDays==0) {
			holder.dateLabel.setText(R.string.today);
		} else if(deltaDays==1) {
			holder.dateLabel.setText(R.string.yesterday);
		} else {
			holder.dateLabel.setText(DateFormat.format(context.getText(R.string.history_date_format), info.date));
		}
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.history_time_format)); 
		holder.timeLabel.setText(sdf.format(info.date));
		
		switch (info.callType) {
			// Other types show no icon.
			case CallLog.Calls.INCOMING_TYPE:
				holder.statusIcon.setImageResource(R.drawable.ic_call_in);
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				holder.statusIcon.setImageResource(R.drawable.ic_call_out);
				break;
			case CallLog.Calls.MISSED_TYPE:
				holder.statusIcon.setImageResource(R.drawable.ic_call_none);
				break;
			default:
				holder.statusIcon.setImageDrawable(null);
				break;
		}
		
		return convertView;
	}
	
	/**
	 * Counts calendar days from the date to today by truncating both to local midnight and
	 * dividing the difference by one day in milliseconds; a call earlier today gives 0, one from
	 * two days ago gives 2, and a future date gives a negative count that falls through to the
	 * formatted date.
	 */
	long deltaDays(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0); 
		calendar.set(Calendar.MINUTE, 0); 
		calendar.set(Calendar.SECOND, 0); 
		calendar.set(Calendar.MILLISECOND, 0);
		Date today = calendar.getTime();

		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0); 
		calendar.set(Calendar.MINUTE, 0); 
		calendar.set(Calendar.SECOND, 0); 
		calendar.set(Calendar.MILLISECOND, 0);
		Date day = calendar.getTime();
		
		return (today.getTime() - day.getTime()) / DateUtils.DAY_IN_MILLIS;
	}
	
	/**
	 * Cached on each row with setTag so recycled rows skip the findViewById calls.
	 */
	private class ViewHolder {
		public TextView nameLabel;
		public TextView numberLabel;
		public TextView dateLabel;
		public TextView timeLabel;
		public ImageView statusIcon;
	}
}
