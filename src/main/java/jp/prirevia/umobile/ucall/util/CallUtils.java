/*
 * Helpers for dialing and for turning stored names and numbers into display text. PREFIX is the
 * leading code that the converters add or strip.
 */
package jp.prirevia.umobile.ucall.util;

import android.content.Context;

import jp.prirevia.umobile.ucall.R;

public class CallUtils {
    public static final String PREFIX = "0063";

    public static void call(Context context, String number, boolean isUCall) {
        PhoneNumber phoneNumber = new PhoneNumber(number);
        phoneNumber.call(context, isUCall);
    }

    /**
     * Removes ordinary, full-width and no-break spaces, hyphens, parentheses and newlines, so
     * "(03) 1234-5678" becomes "0312345678". Null becomes an empty string, so the result is never
     * null.
     */
    public static String callableNumber(String number) {
        if (number == null)
            number = "";
        number = number.replace(" ", "");
        number = number.replace("　", "");
        number = number.replace("\u00A0", "");

        number = number.replace("-", "");
        number = number.replace("(", "");
        number = number.replace(")", "");

        number = number.replace("\n", "");
        return number;

    }

    public static String getDisplayName(Context context, String name) {
      if (name == null || name.length()<=0){
        return context.getResources().getString(R.string.unknown_name);
      }else{
        return name;
      }
    }

    /**
     * Only one leading PREFIX is removed, and null gives an empty string.
     */
    public static String getDisplayNumber(String number) {
        if (number == null) {
            number = "";
        } else if (number.startsWith(PREFIX)) {
            number = number.substring(PREFIX.length());
        }
        return number;

    }

}
