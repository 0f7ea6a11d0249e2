/*
 * Checks the band settings screen SportSet, opened with SOURCE=NEW_BAND: what it uploads through
 * SportConfigUploadService, what it keeps in the database and in default preferences, how it hands
 * the settings to a bound band through BleStartDataReceiveHeartRateFixService, and which step
 * targets and sleep windows onBackPressed refuses. bindBand writes the user row and a DEVICE_LIST
 * row into bt_device.db before the screen is built, since the rows the screen shows depend on the
 * bound band's firmware. Each test opens the screen, types values, presses back, then runs the
 * started service through StartedServices.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;
import com.zendarel.service.DownLoadSportConfigService;
import com.zendarel.service.SportConfigUploadService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.com.wgh3h_SEE.R;
import webservice.Sport;
import webservice.WebServiceReplacement;

/**
 * Job 3 of the sport area: the band screen's settings (SportSet, SOURCE=NEW_BAND) upload the step
 * target (Sport.asmx UploadAutoSportConfigRecord) and keep it, keep the sleep window and the
 * switches, and push them to the bound band once it connects; and the rules of the step target and
 * the sleep window.
 */
@RunWith(RobolectricTestRunner.class)
public class SportSetTest {

	/**
	 * The bound band's address; it is written to DEVICE_LIST and expected back as the service's
	 * MacAddress extra and as the key of the band's settings.
	 */
	static final String BAND = "C0A1B2C3D4E5";

	/** Logs amy in with a bound band of that firmware (the band screen's DEVICE_LIST row). */
	static void bindBand(String firmware) {
		// Same setup as SportRecordTest.mainPage, but without opening the main page.
		WebServiceReplacement.ensureStarted();
		Context app = RuntimeEnvironment.getApplication();
		SportRecordTest.db().insertUser("amy", "amy2024", app);
		// Opens the device database file directly. CREATE TABLE IF NOT EXISTS lets this work
		// whether or not the app has already made the table.
		SQLiteDatabase devices = app.openOrCreateDatabase("bt_device.db", Context.MODE_PRIVATE, null);
		devices.execSQL("CREATE TABLE IF NOT EXISTS DEVICE_LIST (_id INTEGER PRIMARY KEY, DEVICE_ADDRESS TEXT, "
				+ "DEVICE_MODELNUM BLOB NOT NULL, DEVICE_HWVER TEXT, DEVICE_FWVER TEXT)");
		// The model and hardware columns are fixed, while address and firmware are bound
		// parameters. The tests show that firmware T061 shows the alarm and heart-rate rows and
		// A882 hides the alarm row.
		devices.execSQL("INSERT INTO DEVICE_LIST (DEVICE_ADDRESS, DEVICE_MODELNUM, DEVICE_HWVER, DEVICE_FWVER) "
				+ "VALUES (?, 'T061', 'A5', ?)", new Object[] { BAND, firmware });
		// Closed, so the screen opens the file on its own.
		devices.close();
	}

	static SportSet open() {
		// The SOURCE extra picks the band screen's use of SportSet; setup leaves it resumed with
		// its rows laid out.
		return Robolectric.buildActivity(SportSet.class, new Intent().putExtra("SOURCE", "NEW_BAND")).setup().get();
	}

