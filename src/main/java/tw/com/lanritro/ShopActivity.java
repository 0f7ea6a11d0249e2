package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * The shop page; extra shopUrl.
 * Declaration only for now; the service providers issue gives it its screen.
 */
public class ShopActivity extends MainActivity {
}
