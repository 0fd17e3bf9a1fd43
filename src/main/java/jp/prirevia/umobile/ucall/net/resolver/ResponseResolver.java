/*
 * Base callbacks for HTTP responses, plus a check that walks a JSON response and routes the first
 * problem it finds to onFailed. Subclasses override onSucceeded and onFailed; the base versions do
 * nothing.
 */
package jp.prirevia.umobile.ucall.net.resolver;

import java.util.Iterator;

import jp.prirevia.umobile.ucall.net.APIErrorException;
import jp.prirevia.umobile.ucall.net.NullParameterException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseResolver {

    public void onSucceeded(String response) {
    }

    public void onFailed(Exception e) {
    }

    /**
     * Returns true after calling onFailed once when the object has an error member, a null value
     * at any depth, or a parsing problem; returns false only when every nested value passes.
     */
    public boolean shouldCallFailed(JSONObject json) {
        try {
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                String code = error.getString("error_code");
                String msg = error.getString("error_msg");

                // After reporting, control falls through to the final return true.
                onFailed(new APIErrorException(code, msg));
            } else {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();

                    if (json.isNull(key)) {
                        onFailed(new NullParameterException());
                        return true;
                    }

                    JSONArray valueArray = json.optJSONArray(key);
                    if (valueArray != null) {
                        for (int i = 0; i < valueArray.length(); i++) {
                            if (valueArray.isNull(i)) {
                                onFailed(new NullParameterException());
                                return true;
                            }

                            // getJSONObject throws for an element that is not an object, for
                            // example in [1, 2], and the catch below reports that as a failure.
                            JSONObject obj = valueArray.getJSONObject(i);
                            if (obj != null) {
                                // A nested failure has already reported itself, so this level just
                                // returns true without calling onFailed again.
                                if (shouldCallFailed(obj)) {
                                    return true;
                                }
                            }
                        }
                    } else {
                        JSONObject obj = json.optJSONObject(key);
                        if (obj != null) {
                            if (shouldCallFailed(obj)) {
                                return true;
                            }
                        }
                    }
                }

                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            onFailed(e);
        }

        return true;
    }

}
