/*
 * Holds a dialed or stored number in normalized form and hands it to PhoneNumberConverter for
 * display and calling. The constructor and setText normalize the text through
 * CallUtils.callableNumber, while addText and deleteLastCharacter edit it as is.
 */
package jp.prirevia.umobile.ucall.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumber {
    String number;

    public PhoneNumber(String number) {
        this.number = CallUtils.callableNumber(number);
    }

    public String getNumberText() {
        return number;
    }

    public String getHistoryDisplayNumber() {
        return PhoneNumberConverter.convertToHistoryDisplayNumber(this);
    }

    public String getDialDisplayNumber() {
        return PhoneNumberConverter.convertToDialDisplayNumber(this);
    }

    public boolean isValidNumber() {
        return isPhoneNumber(number);
    }

    /**
     * Valid means every character is a digit, -, +, #, a parenthesis, a newline, whitespace, or a
     * no-break or full-width space. Any letter makes the number invalid, and an empty string
     * counts as valid.
     */
    public static boolean isPhoneNumber(String number) {
        if (number.length() > 0) {
            Pattern pattern = Pattern.compile("[^0-9\\-\\+#\\(\\)\\n\\s\\xa0　]");
            Matcher matcher = pattern.matcher(number);
            return !matcher.find();
        } else {
            return true;
        }

    }

    public void setText(String text) {
        number = CallUtils.callableNumber(text);
    }

    public void addText(String text) {
        number = number + text;
    }

    public void deleteLastCharacter() {
        if (number.length() > 0) {
            number = number.substring(0, number.length() - 1);
        }
    }

    /**
     * Whether the dialed number is rewritten or only stripped of PREFIX depends on isUCall, as
     * convertToCallNumber decides.
     */
    public void call(Context context, boolean isUCall) {
        String callNumber = PhoneNumberConverter.convertToCallNumber(this, isUCall);
        // Encoded, so that a "#" is part of the number and not a URI fragment.
        final String callNumberScheme = "tel:" + Uri.encode(callNumber);

        Uri callUri = Uri.parse(callNumberScheme);
        Intent intent = new Intent(Intent.ACTION_CALL, callUri);
        context.startActivity(intent);
    }

}
