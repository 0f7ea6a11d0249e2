package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Main page of the sport records (extra "upload_msg": a message to show on arrival). Only its
 * declaration for now; the sport and wristband issues give it its screen.
 */
public class SportMainPage extends MainActivity {
}
