/*
 * Binds the user's band three ways and checks both the web service replacement's record of the
 * band and the app's local bt_device.db. The serial and QR paths go through the bind chooser
 * behind bt_delete. The pairing path depends on a band placed in range on the A2 manager and
 * cleared afterwards. One test calls the bind service directly to check how it reads the app
 * password.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.bean.LsDeviceInfo;
import com.google.android.zbar.CameraTestActivity;
import com.zendarel.service.AddHRMSmartWristbandService;
import com.zendarel.service.AddUserKeyByUserA2Service;
import com.zendarel.service.AddUserKeyByUserService;
import com.zendarel.dao.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.wgh3h_SEE.R;
import webservice.Wristband;

/** Job 1: binding a band by serial number, by QR code and by Bluetooth pairing. */
@RunWith(RobolectricTestRunner.class)
public class BandBindTest {

	@Test
	public void bindBySerialNumber() {
		NewSmartBandRecord band = BandScreen.open();
		// After binding serial ending A883, the service's record holds MAC C0FFEE000883 and the
		// local row keeps A883 as firmware.
		BandScreen.bindBySerial(band, "GSH0000000000A883");

		assertEquals("C0FFEE000883", Wristband.current().band("amy").mac);
		assertEquals(band.getString(R.string.GSH_hrm_smart_band), ((TextView) band.findViewById(R.id.BtTexV)).getText().toString());
		assertEquals(band.getString(R.string.unbind), ((TextView) band.findViewById(R.id.bt_delete)).getText().toString());
		// bt_device.db is the app's own device table, opened here by name.
		SQLiteDatabase db = band.openOrCreateDatabase("bt_device.db", 0, null);
		Cursor row = db.rawQuery("SELECT DEVICE_ADDRESS, DEVICE_FWVER FROM DEVICE_LIST", null);
		assertTrue(row.moveToFirst());
		assertEquals("C0FFEE000883", row.getString(0));
		assertEquals("A883", row.getString(1));
		row.close();
		// A band of the new hardware syncs in the background service.
		assertEquals("C0FFEE000883", shadowOf(band).getNextStartedService().getStringExtra("MacAddress"));
	}

	@Test
	public void bindBySerialNumberSendsTheAppPasswordItIsGiven() {
		Wristband.current().reset();
		// The service needs a local user row for amy, so one is inserted directly.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), AddUserKeyByUserService.class);
		bind.putExtra("DeviceId", "");
		bind.putExtra("DeviceSN", "GSH0000000000A883");
		bind.putExtra("UserKey", "0");
		bind.putExtra("PasswordForApp", "1A2B3C4D");	// hex, as for AddUserKeyByUserA2
		bind.putExtra("LastUpdated", "2026-12-14T08:00:00");
		// handleIntent runs the service's work on this thread, so the store is updated before the
		// assertion.
		Robolectric.buildIntentService(AddUserKeyByUserService.class, bind).create().handleIntent();
		// PasswordForApp is read as hex in its written order: 1A2B3C4D becomes 0x1A2B3C4D.
		assertEquals(0x1A2B3C4DL, Wristband.current().band("amy").passwordForApp);
	}

	@Test
	public void bindByQrCode() {
		NewSmartBandRecord band = BandScreen.open();
		// The QR text is MAC, comma, firmware; firmware A856 is recorded as band type A5 and shown
		// as the plain smart band.
		scan(band, "C0FFEE00ABCD,A856");
		StartedServices.run(AddHRMSmartWristbandService.class);

		Wristband.Band bound = Wristband.current().band("amy");
		assertEquals("C0FFEE00ABCD", bound.mac);
		assertEquals("A856", bound.firmware);
		assertEquals("A5", bound.type);
		assertEquals(band.getString(R.string.GSH_smart_band), ((TextView) band.findViewById(R.id.BtTexV)).getText().toString());
		assertEquals("C0FFEE00ABCD", shadowOf(band).getNextStartedService().getStringExtra("MacAddress"));
	}

	@Test
	public void qrCodeWithoutFirmwareOfSeventeenCharacters() {
		NewSmartBandRecord band = BandScreen.open();
		// Seventeen characters with colons and no firmware are refused with a toast, and nothing
		// is bound.
		scan(band, "C0:FF:EE:00:AB:CD");

		assertEquals("QR Code Error!", ShadowToast.getTextOfLatestToast());
		assertNull(Wristband.current().band("amy"));
	}

	/** Opens the QR scan from the bind chooser and hands the screen what the camera reads. */
	private static void scan(NewSmartBandRecord band, String code) {
		// While no band is bound, bt_delete opens the bind chooser; RelativeLayout02 is its QR
		// option and RelativeLayout01 the Bluetooth search.
		band.findViewById(R.id.bt_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.RelativeLayout02).performClick();
		Intent scan = shadowOf(band).getNextStartedActivityForResult().intent;
		assertEquals(CameraTestActivity.class.getName(), scan.getComponent().getClassName());
		// Set before the camera activity is built, so it reads this code at once.
		CameraTestActivity.codeInView(code);
		CameraTestActivity camera = Robolectric.buildActivity(CameraTestActivity.class, scan).setup().get();
		// The camera's own result code and intent go back to the band screen unchanged.
		shadowOf(band).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
	}

	@Test
	public void bindByPairing() {
		LsDeviceInfo a2 = new LsDeviceInfo();
		a2.setDeviceType("04");
		a2.setPairStatus(1);
		a2.setMacAddress("D0:39:72:A2:00:01");
		a2.setDeviceId("D03972A20001");
		a2.setDeviceSn("A2SN00000001");
		a2.setBroadcastID("A2000001");
		a2.setPassword("1A2B3C4D");
		a2.setManufactureName("GSH");
		a2.setModelNumber("LS405");
		a2.setFirmwareVersion("A2");
		// Makes the A2 manager's search report this band; the finally block clears it so later
		// tests see no band in range.
		LsBleManagerA2.bandInRange(a2);
		try {
			NewSmartBandRecord band = BandScreen.open();
			band.findViewById(R.id.bt_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.RelativeLayout01).performClick();
			// Idling runs the posted search, so its found-band dialog is up before it is
			// confirmed.
			shadowOf(Looper.getMainLooper()).idle();
			// The search found the band: match it.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			StartedServices.run(AddUserKeyByUserA2Service.class);

			Wristband.Band bound = Wristband.current().band("amy");
			assertEquals("D03972A20001", bound.deviceId);
			assertEquals("A2SN00000001", bound.serial);
			// The paired band's password 1A2B3C4D is stored byte-reversed as 0x4D3C2B1A, unlike
			// the serial path.
			assertEquals(0x4D3C2B1AL, bound.passwordForApp);
			assertEquals(band.getString(R.string.unbind), ((TextView) band.findViewById(R.id.bt_delete)).getText().toString());
		} finally {
			LsBleManagerA2.bandInRange(null);
		}
	}
}
