/*
 * Checks how the app ends when it is opened from a tel: link or the call log and the contract
 * check fails. Each test starts a local HttpServer on a free port and points the app at it through
 * the ucall.server system property, which is cleared afterward. The SIM line number is set through
 * the TelephonyManager shadow. Every path ends in a dialog whose single negative button finishes
 * the activity.
 */
package jp.prirevia.umobile.ucall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ContractServer;

/**
 * Opened from a tel: link or the call log, the app checks the contract against the stand-in
 * server, which always refuses.
 */
public class AuthorizeTest extends AppTest {
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the port actually bound is read back for the
        // property.
        server = ContractServer.start(0);
        System.setProperty("ucall.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so that later test classes do not point at a stopped server.
        System.clearProperty("ucall.server");
    }

    static final Intent TEL = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:09012345678"));
    static final Intent CALL_LOG = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/calls");

    static void simNumber(String number) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number(number);
    }

    /** Waits for the dialog, checks its message, and closes it with its only button. */
    void closeDialog(String message) {
        // The dialog appears only after the background request answers, so this polls instead of
        // idling once.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button must finish the activity, not merely dismiss the dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void telLinkWithoutSimNumberEnds() {
        // %2B decodes to '+', so the dash-separated number is shown regrouped as '+8190 1234 5678'
        // on the dial tab; no SIM number is set for this case.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:%2B81-90-1234-5678")));
        assertEquals(MainFragment.TAB_DIAL, mainFragment().lastSelectedIndex);
        assertEquals("+8190 1234 5678", text(mainFragment().dialView, R.id.numberText));
        closeDialog("SIMカードの電話番号を読み取れませんでした。");
    }

    @Test
    public void telLinkWithoutContractEnds() {
        simNumber("09012345678");
        start(TEL);
        closeDialog("この電話番号はU-Callのご契約がありません。");
    }

    @Test
    public void unreachableServerEnds() {
        simNumber("09012345678");
        // Stopping the server before start makes the connection fail, which ends in the network
        // message.
        server.stop(0);
        start(TEL);
        closeDialog("ネットワークに接続できませんでした。");
    }

    @Test
    public void callLogOpensHistoryAndChecks() {
        simNumber("09012345678");
        // A call-log intent selects the history tab but still runs the same contract check.
        start(CALL_LOG);
        assertEquals(MainFragment.TAB_HISTORY, mainFragment().lastSelectedIndex);
        closeDialog("この電話番号はU-Callのご契約がありません。");
    }
}
