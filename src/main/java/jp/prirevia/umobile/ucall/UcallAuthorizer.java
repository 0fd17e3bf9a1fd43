/*
 * Checks whether the device's SIM phone number may use the service and reports the outcome to a
 * listener as one boolean. start() reads the line number from TelephonyManager. With no number it
 * shows an error dialog; otherwise it asks UcallClient for the number's status, with itself as the
 * callback. onGotPhoneNumberStatus turns a network error or a status code into either an error
 * dialog or success. The listener is stored by start, so start must run before any callback
 * arrives.
 */
package jp.prirevia.umobile.ucall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.util.Log;

import jp.prirevia.umobile.ucall.net.UcallClient;
import jp.prirevia.umobile.ucall.util.Utils;

public class UcallAuthorizer implements UcallClient.OnGotPhoneNumberStatusListener {
	/**
	 * The result is true only for status 1; each dialog path reports false when it is dismissed.
	 */
	public interface OnFinishAuthorizingListener{
		void onFinishAuthorizing(boolean success);
	}
	
	Context context;
	OnFinishAuthorizingListener listener;
	
	public UcallAuthorizer(Context context) {
		this.context = context;
	}
	
	public void start(OnFinishAuthorizingListener listener) {
		this.listener = listener;
		
		// get phone number
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The line number can be null or empty when the SIM does not hold it, which is handled
		// below.
		String number = tm.getLine1Number();
		// These values are only logged and are not used for the decision.
		Log.v("U-CALL", "SIM Operator : " + tm.getSimOperator());
		Log.v("U-CALL", "SIM Operator Name : " + tm.getSimOperatorName());
		Log.v("U-CALL", "SIM Country ISO : " + tm.getSimCountryIso());
		Log.v("U-CALL", "SIM Device Software Version : " + tm.getDeviceSoftwareVersion());
		Log.v("U-CALL", "SIM Voice Mail Number : " + tm.getVoiceMailNumber());
		Log.v("U-CALL", "SIM Voice Mail Alpha TAG : " + tm.getVoiceMailAlphaTag());
		
		if(number==null || number.isEmpty()) {
			new AlertDialog.Builder(context)
						.setTitle(R.string.error)
						.setMessage(R.string.sim_not_read)
						.setNegativeButton(R.string.btn_end, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,final int which) {
								UcallAuthorizer.this.listener.onFinishAuthorizing(false);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(final DialogInterface dialog) {
								UcallAuthorizer.this.listener.onFinishAuthorizing(false);
							}
						})
						.show();
		} else {
			Log.i("U-CALL", number + " authorization start.");
			// all ok.  check the phone number at server.
			UcallClient client = UcallClient.defaultClient();
			// The answer arrives later through onGotPhoneNumberStatus on this object.
			client.getPhoneNumberStatus(number, this);
		}
	}

	@Override
	public void onGotPhoneNumberStatus(int statusCode, Exception exception) {
		// An exception takes precedence, and statusCode is ignored in that case.
		if(exception!=null) {
			showError(exception);
		} else {
			// Status 0 and 2 each show their own no-contract dialog and 1 succeeds; any other code
			// shows nothing and does not call the listener.
			switch (statusCode) {
				case 0:
					noContract();
					break;
				case 1:
					listener.onFinishAuthorizing(true);
					break;
				case 2:
					noContact2();
					break;
			}
		}
	}
	
	/**
	 * The message text is derived from the exception by Utils. Because the dialog is not
	 * cancelable, the OK button is the only way out, which guarantees the listener is called.
	 */
	void showError(Exception e) {
		new AlertDialog.Builder(context)
					.setTitle(R.string.error)
					.setMessage(Utils.getWebAPIErrorMessage(context, e))
					.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,final int which) {
							listener.onFinishAuthorizing(false);
						}
					})
					.setCancelable(false)
					.show();
	}
	
	/**
	 * Shown for status 0; noContact2 follows the same shape with different string resources.
	 */
	void noContract() {
		new AlertDialog.Builder(context)
					.setTitle(R.string.no_contract_title)
					.setMessage(R.string.no_contract_message)
					.setNegativeButton(R.string.btn_end, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,final int which) {
							listener.onFinishAuthorizing(false);
						}
					})
					.setCancelable(false)
					.show();
	}
	
	void noContact2() {
		new AlertDialog.Builder(context)
					.setTitle(R.string.no_contract2_title)
					.setMessage(R.string.no_contract2_message)
					.setNegativeButton(R.string.btn_end, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,final int which) {
							listener.onFinishAuthorizing(false);
						}
					})
					.setCancelable(false)
					.show();
	}
}