	private static void type(SportSet screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void settingsUploadKeepAndReachTheBand() {
		bindBand("T061");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SportSet set = open();
		// isShown is true only when the row and all its ancestors are visible, so this checks what
		// the firmware allows.
		assertTrue(set.findViewById(R.id.relativeLayout_alarm).isShown());
		assertTrue(set.findViewById(R.id.relativeLayout_HeartRateEn).isShown());
		type(set, R.id.setStepinput, "8000");
		type(set, R.id.editText_sleep_start, "22");
		type(set, R.id.editText_sleep_end, "6");
		// Each click toggles a switch; afterwards the call reminder reads 1 and heart rate reads
		// 0.
		set.findViewById(R.id.relativeLayout_call).performClick();
		set.findViewById(R.id.relativeLayout_HeartRateEn).performClick();
		// Back validates the fields, keeps them and starts the upload, instead of simply closing.
		set.onBackPressed();
		StartedServices.run(SportConfigUploadService.class);

		// Uploaded and kept.
		assertEquals("8000", Sport.started().config("amy").get("targetFootSteps"));
		int userId = SportRecordTest.db().getUserIdByUserName("amy");
		// The configuration comes back as an array whose first entry is the account's setting.
		assertEquals(8000, SportRecordTest.db().getAutoSportConfigData(String.valueOf(userId))[0].getTargetFootSteps());
		// The default of 0 is returned when the key is absent, so 22 and 6 show the window was
		// written.
		assertEquals(22, PreferenceManager.getDefaultSharedPreferences(set).getInt("PREF_SLEEP_START", 0));
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(set).getInt("PREF_SLEEP_END", 0));
		assertEquals(1, SportRecordTest.db().getCallReminderSetting());
		assertEquals(0, SportRecordTest.db().getHeartRateEnSetting());

		// The band is not connected yet: the screen starts its data service and waits for it.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BleStartDataReceiveHeartRateFixService.class.getName(), service.getComponent().getClassName());
		assertEquals(BAND, service.getStringExtra("MacAddress"));
		// The searching overlay stays up and the screen stays open until the band connects.
		assertEquals(View.VISIBLE, set.findViewById(R.id.rl_searching_short).getVisibility());
		assertFalse(set.isFinishing());

		// The band connects to that service: the screen pushes every setting to it and closes.
		PedometerHeartRateData heartRates = new PedometerHeartRateData();
		// One heart-rate reading at today's 08:00, as the band's packet.
		heartRates.setUtc(BandScreen.todayAt(8, 0));
		heartRates.setHeartRates(Arrays.asList(70));
		LsBleManager band = LsBleManager.getInstance();
		// The packet is handed to the manager before the service is built, so data from that
		// address is there as soon as the service runs.
		band.bandSends(BAND, heartRates, PacketProfile.HEART_RATE_DATA);
		// Built with the same intent the screen started, then started with flags 0 and start id 1.
		Robolectric.buildService(BleStartDataReceiveHeartRateFixService.class, service).create().startCommand(0, 1);
		// Idling lets the screen handle what the service posted, which pushes the settings and
		// closes the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", band.getDeviceSetting(BAND, "CallReminder"));
		assertEquals("8000", band.getDeviceSetting(BAND, "StepGoal"));
		assertEquals("0", band.getDeviceSetting(BAND, "HeartRateEn"));
		assertTrue(set.isFinishing());
		// endsWith allows a prefix before the success text in the toast.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(set.getString(R.string.strWBsettingSuccess)));
	}

	@Test
	public void stepTargetComesDownToTheBandScreenOfANewPhone() {
		// No band is bound here, so only the upload and download of the step target are involved.
		WebServiceReplacement.ensureStarted();
		SportRecordTest.db().insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
		SportSet set = open();
		type(set, R.id.setStepinput, "9000");
		set.onBackPressed();
		StartedServices.run(SportConfigUploadService.class);
		int userId = SportRecordTest.db().getUserIdByUserName("amy");
		// Removing the local configuration leaves the phone as a new one would be, while the web
		// service still holds 9000.
		SportRecordTest.db().deleteSportConfigByUserId(userId);

		// The band screen's first visit downloads the settings (HistoryRecord.asmx GetSportConfigRecord).
		BandScreen.enter(false);
		// The download must restore 9000 from the web service, since the local row was deleted.
		StartedServices.run(DownLoadSportConfigService.class);
		assertEquals(9000, SportRecordTest.db().getAutoSportConfigData(String.valueOf(userId))[0].getTargetFootSteps());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(set).getBoolean("sport_target_downloaded", false));
	}

	@Test
	public void stepTargetAndSleepWindowRules() {
		// Firmware A882 hides the alarm row, and the final step relies on the screen closing
		// without a band push.
		bindBand("A882");
		SportSet set = open();
		assertFalse(set.findViewById(R.id.relativeLayout_alarm).isShown());

		// A window over 18 hours (3 to 22) is refused, and so is one of the same hour.
		type(set, R.id.setStepinput, "8000");
		// From 3 to 22 is 22 − 3 = 19 hours, one over the limit.
		type(set, R.id.editText_sleep_start, "3");
		type(set, R.id.editText_sleep_end, "22");
		set.onBackPressed();
		assertEquals(set.getString(R.string.the_maximum_range_is_18_hour), ShadowToast.getTextOfLatestToast());
		type(set, R.id.editText_sleep_end, "3");
		set.onBackPressed();
		assertEquals(set.getString(R.string.please_enter_the_different_time), ShadowToast.getTextOfLatestToast());
		// Neither refused press started a service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		// 18 hours across midnight (20 to 14) is kept; a target over 120000 steps is not uploaded.
		type(set, R.id.editText_sleep_start, "20");
		type(set, R.id.editText_sleep_end, "14");
		// The window is kept even though 120001 is refused; no upload starts and the screen stays
		// open.
		type(set, R.id.setStepinput, "120001");
		set.onBackPressed();
		assertEquals(20, PreferenceManager.getDefaultSharedPreferences(set).getInt("PREF_SLEEP_START", 0));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertFalse(set.isFinishing());

		// 120000 is uploaded; without a band that takes alarms the screen closes on the answer.
		type(set, R.id.setStepinput, "120000");
		set.onBackPressed();
		StartedServices.run(SportConfigUploadService.class);
		assertEquals("120000", Sport.started().config("amy").get("targetFootSteps"));
		assertTrue(set.isFinishing());
		assertEquals(set.getString(R.string.exercise_target_upload), ShadowToast.getTextOfLatestToast());
	}
}
