/*
 * Walks gina and paula through the hub's group controls with CheeringScreens, reading the
 * database's HasGroup flag to see each web call take effect. Join, quit and create run off the
 * main thread, so each step is followed by await. GetUrgeCurrentGroupService is run by hand to
 * refresh the group title. The second test leaves a group from one partner list, then quits again
 * from another list that still holds it.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.lanritro.CheeringScreens.await;
import static tw.com.lanritro.CheeringScreens.next;
import static tw.com.lanritro.CheeringScreens.openHub;
import static tw.com.lanritro.CheeringScreens.tap;
import static tw.com.lanritro.CheeringScreens.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.service.GetUrgePartnerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;

/**
 * Job 1: a member without a group joins one by its id and password (JoinGroupV2), sees it on the
 * partner list's title, quits it (QuitGroup) and creates one (CreateGroupV2); HasGroup follows.
 */
@RunWith(RobolectricTestRunner.class)
public class CheeringGroupTest {

	@Test
	public void joinSeeQuitAndCreate() throws Exception {
		// Reads the flag the screens write, from the same application database.
		final DatabaseHelper db = new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
		UrgeSettingPage hub = openHub("gina", "gina2024");
		assertEquals(hub.getString(R.string.havenot_join_any_group), text(hub, R.id.tvGroupInfo));
		// Without a group, the join and create fields are shown.
		assertTrue(hub.findViewById(R.id.llJoin).isShown());

		// A wrong group password is refused.
		((EditText) hub.findViewById(R.id.etGroupId)).setText("8");
		((EditText) hub.findViewById(R.id.etGroupPwd)).setText("walk7");
		tap(hub, R.string.join_group);
		final String refused = hub.getString(R.string.group_not_joined);
		// The refusal arrives as a dialog from the join thread; only its message is compared.
		await(() -> refused.equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// A refused join leaves the flag at N.
		assertEquals("N", db.getHasGroup("gina"));

		((EditText) hub.findViewById(R.id.etGroupPwd)).setText("run8");
		tap(hub, R.string.join_group);
		// The flag turning Y marks the join as done; the hub's title changes only after the group
		// service runs.
		await(() -> db.getHasGroup("gina").equals("Y"));
		StartedServices.run(GetUrgeCurrentGroupService.class);
		// The title is the joined text, then the group name and a closing bracket.
		assertEquals(hub.getString(R.string.you_have_join) + "Lunch runners」", text(hub, R.id.tvGroupInfo));

		// The partner list names the group, with its id and password, and lists its members.
		tap(hub, R.string.strMyPartner);
		UrgePartnerListPage partners = next(hub, UrgePartnerListPage.class);
		StartedServices.run(GetUrgePartnerService.class);
		// The list needs both services: the members come from the partner call and the title lines
		// from the group call.
		StartedServices.run(GetUrgeCurrentGroupService.class);
		assertEquals(hub.getString(R.string.you_have_join) + "Lunch runners」", text(partners, R.id.tvUrgeSetInfo));
		assertEquals(hub.getString(R.string.groupID) + "8" + hub.getString(R.string.group_password) + "run8"
				+ hub.getString(R.string.down_brackets), text(partners, R.id.tvUrgeSetInfo2));
		// Both members of group 8 are listed.
		assertEquals(2, ((ListView) partners.findViewById(R.id.gvPartner)).getAdapter().getCount());

		// Quitting runs off the main thread; its confirmation leads back to the hub.
		partners.findViewById(R.id.btnTitle).performClick();
		// The quit confirmation is the dialog holding the cfmMsg view, unlike the plain message
		// dialogs before it.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cfmMsg) != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(hub.getString(R.string.success_out), ((TextView) done.findViewById(R.id.cfmMsg)).getText().toString());
		// The flag is already N before the confirmation is answered.
		assertEquals("N", db.getHasGroup("gina"));
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the button's handler start the hub before next looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		// Looks among the partner list's started activities, since the hub is opened from there.
		hub = next(partners, UrgeSettingPage.class);
		StartedServices.run(GetUrgeCurrentGroupService.class);
		assertEquals(hub.getString(R.string.havenot_join_any_group), text(hub, R.id.tvGroupInfo));

		// Creating a group joins it.
		((EditText) hub.findViewById(R.id.etGroupName)).setText("Night owls");
		((EditText) hub.findViewById(R.id.etGroupPwd)).setText("owl9");
		// The same password field serves both joining and creating.
		tap(hub, R.string.create_group);
		await(() -> db.getHasGroup("gina").equals("Y"));
		StartedServices.run(GetUrgeCurrentGroupService.class);
		assertEquals(hub.getString(R.string.you_have_join) + "Night owls」", text(hub, R.id.tvGroupInfo));
	}

	@Test
	public void failedQuitIsTold() throws Exception {
		final DatabaseHelper db = new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
		UrgeSettingPage hub = openHub("paula", "paula2024");
		((EditText) hub.findViewById(R.id.etGroupName)).setText("Evening swimmers");
		((EditText) hub.findViewById(R.id.etGroupPwd)).setText("swim5");
		tap(hub, R.string.create_group);
		await(() -> db.getHasGroup("paula").equals("Y"));

		// The group is left on one partner list (as from another device); quitting on an older one then fails.
		UrgePartnerListPage older = Robolectric.buildActivity(UrgePartnerListPage.class).setup().get();
		Robolectric.buildActivity(UrgePartnerListPage.class).setup().get().findViewById(R.id.btnTitle).performClick();
		await(() -> db.getHasGroup("paula").equals("N"));
		// Quitting a group that is already left fails, and the confirmation dialog shows
		// unknow_error.
		older.findViewById(R.id.btnTitle).performClick();
		final String told = hub.getString(R.string.unknow_error);
		await(() -> told.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cfmMsg)).getText().toString()));
	}
}
