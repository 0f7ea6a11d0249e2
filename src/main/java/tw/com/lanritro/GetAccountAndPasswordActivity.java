/*
 * Collects an e-mail address, hands it to a background service, and turns the service's result
 * broadcast into a dialog. sendEmail checks the field and the connection, shows a progress dialog
 * and starts the service. The receiver, registered in onCreate and removed in onDestroy, closes
 * the dialog and picks the message from the result code.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendarel.service.GetAccountAndPasswordService;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * Forgot account or password (opened from login): the member's e-mail address goes to
 * GetAccountAndPasswordService, which has the account and password mailed to it; the answer is shown.
 */
public class GetAccountAndPasswordActivity extends MainActivity {

	private static final String TAG = "GetAccountAndPassword";
	private static final String GetAccountAndPasswordService = "iCare_GET_ACCOUNT_AND_PASSWORD_SERVICE";

	private EditText etEmail;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentWithTitle(R.layout.get_account_password, R.string.forgot_account_password);

		etEmail = (EditText) findViewById(R.id.etEmail);
		((Button) findViewById(R.id.btnSend)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendEmail();
			}
		});

		IntentFilter filter = new IntentFilter(GetAccountAndPasswordService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void sendEmail() {
		// Surrounding spaces are removed, so an address made only of spaces counts as empty.
		String email = etEmail.getText().toString().trim();
		if (email.length() == 0) {
			etEmail.requestFocus();
			showMessage(getString(R.string.please_enter_email));
		} else if (commonfun.haveInternet(this, true)) {
			// The progress dialog stays until the receiver closes it.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.processing), true);
			Intent intent = new Intent();
			intent.putExtra("email", email);
			intent.setClass(this, GetAccountAndPasswordService.class);
			startService(intent);
		}
	}

	private void showMessage(String message) {
		// The button only closes the dialog.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.submit, null).show();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");
			Log.d(TAG, "result = " + result);
			// "0" means sent and "5" means the address was not found. Anything else, including a
			// missing result, is shown as a network error.
			if ("0".equals(result)) {
				// The address in the message is read from the field again, so it shows whatever
				// the field holds now.
				showMessage(getString(R.string.account_password_sent, etEmail.getText().toString().trim()));
			} else if ("5".equals(result)) {
				showMessage(getString(R.string.email_not_found));
			} else {
				showMessage(getString(R.string.internet_error));
			}
		}
	};
}
