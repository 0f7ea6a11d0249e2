/*
 * Drives the forgot-account screen reached from login through three sends: an empty e-mail is
 * refused on the screen with no service started, a known address runs the recovery service and
 * raises the store's mail count, and an unknown address gets the not-found message.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zendarel.service.GetAccountAndPasswordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.WebServiceReplacement;

/**
 * Job 2: login → forgot account or password. The e-mail address goes to Authenticate.asmx
 * GetAccountAndPasswordByEmail and the answer is shown; an empty address is asked for, an unknown one told.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRecoverTest {

	@Test
	public void mailIsSentForKnownAddressOnly() {
		WebServiceReplacement.ensureStarted();
		login loginScreen = Robolectric.buildActivity(login.class).setup().get();
		loginScreen.findViewById(R.id.tvGetAcdAndPwd).performClick();
		// The screen is built from the intent login really started, found by
		// AccountRegisterTest.next, which passes over permission requests.
		GetAccountAndPasswordActivity screen = Robolectric.buildActivity(GetAccountAndPasswordActivity.class,
				AccountRegisterTest.next(loginScreen, GetAccountAndPasswordActivity.class)).setup().get();
		EditText email = (EditText) screen.findViewById(R.id.etEmail);

		screen.findViewById(R.id.btnSend).performClick();
		assertEquals(screen.getString(R.string.please_enter_email), message());
		// The empty check happens on the screen itself, so nothing is queued.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		email.setText("Amy@mail.example");
		screen.findViewById(R.id.btnSend).performClick();
		StartedServices.run(GetAccountAndPasswordService.class);
		assertEquals(screen.getString(R.string.account_password_sent, "Amy@mail.example"), message());
		// One send for the known address leaves the count at exactly one.
		assertEquals("1", WebServiceReplacement.store().account("amy").get("recoveryMails"));

		email.setText("nobody@mail.example");
		screen.findViewById(R.id.btnSend).performClick();
		StartedServices.run(GetAccountAndPasswordService.class);
		assertEquals(screen.getString(R.string.email_not_found), message());
	}

	/**
	 * Reads the newest alert dialog, so each assertion sees the dialog raised by the click just
	 * before it.
	 */
	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
