/*
 * Covers the answers on which the service-provider page branches, each through a dialog raised
 * after the matching service has run. A session-ended answer logs the account out at once, and
 * confirming opens the login screen with the name filled in; a no-plan answer leads to MySetting;
 * an empty comment list leaves the list without an adapter; and in SPApply a refusal leaves the
 * screen open while a closed provider shows no apply button. The choice of account and password in
 * SPPages.open decides which answer each test gets.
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
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.CheckSPPermissionService;
import com.zendarel.service.GetSPService;
import com.zendarel.service.GetWeekCommentsService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;

/**
 * Job 5 and the answers the service-provider page branches on: result 2 (the session has ended: logged out,
 * then the login screen with the name), result 4 (no plan: to the plan setting), an empty comment list, and
 * in SPApply a checkSPPermission refusal and a provider that takes no new members.
 */
@RunWith(RobolectricTestRunner.class)
public class SPAnswersTest {

	@Test
	public void sessionEndedOnCommentsLogsOutToLogin() {
		// This account and password lead the comments answer to the session-ended dialog.
		SPNewMainPage page = SPPages.open("amy", "amy2023");
		StartedServices.run(GetWeekCommentsService.class);
		AlertDialog ended = ShadowAlertDialog.getLatestAlertDialog();
		// The comments path shows its message in a custom tvMessage view, while the providers path
		// uses the dialog's standard message.
		assertEquals(page.getString(R.string.cert_error), ((TextView) ended.findViewById(R.id.tvMessage)).getText().toString());
		assertLoggedOutToLogin(page, ended);
	}

	@Test
	public void sessionEndedOnProvidersLogsOutToLogin() {
		SPNewMainPage page = SPPages.open("amy", "amy2023");
		StartedServices.run(GetSPService.class);
		AlertDialog ended = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.cert_error), shadowOf(ended).getMessage().toString());
		assertLoggedOutToLogin(page, ended);
	}

	private static void assertLoggedOutToLogin(SPNewMainPage page, AlertDialog dialog) {
		// The logout already happened when the dialog appeared: the stored user name is empty
		// before anything is pressed.
		assertEquals("", new DatabaseHelper(RuntimeEnvironment.getApplication()).getLoginUserInfo().getUserName());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming opens login with the old name as an extra and finishes the page.
		assertEquals("amy", SPPages.next(page, login.class).getStringExtra("name"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void noPlanGoesToPlanSetting() {
		SPNewMainPage page = SPPages.open("carl", "carl2024");
		// For this account both services answer no-plan; each dialog's yes must start MySetting,
		// which next finds among the queued activities.
		for (Class<? extends android.app.IntentService> service : new Class[] { GetWeekCommentsService.class, GetSPService.class }) {
			StartedServices.run(service);
			AlertDialog noPlan = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(page.getString(R.string.no_plan), shadowOf(noPlan).getMessage().toString());
			noPlan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			SPPages.next(page, MySetting.class);
		}
		assertTrue(page.isFinishing());
	}

	@Test
	public void noWeeklyComments() {
		final SPNewMainPage page = SPPages.open("paula", "paula2024");
		StartedServices.run(GetWeekCommentsService.class);
		// With no comments no adapter is ever set, so the wait is on the pull-to-refresh header's
		// "Last updated" text becoming visible.
		SPPages.waitFor(() -> {
			ArrayList<View> found = new ArrayList<View>();
			page.findViewById(R.id.main_pull_refresh_view).findViewsWithText(found, "Last updated", View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty() && found.get(0).getVisibility() == View.VISIBLE;
		});
		assertNull(((ListView) page.findViewById(R.id.listview_sp_list)).getAdapter());
	}

	@Test
	public void applyRefusedOrClosed() {
		SPNewMainPage page = SPPages.open("amy", "amy2024");
		StartedServices.run(GetSPService.class);
		GridView grid = (GridView) page.findViewById(R.id.gvSPMain);
		SPPages.filled(grid);

		// amy is with the first provider: another one refuses her until she leaves it.
		grid.performItemClick(null, 1, 1);
		SPApply apply = Robolectric.buildActivity(SPApply.class, SPPages.next(page, SPApply.class)).setup().get();
		apply.findViewById(R.id.btnTitle).performClick();
		StartedServices.run(CheckSPPermissionService.class);
		assertEquals(apply.getString(R.string.sp_no_permission),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the refusal no service is started and the apply screen stays open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertFalse(apply.isFinishing());

		// The third provider takes no new members: no apply button.
		grid.performItemClick(null, 2, 2);
		Intent closedIntent = SPPages.next(page, SPApply.class);
		// The default passed is true, so reading false proves the extra was set to false.
		assertFalse(closedIntent.getBooleanExtra("openreg", true));
		SPApply closed = Robolectric.buildActivity(SPApply.class, closedIntent).setup().get();
		// The button is INVISIBLE rather than GONE, and a closed-provider text shows instead.
		assertEquals(View.INVISIBLE, closed.findViewById(R.id.btnTitle).getVisibility());
		assertTrue(closed.findViewById(R.id.tvSPClosed).isShown());
	}
}
