/*
 * Reads the alarm from the extras into alarmId, the on/off switch, the weekdays CSV and a wheel
 * TimePicker, and writes them back through dbHelper only on save or delete. The weekdays go out to
 * SmartWristbandWeekEditActivity and come back in onActivityResult, which refreshes the label
 * through weeksText. Every exit just finishes this activity.
 */
package tw.com.lanritro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wheelSelector.picker.TimePicker;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * Screen to edit one of the wristband's alarms (extras: int "AlarmId", 0 for a new alarm, "IsOpen",
 * "Hour", "Minute" and WEEKS). Its days are picked on SmartWristbandWeekEditActivity; save keeps the
 * alarm in the AlarmClock table, delete removes it, and both go back to the alarm list.
 */
public class SmartWristbandAlarmEditActivity extends MainActivity {
	/** Extra and result key of the alarm's weekdays: a CSV of days 1-7, "0" for none. */
	public static final String WEEKS = "WEEKS";
	private static final int WEEKS_CHOOSE = 0;
	/**
	 * Indexed by day minus 1: day 1 is Monday and day 7 is Sunday.
	 */
	private static final int[] DAY_NAMES = { R.string.week_day_monday, R.string.week_day_tuesday,
			R.string.week_day_wednesday, R.string.week_day_thursday, R.string.week_day_friday,
			R.string.week_day_saturday, R.string.week_day_sunday };

	/**
	 * Indexed by m_intSwitch, 0 for off and 1 for on.
	 */
	private int[] m_intResId = { R.drawable.switch_off, R.drawable.switch_on };
	private int alarmId;
	private int m_intSwitch;
	private String weeks;
	private TimePicker timePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SportMainPage.setTitledContent(this, R.layout.smart_wristband_alarm_edit_layout, R.string.alarm_edit_title, R.string.strSave);

		Intent intent = getIntent();
		alarmId = intent.getIntExtra("AlarmId", 0);
		// A new alarm starts switched on; the value must be 0 or 1, or the switch image lookup
		// throws.
		m_intSwitch = intent.getIntExtra("IsOpen", 1);
		weeks = intent.getStringExtra(WEEKS) != null ? intent.getStringExtra(WEEKS) : "0";
		timePicker = new TimePicker(this, 23, 1);
		// Defaults to 07:00 when the extras carry no time.
		timePicker.setTime(intent.getIntExtra("Hour", 7), intent.getIntExtra("Minute", 0));
		((FrameLayout) findViewById(R.id.frameLayout_alarm_time)).addView(timePicker);
		// Alarm id 0 means the alarm is not saved yet, so there is nothing to delete.
		findViewById(R.id.button_alarm_delete).setVisibility(alarmId == 0 ? View.GONE : View.VISIBLE);

		final ImageView switchIv = (ImageView) findViewById(R.id.imageView_alarm_switch);
		switchIv.setImageResource(m_intResId[m_intSwitch]);
		findViewById(R.id.relativeLayout_alarm_switch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1 - x flips 0 to 1 and 1 to 0.
				m_intSwitch = 1 - m_intSwitch;
				switchIv.setImageResource(m_intResId[m_intSwitch]);
			}
		});
		findViewById(R.id.relativeLayout_alarm_weeks).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(SmartWristbandAlarmEditActivity.this, SmartWristbandWeekEditActivity.class);
				// The week screen starts from the current selection.
				i.putExtra(WEEKS, weeks);
				startActivityForResult(i, WEEKS_CHOOSE);
			}
		});
		((TextView) findViewById(R.id.textView_alarm_weeks)).setText(weeksText(this, weeks));
	}

	/** The days of a weekdays CSV by name ("Monday, Friday"), or "Never" for "0". */
	static String weeksText(Context context, String weeks) {
		if (weeks == null || weeks.equals("0")) {
			return context.getString(R.string.alarm_no_day);
		}
		StringBuilder text = new StringBuilder();
		// Days keep their CSV order, so "7,2" gives "Sunday, Tuesday"; a part outside 1-7 makes
		// the parse or the array lookup throw.
		for (String day : weeks.split(",")) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(context.getString(DAY_NAMES[Integer.parseInt(day.trim()) - 1]));
		}
		return text.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled week screen keeps the previous days.
		if (requestCode == WEEKS_CHOOSE && resultCode == RESULT_OK) {
			weeks = data.getStringExtra(WEEKS);
			((TextView) findViewById(R.id.textView_alarm_weeks)).setText(weeksText(this, weeks));
		}
	}

	/** The title bar's save button. */
	public void onClickTitleBarButton(View v) {
		// alarmId 0 is passed as is for a new alarm; the hour and minute are read from the picker
		// at the moment of saving.
		dbHelper.saveAlarmClock(alarmId, m_intSwitch, timePicker.getHour(), timePicker.getMin(), weeks);
		finish();
	}

	public void onClickDelete(View v) {
		// Reached only for a saved alarm, since the delete button is hidden when alarmId is 0.
		dbHelper.deleteAlarmClock(alarmId);
		finish();
	}

	/** The title bar's list button: back without saving. */
	public void goToHistoryList(View v) {
		finish();
	}
}
