/*
 * Drives the glucose page's Bluetooth button against the BLEManager meter of the test build. A
 * meter in range hands over a reading that fills the wheels and is uploaded. A missing meter or a
 * dropped connection each end in a toast. Time moves only when idle advances the main looper, so
 * every scan, connect and release step waits on an idle call.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.meldarix.api.BLEManager;
import com.meldarix.api.BloodGlucoseData;
import com.wheelSelector.picker.FourItemPicker;
import com.zendarel.service.AddBloodGlucoseRecordService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.com.wgh3h_SEE.R;
import webservice.BloodSugar;
import webservice.WebServiceReplacement;

/** Glucose job 2: the Bluetooth button reads the BG5228 meter; the reading is filled in, saved and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseMeterTest {

	@Before
	public void allowLocation() {
		// Clears any meter left from an earlier test. Android needs location permission for
		// Bluetooth scans, so both are granted before the button is used.
		BLEManager.noMeterInRange();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Test
	public void meterReadingIsFilledInSavedAndUploaded() {
		WebServiceReplacement.ensureStarted();
		BLEManager.meterInRange("BG5228", "AA:BB:CC:DD:EE:01", new BloodGlucoseData(132, 0));
		NewOrEditBloodglucose page = GlucosePages.openFromMainPage();
		// The period is chosen first. The meter sends no period, so the reading must leave index 2
		// as it is.
		GlucosePages.pick(page, 2, 0);	// after a meal: the meter sends no period
		page.findViewById(R.id.bt_glu).performClick();
		idle(2);

		FourItemPicker picker = (FourItemPicker) page.findViewById(R.id.DatePicker_glu);
		// 132 fills the digit wheels as 1, 3 and 2, and the period stays 2.
		assertEquals(2, picker.getONEIdx());
		assertEquals(1, picker.getTWOIdx());
		assertEquals(3, picker.getTHREEIdx());
		assertEquals(2, picker.getFOURIdx());
		StartedServices.run(AddBloodGlucoseRecordService.class);
		BloodSugar.Record last = BloodSugar.of("amy").get(BloodSugar.of("amy").size() - 1);
		assertEquals("132", last.consistency);
		// Period 2 is uploaded as type "15". At 132 after a meal the page shows normal, because
		// the after meal limit is 140.
		assertEquals("15", last.typeId);
		assertEquals(page.getString(R.string.GLU_normal), GlucosePages.text(page, R.id.tx_gluWarningMessage));

		idle(3);	// the page lets the meter go
		assertTrue(page.findViewById(R.id.bt_glu).isEnabled());
		assertEquals(false, BLEManager.getInstance().isScanning());
	}

	@Test
	public void noMeterAndDroppedConnectionAreTold() {
		NewOrEditBloodglucose page = GlucosePages.openFromMainPage();
		page.findViewById(R.id.bt_glu).performClick();
		// Sixty-one seconds pass with no meter in range, long enough for the page to stop
		// searching and show its retry toast.
		idle(61);
		assertEquals(page.getString(R.string.ble_please_try_again), ShadowToast.getTextOfLatestToast());

		BLEManager.meterDropsConnection("BG5228", "AA:BB:CC:DD:EE:02", 133);
		page.findViewById(R.id.bt_glu).performClick();
		idle(2);
		// A dropped connection adds its status to the toast, so 133 shows as "(error:133)". The
		// button is usable again for the next try.
		assertEquals(page.getString(R.string.ble_please_try_again) + "(error:133)", ShadowToast.getTextOfLatestToast());
		assertTrue(page.findViewById(R.id.bt_glu).isEnabled());
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
