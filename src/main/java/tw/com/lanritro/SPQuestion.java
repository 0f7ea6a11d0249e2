package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Ask the service provider a question (SP page title button).
 * Declaration only for now; the service providers issue gives it its screen.
 */
public class SPQuestion extends MainActivity {
}
