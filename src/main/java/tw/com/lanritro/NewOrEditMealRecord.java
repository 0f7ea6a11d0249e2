package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * New or edited meal record; extra NewOrEdit.
 * Declaration only for now; the meals issue gives it its screen.
 */
public class NewOrEditMealRecord extends MainActivity {
}
