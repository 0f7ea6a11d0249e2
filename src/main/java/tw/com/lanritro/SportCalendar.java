package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Calendar of the sport records. Only its declaration for now; the sport and wristband issues give
 * it its screen.
 */
public class SportCalendar extends MainActivity {
}
