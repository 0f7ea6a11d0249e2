package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * Apply to or leave a service provider; extras url, customerid, spid, status, spname, openreg.
 * Declaration only for now; the service providers issue gives it its screen.
 */
public class SPApply extends MainActivity {
}
