/*
 * Logs in with seed accounts that fail for different reasons and checks the message each one
 * shows. An account that is not activated can ask for the mail again, and an empty password is
 * refused before any service starts. Each test builds a fresh login screen against a started web
 * service, and logIn runs the login service so its result dialog is showing.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.service.LoginService;
import com.zendarel.service.SendVerificationEmailService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.wgh3h_SEE.R;
import webservice.WebServiceReplacement;

/** The login results other than success, with the seed accounts of stubs/server/accounts.properties. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {

	private login screen;

	@Before
	public void openLogin() {
		WebServiceReplacement.ensureStarted();
		// setup() brings the login screen to resumed, ready for typing and clicks.
		screen = Robolectric.buildActivity(login.class).setup().get();
	}

	@Test
	public void wrongPasswordIsShownAndCleared() {
		logIn("amy", "not-her-password");
		assertMessage(R.string.login_result_error_code_2);
		// After a wrong password the password field is cleared for the next try.
		assertEquals("", ((EditText) screen.findViewById(R.id.etPwd)).getText().toString());
	}

	@Test
	public void notActivatedAccountCanResendTheMail() {
		logIn("ben", "ben2024");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.account_not_activated),
				((TextView) dialog.findViewById(R.id.tvLine2)).getText().toString());

		// The negative button of the not activated dialog asks for the mail; idling lets its click
		// start the service.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The resend service receives the account name that was typed, "ben".
		assertEquals("ben", StartedServices.run(SendVerificationEmailService.class).getStringExtra("userAccount"));
		assertMessage(R.string.account_activate_email_resend);
	}

	@Test
	public void unknownAccount() {
		logIn("nobody", "whatever");
		assertMessage(R.string.account_not_exist);
	}

	@Test
	public void otherCustomersAccountIsRefused() {
		logIn("dora", "dora2024");
		assertMessage(R.string.login_result_error_code_6);
	}

	@Test
	public void emptyPasswordAsksForBoth() {
		((EditText) screen.findViewById(R.id.etUserName)).setText("amy");
		screen.findViewById(R.id.tvLogin).performClick();
		assertEquals(screen.getString(R.string.enter_account_password), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.etPwd).hasFocus());
		// The login is checked on the screen itself: no service starts, and focus moves to the
		// empty password field.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	private void logIn(String name, String password) {
		((EditText) screen.findViewById(R.id.etUserName)).setText(name);
		((EditText) screen.findViewById(R.id.etPwd)).setText(password);
		screen.findViewById(R.id.tvLogin).performClick();
		// Without this run the login service would not reply, and no result dialog would appear.
		StartedServices.run(LoginService.class);
	}

	private void assertMessage(int text) {
		// Only the newest dialog is read, so each check must follow the action that opened it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(text), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
	}
}
