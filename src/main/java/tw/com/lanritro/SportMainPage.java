/*
 * Entry page of the sport records. On creation it shows an optional upload message; loadRecords
 * then shows how many records are not uploaded and lists the member's records, and it reloads them
 * whenever the page is restarted. Two static helpers are shared with other screens:
 * setTitledContent builds the custom title bar for any activity, and showRecords fills a ListView
 * with sport records and opens the editor on a tap. Every button here finishes the page after
 * starting the next screen, so onBackPressed reopens MyMainPage itself rather than relying on the
 * back stack.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.entity.SportRecord;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MySportBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.com.wgh3h_SEE.R;

/**
 * Main page of the sport records (extra "upload_msg": a message to show on arrival): the member's
 * records of the last 30 days and how many are not uploaded; a tap on a record edits it, and the
 * buttons lead to a new record, the 30-day list (ViewSportRecord) and the records by day
 * (SportCalendar).
 */
public class SportMainPage extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitledContent(this, R.layout.sport_main_page, R.string.sport_main_title, 0);

		String uploadMsg = getIntent().getStringExtra("upload_msg");
		// Without the "upload_msg" extra no dialog is shown.
		if (uploadMsg != null) {
			new AlertDialog.Builder(this).setMessage(uploadMsg).setPositiveButton(R.string.submit, null).show();
		}
		loadRecords();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// onCreate already loads once, so reloading in onRestart covers only returns to a page
		// that was stopped.
		loadRecords();
	}

	private void loadRecords() {
		int count = dbHelper.getNotUploadSportRecordCountByUserName(userinfo.getUserName());
		((TextView) findViewById(R.id.textView_not_uploaded)).setText(getResources().getString(R.string.sportRecord)
				+ count + getResources().getString(R.string.how_many_not_uploaded));
		showRecords(this, (ListView) findViewById(R.id.listView_sport_records),
				dbHelper.getSportRecordByUserName(dbHelper.getUserIdByUserName(userinfo.getUserName())));
	}

	/**
	 * Sets the screen's content under the custom title bar (titlebar_new) with that title, the
	 * title bar's button showing buttonTextId (0: hidden) and no chart button. Called after
	 * super.onCreate, as requestWindowFeature must come before the content.
	 */
	static void setTitledContent(Activity activity, int layoutId, int titleId, int buttonTextId) {
		// requestWindowFeature must run before setContentView; its result tells whether the custom
		// title can be set, and without it the title views below may not exist.
		boolean customTitleSupported = activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layoutId);
		if (customTitleSupported) {
			activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
		}
		// The null checks let screens whose window lacks these title views still use this helper.
		TextView myTitleText = (TextView) activity.findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(titleId);
		}
		Button myTitleBtn = (Button) activity.findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			if (buttonTextId == 0) {
				// INVISIBLE rather than GONE keeps the button's space in the title bar layout.
				myTitleBtn.setVisibility(View.INVISIBLE);
			} else {
				myTitleBtn.setText(buttonTextId);
			}
		}
		RelativeLayout rl_btnchart = (RelativeLayout) activity.findViewById(R.id.rl_btnchart);
		if (rl_btnchart != null) {
			// The chart button is hidden on every screen that uses this helper.
			rl_btnchart.setVisibility(View.INVISIBLE);
		}
	}

	/** Lists the records; a tap opens NewOrEditSportRecord on the record and closes the screen. */
	static void showRecords(final Activity activity, ListView list, SportRecord[] records) {
		List<Object> listData = new ArrayList<Object>();
		List<Integer> listType = new ArrayList<Integer>();
		for (int i = 0; i < records.length; i++) {
			listData.add(records[i]);
			// Each record's type entry is simply its index, so the adapter gets 0, 1, 2 and so on
			// alongside the records.
			listType.add(i);
		}
		list.setAdapter(new MySportBaseAdapter(activity, listData, listType));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent();
				// false marks an edit, as opposed to the true sent by onClickNewSportRecord.
				intent.putExtra("NewOrEdit", false);
				intent.putExtra("sptData", (SportRecord) parent.getItemAtPosition(position));
				intent.setClass(activity, NewOrEditSportRecord.class);
				activity.startActivity(intent);
				// The calling screen closes, so returning from the editor does not come back
				// through the back stack.
				activity.finish();
			}
		});
	}

	public void onClickNewSportRecord(View v) {
		Intent intent = new Intent();
		intent.putExtra("NewOrEdit", true);
		intent.setClass(this, NewOrEditSportRecord.class);
		startActivity(intent);
		finish();
	}

	public void onClickViewSportRecord(View v) {
		startActivity(new Intent(this, ViewSportRecord.class));
		finish();
	}

	public void onClickSportCalendar(View v) {
		startActivity(new Intent(this, SportCalendar.class));
		finish();
	}

	/** The title bar's list button. */
	public void goToHistoryList(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MyMainPage.class));
		finish();
	}
}
