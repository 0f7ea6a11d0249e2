/*
 * Reads a simulated thermometer from two screens. The new-record screen reads through BLEManager,
 * and the V2 new screen, reached through the history and its back button, reads through
 * GshTemperatureBLEDeviceManager. Each time the test puts a device in range, clicks the Bluetooth
 * image and lets the main looper run. It then finds the stored row by the device address without
 * colons, runs the upload service and compares the row with the web service's record. The same
 * flow is run again under a German default locale.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.meldarix.api.BLEManager;
import com.meldarix.api.TemperatureData;
import com.meldarix.temperature.api.GshTemperatureBLEDeviceManager;
import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.meldarix.temperature.ui.TemperatureListActivityV2;
import com.meldarix.temperature.ui.TemperatureNewActivityV2;
import com.meldarix.temperature.ui.TemperatureNewActivityV3;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.wgh3h_SEE.R;
import webservice.Temperature;
import webservice.WebServiceReplacement;

/**
 * Job 2: the Bluetooth button reads the thermometer (BLEManager in the new screen, the V2 manager in
 * the screen that the history's back opens), stores the reading as a measured record and uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureThermometerTest {

	@Test
	public void readingsAreSavedAndUploaded() {
		WebServiceReplacement.ensureStarted();
		// Location permission granted and the adapter on, and both managers cleared of devices
		// before the screen opens, so only the devices set up below are found.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BLEManager.noMeterInRange();
		GshTemperatureBLEDeviceManager.noThermometerInRange();
		TemperatureNewActivityV3 screen = TemperatureScreens.open("amy", "amy2024");

		// An ear reading (location code 9) of 38.2.
		BLEManager.meterInRange("TPTruly", "AA:BB:CC:DD:EE:02", new TemperatureData(38.2f, 9, 1));
		TemperatureScreens.click(screen, R.id.imageView_ble);
		// Advances the looper clock by three seconds so delayed tasks run too; idle alone runs
		// only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Not uploaded: 1", TemperatureScreens.text(screen, R.id.textView_unupload_record));
		// Looked up by the address with its colons removed, the form in which the reading is
		// stored and sent.
		TemperatureRecordDataEntity row = row(screen, "AABBCCDDEE02");
		assertEquals(38.2f, row.getValue(), 0.001f);
		// The reading's location code 9 is stored as location 0.
		assertEquals(0, row.getLocation());
		// auto "Y" and a device type mark a thermometer reading, unlike the "N" of a manual entry.
		assertEquals("Y", row.getAuto());
		assertEquals("TPTruly", row.getDeviceType());
		StartedServices.run(UpdateTemperatureRecordService.class);
		Temperature.Record sent = TemperatureNewRecordTest.find(records(), row(screen, "AABBCCDDEE02").getServerId());
		assertEquals("38.2", sent.degrees);
		assertEquals("AABBCCDDEE02", sent.macAddress);
		assertEquals("Y", sent.auto);
		assertEquals("TPTruly", sent.deviceType);

		// The history's back opens the V2 screen; its Bluetooth button reads through the V2 manager.
		TemperatureScreens.button(screen, screen.getString(R.string.tempsdk_history)).performClick();
		// start drops any other started screens and builds the history screen; its left action
		// button opens the V2 screen.
		TemperatureListActivityV2 history = TemperatureScreens.start(screen, TemperatureListActivityV2.class);
		TemperatureScreens.click(history, R.id.action_btn_left);
		TemperatureNewActivityV2 v2 = TemperatureScreens.start(history, TemperatureNewActivityV2.class);
		GshTemperatureBLEDeviceManager.thermometerInRange("AA:BB:CC:DD:EE:03",
				new com.meldarix.temperature.api.TemperatureData(36.9f, 2, 7, "TPTruly", "AA:BB:CC:DD:EE:03"));
		TemperatureScreens.click(v2, R.id.imageView_ble);
		// Only tasks already due are run here, unlike the three-second advance above.
		shadowOf(Looper.getMainLooper()).idle();
		row = row(v2, "AABBCCDDEE03");
		assertEquals(36.9f, row.getValue(), 0.001f);
		assertEquals(1, row.getLocation());
		assertEquals("TPTruly", row.getDeviceType());
		StartedServices.run(UpdateTemperatureRecordService.class);
		sent = TemperatureNewRecordTest.find(records(), row(v2, "AABBCCDDEE03").getServerId());
		assertEquals("36.9", sent.degrees);
		assertEquals("TPTruly", sent.deviceType);
		// With both readings uploaded, the V2 screen counts nothing as not uploaded.
		assertEquals("Not uploaded: 0", TemperatureScreens.text(v2, R.id.textView_unupload_record));
	}

	@Test
	public void readingsInACommaLocaleAreSavedAndUploaded() {
		// On a device set to German the readings are still stored, and sent as 38.2 and 36.9.
		Locale locale = Locale.getDefault();
		// German writes decimals with a comma. The old default is restored in finally, so later
		// tests keep their locale even if this one fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			// Reruns the whole flow unchanged, so its degree asserts still expect a dot.
			readingsAreSavedAndUploaded();
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Copies the account's records, so later uploads do not change a list the caller is holding.
	 */
	private static ArrayList<Temperature.Record> records() {
		return new ArrayList<Temperature.Record>(Temperature.service().records(WebServiceReplacement.store().account("amy")));
	}

	/** The stored record read from the thermometer of that address (colons left out). */
	private static TemperatureRecordDataEntity row(android.content.Context context, String macAddress) {
		// Reads every row on each call, so it sees rows written after earlier calls; the first row
		// with that address is returned.
		for (TemperatureRecordDataEntity row : new TemperatureRecordDataSource(context).getAllTemperatureRecord()) {
			if (macAddress.equals(row.getMacAddress())) {
				return row;
			}
		}
		throw new AssertionError("no record from " + macAddress);
	}
}
