package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zendarel.entity.SportItem;
import com.zendarel.entity.SportRecord;
import com.zendarel.service.SportRecordUploadService;
import com.zendarel.utility.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.wgh3h_SEE.R;

/**
 * Screen to enter a new sport record or edit one (extras: boolean "NewOrEdit", true for new;
 * SportRecord "sptData" to edit). Save stores the record as not uploaded and, online, uploads it
 * with SportRecordUploadService; either way the sport main page then shows the outcome.
 */
public class NewOrEditSportRecord extends MainActivity {

	private static final String TAG = "NewOrEditSportRecord";
	public static final String UploadSportRecordService = "iCare_UPLOAD_SPORT_RECORD_SERVICE";

	private boolean newRecord = true;
	private SportRecord sptData;
	private Spinner sportItemSpinner;
	private EditText timeEt, minutesEt, stepsEt, distanceEt, calorieEt, noteEt;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SportMainPage.setTitledContent(this, R.layout.new_or_edit_sport_record, R.string.sport_record_title, R.string.strSave);

		sportItemSpinner = (Spinner) findViewById(R.id.spinner_sport_item);
		timeEt = (EditText) findViewById(R.id.editText_sport_time);
		minutesEt = (EditText) findViewById(R.id.editText_sport_minutes);
		stepsEt = (EditText) findViewById(R.id.editText_sport_steps);
		distanceEt = (EditText) findViewById(R.id.editText_sport_distance);
		calorieEt = (EditText) findViewById(R.id.editText_sport_calorie);
		noteEt = (EditText) findViewById(R.id.editText_sport_note);

		String[] names = new String[SportItem.itemID.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = getString(SportItem.nameR[i]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sportItemSpinner.setAdapter(adapter);

		newRecord = getIntent().getBooleanExtra("NewOrEdit", true);
		sptData = getIntent().getParcelableExtra("sptData");
		if (newRecord || sptData == null) {
			newRecord = true;
			timeEt.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date()));
		} else {
			showRecord(sptData);
		}

		IntentFilter ifUploadSportRecordService = new IntentFilter(UploadSportRecordService);
		ifUploadSportRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onUploadSportRecordService, ifUploadSportRecordService);
	}

	private void showRecord(SportRecord spt) {
		for (int i = 0; i < SportItem.itemID.length; i++) {
			if (SportItem.itemID[i].equals(spt.getSportType())) {
				sportItemSpinner.setSelection(i);
			}
		}
		String time = spt.getRecordTime();
		timeEt.setText(time.length() > 16 ? time.substring(0, 16) : time);
		minutesEt.setText(String.valueOf(spt.getRunMinutes()));
		stepsEt.setText(String.valueOf(spt.getfootsteps()));
		distanceEt.setText(spt.getdistance());
		calorieEt.setText(String.valueOf((int) spt.getCalorie()));
		noteEt.setText(spt.getTextRemark());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(onUploadSportRecordService);
	}

	/** The title bar's save button. */
	public void onClickTitleBarButton(View v) {
		SportRecord spt = readRecord();
		if (spt == null) {
			Toast.makeText(this, R.string.please_enter_the_correct_time, Toast.LENGTH_SHORT).show();
			return;
		}
		if (newRecord) {
			dbHelper.addSportRecord(spt);
		} else {
			dbHelper.updateSportRecord(spt);
		}
		Log.d(TAG, "saved " + spt.getSportRecordId());

		if (commonfun.haveInternet(this, false)) {
			Intent intent = new Intent();
			intent.setClass(this, SportRecordUploadService.class);
			intent.putExtra("FromActivity", NewOrEditSportRecord.class.toString());
			intent.putExtra("SptDatas", new SportRecord[] { spt });
			startService(intent);
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
		} else {
			Back(getResources().getString(R.string.sport_record_saved_offline));
		}
	}

	/** The record the fields describe (the edited one keeps its ids), or null when a field is not valid. */
	private SportRecord readRecord() {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
			format.setLenient(false);
			String time = format.format(format.parse(timeEt.getText().toString().trim())) + ":00";
			int minutes = Integer.parseInt(minutesEt.getText().toString().trim());
			int steps = number(stepsEt);
			String distance = distanceEt.getText().toString().trim();
			Float.parseFloat(distance.length() == 0 ? "0" : distance);
			int item = sportItemSpinner.getSelectedItemPosition();
			int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
			SportRecord spt = new SportRecord(userId, SportItem.itemID[item], getString(SportItem.nameR[item]),
					noteEt.getText().toString(), number(calorieEt), minutes, time, distance.length() == 0 ? "0" : distance,
					steps, "N", null, null, null, null, null, null, null, null, null, 0, 1);
			if (!newRecord) {
				spt.setServerId(sptData.getServerId());
				spt.setSportRecordId(sptData.getSportRecordId());
				spt.setautomeasure(sptData.getautomeasure());
			}
			return spt;
		} catch (ParseException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int number(EditText et) {
		String text = et.getText().toString().trim();
		return text.length() == 0 ? 0 : Integer.parseInt(text);
	}

	BroadcastReceiver onUploadSportRecordService = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (intent.getExtras().getBoolean("result")) {
				Back(getResources().getString(R.string.sport_record_uploaded));
			} else {
				Back(getResources().getString(R.string.upload_exercise_data_failed));
			}
		}
	};

	/** The title bar's list button. */
	public void goToHistoryList(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.setClass(this, SportMainPage.class);
		startActivity(i);
		finish();
	}

	public void Back(String msg) {
		Intent i = new Intent();
		i.setClass(this, SportMainPage.class);
		i.putExtra("upload_msg", msg);
		startActivity(i);
		finish();
	}
}
