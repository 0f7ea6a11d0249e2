package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Settings of the wristband's alarms. Only its declaration for now; the sport and wristband issues
 * give it its screen.
 */
public class SmartWristbandAlarmSettingsActivity extends MainActivity {
}
