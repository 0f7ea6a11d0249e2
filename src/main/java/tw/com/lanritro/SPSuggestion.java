package tw.com.lanritro;

import com.zendarel.utility.MainActivity;

/**
 * One weekly comment of a service provider; extras profileimgurl, spname, phone, commentdate, comment, commentid, txdate, isnews, isQA, NeedFeed.
 * Declaration only for now; the service providers issue gives it its screen.
 */
public class SPSuggestion extends MainActivity {
}
