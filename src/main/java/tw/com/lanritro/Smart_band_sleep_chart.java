package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Chart of the wristband's sleep by day, week or month. Only its declaration for now; the sport
 * and wristband issues give it its screen.
 */
public class Smart_band_sleep_chart extends MainActivity {
}
