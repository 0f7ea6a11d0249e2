/*
 * Checks the rules behind the temperature screens directly against the local record table and the
 * background services. Each test inserts rows built by the row helper, then either queries the
 * data source or starts a service with the extras the screens send. It runs that service with
 * StartedServices and reads the reply from the last broadcast whose action equals the name passed
 * as FROM_ACTIVITY. Tests that talk to the web service open the new-record screen first, so the
 * module is pointed at it. The logout test goes through the main page's title button.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.service.GetTemperatureRecordCountByVersionService;
import com.meldarix.temperature.service.GetTemperatureRecordVersionService;
import com.meldarix.temperature.service.SyncTemperatureRecordService;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.meldarix.temperature.utility.BaseActivity;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.DeleteTokenService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.Temperature;
import webservice.WebServiceReplacement;

/**
 * The rules the temperature jobs rest on: which rows count as not uploaded, add versus update by
 * server id, sync by version, the day keys of the chart queries, and logout clearing the records.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureRulesTest {

	/**
	 * JUnit makes a new instance for each test method, so these fields are built afresh in every
	 * test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final TemperatureRecordDataSource rows = new TemperatureRecordDataSource(app);

	@Test
	public void notUploadedAreNewOrChangedRowsThatAreNotDeleted() {
		// Status and update flag decide the result. Both "D" rows are left out whatever their
		// server id or flag, and the uploaded row has flag 0, so only "new" (A, flag 1) and
		// "changed" (U, flag 1) remain.
		rows.insertTemperatureRecord(row("2024/03/01 08:00:00", 36.5f, -1, 1, "A", "new"));
		rows.insertTemperatureRecord(row("2024/03/01 09:00:00", 36.6f, 11, 1, "U", "changed"));
		rows.insertTemperatureRecord(row("2024/03/01 10:00:00", 36.7f, 12, 0, "A", "uploaded"));
		rows.insertTemperatureRecord(row("2024/03/01 11:00:00", 36.8f, -1, 1, "D", "deleted here"));
		rows.insertTemperatureRecord(row("2024/03/01 12:00:00", 36.9f, 13, 1, "D", "deleted there"));
		List<String> memos = new ArrayList<String>();
		for (TemperatureRecordDataEntity row : rows.getNotUploadTemperatureRecord()) {
			memos.add(row.getMemo());
		}
		// The query returns changed before new, which is the later record time first.
		assertEquals(List.of("changed", "new"), memos);
	}

	@Test
	public void uploadAddsNewRowsAndUpdatesByServerId() {
		WebServiceReplacement.ensureStarted();
		// The main page's temperature button points the module at the web service.
		TemperatureScreens.open("amy", "amy2024");
		List<Temperature.Record> onServer = Temperature.service().records(WebServiceReplacement.store().account("amy"));
		rows.insertTemperatureRecord(row("2024/04/02 07:00:00", 37.1f, -1, 1, "A", "first"));
		// "0" is the success value the service broadcasts under "result".
		assertEquals("0", upload());
		// A server id of -1 marks a row never uploaded. After the upload it holds the id the web
		// service assigned, so it must be positive.
		int serverId = rows.getAllTemperatureRecord().get(0).getServerId();
		assertTrue(serverId > 0);
		// The list from the web service is kept and read again later, so its size after the second
		// upload shows whether a record was added or replaced.
		int stored = onServer.size();

		// Changed after its upload, it is sent with its server id: the same record is updated.
		TemperatureRecordDataEntity row = rows.getAllTemperatureRecord().get(0);
		// Marked as changed the way an edit would mark it: flag 1 and status "U", with the server
		// id kept.
		row.setValue(37.4f);
		row.setUpdate(1);
		row.setStatus("U");
		rows.updateTemperatureRecordById(row);
		assertEquals("0", upload());
		// The size is unchanged, so sending a known server id updated that record instead of
		// adding one.
		assertEquals(stored, onServer.size());
		Temperature.Record record = TemperatureNewRecordTest.find(onServer, serverId);
		assertEquals("37.4", record.degrees);
		assertEquals("U", record.status);
		assertEquals(0, rows.getNotUploadTemperatureRecord().size());

		// A server id that the web service does not know is refused and the row stays not uploaded.
		rows.insertTemperatureRecord(row("2024/04/03 07:00:00", 36.2f, 99999, 1, "U", "unknown"));
		// The unknown server id 99999 gets result "3", and the row keeps flag 1, so it alone is
		// counted as not uploaded.
		assertEquals("3", upload());
		assertEquals(1, rows.getNotUploadTemperatureRecord().size());
	}

	@Test
	public void syncBringsOnlyWhatChangedAfterTheVersion() {
		WebServiceReplacement.ensureStarted();
		TemperatureScreens.open("amy", "amy2024");
		// The current version is read first, so the later count and sync ask only for what changed
		// after it.
		String version = run(GetTemperatureRecordVersionService.class, "GetTemperatureRecordVersionService", null)
				.getStringExtra(BaseActivity.VERSION);
		// -1 is the default when the extra is missing, so 0 shows the service did reply with a
		// count.
		assertEquals(0, run(GetTemperatureRecordCountByVersionService.class, "Count", version).getIntExtra(BaseActivity.COUNT, -1));

		rows.insertTemperatureRecord(row("2024/05/06 06:30:00", 38.1f, -1, 1, "A", "from the other phone"));
		assertEquals("0", upload());
		// Wiping the local table after the upload leaves the record only on the web service, as if
		// it had come from another phone.
		rows.deleteAllData();
		assertEquals(1, run(GetTemperatureRecordCountByVersionService.class, "Count", version).getIntExtra(BaseActivity.COUNT, -1));
		Intent synced = run(SyncTemperatureRecordService.class, "Sync", version);
		assertEquals("0", synced.getStringExtra("result"));
		// One uploaded record moves the account's version up by one, so the sync reports the old
		// version plus 1.
		assertEquals(String.valueOf(Integer.parseInt(version) + 1), synced.getStringExtra(BaseActivity.VERSION));
		ArrayList<TemperatureRecordDataEntity> all = rows.getAllTemperatureRecord();
		assertEquals(1, all.size());
		assertEquals("from the other phone", all.get(0).getMemo());
		assertEquals("2024/05/06 06:30:00", all.get(0).getRecordTime());
		// Synced rows arrive with update flag 0, so they are not counted as not uploaded.
		assertEquals(0, all.get(0).getUpdate());
	}

	@Test
	public void chartQueriesKeyOnTheDayOfTheRecordTime() {
		// The record times straddle midnight, to show that only the date part of the time picks
		// the day.
		rows.insertTemperatureRecord(row("2024/01/31 23:59:00", 37.0f, -1, 1, "A", ""));
		rows.insertTemperatureRecord(row("2024/02/01 00:10:00", 37.6f, -1, 1, "A", ""));
		rows.insertTemperatureRecord(row("2024/02/01 12:00:00", 38.0f, -1, 1, "A", ""));
		rows.insertTemperatureRecord(row("2024/02/02 08:00:00", 36.0f, -1, 1, "A", ""));
		// Both bounds are whole days and inclusive: 01/31 and 02/01 take the first three rows and
		// leave out 02/02.
		assertEquals(3, rows.getTemperatureRecordByDate("2024/01/31", "2024/02/01").size());
		assertEquals(2, rows.getTemperatureRecordByDay("2024/02/01", 0).size());
		// With 1 in place of 0 nothing matches; every row here has location 0.
		assertEquals(0, rows.getTemperatureRecordByDay("2024/02/01", 1).size());
		// The weekly query gives one row per day that has data, timed at midnight and valued at
		// the day's average. For 02/01 that is (37.6 + 38.0) / 2 = 37.8, and the later day comes
		// first.
		ArrayList<TemperatureRecordDataEntity> days = rows.getTemperatureRecordByWeekly("2024/01/26", "2024/02/01", 0);
		assertEquals(2, days.size());
		assertEquals("2024/02/01 00:00:00", days.get(0).getRecordTime());
		assertEquals(37.8f, days.get(0).getValue(), 0.001f);
	}

	@Test
	public void mainPageLogoutClearsTheRecords() {
		WebServiceReplacement.ensureStarted();
		// The account is stored locally, so the main page opens as logged in.
		new DatabaseHelper(app).insertUser("amy", "amy2024", app);
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		rows.insertTemperatureRecord(row("2024/06/01 08:00:00", 36.5f, -1, 1, "A", "amy's"));
		// The title button asks to log out. Its positive button queues DeleteTokenService, and
		// running that service leaves no temperature rows.
		page.findViewById(R.id.btnTitle).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		StartedServices.run(DeleteTokenService.class);
		assertEquals(0, rows.getAllTemperatureRecord().size());
	}

	/** Uploads every not-uploaded row as the screens do; the service's result. */
	private String upload() {
		// Only rows from getNotUploadTemperatureRecord are put in the intent, so rows inserted
		// with flag 0 are never sent.
		Intent intent = new Intent(app, UpdateTemperatureRecordService.class);
		intent.putExtra(BaseActivity.FROM_ACTIVITY, "Upload");
		intent.putExtra(BaseActivity.ID, "amy");
		intent.putExtra(BaseActivity.PASSWORD, "amy2024");
		intent.putExtra(BaseActivity.TEMPERATURE_ENTITY_LIST, rows.getNotUploadTemperatureRecord());
		app.startService(intent);
		StartedServices.run(UpdateTemperatureRecordService.class);
		// The reply is found by the action "Upload", the same value passed as FROM_ACTIVITY.
		return lastBroadcast("Upload").getStringExtra("result");
	}

	/** Runs a service for amy (version given when not null); its reply broadcast. */
	private Intent run(Class<? extends IntentService> service, String from, String version) {
		Intent intent = new Intent(app, service);
		intent.putExtra(BaseActivity.FROM_ACTIVITY, from);
		intent.putExtra(BaseActivity.ID, "amy");
		intent.putExtra(BaseActivity.PASSWORD, "amy2024");
		intent.putExtra(BaseActivity.VERSION, version);
		app.startService(intent);
		StartedServices.run(service);
		// The reply broadcast's action is the from value, which is how lastBroadcast finds it.
		return lastBroadcast(from);
	}

	/**
	 * Scans from the end, so when a service has replied more than once in a test the newest reply
	 * is returned. A missing reply fails with the action named.
	 */
	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no broadcast " + action);
	}

	/**
	 * Sets every field: location 0, auto "N" and empty strings for the device and last-update
	 * fields. The tests pass -1 as the server id of a row never uploaded.
	 */
	private static TemperatureRecordDataEntity row(String time, float value, int serverId, int update, String status, String memo) {
		TemperatureRecordDataEntity row = new TemperatureRecordDataEntity();
		row.setRecordTime(time);
		row.setValue(value);
		row.setLocation(0);
		row.setServerId(serverId);
		row.setUpdate(update);
		row.setStatus(status);
		row.setMemo(memo);
		row.setAuto("N");
		row.setMacAddress("");
		row.setDeviceType("");
		row.setLastUpdate("");
		return row;
	}
}
