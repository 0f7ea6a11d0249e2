/*
 * Drives the band alarm and sedentary screens end to end. Each screen opens the day picker for a
 * result; pickDays plays that picker and hands its answer back. The test then reads what the
 * screen saved in the database and what it pushes to the band. The day list comes back as
 * ascending day numbers, or 0 for none.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calrovia.ble.LsBleManager;
import com.wheelSelector.picker.TimePicker;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SedentaryRecord;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;

/**
 * Job 4 of the sport area: from the band settings, an alarm is added with its days, and the
 * sedentary reminder is switched on with its interval and days; and the weekdays string that the
 * day picker gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class BandAlarmTest {

	/** Picks the days on the day picker that the screen opened, and hands the result back to it. */
	private static void pickDays(Activity screen, String expectedWeeks, int... rows) {
		// The screen must already have started the picker for a result; its request intent both
		// builds the picker and addresses the reply.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		SmartWristbandWeekEditActivity days = Robolectric.buildActivity(SmartWristbandWeekEditActivity.class,
				request.intent).setup().get();
		// Each click toggles one day row, so rows already on are switched off.
		for (int row : rows) {
			days.findViewById(row).performClick();
		}
		// Back closes the picker and sets its result, which carries the WEEKS string.
		days.onBackPressed();
		Intent result = shadowOf(days).getResultIntent();
		assertEquals(expectedWeeks, result.getStringExtra(SmartWristbandAlarmEditActivity.WEEKS));
		shadowOf(screen).receiveResult(request.intent, shadowOf(days).getResultCode(), result);
	}

	@Test
	public void alarmAndSedentaryReminder() {
		SportSetTest.bindBand("A883");
		SportSet set = SportSetTest.open();
		set.findViewById(R.id.relativeLayout_alarm).performClick();
		Intent intent = shadowOf(set).getNextStartedActivity();
		ActivityController<SmartWristbandAlarmSettingsActivity> alarmsController = Robolectric
				.buildActivity(SmartWristbandAlarmSettingsActivity.class, intent).setup();
		SmartWristbandAlarmSettingsActivity alarms = alarmsController.get();

		// A new alarm at 06:45 on Friday and Tuesday (picked in that order).
		alarms.findViewById(R.id.button_add_alarm).performClick();
		SmartWristbandAlarmEditActivity edit = Robolectric.buildActivity(SmartWristbandAlarmEditActivity.class,
				shadowOf(alarms).getNextStartedActivity()).setup().get();
		((TimePicker) ((FrameLayout) edit.findViewById(R.id.frameLayout_alarm_time)).getChildAt(0)).setTime(6, 45);
		edit.findViewById(R.id.relativeLayout_alarm_weeks).performClick();
		// Rows 5 then 2 give 2,5: the list is sorted whatever the click order, and the label reads
		// Tuesday, Friday.
		pickDays(edit, "2,5", R.id.RelativeLayout5, R.id.RelativeLayout2);
		assertEquals(edit.getString(R.string.week_day_tuesday) + ", " + edit.getString(R.string.week_day_friday),
				((TextView) edit.findViewById(R.id.textView_alarm_weeks)).getText().toString());
		// The title button saves the alarm to the database.
		edit.findViewById(R.id.btnTitle).performClick();
		List<ContentValues> stored = SportRecordTest.db().getAlarmClocks();
		assertEquals(1, stored.size());
		assertEquals(6, (int) stored.get(0).getAsInteger("Hour"));
		assertEquals(45, (int) stored.get(0).getAsInteger("Minute"));
		assertEquals("2,5", stored.get(0).getAsString("Weeks"));
		// Pausing and resuming makes the list screen reload, now with the one stored alarm.
		alarmsController.pause().resume();
		assertEquals(1, ((ListView) alarms.findViewById(R.id.listView_alarms)).getAdapter().getCount());
		// What the settings screen pushes to the band once it is connected.
		CommonFunction.setCallReminderAndAlarmClock(alarms, LsBleManager.getInstance());
		// The band setting joins 1, the hh:mm time and the day list with bars.
		assertEquals("1|06:45|2,5", LsBleManager.getInstance().getDeviceSetting(SportSetTest.BAND, "AlarmClock"));

		// The sedentary reminder: on, every 40 minutes, on weekdays only.
		alarms.findViewById(R.id.button_sedentary).performClick();
		SmartWristbandSedentarySettingActivity sedentary = Robolectric.buildActivity(
				SmartWristbandSedentarySettingActivity.class, shadowOf(alarms).getNextStartedActivity()).setup().get();
		// This tap leaves the reminder on, as getIsOpen shows below.
		sedentary.findViewById(R.id.relativeLayout_SedentaryReminder).performClick();
		sedentary.findViewById(R.id.relativeLayout_SedentaryInterval).performClick();
		android.app.Dialog wheel = ShadowAlertDialog.getLatestDialog();
		((NumberPicker) wheel.findViewById(R.id.wheel_value)).setValue(1);
		// Confirming wheel index 1 saves a 40-minute interval.
		wheel.findViewById(R.id.btnConfirm).performClick();
		sedentary.findViewById(R.id.relativeLayout_SedentaryWeeks).performClick();
		// The sedentary picker opens with all seven days on, so unticking rows 6 and 7 leaves 1 to
		// 5.
		pickDays(sedentary, "1,2,3,4,5", R.id.RelativeLayout6, R.id.RelativeLayout7);
		sedentary.findViewById(R.id.btnTitle).performClick();
		SedentaryRecord saved = SportRecordTest.db().getSedentaryReminderSetting();
		assertEquals(1, saved.getIsOpen());
		assertEquals(40, saved.getIntervalTime());
		assertEquals("1,2,3,4,5", saved.getWeeks());

		// No day left gives "0", shown as never.
		SmartWristbandSedentarySettingActivity again = Robolectric.buildActivity(
				SmartWristbandSedentarySettingActivity.class).setup().get();
		// The new screen opens with the weekdays saved above, so unticking rows 1 to 5 leaves none
		// and the picker sends 0.
		again.findViewById(R.id.relativeLayout_SedentaryWeeks).performClick();
		pickDays(again, "0", R.id.RelativeLayout1, R.id.RelativeLayout2, R.id.RelativeLayout3, R.id.RelativeLayout4,
				R.id.RelativeLayout5);
		assertEquals(again.getString(R.string.alarm_no_day),
				((TextView) again.findViewById(R.id.textView_weeks)).getText().toString());
	}
}
