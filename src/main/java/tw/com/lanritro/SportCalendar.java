/*
 * Shows one day's sport records at a time, starting today; the previous and next buttons move the
 * shared day calendar and reload the list. Upload gathers that day's records that are not
 * uploaded, starts SportRecordUploadService with them, and shows a progress dialog that cannot be
 * cancelled. The receiver registered in onCreate for NewOrEditSportRecord.UploadSportRecordService
 * closes the dialog, toasts the result and reloads the day. It stays registered until onDestroy,
 * so any such broadcast while the screen exists is handled.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.SportRecord;
import com.zendarel.service.SportRecordUploadService;
import com.zendarel.utility.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tw.com.wgh3h_SEE.R;

/**
 * The sport records by day (today first; the buttons step a day back or on). Upload sends the
 * day's records that are not uploaded yet through SportRecordUploadService.
 */
public class SportCalendar extends MainActivity {

	/**
	 * The day shown; every date string of this screen is derived from it through dayText.
	 */
	private final Calendar day = Calendar.getInstance();
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SportMainPage.setTitledContent(this, R.layout.sport_calendar, R.string.sport_calendar_title, 0);

		IntentFilter ifUploadSportRecordService = new IntentFilter(NewOrEditSportRecord.UploadSportRecordService);
		ifUploadSportRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered before the first load, so an upload started from this screen always has its
		// reply handled here.
		registerReceiver(onUploadSportRecordService, ifUploadSportRecordService);
		loadDay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(onUploadSportRecordService);
	}

	private String dayText() {
		// Locale.US keeps the date digits ASCII whatever the device locale is.
		return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(day.getTime());
	}

	private void loadDay() {
		((TextView) findViewById(R.id.textView_sport_day)).setText(dayText());
		SportMainPage.showRecords(this, (ListView) findViewById(R.id.listView_sport_day),
				dbHelper.getSportRecordByUserNameAndDay(userinfo.getUserName(), dayText()));
	}

	public void onClickPreviousDay(View v) {
		// DAY_OF_MONTH arithmetic carries over month and year ends, so stepping back from the
		// first of a month reaches the last day of the previous one.
		day.add(Calendar.DAY_OF_MONTH, -1);
		loadDay();
	}

	public void onClickNextDay(View v) {
		day.add(Calendar.DAY_OF_MONTH, 1);
		loadDay();
	}

	public void onClickUpload(View v) {
		SportRecord[] spt = dbHelper.getNotUploadSportRecordByUserName(userinfo.getUserName(), dayText(), "N");
		// With nothing to send, or no network, the service is not started and no dialog appears.
		if (spt.length == 0) {
			Toast.makeText(this, R.string.data_empty, Toast.LENGTH_SHORT).show();
		} else if (!commonfun.haveInternet(this, false)) {
			Toast.makeText(this, R.string.network_not_stable_try_again_later, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, SportRecordUploadService.class);
			intent.putExtra("FromActivity", SportCalendar.class.toString());
			intent.putExtra("SptDatas", spt);
			startService(intent);
			// The last argument makes the dialog not cancellable, so only the receiver's broadcast
			// closes it.
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
		}
	}

	BroadcastReceiver onUploadSportRecordService = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
			// The dialog may be missing or already closed when a broadcast comes without an upload
			// started here.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			// Bundle.getBoolean gives false for a missing "result", which shows as a failed
			// upload.
			boolean result = intent.getExtras().getBoolean("result");
			Toast.makeText(SportCalendar.this, result ? R.string.sport_day_uploaded
					: R.string.upload_exercise_data_failed, Toast.LENGTH_SHORT).show();
			// Reloaded so the list reflects what the upload changed.
			loadDay();
		}
	};

	/** The title bar's list button. */
	public void goToHistoryList(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back always returns to SportMainPage and closes this screen, since SportMainPage
		// finished itself when it opened this one.
		startActivity(new Intent(this, SportMainPage.class));
		finish();
	}
}
