package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.service.AddUserKeyByUserService;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.Wristband;

/** Job 1: binding a band by serial number, by QR code and by Bluetooth pairing. */
@RunWith(RobolectricTestRunner.class)
public class BandBindTest {

	@Test
	public void bindBySerialNumber() {
		NewSmartBandRecord band = BandScreen.open();
		band.findViewById(R.id.bt_delete).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) chooser.findViewById(R.id.et_sn)).setText("GSH0000000000A883");
		chooser.findViewById(R.id.sendSN).performClick();
		StartedServices.run(AddUserKeyByUserService.class);

		assertEquals("C0FFEE000883", Wristband.current().band("amy").mac);
		assertEquals(band.getString(R.string.GSH_hrm_smart_band), ((TextView) band.findViewById(R.id.BtTexV)).getText().toString());
		assertEquals(band.getString(R.string.unbind), ((TextView) band.findViewById(R.id.bt_delete)).getText().toString());
		SQLiteDatabase db = band.openOrCreateDatabase("bt_device.db", 0, null);
		Cursor row = db.rawQuery("SELECT DEVICE_ADDRESS, DEVICE_FWVER FROM DEVICE_LIST", null);
		assertTrue(row.moveToFirst());
		assertEquals("C0FFEE000883", row.getString(0));
		assertEquals("A883", row.getString(1));
		row.close();
		// A band of the new hardware syncs in the background service.
		assertEquals("C0FFEE000883", shadowOf(band).getNextStartedService().getStringExtra("MacAddress"));
	}
}
