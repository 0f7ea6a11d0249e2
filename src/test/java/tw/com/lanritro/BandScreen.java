/*
 * Drives the wristband screen the way a user reaches it, for the band tests in this package.
 * open() clears the web service's wristband store and the shared BLE manager. enter() then sets up
 * the device (BLE feature, permissions, location, Bluetooth, sport-settings flag), stores amy's
 * login, clicks the main page's smart-band entry and builds NewSmartBandRecord from the intent
 * that click started. bindBySerial and syncSteps act on the returned screen; syncSteps relies on
 * binding leaving the data-receive service start as the screen's next started service.
 */
package tw.com.lanritro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.zendarel.service.AddUserKeyByUserService;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.Wristband;

/**
 * Opens the wristband screen as a user does: amy logs in, the main page's smart-band button opens
 * NewSmartBandRecord. The web service knows no band of amy's yet. The phone has BLE, Bluetooth on, location on and the permissions granted.
 */
final class BandScreen {

	private BandScreen() {
	}

	static NewSmartBandRecord open() {
		// Runs first, so the screen later opens against a web service that has no band for amy.
		Wristband.current().reset();
		// The band SDK is one object for the whole run, like on a phone since its start: no band of
		// an earlier test stays connected.
		LsBleManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		// Stopping the receive service and then clearing the measured device leave the manager
		// idle; without them a test would start with it still listening for the previous test's
		// band.
		LsBleManager.getInstance().stopDataReceiveService();
		LsBleManager.getInstance().setMeasureDevice(null);
		return enter();
	}

	/** Opens the screen again, with what the web service holds now. */
	static NewSmartBandRecord enter() {
		return enter(true);
	}

	/** As enter(); without settingsDownloaded, the phone has not downloaded the sport settings yet. */
	static NewSmartBandRecord enter(boolean settingsDownloaded) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLocationEnabled(true);
		BluetoothAdapter.getDefaultAdapter().enable();
		// commit() writes synchronously, so the flag is in place before the activities below read
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sport_target_downloaded", settingsDownloaded)
				.commit();
		new DatabaseHelper(app).insertUser("amy", "amy2024", app);
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// Finds views by their shown text; if the menu label is missing, get(0) throws and the
		// test fails here.
		page.getWindow().getDecorView().findViewsWithText(found, page.getString(R.string.menu_smart_band), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Intent intent;
		// Skips other started activities until it reaches the one for NewSmartBandRecord; the
		// empty loop body is intended.
		while ((intent = shadowOf(page).getNextStartedActivity()) != null
				&& !NewSmartBandRecord.class.getName().equals(intent.getComponent().getClassName())) {
		}
		// Built from the main page's own intent, so the screen receives whatever extras that click
		// put in it.
		NewSmartBandRecord band = Robolectric.buildActivity(NewSmartBandRecord.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return band;
	}

	/** Binds the band of that serial number (seed wristband.<serial>) through the bind chooser. */
	static void bindBySerial(NewSmartBandRecord band, String serial) {
		// With no band bound this button opens the bind chooser; once a band is bound the same
		// button asks to unbind.
		band.findViewById(R.id.bt_delete).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) chooser.findViewById(R.id.et_sn)).setText(serial);
		chooser.findViewById(R.id.sendSN).performClick();
		// The chooser only starts AddUserKeyByUserService; running it here completes the binding
		// before the caller continues.
		StartedServices.run(AddUserKeyByUserService.class);
	}

	/** Binds the band GSH0000000000A883, which sends the steps of today 07:00-08:00, and syncs it until it goes quiet. */
	static void syncSteps(NewSmartBandRecord band, int walkSteps) {
		bindBySerial(band, "GSH0000000000A883");
		// Binding started the background data-receive service; its intent is kept to build that
		// service below.
		Intent start = shadowOf(band).getNextStartedService();
		PedometerData hour = new PedometerData();
		hour.setUtc(todayAt(7, 30));
		hour.setWalkSteps(walkSteps);
		// Sent before the service exists: the manager holds the packet until a receive service
		// listens, as the stopped-service case in BandSyncTest shows.
		LsBleManager.getInstance().bandSends("C0FFEE000883", Arrays.asList(hour), PacketProfile.PER_HOUR_MEASUREMENT_DATA);
		Robolectric.buildService(BleStartDataReceiveHeartRateFixService.class, start).create().startCommand(0, 1);
		// Advances the main looper clock by 20 seconds, so the service sees the band go quiet and
		// stores the day's records.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
	}

	/** Seconds since 1970 of today at that local time. */
	static long todayAt(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		// Milliseconds are not cleared; the division by 1000 drops them, so 07:30:00.456 still
		// gives the seconds of 07:30:00.
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis() / 1000;
	}
}
