/*
 * Lists the wristband's stored alarms and opens the edit screen for one of them, for a new alarm,
 * or for the sedentary reminder. onResume reloads the alarms from dbHelper each time the screen
 * shows, so changes saved on the edit screen appear on return. The list rows and the alarms field
 * share their positions, and the item click relies on this to pick the tapped alarm. The click
 * passes the alarm's id, on state, time and weeks as extras, while a new alarm starts the edit
 * screen with no extras.
 */
package tw.com.lanritro;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendarel.utility.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tw.com.wgh3h_SEE.R;

/**
 * Settings of the wristband's alarms: the stored alarms (a tap edits one on
 * SmartWristbandAlarmEditActivity), a new alarm, and the sedentary reminder
 * (SmartWristbandSedentarySettingActivity). The band gets them when the settings screen syncs.
 */
public class SmartWristbandAlarmSettingsActivity extends MainActivity {

	/**
	 * Replaced wholesale on every onResume; row i of the list shows alarms.get(i), so the adapter
	 * and this list must always be set together.
	 */
	private List<ContentValues> alarms = new ArrayList<ContentValues>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SportMainPage.setTitledContent(this, R.layout.smart_wristband_alarm_settings_layout, R.string.alarm_settings_title, 0);

		((ListView) findViewById(R.id.listView_alarms)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes alarms directly, which holds because onResume built the adapter
				// rows from this same list in the same order.
				ContentValues alarm = alarms.get(position);
				Intent intent = new Intent(SmartWristbandAlarmSettingsActivity.this, SmartWristbandAlarmEditActivity.class);
				intent.putExtra("AlarmId", alarm.getAsInteger("_id"));
				intent.putExtra("IsOpen", alarm.getAsInteger("IsOpen"));
				intent.putExtra("Hour", alarm.getAsInteger("Hour"));
				intent.putExtra("Minute", alarm.getAsInteger("Minute"));
				intent.putExtra(SmartWristbandAlarmEditActivity.WEEKS, alarm.getAsString("Weeks"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded here rather than in onCreate, so the list is refreshed each time the edit or
		// sedentary screen finishes and this one resumes.
		alarms = dbHelper.getAlarmClocks();
		List<String> rows = new ArrayList<String>();
		for (ContentValues alarm : alarms) {
			// A row reads as the zero-padded time and two spaces (hour 7, minute 5 gives "07:05
			// "), then the week text, then the on label only when IsOpen is 1; Locale.US keeps the
			// digits ASCII.
			rows.add(String.format(Locale.US, "%02d:%02d  ", alarm.getAsInteger("Hour"), alarm.getAsInteger("Minute"))
					+ SmartWristbandAlarmEditActivity.weeksText(this, alarm.getAsString("Weeks"))
					+ (alarm.getAsInteger("IsOpen") == 1 ? "  " + getString(R.string.alarm_on) : ""));
		}
		((ListView) findViewById(R.id.listView_alarms)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	public void onClickAddAlarm(View v) {
		startActivity(new Intent(this, SmartWristbandAlarmEditActivity.class));
	}

	public void onClickSedentary(View v) {
		startActivity(new Intent(this, SmartWristbandSedentarySettingActivity.class));
	}

	/** The title bar's list button. */
	public void goToHistoryList(View v) {
		// Only closes this screen, returning to whichever screen started it.
		finish();
	}
}
