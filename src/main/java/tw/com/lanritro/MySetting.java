package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Member settings (main page menu).
 * Declaration only for now; the account issue gives it its screen.
 */
public class MySetting extends MainActivity {
}
