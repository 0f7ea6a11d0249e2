package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * The "Me" home page (main page menu and tab).
 * Declaration only for now; the account issue gives it its screen.
 */
public class me_main extends MainActivity {
}
