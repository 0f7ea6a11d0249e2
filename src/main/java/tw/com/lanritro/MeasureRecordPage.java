/*
 * Gives record entry pages a shared lifecycle. A subclass passes its list screen and toast strings
 * and calls setPage from onCreate. setPage reads "NewOrEdit", titles the page and registers one
 * receiver under each given upload action. After saving, the subclass calls upload, and the result
 * broadcast, or being offline, ends in Back, which toasts and moves to the list. onDestroy
 * unregisters the receiver and closes any progress dialog still open.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * What the record pages (NewOrEditBloodPressure, wgt_add) share: a new record ("NewOrEdit"=true,
 * from the main page) or one to edit (from their list), saved by the title bar button, uploaded by
 * a service whose result broadcast brings the user to the list with a message.
 */
abstract class MeasureRecordPage extends MainActivity
{
	/**
	 * Replaced by the intent's extra in setPage.
	 */
	protected boolean NewOrEdit = true;
	protected GetDateTimeUtil getdatetime = new GetDateTimeUtil();
	private ProgressDialog progressDialog;
	private final Class<?> listScreen;
	private final int uploaded, uploadFailed;

	MeasureRecordPage(Class<?> listScreen, int uploaded, int uploadFailed)
	{
		this.listScreen = listScreen;
		this.uploaded = uploaded;
		this.uploadFailed = uploadFailed;
	}

	/** Shows the page with its title bar (list and save buttons) and listens for the upload result. */
	protected void setPage(int layout, int newTitle, int editTitle, String... uploadActions)
	{
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layout);
		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
		// The chart button of the title bar is hidden on these pages.
		findViewById(R.id.rl_btnchart).setVisibility(View.GONE);
		// A missing extra means a new record.
		NewOrEdit = getIntent().getBooleanExtra("NewOrEdit", true);
		((TextView) findViewById(R.id.textView1)).setText(NewOrEdit ? newTitle : editTitle);
		// One receiver serves every action. The single unregisterReceiver in onDestroy removes all
		// of them, and throws if setPage never ran.
		for (String action : uploadActions)
			MeasureScreens.register(this, onUploadResult, action);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(onUploadResult);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * The time entered ("yyyy/MM/dd HH:mm") with seconds: those of the edited record when the
	 * minute is kept, else those of now.
	 */
	protected String recordTime(String entered, String editedDate)
	{
		// If entered is "08:15" and the edited date ends in "08:15:42", it starts with the entered
		// text, so the old seconds are kept. Changing the minute gives the entered text, ":" and
		// the current second.
		if (editedDate != null && editedDate.startsWith(entered))
			return editedDate;
		return entered + ":" + getdatetime.getSecond();
	}

	/** Uploads the saved records through the service (FromActivity = this page) when there is internet. */
	protected void upload(Class<?> service, String extra, Parcelable[] records)
	{
		// Offline, nothing is uploaded and the page goes straight to the list with the no-internet
		// toast.
		if (commonfun.haveInternet(this, false))
		{
			// Dismissed by the result receiver or in onDestroy.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.processing));
			Intent intent = new Intent(this, service);
			intent.putExtra(extra, records);
			intent.putExtra("FromActivity", getClass().toString());
			startService(intent);
		}
		else
			Back(getString(R.string.no_internet_now));
	}

	private BroadcastReceiver onUploadResult = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// "0" picks the uploaded message; any other result, or none, picks the failure
			// message.
			Back(getString("0".equals(intent.getStringExtra("result")) ? uploaded : uploadFailed));
		}
	};

	/** Tells the message and shows the list of records. */
	private void Back(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		// Called with no view because this is not a click.
		goToHistoryList(null);
	}

	public void goToHistoryList(View v)
	{
		startActivity(new Intent(this, listScreen));
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// A new record returns to the main page, while an edited one returns to its list.
		startActivity(new Intent(this, NewOrEdit ? MyMainPage.class : listScreen));
		finish();
	}
}
