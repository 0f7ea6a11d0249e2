/*
 * Opens the screens the measure tests use, in the order a user reaches them. mainPageAsAmy seeds
 * the database and builds the main page, then clears the started-screen queue so later lookups see
 * only what a click starts. click finds a button by its shown text, and started and open consume
 * that queue, skipping other screens, to build the wanted one from its own intent. The queue read
 * here belongs to the application, so these helpers see screens started by any activity.
 */
package tw.com.lanritro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zendarel.dao.DatabaseHelper;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import webservice.WebServiceReplacement;

/** Opens the screens of the measure tests as a user reaches them: the main page, then what it starts. */
final class MeasurePages {

	private MeasurePages() {
	}

	/**
	 * The main page, with the web-service replacement answering and amy logged in (with the profile and
	 * begin and target weights that login stores for her); the screens it starts first are passed over.
	 */
	static MyMainPage mainPageAsAmy() {
		// The web-service replacement must be answering before the main page is built.
		WebServiceReplacement.ensureStarted();
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
		db.updateUserHeight("amy", "162");
		db.updateGenderInUserTable("amy", "0");
		// The values after the weight are fed straight to the stored record; "B" marks it as the
		// begin weight and "T" below as the target.
		db.addBasicWeightRecord("amy", "68.5", "31", "82", "98", "B");
		db.addBasicWeightRecord("amy", "60", "25", "74", "92", "T");
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		// Discards every screen the main page started while being set up, so the first started
		// intent a test reads comes from its own click.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return page;
	}

	/** Clicks the button of the main page that shows that text. */
	static void click(MyMainPage page, int textId) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches every view showing the text, not only buttons, so non-button views are passed
		// over below.
		page.getWindow().getDecorView().findViewsWithText(found, page.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button) {
				view.performClick();
				return;
			}
		}
		// Reached only when no button shows the text; the error names the missing text.
		throw new AssertionError("no button " + page.getString(textId));
	}

	/** The intent of the next started screen, passing over others before it. */
	static Intent started(Class<? extends Activity> screen) {
		Intent intent;
		// Each intent read is removed from the queue, so screens of other classes before the match
		// are lost to later calls.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (screen.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		// The queue ran empty without a screen of that class.
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	/** Opens the next started screen of that class. */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}
}
