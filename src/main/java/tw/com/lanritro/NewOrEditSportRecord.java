/*
 * Builds the sport-record form and fills it in one of two ways: a new record gets the current
 * time, and an edited one gets its fields and its nine stored photos. On save, readRecord turns
 * the fields back into a SportRecord. The record always goes to the local database first. Only
 * after that, and only when online, is it passed to the upload service, while a non-cancelable
 * progress dialog waits for the broadcast on the UploadSportRecordService action. The receiver for
 * that broadcast lives from onCreate to onDestroy and ends the screen through Back. The photos
 * array is shared by the edit load, the gallery picker and readRecord.
 */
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
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.SportItem;
import com.zendarel.entity.SportRecord;
import com.zendarel.service.SportRecordUploadService;
import com.zendarel.utility.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.wgh3h_SEE.R;

/**
 * Screen to enter a new sport record or edit one (extras: boolean "NewOrEdit", true for new;
 * SportRecord "sptData" to edit), with up to nine photos picked from the gallery. Save stores the
 * record as not uploaded and, online, uploads it with SportRecordUploadService; either way the
 * sport main page then shows the outcome.
 */
public class NewOrEditSportRecord extends MainActivity {

	private static final String TAG = "NewOrEditSportRecord";
	public static final String UploadSportRecordService = "iCare_UPLOAD_SPORT_RECORD_SERVICE";

	private boolean newRecord = true;
	private SportRecord sptData;
	private Spinner sportItemSpinner;
	private EditText timeEt, minutesEt, stepsEt, distanceEt, calorieEt, noteEt;
	private ProgressDialog progressDialog;
	private static final int REQUEST_PHOTO = 1;
	/** The record's photos 1-9, null where there is none. */
	private final byte[][] photos = new byte[9][];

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

		// Spinner position i stands for SportItem.itemID[i] and nameR[i], so both arrays must keep
		// the same length and order; showRecord and readRecord rely on this.
		String[] names = new String[SportItem.itemID.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = getString(SportItem.nameR[i]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sportItemSpinner.setAdapter(adapter);

		newRecord = getIntent().getBooleanExtra("NewOrEdit", true);
		sptData = getIntent().getParcelableExtra("sptData");
		// A missing record forces new mode, so a save adds a row instead of updating one that was
		// never loaded.
		if (newRecord || sptData == null) {
			newRecord = true;
			timeEt.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date()));
		} else {
			showRecord(sptData);
			// Each part supplies three photos, filling places 0-2, 3-5 and 6-8; a part with fewer
			// than three entries would make arraycopy throw.
			System.arraycopy(dbHelper.getSportPicturesBySportRecordIdPart1(sptData.getSportRecordId()), 0, photos, 0, 3);
			System.arraycopy(dbHelper.getSportPicturesBySportRecordIdPart2(sptData.getSportRecordId()), 0, photos, 3, 3);
			System.arraycopy(dbHelper.getSportPicturesBySportRecordIdPart3(sptData.getSportRecordId()), 0, photos, 6, 3);
		}
		showPhotoCount();

		IntentFilter ifUploadSportRecordService = new IntentFilter(UploadSportRecordService);
		ifUploadSportRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onUploadSportRecordService, ifUploadSportRecordService);
	}

	private void showRecord(SportRecord spt) {
		for (int i = 0; i < SportItem.itemID.length; i++) {
			// There is no break, so the last matching item wins; with no match the spinner stays
			// on its first item.
			if (SportItem.itemID[i].equals(spt.getSportType())) {
				sportItemSpinner.setSelection(i);
			}
		}
		String time = spt.getRecordTime();
		// The pattern yyyy/MM/dd HH:mm is 16 characters, so a stored 19-character time ending in
		// ":00" is shown without its seconds and still parses on save.
		timeEt.setText(time.length() > 16 ? time.substring(0, 16) : time);
		minutesEt.setText(String.valueOf(spt.getRunMinutes()));
		stepsEt.setText(String.valueOf(spt.getfootsteps()));
		distanceEt.setText(spt.getdistance());
		// The cast drops the fraction, so 152.7 kcal shows as 152 and is saved back as 152.
		calorieEt.setText(String.valueOf((int) spt.getCalorie()));
		noteEt.setText(spt.getTextRemark());
	}

	private void showPhotoCount() {
		int count = 0;
		for (byte[] photo : photos) {
			count += photo == null ? 0 : 1;
		}
		((TextView) findViewById(R.id.textView_sport_photos)).setText(getString(R.string.sport_photos, count));
	}

	/** Picks a photo for the first free place of the nine. */
	public void onClickAddPhoto(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Takes the first null place; when all nine are filled, the read bytes are dropped and
			// the count stays at 9.
			for (int i = 0; i < photos.length; i++) {
				if (photos[i] == null) {
					photos[i] = out.toByteArray();
					break;
				}
			}
			showPhotoCount();
		} catch (IOException e) {
			Log.d(TAG, "photo " + e);
		}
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

		// The record is already stored locally, so when offline the screen can return at once with
		// the offline message.
		if (commonfun.haveInternet(this, false)) {
			Intent intent = new Intent();
			intent.setClass(this, SportRecordUploadService.class);
			intent.putExtra("FromActivity", NewOrEditSportRecord.class.toString());
			intent.putExtra("SptDatas", new SportRecord[] { spt });
			startService(intent);
			// The last argument false makes the dialog non-cancelable, so the screen waits until
			// onUploadSportRecordService cancels it.
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
		} else {
			Back(getResources().getString(R.string.sport_record_saved_offline));
		}
	}

	/** The record the fields describe (the edited one keeps its ids), or null when a field is not valid. */
	private SportRecord readRecord() {
		try {
			// Non-lenient parsing rejects out-of-range fields such as month 13 or minute 75 with a
			// ParseException.
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
			format.setLenient(false);
			// Formatting the parsed Date again gives the stored time the pattern's exact form, and
			// ":00" adds the seconds that showRecord trims later.
			String time = format.format(format.parse(timeEt.getText().toString().trim())) + ":00";
			// Minutes are required: an empty field throws NumberFormatException, while empty steps
			// and calories fall back to 0 through number.
			int minutes = Integer.parseInt(minutesEt.getText().toString().trim());
			int steps = number(stepsEt);
			String distance = distanceEt.getText().toString().trim();
			// Parsed only to reject text that is not a number; the result is dropped, the entered
			// string is kept, and an empty field is stored as "0".
			Float.parseFloat(distance.length() == 0 ? "0" : distance);
			int item = sportItemSpinner.getSelectedItemPosition();
			int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
			SportRecord spt = new SportRecord(userId, SportItem.itemID[item], getString(SportItem.nameR[item]),
					noteEt.getText().toString(), number(calorieEt), minutes, time, distance.length() == 0 ? "0" : distance,
					steps, "N", photos[0], photos[1], photos[2], photos[3], photos[4], photos[5], photos[6], photos[7],
					photos[8], 0, 1);
			// An edit keeps the loaded record's server id, local id and automeasure so
			// updateSportRecord targets the same row.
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

	/**
	 * Empty or blank text counts as 0; any other non-integer throws NumberFormatException, which
	 * readRecord catches.
	 */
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

	/**
	 * Works like onBackPressed but also passes the outcome text as "upload_msg" for SportMainPage
	 * to show.
	 */
	public void Back(String msg) {
		Intent i = new Intent();
		i.setClass(this, SportMainPage.class);
		i.putExtra("upload_msg", msg);
		startActivity(i);
		finish();
	}
}
