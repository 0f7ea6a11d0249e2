/*
 * Checks that the push registration id is stored in the local database and added to the account's
 * tokens after login, with the default locale choosing the path: in US the GCM path ends in
 * UpdateTokenService, in simplified Chinese the androidpn user name is uploaded by
 * AndroidPNUploadService. Each test sets the locale before logging in, and restoreLocale puts the
 * saved default back after every test so later tests are unaffected. logInAsAmy is also used by
 * MemberSettingTest to switch accounts.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.AndroidPNUploadService;
import com.zendarel.service.LoginService;
import com.zendarel.service.UpdateTokenService;

import java.util.Locale;

import org.androidpn.client.XmppManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.wgh3h_SEE.R;
import webservice.WebServiceReplacement;

/**
 * Job 2: after login the push service's registration id is stored and uploaded. Outside zh-CN the
 * GCM stand-in delivers it to the app's GCMReceiver, which stores it and starts UpdateTokenService
 * (AndroidDeviceToken.asmx); in zh-CN it is the androidpn user name, uploaded by AndroidPNUploadService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

	/**
	 * Read when the test instance is created, before any test changes the default.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void gcmRegistrationIdIsStoredAndUploaded() {
		Locale.setDefault(Locale.US);
		login screen = logInAsAmy();

		// GCMRegistrar delivered a registration id to GCMReceiver, which stored it and started the upload.
		String regId = new DatabaseHelper(screen).GetC2DMRegId();
		// The id is the failure message; more than 20 characters shows a real id was stored, not
		// an empty value.
		assertTrue(regId, regId.length() > 20);
		// The upload service's intent carries the stored id as its token extra.
		assertEquals(regId, StartedServices.run(UpdateTokenService.class).getStringExtra("token"));
		assertTrue(WebServiceReplacement.store().account("amy").tokens("gcm").contains(regId));
	}

	@Test
	public void storedRegistrationIdIsUploadedAtLogin() throws InterruptedException {
		Locale.setDefault(Locale.US);
		// An id already stored before login must be uploaded without a new registration.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).SetC2DMRegId("stored-gcm-id");
		logInAsAmy();

		// login uploads a stored id itself, on a thread of its own
		for (int i = 0; i < 50 && !WebServiceReplacement.store().account("amy").tokens("gcm").contains("stored-gcm-id"); i++) {
			Thread.sleep(100);
		}
		assertTrue(WebServiceReplacement.store().account("amy").tokens("gcm").contains("stored-gcm-id"));
	}

	@Test
	public void androidpnUserNameIsStoredAndUploadedInChina() {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		login screen = logInAsAmy();

		StartedServices.run(AndroidPNUploadService.class);
		String regId = new DatabaseHelper(screen).GetC2DMRegId();
		assertTrue(regId.length() > 0);
		// On this path the stored id is exactly the XMPP user name.
		assertEquals(XmppManager.getUsername(), regId);
		assertTrue(WebServiceReplacement.store().account("amy").tokens("androidpn").contains(regId));
	}

	static login logInAsAmy() {
		WebServiceReplacement.ensureStarted();
		login screen = Robolectric.buildActivity(login.class).setup().get();
		((EditText) screen.findViewById(R.id.etUserName)).setText("amy");
		((EditText) screen.findViewById(R.id.etPwd)).setText("amy2024");
		// The login tap only starts LoginService, which does the login once it is run.
		screen.findViewById(R.id.tvLogin).performClick();
		StartedServices.run(LoginService.class);
		return screen;
	}
}
