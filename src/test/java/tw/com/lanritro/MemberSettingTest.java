/*
 * Drives the member-settings screen through one session: the main page's menu button starts
 * MySetting, each service the screen starts is run with StartedServices before its result is
 * asserted, and the checks read both the WebServiceReplacement store and the local DatabaseHelper
 * tables. The steps depend on each other, because later checks reuse the account record, the first
 * screen and the database rows left by earlier ones. The helpers read a view's text, the latest
 * dialog's message and a main-page menu button found by its visible text; button is also used by
 * MyMainPageTest.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.AddMeasureTimesService;
import com.zendarel.service.GetUserInfoService;
import com.zendarel.service.UpdateUserService;
import com.zendarel.service.UploadProfileImageToTempService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.Store;
import webservice.WebServiceReplacement;

/**
 * Job 3: main page → member settings. The member's data comes from MemberRegister.asmx GetUserInfo,
 * changes (a new password too) are saved with UpdateUser, the weekly measuring targets with
 * UPMeasureTimesSET into the reminder settings the glucose screen reads; the bug report opens from here.
 * The checks: an e-mail address of another account is refused; the targets are the logged-in account's, and
 * an empty one is refused.
 * A photo saved with the changes shows when the settings are opened again, from GetUserInfo's address.
 * An account without a nickname shows an empty nickname field.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberSettingTest {

	@Test
	public void showSaveTargetsAndBugReport() throws Exception {
		// The web service must be running before any screen starts a service that calls it.
		WebServiceReplacement.ensureStarted();
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Inserting the user into the local database is what lets the main page open as already
		// logged in.
		db.insertUser("fay", "fay2024", RuntimeEnvironment.getApplication());
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		button(page, R.string.strMemberSetting).performClick();
		// The screen is built from the intent the main page really started, so it gets the extras
		// the menu button put in.
		MySetting screen = Robolectric.buildActivity(MySetting.class, AccountRegisterTest.next(page, MySetting.class))
				.setup().get();

		// The fields stay empty until the user-info service has run, so every field check must
		// come after this call.
		StartedServices.run(GetUserInfoService.class);
		assertEquals("fay", text(screen, R.id.tvAccount));
		assertEquals("Fay Wu", text(screen, R.id.etName));
		assertEquals("fay@mail.example", text(screen, R.id.etEmail));
		assertEquals("1988/11/02", text(screen, R.id.tvBirthday));
		assertTrue(((RadioButton) screen.findViewById(R.id.rbFemale)).isChecked());
		assertEquals("Taichung City", ((Spinner) screen.findViewById(R.id.spArea)).getSelectedItem());
		// The birthday from the server answer is also written back to the local user table.
		assertEquals("1988/11/02", db.getBirthdayInUserTable("fay"));

		// Another member's e-mail address is refused; nothing changes.
		((EditText) screen.findViewById(R.id.etEmail)).setText("amy@mail.example");
		// Saving with an address another account already uses must show email_used, and the server
		// record must keep the old address.
		screen.findViewById(R.id.btnSave).performClick();
		StartedServices.run(UpdateUserService.class);
		assertEquals(screen.getString(R.string.email_used), message());
		// Later checks read this same record again after the next saves.
		Store.Account fay = WebServiceReplacement.store().account("fay");
		assertEquals("fay@mail.example", fay.get("mail"));

		((EditText) screen.findViewById(R.id.etEmail)).setText("fay@mail.example");
		((EditText) screen.findViewById(R.id.etNickname)).setText("Fay W");
		((EditText) screen.findViewById(R.id.etNewPassword)).setText("fay2025");
		// The picked photo is 20 pixels wide, and the later wait recognises the reloaded photo by
		// that width.
		AccountRegisterTest.pickPhoto(screen, 20);
		screen.findViewById(R.id.btnSave).performClick();
		// The photo upload is run before the update, and only then is the save message checked.
		StartedServices.run(UploadProfileImageToTempService.class);
		StartedServices.run(UpdateUserService.class);
		assertEquals(screen.getString(R.string.save_success), message());
		assertEquals("Fay W", fay.get("nickname"));
		assertEquals("fay2025", fay.get("password"));
		// The new password is checked both in the server record and in the local login row.
		assertEquals("fay2025", db.getLoginUserInfo().getUserPwd());

		// Opened again, the settings show the photo from the address that GetUserInfo gives.
		button(page, R.string.strMemberSetting).performClick();
		// A second MySetting is built only to watch its image view; the steps after the wait still
		// use the first screen.
		final ImageView photo = (ImageView) Robolectric.buildActivity(MySetting.class,
				AccountRegisterTest.next(page, MySetting.class)).setup().get().findViewById(R.id.ivProfile);
		StartedServices.run(GetUserInfoService.class);
		// The photo loads off the main thread, so the wait idles and polls until the bitmap is the
		// 20 pixels wide given to pickPhoto.
		SPPages.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 20);

		((EditText) screen.findViewById(R.id.etBpTimes)).setText("3");
		((EditText) screen.findViewById(R.id.etBgTimes)).setText("7");
		// A blood-pressure target of 3 and a glucose target of 7 are saved; locally they become
		// reminder settings "0" = 3 and "1" = 7.
		screen.findViewById(R.id.btnSaveTargets).performClick();
		StartedServices.run(AddMeasureTimesService.class);
		assertEquals(screen.getString(R.string.save_success), message());
		assertEquals("7", fay.get("measure.bg"));
		assertEquals(3, db.getReminderSetting("0"));
		assertEquals(7, db.getReminderSetting("1"));

		screen.findViewById(R.id.btnBugReport).performClick();
		// The bug-report button starts the debug activity.
		assertEquals(debug.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// amy logs in on the same phone (the switch's "yes"): her targets are her own; an empty one is refused.
		db.logoutUser();
		// After logout, logging in as the second account raises a dialog, and its positive button
		// must be pressed and the looper idled before the main page is rebuilt.
		PushTokenTest.logInAsAmy();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MyMainPage main = Robolectric.buildActivity(MyMainPage.class).setup().get();
		button(main, R.string.strMemberSetting).performClick();
		MySetting amys = Robolectric.buildActivity(MySetting.class, AccountRegisterTest.next(main, MySetting.class)).setup().get();
		// The new account starts with both targets at 0, not the first account's 3 and 7.
		assertEquals("0", text(amys, R.id.etBpTimes));
		assertEquals("0", text(amys, R.id.etBgTimes));
		((EditText) amys.findViewById(R.id.etBpTimes)).setText("6");
		((EditText) amys.findViewById(R.id.etBgTimes)).setText("");
		amys.findViewById(R.id.btnSaveTargets).performClick();
		StartedServices.run(AddMeasureTimesService.class);
		// One empty target fails the whole save: the 6 typed for pressure reaches neither the
		// server record nor the local reminder, which stays 0.
		assertEquals(amys.getString(R.string.update_fail), message());
		assertEquals("", WebServiceReplacement.store().account("amy").get("measure.bp"));
		assertEquals(0, db.getReminderSetting("0"));
	}

	/** paula registered without a nickname: the field shows empty, and saving keeps it empty. */
	@Test
	public void emptyNickname() throws Exception {
		WebServiceReplacement.ensureStarted();
		// The user is inserted locally only, so the nickname comes from whatever the server holds
		// for this account.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertUser("paula", "paula2024",
				RuntimeEnvironment.getApplication());
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		button(page, R.string.strMemberSetting).performClick();
		MySetting screen = Robolectric.buildActivity(MySetting.class, AccountRegisterTest.next(page, MySetting.class))
				.setup().get();
		StartedServices.run(GetUserInfoService.class);
		// The nickname field shows an empty string, and the save that follows must succeed and
		// store it empty.
		assertEquals("", text(screen, R.id.etNickname));
		screen.findViewById(R.id.btnSave).performClick();
		StartedServices.run(UpdateUserService.class);
		assertEquals(screen.getString(R.string.save_success), message());
		assertEquals("", WebServiceReplacement.store().account("paula").get("nickname"));
	}

	private static String text(MySetting screen, int id) {
		// The cast to TextView also covers EditText fields.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String message() {
		// Always the newest dialog, so each call must come right after the step that raised it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The main page's menu button showing that text. */
	static Button button(MyMainPage page, int textId) {
		// The search runs over the whole window and matches the string in the current locale;
		// views with that text that are not buttons are skipped, and the first button wins.
		ArrayList<View> found = new ArrayList<View>();
		page.getWindow().getDecorView().findViewsWithText(found, page.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button) {
				return (Button) view;
			}
		}
		// The message names the missing text, so a renamed or hidden menu entry is easy to find.
		throw new AssertionError("no button " + page.getString(textId));
	}
}
