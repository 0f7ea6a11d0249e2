/*
 * Gives record list screens a shared lifecycle. A subclass passes in its record page and toast
 * strings, calls setList from onCreate, and implements showRecords. setList sets the view,
 * registers the upload receiver, lists the records and starts an upload when some are pending and
 * the phone is online. refresh redraws the list and header both then and after each result
 * broadcast.
 */
package tw.com.lanritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * What the record lists (BP_list, wgt_list) share: on opening they list the records and upload
 * those not uploaded yet through a service (FromActivity = the list), whose result broadcast lists
 * them again; the title bar button opens a new record page.
 */
abstract class MeasureRecordList extends MainActivity
{
	private final Class<?> recordScreen;
	/**
	 * String resource ids of the success and failure toasts.
	 */
	private final int uploaded, uploadFailed;

	MeasureRecordList(Class<?> recordScreen, int uploaded, int uploadFailed)
	{
		this.recordScreen = recordScreen;
		this.uploaded = uploaded;
		this.uploadFailed = uploadFailed;
	}

	/** Lists the stored records and returns those not uploaded yet. */
	protected abstract Parcelable[] showRecords();

	/** Shows the list with its title, lists the records and uploads those not uploaded yet. */
	protected void setList(int title, String uploadAction, Class<?> service, String extra)
	{
		// This must come before setContentView, so setList has to be the first view setup the
		// subclass does.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.measure_list);
		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		((TextView) findViewById(R.id.textView1)).setText(title);
		((Button) findViewById(R.id.btnTitle)).setText(R.string.record_new);
		// The receiver is registered before the upload starts so an early result is not missed.
		// onDestroy unregisters it, so setList must run exactly once per instance.
		MeasureScreens.register(this, onUploadResult, uploadAction);
		Parcelable[] notUploaded = refresh();
		// Offline, nothing is sent and no message is shown.
		if (notUploaded.length > 0 && commonfun.haveInternet(this, false))
		{
			Intent intent = new Intent(this, service);
			intent.putExtra(extra, notUploaded);
			// getClass() is the subclass, so BP_list sends BP_list's class text.
			intent.putExtra("FromActivity", getClass().toString());
			startService(intent);
		}
	}

	protected ListView list()
	{
		return (ListView) findViewById(R.id.lvRecords);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(onUploadResult);
	}

	private BroadcastReceiver onUploadResult = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// "0" picks the uploaded toast; any other result picks the failure toast.
			Toast.makeText(MeasureRecordList.this, "0".equals(intent.getStringExtra("result")) ? uploaded : uploadFailed,
					Toast.LENGTH_SHORT).show();
			refresh();
		}
	};

	private Parcelable[] refresh()
	{
		Parcelable[] notUploaded = showRecords();
		((TextView) findViewById(R.id.tvHeader)).setText(getString(R.string.not_uploaded) + notUploaded.length);
		return notUploaded;
	}

	/** New record. */
	public void onClickTitleBarButton(View v)
	{
		startActivity(new Intent(this, recordScreen));
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back leaves for the main page instead of the previous screen.
		startActivity(new Intent(this, MyMainPage.class));
		finish();
	}
}
