/*
 * Test helpers that reach the temperature screens the way a user does. They store the account,
 * launch the main page, skip the permission screens it starts, press its temperature button and
 * build the activity that press started. The other helpers find views by id or by shown text and
 * click them. Each fails with an AssertionError naming what was missing.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldarix.temperature.ui.TemperatureNewActivityV3;
import com.meldarix.temperature.utility.TemperatureStartup;
import com.zendarel.dao.DatabaseHelper;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tw.com.wgh3h_SEE.R;

/** Opens the temperature screens as a user reaches them: log in, main page, its temperature button. */
final class TemperatureScreens {

	private TemperatureScreens() {
	}

	/** The new-record screen that the main page's temperature button opens for that account. */
	static TemperatureNewActivityV3 open(String name, String password) {
		// The main page is the first launcher of the process: the screens share through its FileProvider.
		TemperatureStartup.instant = null;
		// Storing the user first makes the main page start as logged in.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertUser(name, password, RuntimeEnvironment.getApplication());
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		// The first start asks for runtime permissions: pass over that request.
		while (shadowOf(page).peekNextStartedActivity() != null) {
			shadowOf(page).getNextStartedActivity();
		}
		button(page, page.getString(R.string.menu_temperature)).performClick();
		return start(page, TemperatureNewActivityV3.class);
	}

	/** Builds the next screen that the activity started, which must be of that class. */
	static <T extends Activity> T start(Activity from, Class<T> screen) {
		return controller(from, screen).get();
	}

	/** Builds the next screen that the activity started, which must be of that class, up to resumed. */
	static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> screen) {
		Intent next;
		// Started intents of other classes are taken off the queue and dropped until one of the
		// wanted class turns up.
		do {
			next = shadowOf(from).getNextStartedActivity();
		} while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
		if (next == null) {
			throw new AssertionError(screen.getSimpleName() + " was not started");
		}
		// setup takes the activity through create, start and resume; visible attaches its window,
		// so its views are shown and get laid out.
		return Robolectric.buildActivity(screen, next).setup().visible();
	}

	/** The button (or other clickable view) showing that text. */
	static View button(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// More than one view may carry that text, for example a label next to a button, so the
		// matches are filtered below.
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// The first match that is a Button or has a click listener, and is currently shown, is
			// returned.
			if ((view instanceof Button || view.hasOnClickListeners()) && view.isShown()) {
				return view;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		// performClick would still fire on a hidden view, so the view must be visible for the
		// click to count.
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
	}
}
