/*
 * Shows a dialog that lists every phone number of one contact, with two call buttons on each row.
 * show() inflates the alert_call layout and attaches a CallAdapter whose rows come from
 * info.numbers. It keeps the AlertDialog it displays, so a row's button can close it after
 * CallUtils.call. The static show(Context, ContactInfo) builds and shows the dialog in one step
 * and returns the instance.
 */
package jp.prirevia.umobile.ucall;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import jp.prirevia.umobile.ucall.contacts.ContactInfo;
import jp.prirevia.umobile.ucall.util.CallUtils;

public class CallAlertDialog {
    final Context context;
    final ContactInfo info;

    ListView listView;
    /**
     * Set only by show() once the dialog is on screen; stays null when show() returns early for a
     * contact without numbers.
     */
    AlertDialog alertDialog;

    public CallAlertDialog(Context context, ContactInfo info) {
        this.context = context;
        this.info = info;
    }

    public static CallAlertDialog show(Context context, ContactInfo info) {
        CallAlertDialog dialog = new CallAlertDialog(context, info);
        dialog.show();
        return dialog;
    }
    
    public void show() {
        // Nothing is shown for a null contact or a null or empty number list, which also lets
        // CallAdapter.getCount read info.numbers.length with no null check.
        if (info == null || info.numbers == null || info.numbers.length <= 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View viewLayout = inflater.inflate(R.layout.alert_call, null);
        listView = (ListView) viewLayout.findViewById(R.id.listView);
        CallAdapter listAdapter = new CallAdapter();
        listView.setAdapter(listAdapter);

        // The title is CallUtils.getDisplayName of the contact's name; the cancel button has no
        // listener, so pressing it only closes the dialog.
        this.alertDialog = new AlertDialog.Builder(context)
        .setTitle(CallUtils.getDisplayName(context, info.name))
        .setNegativeButton(android.R.string.cancel, null)
        .setView(viewLayout)
        .show();
    }
    
    class CallAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView numberLabel;
            Button ucallButton;
            Button normalButton;
        }

        /**
         * Rows are not selectable as list items; the only actions are the two buttons inside each
         * row.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return info.numbers.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            ViewHolder viewHolder;
            // The number is formatted once here and serves as the label text and as the tag each
            // button reads when clicked.
            String number = CallUtils.getDisplayNumber(info.numbers[position]);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.row_call, null);
                viewHolder = new ViewHolder();
                viewHolder.numberLabel = (TextView) rowView.findViewById(R.id.numberLabel);
                viewHolder.normalButton = (Button) rowView.findViewById(R.id.normalCallButton);
                viewHolder.ucallButton = (Button) rowView.findViewById(R.id.ucallButton);
                rowView.setTag(viewHolder);
            } else {
                rowView = convertView;
                viewHolder = (ViewHolder) rowView.getTag();
            }
            
            viewHolder.numberLabel.setText(number);

            // Each bind re-tags the buttons and gives them fresh listeners, so a recycled row
            // calls the number of its current position.
            viewHolder.normalButton.setTag(number);
            viewHolder.normalButton.setOnClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View v) {
	                String number = (String)v.getTag();
	                // This false and the true passed by the ucall button are the only difference
	                // between the two actions.
	                CallUtils.call(context, number, false);
	                // alertDialog is already assigned here, because a button can only be clicked
	                // after show() has stored the displayed dialog.
	                alertDialog.dismiss();
	            }
	        });

            viewHolder.ucallButton.setTag(number);
            viewHolder.ucallButton.setOnClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View v) {
	                String number = (String)v.getTag();
	                CallUtils.call(context, number, true);
	                alertDialog.dismiss();
	            }
	        });

            return rowView;
        }
        
    }

}
