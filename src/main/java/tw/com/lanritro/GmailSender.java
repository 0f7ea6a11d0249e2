/*
 * Keeps an account name and password, and sendMail validates its inputs and then always throws.
 */
package tw.com.lanritro;

/**
 * Sends a mail from a Gmail account. This build carries no mail transport (no JavaMail), so
 * sendMail checks its arguments and then throws, and the caller logs the failure; the app reaches
 * contacts by text message instead. (NewOrEditBloodglucose.SendMailToRelatedParty, its only user,
 * is not called.)
 */
public class GmailSender
{
	private final String user;
	private final String password;

	public GmailSender(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	public String getUser()
	{
		return user;
	}

	/**
	 * synchronized, so calls on one instance run one at a time.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception
	{
		// Recipients are checked before the account. Blank or whitespace-only text is rejected.
		if (recipients == null || recipients.trim().length() == 0)
			throw new IllegalArgumentException("no recipients");
		if (user == null || password == null)
			throw new IllegalStateException("no account");
		// The message carries the recipients and subject but not the password.
		throw new UnsupportedOperationException("sending mail is not available in this build (to " + recipients + ": " + subject + ")");
	}
}
