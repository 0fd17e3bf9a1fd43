/*
 * Static helpers used across screens. They cover dp-to-pixel conversion, null defaulting, folding
 * hiragana to katakana, and turning request failures into dialog text taken from string resources.
 */
package jp.prirevia.umobile.ucall.util;

import android.content.Context;

import org.json.JSONException;

import jp.prirevia.umobile.ucall.R;
import jp.prirevia.umobile.ucall.net.APIErrorException;
import jp.prirevia.umobile.ucall.net.InvalidHttpStatusCodeException;
import jp.prirevia.umobile.ucall.net.NullParameterException;

public class Utils {

    public static float convertDpToPixel(int dp, Context context) {
        // Multiplies dp by the display density without rounding, e.g. 16 dp at density 2.0 gives
        // 32.0.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns value, or defaultValue when value is null.
     */
    public static String safeString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Turns hiragana into the katakana of the same sound, e.g. "たなか" into "タナカ". Other
     * characters stay as they are.
     */
    public static String transformHiraganaKatakana(String text) {
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            // Both kana blocks run in the same order, so one fixed offset, the distance from 'ぁ'
            // to 'ァ', maps each hiragana char onto its katakana.
            if (c >= 'ぁ' && c <= 'ゖ') {
                builder.setCharAt(i, (char) (c + 'ァ' - 'ぁ'));
            }
        }
        return builder.toString();
    }

    /**
     * The dialog text for a failure reported by UcallClient. Anything not named here is taken as
     * a network failure.
     */
    public static String getWebAPIErrorMessage(Context context, Exception e) {
        if (e instanceof APIErrorException) {
            // API errors already carry the server's text as their message, so it is shown
            // unchanged.
            return e.getMessage();
        } else if (e instanceof InvalidHttpStatusCodeException) {
            // The status code is formatted into the resource text, so a 500 answer shows the
            // number 500.
            return context.getString(R.string.error_http_status, ((InvalidHttpStatusCodeException) e).statusCode);
        } else if (e instanceof NullParameterException) {
            return context.getString(R.string.error_null_parameter);
        } else if (e instanceof JSONException) {
            return context.getString(R.string.error_json);
        }
        // Any other exception, IOException included, falls through to the network message;
        // AuthorizeTest sees this when the server is stopped.
        return context.getString(R.string.error_network);
    }
}
