/*
 * Drives the dial screen. It binds each keypad button to DialNumberEditText, watches the field's
 * text to show the matching contact name, and opens CallAlertDialog for the entered number. Digit,
 * star and square keys append through addNumber, and the delete key removes the last character. A
 * long press on zero adds a plus sign, and a long press on delete clears the field. Every text
 * change reruns updateQueryName, including the redraws DialNumberEditText makes itself.
 * updateQueryName asks ContactsManager for the name of the model's current number.
 */
package jp.prirevia.umobile.ucall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.prirevia.umobile.ucall.contacts.ContactInfo;
import jp.prirevia.umobile.ucall.contacts.ContactsManager;
import jp.prirevia.umobile.ucall.util.CallUtils;

public class DialViewController implements TextWatcher {
    
    final Context context;
    final DialNumberEditText number;
    final TextView name;
    
    public DialViewController(final Context context, final View view) {
    	this.context = context;

        view.requestFocus();
    
        // Registering as a TextWatcher keeps the name label in step with the number; onAppear is
        // the only other trigger.
        number = (DialNumberEditText)view.findViewById(R.id.numberText);
        number.addTextChangedListener(this);
        
        name = (TextView) view.findViewById(R.id.nameLabel);

        Button button;
        button = (Button)view.findViewById(R.id.dialKey0);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("0");
            }
        });
        // Returning true consumes the long press, so the ordinary click does not also append a
        // zero.
        button.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                number.addNumber("+");
                return true;
            }
        });
        button = (Button)view.findViewById(R.id.dialKey1);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("1");
            }
        });
        button = (Button)view.findViewById(R.id.dialKey2);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("2");
            }
        });
        button = (Button)view.findViewById(R.id.dialKey3);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("3");
            }
        });
        button = (Button)view.findViewById(R.id.dialKey4);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("4");
            }
        });
        button = (Button)view.findViewById(R.id.dialKey5);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("5");
            }
        });
        button = (Button)view.findViewById(R.id.dialKey6);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("6");
            }
        });
        button = (Button)view.findViewById(R.id.dialKey7);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("7");
            }
        });
        button = (Button)view.findViewById(R.id.dialKey8);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("8");
            }
        });
        button = (Button)view.findViewById(R.id.dialKey9);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("9");
            }
        });

        button = (Button)view.findViewById(R.id.dialKeyStar);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("*");
            }
        });
        button = (Button)view.findViewById(R.id.dialKeySquare);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.addNumber("#");
            }
        });

        button = (Button)view.findViewById(R.id.dialKeyDelete);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number.deleteNumber();
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                // This bypasses the PhoneNumber model: the empty text reaches
                // DialNumberEditText.onTextChanged as an outside edit and is reparsed there.
                number.setText("");
                return true;
            }
        });

        button = (Button)view.findViewById(R.id.dialKeyCall);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ContactInfo info = new ContactInfo();
                // The dialog receives the text as displayed, not getPhoneNumber(), so it carries
                // the dial display form; an empty field does nothing.
                String numberText = number.getText().toString();
                if (numberText.length() > 0) {
    	            info.numbers = new String[] {numberText};
    	            // The name slot holds the call_title string, which CallAlertDialog turns into
    	            // its title through CallUtils.getDisplayName.
    	            info.name = context.getString(R.string.call_title);
    	            CallAlertDialog.show(context, info);
                }
            }
        });

    }
    
    /**
     * Otherwise the label changes only on text edits, so showing the view refreshes it for the
     * current number.
     */
    public void onAppear() {
        Log.v("U-CALL", "DialView appear");
        updateQueryName();
    }
    
    public void setNumber(String numberText) {

        number.setNumber(numberText);
    }
    
    void updateQueryName() {
        if (name != null) {
            // Any failure in the lookup is printed and swallowed, leaving the previous name on the
            // label.
            try {
                ContactsManager contactsManager = ContactsManager.defaultManager(context);
                // The lookup uses the model's number text, not the formatted field text, and runs
                // synchronously on the calling thread.
                name.setText(contactsManager.getNameForPhoneNumber(number.getPhoneNumber()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    String queryName(String number) {
        // The number is normalized through CallUtils.callableNumber first; an empty result returns
        // "" without a query.
        number = CallUtils.callableNumber(number);
        if (number.length() <= 0) {
            return "";
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Matches Phone.NUMBER exactly against the normalized number, passed as a selection
        // argument. It returns the display name of the first matching row, or "" when none match.
        Cursor cur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, 
                ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                new String[] {number},
                null
            );
        String result = "";
        if (cur.moveToFirst()) {
            result = cur.getString(0);
        }
        cur.close();
        return result;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * The text passed in is not used; updateQueryName reads the model directly.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
        updateQueryName();
    }
    

}
