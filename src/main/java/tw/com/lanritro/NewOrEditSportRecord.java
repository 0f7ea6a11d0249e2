package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Screen to enter a new sport record or edit one (extras: boolean "NewOrEdit", true for new;
 * SportRecord "sptData" to edit). Only its declaration for now; the sport and wristband issues
 * give it its screen.
 */
public class NewOrEditSportRecord extends MainActivity {
}
