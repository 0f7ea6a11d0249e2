/*
 * Fills the blood pressure form, blank with the current time for a new record or from the passed
 * record when editing. On save it validates the entries, stores the record locally and passes it
 * to upload from MeasureRecordPage. The NewOrEdit flag decides at every step whether the record is
 * added or updated, and which service receives it.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.zendarel.entity.BloodPressureData;
import com.zendarel.service.AddBloodPressureRecordService;
import com.zendarel.service.UpdateBloodPressureRecordService;

import tw.com.wgh3h_SEE.R;

/**
 * New / edit blood pressure record page (started from MyMainPage, and from BP_list with
 * "NewOrEdit"=false and the record as "BPData"). Saves the record in the database, then uploads it
 * through AddBloodPressureRecordService ("BPDatas") when new, or UpdateBloodPressureRecordService
 * (FromActivity = NewOrEditBloodPressure.class.toString()) when edited, and listens for
 * iCare_ADD_BLOODPRESSURE_RECORD_SERVICE and iCare_UPDATE_BLOODPRESSURE_RECORD_SERVICE.
 */
public class NewOrEditBloodPressure extends MeasureRecordPage
{
	private static final String TAG = "NewOrEditBloodPressure";

	/** The record being edited; null for a new one. */
	private BloodPressureData editData;
	private EditText etDate, etSBP, etDBP, etPulse, etRemark;
	private CheckBox cbIRPD;

	public NewOrEditBloodPressure()
	{
		// Gives the base page the list page class and the upload success and failure messages.
		super(BP_list.class, R.string.BPRecord_upload, R.string.BPRecord_upload_failed);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The two title strings cover the new and edit cases; the two actions are the results this
		// page listens for.
		setPage(R.layout.bp_add, R.string.strNewBPRecord, R.string.strEditBPRecord,
				"iCare_ADD_BLOODPRESSURE_RECORD_SERVICE", "iCare_UPDATE_BLOODPRESSURE_RECORD_SERVICE");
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
			// Only the first 16 characters, "yyyy/MM/dd HH:mm", are shown, which is the form that
			// save accepts.
			etDate.setText(editData.getDate().substring(0, 16));
			etSBP.setText(editData.getSBP());
			etDBP.setText(editData.getDBP());
			etPulse.setText(editData.getPulse());
			etRemark.setText(editData.getRemark());
			cbIRPD.setChecked(editData.getIRPDFlag() == 1);
		}
	}

	/** Save: stores the record, then uploads it when there is internet. */
	public void onClickTitleBarButton(View v)
	{
		String date = etDate.getText().toString().trim();
		String sbp = etSBP.getText().toString().trim();
		String dbp = etDBP.getText().toString().trim();
		String pulse = etPulse.getText().toString().trim();
		// Each reading must be 1 to 3 digits and the date exactly "yyyy/MM/dd HH:mm". For example,
		// an SBP of "1200" or a date with no time is refused, and nothing is saved.
		if (!sbp.matches("\\d{1,3}") || !dbp.matches("\\d{1,3}") || !pulse.matches("\\d{1,3}")
				|| !date.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"))
		{
			Toast.makeText(this, R.string.bp_enter_values, Toast.LENGTH_LONG).show();
			return;
		}
		// recordTime gets the record's original stored date when editing, and null for a new
		// record.
		date = recordTime(date, NewOrEdit ? null : editData.getDate());
		// An edited record keeps its server id and record id so the update reaches the same row; a
		// new record uses 0 for both.
		BloodPressureData bp = new BloodPressureData(userinfo.getUserName(), date, sbp, dbp, pulse,
				etRemark.getText().toString(), cbIRPD.isChecked() ? 1 : 0,
				NewOrEdit ? 0 : editData.getServerId(), 1, NewOrEdit ? 0 : editData.getRecordId());
		if (NewOrEdit)
			dbHelper.addBloodPressure(bp);
		else
			dbHelper.updatebpRecord(bp, date, bp.getRecordId());
		Log.d(TAG, "saved " + bp);
		// The upload starts only after the local save, and it sends the record as a one-element
		// array under "BPDatas".
		upload(NewOrEdit ? AddBloodPressureRecordService.class : UpdateBloodPressureRecordService.class, "BPDatas",
				new BloodPressureData[] { bp });
	}

	public void onClickBPInfo(View v)
	{
		startActivity(new Intent(this, BPInfoActivity.class));
	}

	public void onClickBpBtUserGuide(View v)
	{
		startActivity(new Intent(this, bpBtUserGuide.class));
	}
}
