/*
 * Drives the sport screens under Robolectric, from the main page through a saved record, its
 * upload by SportRecordUploadService, and its display on the sport main page, the calendar and the
 * 30-day list. mainPage logs the test account in and returns the main page. next takes the intent
 * a screen started last and hands it to open, which destroys finished screens kept in the static
 * opened list before it builds the new one. enterJog fills and saves the record form, and uploaded
 * reads back what the web service replacement keeps for the latest server id. Each test must begin
 * through mainPage, because it clears opened and starts the replacement.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SportItem;
import com.zendarel.entity.SportRecord;
import com.zendarel.service.SportRecordUploadService;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import tw.com.wgh3h_SEE.R;
import webservice.Sport;
import webservice.WebServiceReplacement;

/**
 * Jobs 1 and 2 of the sport area: a sport record entered from the main page is saved and uploaded
 * (Sport.asmx AddRecord), shows on SportMainPage and SportCalendar, and an edit from the 30-day list
 * (ViewSportRecord) is uploaded again (UpdateRecord) when the user confirms the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class SportRecordTest {

	/**
	 * Controllers of every screen built by open, kept so that finished ones can later be paused,
	 * stopped and destroyed; being static, it is cleared by mainPage at the start of each test.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/**
	 * Content served for the picked image; the upload test expects exactly the Base64 encoding of
	 * these bytes in img1, so changing them changes that expectation too.
	 */
	private static final byte[] PHOTO = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };

	/**
	 * A new helper on the Robolectric application on each call, so the tests read the same
	 * database the screens write without going through a screen.
	 */
	static DatabaseHelper db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	/** Logs amy in and opens the main page, passing over its permission request. */
	static MyMainPage mainPage() {
		// Called before the user row and the main page exist, so the web service replacement is
		// running by the time anything is sent.
		WebServiceReplacement.ensureStarted();
		// Screens left over from an earlier test are dropped, not destroyed.
		opened.clear();
		// The local user row must exist before the main page is set up, since the sport screens
		// work for the logged-in account.
		db().insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		// Every intent the main page started during setup, such as its permission request, is
		// consumed here, so the next call to next sees only what a button opened.
		while (shadowOf(page).peekNextStartedActivity() != null) {
			shadowOf(page).getNextStartedActivity();
		}
		return page;
	}

	/** Builds the activity that the screen started last, which must be of that class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent off the shadow's queue, so a second call for the same screen sees the
		// one started before it, or null, and a null here throws before the class check.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Starts the screen, after destroying those that finished, as a device does. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Only finished screens are torn down; screens still open stay in the list beneath the new
		// one, as a back stack would keep them.
		for (Iterator<ActivityController<?>> i = opened.iterator(); i.hasNext();) {
			ActivityController<?> controller = i.next();
			if (controller.get().isFinishing()) {
				// Pause, stop and destroy run in the order a device uses, so each finished
				// screen's own teardown code runs before the next screen starts.
				controller.pause().stop().destroy();
				i.remove();
			}
		}
		// setup takes the new screen through create, start and resume, so its views are laid out
		// and clickable when it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/**
	 * Sets the text directly, with no key events, so listeners see only the final text.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The button showing that text. */
	static View button(Activity screen, int textId) {
		// findViewsWithText matches the resource's text on any view. The first match is taken, and
		// the call throws IndexOutOfBoundsException if no view shows that text.
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Opens a new record from the main page's sport button and saves it (40 min jogging at 07:30, a photo or none). */
	static NewOrEditSportRecord enterJog(String day, boolean photo) {
		MyMainPage page = mainPage();
		// The sport menu button starts the record form, which next builds and checks by class.
		button(page, R.string.menu_sport).performClick();
		NewOrEditSportRecord form = next(page, NewOrEditSportRecord.class);
		((Spinner) form.findViewById(R.id.spinner_sport_item)).setSelection(Arrays.asList(SportItem.itemID).indexOf("412"));
		// The form takes the time as the day, a space and hh:mm; the upload test expects the same
		// moment back as yyyy-MM-ddT07:30:00.
		type(form, R.id.editText_sport_time, day + " 07:30");
		type(form, R.id.editText_sport_minutes, "40");
		type(form, R.id.editText_sport_steps, "5200");
		type(form, R.id.editText_sport_distance, "4.5");
		type(form, R.id.editText_sport_calorie, "310");
		type(form, R.id.editText_sport_note, "park");
		// The add-photo button starts a picker for a result. The test answers it with a content
		// URI whose stream serves PHOTO, then checks that the form counts one photo.
		if (photo) {
			form.findViewById(R.id.button_sport_add_photo).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
			Uri picked = Uri.parse("content://media/external/images/media/7");
			// The stream must be registered before the result is delivered, because the form reads
			// the picked content when it receives the result.
			shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PHOTO));
			shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals(form.getString(R.string.sport_photos, 1),
					((TextView) form.findViewById(R.id.textView_sport_photos)).getText().toString());
		}
		// btnTitle saves the form; callers go on from the screen that the save starts.
		form.findViewById(R.id.btnTitle).performClick();
		return form;
	}

	private static Map<String, String> uploaded() {
		// Reads the record the replacement keeps for the account under the server id the local
		// table stored last, which is the record uploaded most recently.
		return Sport.started().record(WebServiceReplacement.store().account("amy"), db().getLatestServerId());
	}

	@Test
	public void enterUploadAndSeeByDay() {
		// Today, in the form the form's time field takes; Locale.US keeps the digits ASCII, and
		// today keeps the record inside the calendar's first day.
		String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
		NewOrEditSportRecord form = enterJog(day, true);
		// The save started the upload service only as a queued intent; run executes it here.
		StartedServices.run(SportRecordUploadService.class);

		// The web service has it, and the local row knows its server number.
		Map<String, String> sent = uploaded();
		assertEquals("412", sent.get("sportType"));
		assertEquals("40", sent.get("sportMinutes"));
		// The slashes of the typed day become dashes, and seconds are added, in the uploaded time.
		assertEquals(day.replace('/', '-') + "T07:30:00", sent.get("recordTime"));
		assertEquals("4.5", sent.get("distance"));
		assertEquals("5200", sent.get("footSteps"));
		assertEquals("310", sent.get("calorie"));
		assertEquals("N", sent.get("autoMeasure"));
		assertEquals("park", sent.get("memo"));
		assertEquals(Base64.getEncoder().encodeToString(PHOTO), sent.get("img1"));
		// No row left marked not uploaded shows the service recorded the upload locally.
		assertEquals(0, db().getNotUploadSportRecordCountByUserName("amy"));
		Cursor url = db().getReadableDatabase().rawQuery("SELECT ImgUrl FROM SportRecord", null);
		url.moveToFirst();
		// The stored image URL is the photoUrl setting, then the server id, then "/1.jpg" for the
		// first photo.
		assertEquals(WebServiceReplacement.store().setting("sport.photoUrl") + db().getLatestServerId() + "/1.jpg",
				url.getString(0));
		url.close();

		// The sport main page shows the outcome and the record; the calendar shows it on its day only.
		SportMainPage main = next(form, SportMainPage.class);
		// The upload's outcome shows as an alert on the sport main page; getLatestAlertDialog
		// returns the last dialog shown anywhere in the test.
		assertEquals(main.getString(R.string.sport_record_uploaded),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Exactly one record, since mainPage starts each test on a fresh Robolectric database.
		assertEquals(1, ((ListView) main.findViewById(R.id.listView_sport_records)).getAdapter().getCount());
		main.findViewById(R.id.button_sport_calendar).performClick();
		SportCalendar calendar = next(main, SportCalendar.class);
		// The calendar opens on today, the day the record was entered for.
		assertEquals(day, ((TextView) calendar.findViewById(R.id.textView_sport_day)).getText().toString());
		ListView byDay = (ListView) calendar.findViewById(R.id.listView_sport_day);
		assertEquals("412", ((SportRecord) byDay.getAdapter().getItem(0)).getSportType());
		// Stepping back one day refills the same ListView, so reading byDay again shows the record
		// appears on its own day only.
		calendar.findViewById(R.id.button_previous_day).performClick();
		assertEquals(0, byDay.getAdapter().getCount());
	}

	@Test
	public void thirtyDayListUploadsAndEdits() {
		// The shadow connectivity manager is used to take the phone offline while the record is
		// saved.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be put back after the offline save.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(connectivity);
		// With no active network, saving must start no service at all, which the check after
		// enterJog confirms.
		network.setActiveNetworkInfo(null);
		String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
		NewOrEditSportRecord form = enterJog(day, false);
		// Peeking leaves the queue unchanged; null means nothing was started since the application
		// began, so the record stays marked not uploaded.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		SportMainPage main = next(form, SportMainPage.class);
		// The network is restored before the 30-day list opens, so the upload that the list asks
		// about can run.
		network.setActiveNetworkInfo(online);

		// The list asks to upload the record kept offline; the upload ends back on the sport main page.
		main.findViewById(R.id.button_30_days).performClick();
		ViewSportRecord list = next(main, ViewSportRecord.class);
		// The list asks at once on opening, because a record is still waiting for upload.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.upload_confirm), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button posted, which starts the upload
		// service that run then executes.
		shadowOf(Looper.getMainLooper()).idle();
		StartedServices.run(SportRecordUploadService.class);
		assertEquals("40", uploaded().get("sportMinutes"));
		assertEquals(0, db().getNotUploadSportRecordCountByUserName("amy"));
		// After the upload the list finishes itself and starts the sport main page, which next
		// consumes.
		assertTrue(list.isFinishing());
		next(list, SportMainPage.class);

		// A tap on the record (under its day's heading) opens it for editing; its change is an update.
		ViewSportRecord again = open(ViewSportRecord.class, new Intent());
		GridView grid = (GridView) again.findViewById(R.id.gvSportRecord);
		// Item 0 of the grid is the day heading, a String, so the record itself sits at position
		// 1.
		assertEquals(day, grid.getAdapter().getItem(0));
		shadowOf(grid).performItemClick(1);
		NewOrEditSportRecord edit = next(again, NewOrEditSportRecord.class);
		assertEquals("40", ((EditText) edit.findViewById(R.id.editText_sport_minutes)).getText().toString());
		type(edit, R.id.editText_sport_minutes, "45");
		edit.findViewById(R.id.btnTitle).performClick();
		// The server id is read before the edit's upload. Its staying the same afterwards shows
		// the edit went up as an update of the same server record, not as a new one.
		int serverId = db().getLatestServerId();
		StartedServices.run(SportRecordUploadService.class);
		assertEquals(serverId, db().getLatestServerId());
		assertEquals("45", uploaded().get("sportMinutes"));
	}
}
