package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Cheering groups (main page menu).
 * Declaration only for now; the cheering issue gives it its screen.
 */
public class UrgeSettingPage extends MainActivity {
}
