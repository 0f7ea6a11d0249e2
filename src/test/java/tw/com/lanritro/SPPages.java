/*
 * Test helpers shared by the service-provider tests: open logs an account in locally and reaches
 * SPNewMainPage through the main page's menu, the way a user does; next takes a started activity
 * of a given class out of the queue; filled and waitFor poll until background work shows on the
 * views, idling the main looper between polls so that posted UI updates run. The class keeps no
 * state of its own, since everything lives in the shadows and the application database.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.zendarel.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tw.com.wgh3h_SEE.R;
import webservice.WebServiceReplacement;

/** Opens the service-provider page from the main page as a user does, and waits for its lists. */
final class SPPages {

	/**
	 * Only static helpers, so no instances.
	 */
	private SPPages() {
	}

	/** Logs the account in, opens the main page and taps its service-provider button. */
	static SPNewMainPage open(String name, String password) {
		WebServiceReplacement.ensureStarted();
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertUser(name, password, RuntimeEnvironment.getApplication());
		MyMainPage main = Robolectric.buildActivity(MyMainPage.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.strSPmain), View.FIND_VIEWS_WITH_TEXT);
		// The first view with that text is clicked without checking its type, unlike
		// MemberSettingTest.button.
		found.get(0).performClick();
		return Robolectric.buildActivity(SPNewMainPage.class, next(main, SPNewMainPage.class)).setup().get();
	}

	/** The next activity that the screen started of that class (others are passed over). */
	static Intent next(Activity screen, Class<? extends Activity> type) {
		Intent next;
		// Every intent looked at is removed from the queue, so intents skipped here are also gone
		// for later calls.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			if (type.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	/** Waits until the list's background thread has filled it (idling the main looper meanwhile). */
	static Adapter filled(final AdapterView<?> list) {
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return list.getAdapter() != null;
			}
		});
		return list.getAdapter();
	}

	static void waitFor(BooleanSupplier done) {
		// The deadline is 15 seconds of wall time, after which the test fails.
		long end = System.currentTimeMillis() + 15000;
		// Idling once before the first check lets a condition met by already posted work pass
		// without sleeping.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// Sleeps 20 ms between polls so that background threads can run.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void assertText(String expected, Activity screen, int id) {
		assertEquals(expected, ((android.widget.TextView) screen.findViewById(id)).getText().toString());
	}
}
