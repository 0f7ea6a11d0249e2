package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Screen to edit one of the wristband's alarms. Only its declaration for now; the wristband
 * issue gives it its screen.
 */
public class SmartWristbandAlarmEditActivity extends MainActivity {
	/** Extra and result key of the alarm's weekdays: a CSV of days 1-7, "0" for none. */
	public static final String WEEKS = "WEEKS";
}
