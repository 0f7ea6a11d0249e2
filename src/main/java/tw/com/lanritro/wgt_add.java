/*
 * Edits one weight record. With NewOrEdit the date starts at the current time; otherwise the
 * fields are filled from the WgtData record. Saving validates the entries, writes the record to
 * dbHelper (adding it, or updating the row found by its original date) and passes it to the base
 * class's upload. A second receiver loads the measure info page when GetWgtMainService replies; it
 * is registered in onCreate and unregistered in onDestroy. The body composition button builds a
 * record from the fields without saving it.
 */
package tw.com.lanritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.zendarel.entity.WeightRecord;
import com.zendarel.service.GetWgtMainService;
import com.zendarel.service.WeightRecordUploadService;

import tw.com.wgh3h_SEE.R;

/**
 * New weight / body composition record page (the "Measure" tab, opened with "NewOrEdit"=true; from
 * wgt_list with "NewOrEdit"=false and the record as "WgtData"). Saves the record, then uploads it
 * through WeightRecordUploadService ("WgtDatas", FromActivity = wgt_add.class.toString()) and
 * listens for iCare_WGT_UPLOAD_DATA. Shows the measure info page of GetWgtMainService
 * (iCare_GET_WGTMAIN_SERVICE), and the body composition of the values entered.
 */
public class wgt_add extends MeasureRecordPage
{
	private static final String TAG = "wgt_add";

	/** The record being edited; null for a new one. */
	private WeightRecord editData;
	private EditText etDate, etWeight, etBodyFat, etWaist, etButtocks, etWater, etMuscle, etBone, etBmr, etVfat;

	public wgt_add()
	{
		// Passes the list page and the upload and upload-failed messages to MeasureRecordPage.
		super(wgt_list.class, R.string.WgtRecord_upload, R.string.WgtRecord_upload_failed);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPage(R.layout.wgt_add, R.string.strNewWgtRecord, R.string.strEditWgtRecord, "iCare_WGT_UPLOAD_DATA");
		etDate = (EditText) findViewById(R.id.et_wgtDate);
		etWeight = (EditText) findViewById(R.id.et_weight);
		etBodyFat = (EditText) findViewById(R.id.et_bodyFat);
		etWaist = (EditText) findViewById(R.id.et_waist);
		etButtocks = (EditText) findViewById(R.id.et_buttocks);
		etWater = (EditText) findViewById(R.id.et_water);
		etMuscle = (EditText) findViewById(R.id.et_muscle);
		etBone = (EditText) findViewById(R.id.et_bone);
		etBmr = (EditText) findViewById(R.id.et_bmr);
		etVfat = (EditText) findViewById(R.id.et_vfat);

		if (NewOrEdit)
		{
			etDate.setText(getdatetime.getDateTime());
		}
		else
		{
			editData = getIntent().getParcelableExtra("WgtData");
			// Keeps the first 16 characters, "yyyy/MM/dd HH:mm", which is the shape the save check
			// requires; the stored date must be at least that long.
			etDate.setText(editData.getDate().substring(0, 16));
			etWeight.setText(editData.getWeight());
			etBodyFat.setText(editData.getBodyFat());
			etWaist.setText(editData.getWaistLine());
			etButtocks.setText(editData.getButtock());
			etWater.setText(editData.getWater());
			etMuscle.setText(editData.getMuscle());
			etBone.setText(editData.getBone());
			etBmr.setText(editData.getBasalMetabolism());
			etVfat.setText(editData.getVisceralFatLevel());
		}
		// Registered before the service starts, so its reply cannot arrive unheard.
		MeasureScreens.register(this, onMeasureInfo, "iCare_GET_WGTMAIN_SERVICE");
		if (commonfun.haveInternet(this, false))
			startService(new Intent(this, GetWgtMainService.class));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(onMeasureInfo);
	}

	/** The record of the values entered; the time as entered, with seconds. */
	private WeightRecord enteredRecord()
	{
		// An edit passes the record's original date to recordTime; a new record passes null.
		String date = recordTime(etDate.getText().toString().trim(), NewOrEdit ? null : editData.getDate());
		// A new record gets an empty server id and record id 0. An empty BMR or visceral fat field
		// becomes null; every other empty field becomes "0".
		return new WeightRecord(userinfo.getUserName(), date, NewOrEdit ? "" : editData.getServerID(), value(etWeight),
				value(etBodyFat), value(etWaist), value(etButtocks), value(etBone), value(etMuscle), value(etWater),
				etBmr.length() == 0 ? null : value(etBmr), etVfat.length() == 0 ? null : value(etVfat), "0", "", "N", 1,
				NewOrEdit ? 0 : editData.getRecordId());
	}

	/** The number entered, "0" when nothing is. */
	private static String value(EditText et)
	{
		String text = et.getText().toString().trim();
		return text.length() == 0 ? "0" : text;
	}

	/** Save: stores the record, then uploads it when there is internet. */
	public void onClickTitleBarButton(View v)
	{
		// The date must have exactly this zero-padded shape and the weight must be a positive
		// number. Failing either shows the toast and saves nothing.
		if (!etDate.getText().toString().trim().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}")
				|| MeasureScreens.number(etWeight.getText().toString()) <= 0)
		{
			Toast.makeText(this, R.string.wgt_enter_values, Toast.LENGTH_LONG).show();
			return;
		}
		WeightRecord record = enteredRecord();
		// BMR and visceral fat are checked through value() because the record holds null for them
		// when they are empty. Empty fields read "0" and pass. Only plain decimals pass: "65.5"
		// does, while "-1", ".5" and "65." do not.
		for (String number : new String[] { record.getBodyFat(), record.getWaistLine(), record.getButtock(), record.getBone(),
				record.getMuscle(), record.getWater(), value(etBmr), value(etVfat) })
		{
			if (!number.matches("\\d+(\\.\\d+)?"))
			{
				Toast.makeText(this, R.string.wgt_enter_values, Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (NewOrEdit)
		{
			dbHelper.addWeightRecord(record);
			// The user's weight is updated only when the first record returned for the user has
			// this record's id.
			if (dbHelper.getWeightRecordArrayByUserName(userinfo.getUserName(), false)[0].getRecordId() == record.getRecordId())
				dbHelper.updateUserWeight(userinfo.getUserName(), record.getWeight());
		}
		else
			dbHelper.updateWeightRecordByDate(record, editData.getDate());
		Log.d(TAG, "saved " + record);

		// Runs after the local save, so the record is stored whatever happens to the upload.
		upload(WeightRecordUploadService.class, "WgtDatas", new WeightRecord[] { record });
	}

	private BroadcastReceiver onMeasureInfo = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only a result of "0" loads the page; the asset base URL lets the HTML refer to files
			// in the app's assets.
			if ("0".equals(intent.getStringExtra("result")))
				((WebView) findViewById(R.id.wv_wgtinfo)).loadDataWithBaseURL("file:///android_asset/",
						intent.getStringExtra("infohtml"), "text/html", "utf-8", null);
		}
	};

	/** The body composition page of the values entered. */
	public void onClickBodyInfo(View v)
	{
		// Uses the entered values as they stand, unsaved and unvalidated.
		startActivity(MeasureScreens.bodyInfo(this, iCareBodyInfoActivity.class, enteredRecord()));
	}
}
