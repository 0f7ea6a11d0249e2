/*
 * Lists the stored glucose records and lets the user upload the ones not yet sent. showRecords
 * reads the database, builds one text row per record, toggles the empty-state text and sets the
 * header count. It is called on creation and again when the upload result broadcast arrives. The
 * title bar button starts the upload service with the not-uploaded records. The receiver is
 * registered in onCreate and unregistered in onDestroy, so both run once per instance.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.entity.CommonFunction;
import com.zendarel.service.UpdateBloodGlucoseRecordService;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * Blood glucose record list: the user's stored records, newest first. A tap opens
 * NewOrEditBloodglucose with the extras "NewOrEdit"=false and "date"=the BloodGlucoseData. The
 * title bar button uploads the records not uploaded yet through UpdateBloodGlucoseRecordService
 * (FromActivity = GLU_list.class.toString()), whose answer comes back as
 * iCare_UPLOAD_BG_RECORD_SERVICE. An "upload_msg" extra (from the edit page) is shown as a toast.
 */
public class GLU_list extends MainActivity
{
	public static final String UploadBGRecordService = "iCare_UPLOAD_BG_RECORD_SERVICE";

	/**
	 * Kept parallel with the displayed rows, so a tapped position indexes the same record.
	 */
	private BloodGlucoseData[] records = new BloodGlucoseData[0];
	private ListView lvGLU;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.glu_list);
		if (customTitleSupported)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		((TextView) findViewById(R.id.textView1)).setText(R.string.glu_list_title);
		((Button) findViewById(R.id.btnTitle)).setText(R.string.glu_upload);

		lvGLU = (ListView) findViewById(R.id.lvGLU);
		lvGLU.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(GLU_list.this, NewOrEditBloodglucose.class);
				intent.putExtra("NewOrEdit", false);
				// The record travels under the key "date".
				intent.putExtra("date", records[position]);
				startActivity(intent);
				finish();
			}
		});
		// The list is drawn before the optional toast below.
		showRecords();

		String msg = getIntent().getStringExtra("upload_msg");
		// Missing or empty messages show no toast.
		if (msg != null && msg.length() > 0)
		{
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

		IntentFilter filter = new IntentFilter(UploadBGRecordService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		CommonFunction.registerAppReceiver(this, onUploadBGRecordService, filter);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(onUploadBGRecordService);
	}

	private void showRecords()
	{
		records = dbHelper.getgluRecordArrayByUserName(userinfo.getUserName());
		String[] rows = new String[records.length];
		for (int i = 0; i < records.length; i++)
		{
			BloodGlucoseData r = records[i];
			// An index outside the label array, such as -1, shows no label instead of throwing.
			int period = r.getMeasurePeriodIndex();
			// A row reads date, two spaces, period label, two spaces, then for example "110
			// mg/dL", followed by the not-uploaded note when UpdateFlag is 1.
			rows[i] = r.getDate() + "  "
					+ (period >= 0 && period < NewOrEditBloodglucose.GLU_MeasurePeriodR.length ? getString(NewOrEditBloodglucose.GLU_MeasurePeriodR[period]) : "")
					+ "  " + r.getGLU() + " mg/dL" + (r.getUpdateFlag() == 1 ? "  (" + getString(R.string.glu_not_uploaded) + ")" : "");
		}
		lvGLU.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// The empty-state text is visible only when there are no records.
		findViewById(R.id.tvEmpty).setVisibility(records.length == 0 ? View.VISIBLE : View.GONE);
		// The header count comes from its own query, not from the rows drawn above.
		int count = dbHelper.getNotUploadGLURecordCountByUserName(userinfo.getUserName());
		((TextView) findViewById(R.id.tvHeader)).setText(getString(R.string.GLURecord_) + count + getString(R.string.how_many_not_uploaded));
	}

	/** Uploads the records not uploaded yet; offline they stay as they are. */
	public void onClickTitleBarButton(View v)
	{
		BloodGlucoseData[] notUploaded = dbHelper.getNotUploadGLURecordByUserName(userinfo.getUserName(), null);
		// With nothing to upload the tap does nothing.
		if (notUploaded.length == 0)
			return;
		if (!commonfun.haveInternet(this, false))
		{
			Toast.makeText(this, R.string.no_internet_now, Toast.LENGTH_SHORT).show();
			return;
		}
		// This dialog is closed only by the result receiver.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.processing), true);
		Intent intent = new Intent();
		intent.setClass(this, UpdateBloodGlucoseRecordService.class);
		intent.putExtra("FromActivity", GLU_list.class.toString());
		intent.putExtra("GLUDatas", notUploaded);
		startService(intent);
	}

	BroadcastReceiver onUploadBGRecordService = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The check is needed because the dialog exists only after an upload started from the
			// button.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			showRecords();
			// Only a result of "0" counts as success. Any other value, or none, gives the failure
			// toast.
			Toast.makeText(GLU_list.this, "0".equals(intent.getStringExtra("result")) ? R.string.GLURecord_upload
					: R.string.GLURecord_upload_failed, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onBackPressed()
	{
		// Back always opens a new-record page rather than returning to the previous screen.
		Intent intent = new Intent();
		intent.setClass(this, NewOrEditBloodglucose.class);
		intent.putExtra("NewOrEdit", true);
		startActivity(intent);
		finish();
	}
}
