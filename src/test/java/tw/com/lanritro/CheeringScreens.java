/*
 * Supplies the cheering tests' steps. openHub logs in and reaches the hub, next and tap move
 * between screens, and rows, text and lastBroadcast read results. await waits for work done on
 * screen threads. next consumes the started-activity queue of the screen it is given, so calls
 * must follow the order in which screens start each other.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.GetUrgeCurrentGroupService;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tw.com.wgh3h_SEE.R;
import webservice.WebServiceReplacement;

/** Moves through the cheering screens as a user does, from the main page on. */
final class CheeringScreens {

	private CheeringScreens() {
	}

	/** Logs the account in locally, opens the main page, taps Cheering and lets the hub load its group. */
	static UrgeSettingPage openHub(String user, String password) {
		WebServiceReplacement.ensureStarted();
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertUser(user, password, RuntimeEnvironment.getApplication());
		MyMainPage main = Robolectric.buildActivity(MyMainPage.class).setup().get();
		// button8 is the main page's Cheering button.
		main.findViewById(R.id.button8).performClick();
		UrgeSettingPage hub = next(main, UrgeSettingPage.class);
		// Runs the group service the hub started, so the hub shows its group before the caller
		// looks.
		StartedServices.run(GetUrgeCurrentGroupService.class);
		return hub;
	}

	/** Builds the next activity of that class that the screen started. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent next;
		do {
			// Each call removes one intent from the queue; intents for other screens, or with no
			// component, are dropped along the way.
			next = shadowOf(from).getNextStartedActivity();
		} while (next != null && (next.getComponent() == null || !screen.getName().equals(next.getComponent().getClassName())));
		assertTrue(screen.getSimpleName() + " was not started", next != null);
		// Builds the screen with the started intent, so it sees the extras its caller put there.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Taps the button that shows that text. */
	static void tap(Activity screen, int textId) {
		ArrayList<View> found = new ArrayList<View>();
		// Android matches any view whose text contains the string, ignoring case, so the first
		// match in tree order is tapped.
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		assertTrue("no button " + screen.getString(textId), found.size() > 0);
		found.get(0).performClick();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of one view of each row of a list. */
	static ArrayList<String> rows(ListView list, int id) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Makes a new view per row with no convertView, so rows off screen are read too; each
			// row must hold a TextView with that id.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return rows;
	}

	/** The last broadcast sent with that action. */
	static Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Keeps the latest match, since broadcasts are listed in sending order.
			last = action.equals(intent.getAction()) ? intent : last;
		}
		assertTrue("no broadcast " + action, last != null);
		return last;
	}

	/** Waits, up to 10 s, for a web call that a screen makes on its own thread. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Checks before sleeping, so a condition already true costs no wait; at most 100 rounds of
		// 100 ms.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			// Delivers what the thread posted to the main looper before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
