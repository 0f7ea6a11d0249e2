package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.BloodPressureData;
import com.zendarel.service.AddBloodPressureRecordService;
import com.zendarel.service.UpdateBloodPressureRecordService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * New / edit blood pressure record page (started from MyMainPage, and from BP_list with
 * "NewOrEdit"=false and the record as "BPData"). Saves the record in the database, then uploads it
 * through AddBloodPressureRecordService ("BPDatas") when new, or UpdateBloodPressureRecordService
 * (FromActivity = NewOrEditBloodPressure.class.toString()) when edited, and listens for
 * iCare_ADD_BLOODPRESSURE_RECORD_SERVICE and iCare_UPDATE_BLOODPRESSURE_RECORD_SERVICE.
 */
public class NewOrEditBloodPressure extends MainActivity
{
	private static final String TAG = "NewOrEditBloodPressure";

	private boolean NewOrEdit = true;
	/** The record being edited; null for a new one. */
	private BloodPressureData editData;
	private EditText etDate, etSBP, etDBP, etPulse, etRemark;
	private CheckBox cbIRPD;
	private ProgressDialog progressDialog;
	private GetDateTimeUtil getdatetime = new GetDateTimeUtil();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bp_add);
		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
		findViewById(R.id.rl_btnchart).setVisibility(View.GONE);

		NewOrEdit = getIntent().getBooleanExtra("NewOrEdit", true);
		((TextView) findViewById(R.id.textView1)).setText(NewOrEdit ? R.string.strNewBPRecord : R.string.strEditBPRecord);
		etDate = (EditText) findViewById(R.id.et_bpDate);
		etSBP = (EditText) findViewById(R.id.et_sbp);
		etDBP = (EditText) findViewById(R.id.et_dbp);
		etPulse = (EditText) findViewById(R.id.et_pulse);
		etRemark = (EditText) findViewById(R.id.et_bpRemark);
		cbIRPD = (CheckBox) findViewById(R.id.cb_irpd);

		if (NewOrEdit)
		{
			etDate.setText(getdatetime.getDateTime());
		}
		else
		{
			editData = getIntent().getParcelableExtra("BPData");
			etDate.setText(editData.getDate().substring(0, 16));
			etSBP.setText(editData.getSBP());
			etDBP.setText(editData.getDBP());
			etPulse.setText(editData.getPulse());
			etRemark.setText(editData.getRemark());
			cbIRPD.setChecked(editData.getIRPDFlag() == 1);
		}
		MeasureScreens.register(this, onUploadResult, "iCare_ADD_BLOODPRESSURE_RECORD_SERVICE");
		MeasureScreens.register(this, onUploadResult, "iCare_UPDATE_BLOODPRESSURE_RECORD_SERVICE");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(onUploadResult);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/** Save: stores the record, then uploads it when there is internet. */
	public void onClickTitleBarButton(View v)
	{
		String date = etDate.getText().toString().trim();
		String sbp = etSBP.getText().toString().trim();
		String dbp = etDBP.getText().toString().trim();
		String pulse = etPulse.getText().toString().trim();
		if (!sbp.matches("\\d{1,3}") || !dbp.matches("\\d{1,3}") || !pulse.matches("\\d{1,3}")
				|| !date.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"))
		{
			Toast.makeText(this, R.string.bp_enter_values, Toast.LENGTH_LONG).show();
			return;
		}
		// an edit that keeps the minute keeps the seconds of the record
		if (editData != null && editData.getDate().startsWith(date))
			date = editData.getDate();
		else
			date = date + ":" + getdatetime.getSecond();

		BloodPressureData bp = new BloodPressureData(userinfo.getUserName(), date, sbp, dbp, pulse,
				etRemark.getText().toString(), cbIRPD.isChecked() ? 1 : 0,
				NewOrEdit ? 0 : editData.getServerId(), 1, NewOrEdit ? 0 : editData.getRecordId());
		if (NewOrEdit)
			dbHelper.addBloodPressure(bp);
		else
			dbHelper.updatebpRecord(bp, date, bp.getRecordId());
		Log.d(TAG, "saved " + bp);

		if (commonfun.haveInternet(this, false))
		{
			progressDialog = ProgressDialog.show(this, "", getString(R.string.processing));
			Intent intent = new Intent(this, NewOrEdit ? AddBloodPressureRecordService.class : UpdateBloodPressureRecordService.class);
			intent.putExtra("BPDatas", new BloodPressureData[] { bp });
			intent.putExtra("FromActivity", NewOrEditBloodPressure.class.toString());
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
			Back(getString("0".equals(intent.getStringExtra("result")) ? R.string.BPRecord_upload : R.string.BPRecord_upload_failed));
		}
	};

	/** Tells the message and shows the list of records. */
	private void Back(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		goToHistoryList(null);
	}

	public void goToHistoryList(View v)
	{
		startActivity(new Intent(this, BP_list.class));
		finish();
	}

	public void onClickBPInfo(View v)
	{
		startActivity(new Intent(this, BPInfoActivity.class));
	}

	public void onClickBpBtUserGuide(View v)
	{
		startActivity(new Intent(this, bpBtUserGuide.class));
	}

	@Override
	public void onBackPressed()
	{
		startActivity(new Intent(this, NewOrEdit ? MyMainPage.class : BP_list.class));
		finish();
	}
}
