package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Food calorie table (main page menu).
 * Declaration only for now; the meals issue gives it its screen.
 */
public class meal_kal extends MainActivity {
}
