/*
 * Exercises logging out from the main page and keeping database copies inside the app's own
 * storage. The logout test first seeds a logged-in account and two preferences, lets the main page
 * register and upload a push token through the web-service replacement, then confirms the
 * title-button dialog and runs DeleteTokenService. It then checks that the token is gone on the
 * server side, the account is cleared, the preferences are back to their defaults and the login
 * screen opens with the name already typed. The second test cancels the same dialog and looks only
 * at where the crash-log copies were written.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.C2DMUploadService;
import com.zendarel.service.DeleteTokenService;
import com.zendarel.service.UpdateTokenService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.WebServiceReplacement;

/**
 * Job 4: the title button asks, DeleteTokenService removes the push token on the web service
 * (AndroidDeviceToken.asmx DeleteToken), the user is logged out, the prefs are reset and the login
 * screen opens with the account name filled in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutDeletesTokenAndOpensLoginWithName() {
		WebServiceReplacement.ensureStarted();
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Both values are set away from their defaults so the reset after logout can be seen: the
		// shop address becomes empty and the sleep start goes from 23 to 21.
		sp.edit().putString("ShopUrl", "http://www.shop.example/Default.aspx").putInt("PREF_SLEEP_START", 23).apply();

		// The main page registers with GCM; the id is stored and uploaded.
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		StartedServices.run(C2DMUploadService.class);
		StartedServices.run(UpdateTokenService.class);
		// The token the app stored locally must be the one the replacement holds for the account,
		// so its removal later can be checked by value.
		String token = db.GetC2DMRegId();
		assertTrue(WebServiceReplacement.store().account("amy").tokens("gcm").contains(token));

		page.findViewById(R.id.btnTitle).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) ask.findViewById(R.id.tvMessage)).getText().toString()
				.startsWith(page.getString(R.string.logout_confirm)));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button only posts work; draining the main looper lets logout run
		// and queue DeleteTokenService.
		shadowOf(Looper.getMainLooper()).idle();
		StartedServices.run(DeleteTokenService.class);

		assertFalse(WebServiceReplacement.store().account("amy").tokens("gcm").contains(token));
		// After logout the stored login user has an empty name rather than being absent.
		assertEquals("", db.getLoginUserInfo().getUserName());
		assertEquals("", sp.getString("ShopUrl", null));
		assertEquals(21, sp.getInt("PREF_SLEEP_START", 0));
		assertTrue(page.isFinishing());

		// Skips any other started screen until the login screen; null means it was never started.
		Intent next;
		do {
			next = shadowOf(page).getNextStartedActivity();
		} while (next != null && !login.class.getName().equals(next.getComponent().getClassName()));
		assertTrue("login was not started", next != null);
		// The login screen is built from the very intent the main page sent, so the filled-in name
		// proves that intent carried it.
		login screen = Robolectric.buildActivity(login.class, next).setup().get();
		assertEquals("amy", ((EditText) screen.findViewById(R.id.etUserName)).getText().toString());
	}

	@Test
	public void databaseCopiesStayPrivate() {
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		page.findViewById(R.id.btnTitle).performClick();
		// The negative button cancels logout, yet the database copies are still written on the
		// tap.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// the databases are still saved on tapping, in a folder of the app's own, not on shared storage
		assertNull(new File(Environment.getExternalStorageDirectory(), "CrashLog").listFiles());
		// The private folder must hold at least one entry whose name starts with the app prefix.
		assertTrue(new File(page.getFilesDir(), "CrashLog").list()[0].startsWith("iCare_"));
	}
}
