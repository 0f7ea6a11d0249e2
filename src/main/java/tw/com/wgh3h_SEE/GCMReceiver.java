/*
 * Handles a GCM registration. A non-empty registration_id is saved with SetC2DMRegId and then sent
 * to UpdateTokenService as the "token" extra. Every other intent, including RECEIVE messages and
 * registration errors, is only logged with its action and error extra.
 */
package tw.com.wgh3h_SEE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.UpdateTokenService;

/**
 * The app's GCM receiver (declared in the manifest for com.google.android.c2dm.intent.REGISTRATION
 * and RECEIVE, category tw.com.wgh3h_SEE). A new registration id is stored, where GetC2DMRegId reads
 * it, and uploaded for the logged-in user by UpdateTokenService (AndroidDeviceToken.asmx UpdateToken).
 */
public class GCMReceiver extends BroadcastReceiver {

	private static final String TAG = "GCMReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		String regId = intent.getStringExtra("registration_id");
		// A missing or empty id goes to the log branch, with nothing stored or uploaded.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())
				&& regId != null && regId.length() > 0) {

			Log.i(TAG, "registered");
			new DatabaseHelper(context).SetC2DMRegId(regId);

			// 上傳 token
			Intent upload = new Intent();
			upload.setClass(context, UpdateTokenService.class);
			upload.putExtra("token", regId);
			context.startService(upload);

		} else {
			Log.i(TAG, "not handled: " + intent.getAction() + " error=" + intent.getStringExtra("error"));
		}
	}
}
