/*
 * Keeps the dial number in a PhoneNumber model and displays that model's dial display form. Key
 * presses change the model and then redraw. Text set on the field in any other way arrives in
 * onTextChanged, where it is reparsed and either adopted or rejected.
 */
package jp.prirevia.umobile.ucall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import jp.prirevia.umobile.ucall.util.PhoneNumber;

public class DialNumberEditText extends EditText {

    PhoneNumber phoneNumber = new PhoneNumber("");
    boolean isUpdatingPhoneNumber = false;

    public DialNumberEditText(Context context) {
        super(context);
    }

    public DialNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addNumber(String number) {
        phoneNumber.addText(number);
        updateDisplayNumber();
    }

    public void deleteNumber() {
        phoneNumber.deleteLastCharacter();
        updateDisplayNumber();
    }

    public void setNumber(String number) {
        phoneNumber.setText(number);
        updateDisplayNumber();
    }

    public String getPhoneNumber() {
        return phoneNumber.getNumberText();
    }

    
    public void updateDisplayNumber() {
        // The flag marks the next onTextChanged as caused by this redraw, so the formatted text is
        // not parsed back into a new model; the caret then moves to the end.
        isUpdatingPhoneNumber = true;
        setText(phoneNumber.getDialDisplayNumber());
        setSelection(length());
    }
    

    @Override
    protected void onTextChanged(CharSequence text, int start,
            int lengthBefore, int lengthAfter) {
        // Null only while the EditText super constructor runs, because field initializers run
        // after it; those early calls are ignored.
        if (phoneNumber != null) {
            if (!isUpdatingPhoneNumber) {
                PhoneNumber phone = new PhoneNumber(text.toString());
                // Invalid input is discarded by redrawing the previous model's text, and super is
                // not notified.
                if (!phone.isValidNumber()) {
                    updateDisplayNumber();
                    return;
                }
                phoneNumber = phone;
                updateDisplayNumber();
            }
            isUpdatingPhoneNumber = false;
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }

}
