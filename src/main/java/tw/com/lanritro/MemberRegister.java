package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * New member registration (opened from login).
 * Declaration only for now; the login issue gives it its screen.
 */
public class MemberRegister extends MainActivity {
}
