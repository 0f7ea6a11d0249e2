/*
 * Reads the provider and member ids from the extras, sets the title button and the closed notice
 * from status and openreg, and loads the provider page in an in-app WebView. Every service call
 * goes through startSPService, which sends spid and customerid and shows a progress dialog, and a
 * single receiver handles the replies of all three services. The dialog stays open between the
 * permission check and the apply call, so the member sees one wait for both steps. Each reply path
 * closes it.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.service.ApplySPService;
import com.zendarel.service.CheckSPPermissionService;
import com.zendarel.service.RejectSPService;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * One service provider, opened from the provider grid of SPNewMainPage with the extras url, customerid,
 * spid, status, spname and openreg. It shows the provider's page (url). The title button applies (when
 * the provider takes new members) or, for the member's own provider (status 1201), ends the service.
 * Applying asks CheckSPPermissionService first (0 = the member may), then ApplySPService; ending asks the
 * member, then RejectSPService. On success SPNewMainPage is told by the broadcast iCare_SP_NOTIFICATION
 * (spname, status), shows the applied or cancelled dialog, and this screen closes.
 */
public class SPApply extends MainActivity {
	private static final String TAG = "SPApply";
	private static final int SP_MEMBER = 1201;

	private String spname;
	private int customerid, spid, status;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentWithTitle(R.layout.sp_apply, R.string.strSPmain);

		Bundle extras = getIntent().getExtras();
		String url = extras.getString("url");
		customerid = extras.getInt("customerid");
		spid = extras.getInt("spid");
		status = extras.getInt("status");
		spname = extras.getString("spname");
		boolean openreg = extras.getBoolean("openreg");

		((TextView) findViewById(R.id.textView1)).setText(spname);
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		// There are three cases: a member sees the leave button, a non-member of a provider with
		// open registration sees apply, and any other non-member gets no button and the closed
		// notice.
		myTitleBtn.setText(status == SP_MEMBER ? R.string.sp_leave : R.string.sp_apply);
		myTitleBtn.setVisibility(status == SP_MEMBER || openreg ? View.VISIBLE : View.INVISIBLE);
		if (status != SP_MEMBER && !openreg) {
			findViewById(R.id.tvSPClosed).setVisibility(View.VISIBLE);
		}

		WebView wvSPInfo = (WebView) findViewById(R.id.wvSPInfo);
		// Without a WebViewClient, a link on the page would be handed to another app instead of
		// loading in this view.
		wvSPInfo.setWebViewClient(new WebViewClient());
		if (url != null && url.length() > 0) {
			wvSPInfo.loadUrl(url);
		}

		IntentFilter filter = new IntentFilter("Check_SP_Permission");
		filter.addAction("iCare_Apply_SP_SERVICE");
		filter.addAction("iCare_Reject_SP_SERVICE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// One receiver covers the three services' actions and stays registered until onDestroy.
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	public void onClickTitleBarButton(View v) {
		if (!commonfun.haveInternet(SPApply.this, true)) {
			return;
		}
		if (status != SP_MEMBER) {
			startSPService(CheckSPPermissionService.class);
			return;
		}
		new AlertDialog.Builder(SPApply.this)
				.setMessage(getString(R.string.sp_leave_confirm, spname))
				.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startSPService(RejectSPService.class);
					}
				})
				.setNegativeButton(R.string.strCancel, null)
				.show();
	}

	private void startSPService(Class<?> service) {
		// Reuses a dialog that is already showing, so the apply call that follows a passed
		// permission check does not stack a second one.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(SPApply.this, "", getString(R.string.processing), true);
		}
		Intent intent = new Intent();
		intent.setClass(SPApply.this, service);
		intent.putExtra("spid", spid);
		intent.putExtra("customerid", customerid);
		startService(intent);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Check_SP_Permission")) {
				// A reply without a result counts as 2, which logs the member out; any value other
				// than 0 and 2 means no permission.
				int result = intent.getIntExtra("result", 2);
				Log.d(TAG, "checkSPPermission " + result);
				if (result == 0) {
					startSPService(ApplySPService.class);
					return;
				}
				// The dialog was set by startSPService before the check started.
				progressDialog.cancel();
				if (result == 2) {
					commonfun.Logout(SPApply.this, false);
				} else {
					new AlertDialog.Builder(SPApply.this).setMessage(R.string.sp_no_permission)
							.setPositiveButton(R.string.submit, null).show();
				}
				return;
			}
			// Apply and reject replies share this path; both report success in the boolean extra
			// "ok".
			progressDialog.cancel();
			if (intent.getBooleanExtra("ok", false)) {
				Intent notification = new Intent("iCare_SP_NOTIFICATION");
				notification.addCategory(Intent.CATEGORY_DEFAULT);
				notification.putExtra("spname", spname);
				// The status sent is the one from the extras, unchanged by the call, so the
				// listener can tell an application (not 1201) from an ended service (1201).
				notification.putExtra("status", status);
				sendBroadcast(notification);
				finish();
			} else {
				Toast.makeText(SPApply.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
