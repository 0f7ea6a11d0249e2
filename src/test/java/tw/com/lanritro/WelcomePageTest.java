/*
 * Drives the app's start in Robolectric: it builds WelcomePage, steps the looper and real time
 * until the splash starts login and finishes, and checks the 300 ms vibration. It then builds
 * login from the captured intent and checks its fields, labels and Bluetooth notice. printShown
 * walks the view tree depth first, and assertShown ties one TextView to one string resource.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.WebServiceReplacement;

/** The start: the splash shows, vibrates, and after two seconds opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {

	@Test
	public void splashOpensLogin() throws Exception {
		WebServiceReplacement.ensureStarted();
		// setup() runs create, start and resume, so the layout is attached before the check below.
		WelcomePage welcome = Robolectric.buildActivity(WelcomePage.class).setup().get();
		assertTrue(((ViewGroup) welcome.findViewById(android.R.id.content)).getChildCount() > 0);

		// The splash runs on its own thread (vibrate, sleep 2 s, start login, finish): move the
		// clock on and wait, up to 10 s of real time, until that thread has started login and
		// finished the splash.
		Intent next = null;
		// Stops as soon as both the intent and isFinishing are seen. With the splash's 2 s sleep
		// that is around round 20, and the 100 rounds allow at most about 10 s.
		for (int i = 0; i < 100 && (next == null || !welcome.isFinishing()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getNextStartedActivity takes the intent off Robolectric's queue, so later calls
			// return null; this guard keeps the first one.
			if (next == null) {
				next = shadowOf(welcome).getNextStartedActivity();
			}
			Thread.sleep(100);
		}
		assertNotNull("WelcomePage did not start login", next);
		assertEquals(login.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertEquals(300, shadowOf(welcome.getSystemService(Vibrator.class)).getMilliseconds());

		login screen = Robolectric.buildActivity(login.class, next).setup().get();
		printShown(screen.getWindow().getDecorView());
		assertTrue(screen.findViewById(R.id.etUserName).isShown());
		assertTrue(screen.findViewById(R.id.etPwd).isShown());
		assertShown(screen, R.id.tvRegister, R.string.register);
		assertShown(screen, R.id.tvGetAcdAndPwd, R.string.forgot_account_password);
		assertShown(screen, R.id.tvLogin, R.string.log_in);

		// Robolectric has no BLE by default, so the notice says Bluetooth 4.0 is not supported.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals(screen.getString(R.string.title_no_support_bluetooth4_0), shadowOf(notice).getTitle().toString());
		// Only the start of the message is checked, so any text after the resource string passes.
		assertTrue(shadowOf(notice).getMessage().toString()
				.startsWith(screen.getString(R.string.content_no_support_bluetooth4_0)));
	}

	/** What the screen shows, for the README's start command: each visible text or field. */
	private static void printShown(android.view.View view) {
		// isShown also checks ancestors, so a hidden group skips its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// EditText is a TextView, so fields print too: a plain EditText with no text and hint
			// Name gives "EditText:  [Name]".
			System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printShown(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void assertShown(login screen, int id, int textId) {
		// The id must name a TextView in login's layout: another view type fails this cast, and a
		// missing id gives null and a NullPointerException below.
		TextView view = (TextView) screen.findViewById(id);
		assertTrue(view.isShown());
		assertEquals(screen.getString(textId), view.getText().toString());
	}
}
