/*
 * Drives the login screen through Robolectric against the web-service replacement and checks what
 * each login leaves behind. Each test types a name and password, clicks the login view, then runs
 * the queued services one at a time through StartedServices, in the order the app chains them:
 * LoginService first, then the plan, begin-weight and group fetches. The assertions read the local
 * database through DatabaseHelper, the default shared preferences, the latest alert dialog and the
 * screens the login activity started. The logIn helper covers the common start for tests that only
 * look at the plan fetch.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.EditText;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.service.GetWgtBeginService;
import com.zendarel.service.LoginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.WebServiceReplacement;

/** Job 1: the seed account logs in; its base data are fetched and the main page opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void seedAccountLogsInToMainPage() {
		// The replacement must answer before the login screen sends anything, so it is started
		// first in every test.
		WebServiceReplacement.ensureStarted();
		login screen = Robolectric.buildActivity(login.class).setup().get();
		((EditText) screen.findViewById(R.id.etUserName)).setText("Amy");	// login lower-cases the name
		((EditText) screen.findViewById(R.id.etPwd)).setText("amy2024");
		screen.findViewById(R.id.tvLogin).performClick();

		// The name was typed with a capital letter, so a lower-case extra shows the screen lowered
		// it before handing it to the service.
		assertEquals("amy", StartedServices.run(LoginService.class).getStringExtra("name"));
		StartedServices.run(GetMemberPlanService.class);
		StartedServices.run(GetWgtBeginService.class);
		StartedServices.run(GetUrgeCurrentGroupService.class);

		Intent next;
		// Other screens may be queued ahead of the main page, so they are passed over; the loop
		// ends on null when the main page never started, which the next assertion reports.
		do {
			next = shadowOf(screen).getNextStartedActivity();
		} while (next != null && !MyMainPage.class.getName().equals(next.getComponent().getClassName()));
		assertTrue("MyMainPage was not started", next != null);
		// The login screen finishes itself once the main page is opened, so pressing back cannot
		// return to it.
		assertTrue(screen.isFinishing());

		// The user is stored, with the base data that stubs/server/accounts.properties gives amy.
		DatabaseHelper db = new DatabaseHelper(screen);
		UserInfo user = db.getLoginUserInfo();
		assertEquals("amy", user.getUserName());
		assertEquals("amy2024", user.getUserPwd());
		// Index 0 of a basic weight record is the weight; "B" selects the begin record and "T" the
		// target record.
		assertEquals("68.5", db.getBasicWeightRecord("amy", "B")[0]);
		assertEquals("60", db.getBasicWeightRecord("amy", "T")[0]);
		assertEquals("162", db.getUserHeight("amy"));
		assertEquals("Y", db.getHasGroup("amy"));
	}

	@Test
	public void anotherAccountAsksBeforeSwitching() {
		WebServiceReplacement.ensureStarted();
		login screen = Robolectric.buildActivity(login.class).setup().get();
		// Storing one account and then logging it out leaves it as the previous login, which is
		// what makes a different name trigger the question.
		DatabaseHelper db = new DatabaseHelper(screen);
		db.insertUser("carl", "carl2024", screen);
		db.logoutUser();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		// Set to true so that the later false proves the switch rewrote it; the read below
		// defaults to true.
		prefs.edit().putBoolean("Smartband_manual_user_learned", true).apply();

		((EditText) screen.findViewById(R.id.etUserName)).setText("amy");
		((EditText) screen.findViewById(R.id.etPwd)).setText("amy2024");
		screen.findViewById(R.id.tvLogin).performClick();
		StartedServices.run(LoginService.class);
		// The answer is still pending here, so the previous account must remain the stored one.
		assertEquals("carl", db.getPreLoginUserInfo().getUserName());	// nothing stored before the answer

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.login_again_ornot), ((TextView) ask.findViewById(R.id.tvMessage)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button posts its work to the main looper, which has to be drained before
		// the database can show the new account.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("amy", db.getLoginUserInfo().getUserName());
		assertFalse(prefs.getBoolean("Smartband_manual_user_learned", true));
		StartedServices.run(GetMemberPlanService.class);
	}

	@Test
	public void planWithEmptyFieldsCountsThemAsZero() {
		// jay's plan has the empty placeholder for his age and begin waistline
		login screen = logIn("jay", "jay2024");
		StartedServices.run(GetMemberPlanService.class);
		// A result of "0" in the plan broadcast means the plan was read even though two fields
		// were the empty placeholder.
		assertEquals("0", CheeringScreens.lastBroadcast("iCare_GET_MEMBER_PLAN_SERVICE").getStringExtra("result"));
		DatabaseHelper db = new DatabaseHelper(screen);
		assertEquals("70.0", db.getBasicWeightRecord("jay", "B")[0]);
		// Index 2 of the begin record is the waistline; the empty placeholder was stored as "0.0".
		assertEquals("0.0", db.getBasicWeightRecord("jay", "B")[2]);
		assertEquals("0", db.getMealLimitType("05:15"));	// the plan's windows: no meals until 05:30
	}

	@Test
	public void planThatCannotBeReadIsNoSuccess() {
		// kay's plan has a sport count that is no number: login keeps no begin data from it
		login screen = logIn("kay", "kay2024");
		StartedServices.run(GetMemberPlanService.class);
		// A plan with a non-numeric sport count gives result "1", and the begin weight stays at
		// "0" because nothing from that plan was stored.
		assertEquals("1", CheeringScreens.lastBroadcast("iCare_GET_MEMBER_PLAN_SERVICE").getStringExtra("result"));
		assertEquals("0", new DatabaseHelper(screen).getBasicWeightRecord("kay", "B")[0]);
	}

	/**
	 * Starts the replacement, logs in with the given account and runs only LoginService; callers
	 * run whichever later service they check.
	 */
	private static login logIn(String name, String password) {
		WebServiceReplacement.ensureStarted();
		login screen = Robolectric.buildActivity(login.class).setup().get();
		((EditText) screen.findViewById(R.id.etUserName)).setText(name);
		((EditText) screen.findViewById(R.id.etPwd)).setText(password);
		screen.findViewById(R.id.tvLogin).performClick();
		StartedServices.run(LoginService.class);
		return screen;
	}
}
