/*
 * Sends phone number status queries to the configured server and hands results to a listener
 * through GetPhoneNumberResolver.
 */
package jp.prirevia.umobile.ucall.net;

import jp.prirevia.umobile.ucall.net.resolver.GetPhoneNumberResolver;

public class UcallClient {
    
    public interface OnGotPhoneNumberStatusListener {
        /**
         * On success statusCode comes from the response and e is null; on failure statusCode is 0
         * and e is set.
         */
        void onGotPhoneNumberStatus(int statusCode, Exception e);
    }

    UcallClientConfiguration config;
    
    public UcallClient(UcallClientConfiguration config) {
        this.config = config;
    }
    
    public static UcallClient defaultClient() {
        return new UcallClient(UcallClientConfiguration.defaultConfiguration());
    }

    public void getPhoneNumberStatus(String number, OnGotPhoneNumberStatusListener listener) {
        // A new HTTP client and resolver are built for each call.
        UcallHttpClient client = new UcallHttpClient(config, new GetPhoneNumberResolver(listener));
        client.addParam("phonenumber", number);
        client.addParam("oem_id", "0");
        client.execute("get_phonenumber_status2.php");
    }
}
