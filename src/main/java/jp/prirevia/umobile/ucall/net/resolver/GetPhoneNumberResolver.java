/*
 * Parses the status response and reports either status_code or an exception to one listener.
 */
package jp.prirevia.umobile.ucall.net.resolver;

import jp.prirevia.umobile.ucall.net.UcallClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneNumberResolver extends ResponseResolver {

    final UcallClient.OnGotPhoneNumberStatusListener lister;

    public GetPhoneNumberResolver(UcallClient.OnGotPhoneNumberStatusListener lister) {
        super();
        this.lister = lister;
    }

    @Override
    public void onSucceeded(String response) {
        super.onSucceeded(response);

        try {
            JSONObject json = new JSONObject(response);
            // When shouldCallFailed returns true it has already called onFailed, which told the
            // listener, so nothing more is sent here.
            if (!shouldCallFailed(json)) {
                final int statusCode = json.getInt("status_code");
                lister.onGotPhoneNumberStatus(statusCode, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing status_code ends here, giving the listener status 0 and
            // the exception.
            onFailed(e);
        }
    }

    @Override
    public void onFailed(Exception e) {
        super.onFailed(e);

        lister.onGotPhoneNumberStatus(0, e);
    }
}
