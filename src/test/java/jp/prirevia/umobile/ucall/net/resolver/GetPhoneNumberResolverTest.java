/*
 * Feeds raw response bodies to GetPhoneNumberResolver.onSucceeded and records what reaches its
 * listener: a status code and an exception. A good response passes its status with a null
 * exception. An error object, a null anywhere in the tree, or an unreadable or incomplete body all
 * report status 0 with the matching exception type. With a UcallAuthorizer as the listener, status
 * 2 must raise the refusal dialog.
 */
package jp.prirevia.umobile.ucall.net.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import jp.prirevia.umobile.ucall.UcallAuthorizer;
import jp.prirevia.umobile.ucall.net.APIErrorException;
import jp.prirevia.umobile.ucall.net.NullParameterException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GetPhoneNumberResolverTest {
    int status = -1;
    Exception failure;

    void resolve(String response) {
        // Reset to -1 before each call, so a listener that never fires fails the status check.
        status = -1;
        new GetPhoneNumberResolver((statusCode, e) -> {
            status = statusCode;
            failure = e;
        }).onSucceeded(response);
    }

    @Test
    public void statusCodeReachesTheListener() {
        resolve("{\"status_code\":1,\"items\":[{\"a\":{\"b\":2}}]}");
        assertEquals(1, status);
        assertNull(failure);
    }

    @Test
    public void errorObjectIsAnApiError() {
        resolve("{\"status_code\":1,\"error\":{\"error_code\":\"100\",\"error_msg\":\"bad request\"}}");
        assertEquals(0, status);
        assertEquals("100", ((APIErrorException) failure).errorCode);
        assertEquals("bad request", failure.getMessage());
    }

    @Test
    public void nullAtAnyDepthFails() {
        // Nulls are caught at any depth: the status itself, a value in a nested object, an object
        // inside an array, or an array element.
        for (String response : new String[] {"{\"status_code\":null}", "{\"status_code\":1,\"a\":{\"b\":null}}",
                "{\"status_code\":1,\"a\":[{\"b\":{\"c\":null}}]}", "{\"status_code\":1,\"a\":[null]}"}) {
            resolve(response);
            assertEquals(response, 0, status);
            assertTrue(response, failure instanceof NullParameterException);
        }
    }

    @Test
    public void missingOrUnreadableStatusFails() {
        // An empty object, a body that is not JSON, and an array holding a plain number instead of
        // an object all count as unreadable.
        for (String response : new String[] {"{}", "<html>", "{\"status_code\":1,\"a\":[1]}"}) {
            resolve(response);
            assertEquals(response, 0, status);
            assertTrue(response, failure instanceof JSONException);
        }
    }

    @Test
    public void statusTwoShowsTheSecondRefusal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GetPhoneNumberResolver(new UcallAuthorizer(activity)).onSucceeded("{\"status_code\":2}");
        assertEquals("ご利用いただけません", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
