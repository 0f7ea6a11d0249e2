/*
 * Opens the glucose screens the way a user reaches them, logged in as amy, and turns the page's
 * wheels and the network connection. The glucose tests chain next and open: next pops the intent
 * an activity started, and open builds the screen from that intent.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.wheelSelector.picker.FourItemPicker;
import com.zendarel.dao.DatabaseHelper;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tw.com.wgh3h_SEE.R;

/** Opens the glucose screens as a user does, logged in as the seed account amy. */
final class GlucosePages {

	private GlucosePages() {
	}

	/** Logs amy in, opens the main page and taps its blood glucose button: the glucose page. */
	static NewOrEditBloodglucose openFromMainPage() {
		// amy is inserted into the local user table, so the main page opens already logged in.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
		MyMainPage main = Robolectric.buildActivity(MyMainPage.class).setup().get();
		// Every activity the main page started on its first launch is drained, so the next call
		// finds only the one the glucose button starts.
		while (shadowOf(main).peekNextStartedActivity() != null) {
			shadowOf(main).getNextStartedActivity();	// the first start's permission request
		}
		ArrayList<View> found = new ArrayList<View>();
		// The button is found by its visible text. found.get(0) fails at once if no view shows
		// that text.
		main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.menu_blood_glucose), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return open(NewOrEditBloodglucose.class, next(main, NewOrEditBloodglucose.class));
	}

	/** The next screen that activity started, which must be of that class. */
	static Intent next(android.app.Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next one. A
		// screen that started nothing gives null and fails on getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start and resume, so the screen returns ready to take clicks.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Sets the period wheel (0 stomach empty, 1 before meal, 2 after meal) and the value, as the user turns them. */
	static void pick(NewOrEditBloodglucose page, int period, int value) {
		((FourItemPicker) page.findViewById(R.id.DatePicker_glu)).setItem(period, value / 100, value / 10 % 10, value % 10);
	}

	static String text(android.app.Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * The network that was active when the phone went offline, kept so it can be restored later.
	 */
	private static NetworkInfo network;

	/** Takes the phone off line, or back on line. */
	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			network = cm.getActiveNetworkInfo();
		}
		// online(true) only restores what an earlier online(false) saved; with nothing saved it
		// sets null and the phone stays offline.
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}
}
