package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Forgot account or password (opened from login).
 * Declaration only for now; the login issue gives it its screen.
 */
public class GetAccountAndPasswordActivity extends MainActivity {
}
