/*
 * Covers unbinding a band and sharing the band screen. unbind and unbindPairedBand confirm the
 * unbind dialog and run the matching delete service. They then check the web service and the
 * button text, and for a serial-bound band the local device list. Another test routes the default
 * ProxySelector through a recorder to see which threads open connections during the unbind click.
 * shareTheScreen follows the share button to the chooser intent.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import com.zendarel.service.DeleteHRMSmartWristbandService;
import com.zendarel.service.DeleteUserKeyByUserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.Wristband;

/** Job 5: unbinding a band (bound by serial number, or paired), and sharing the screen. */
@RunWith(RobolectricTestRunner.class)
public class BandUnbindShareTest {

	@Test
	public void unbind() {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.bindBySerial(band, "GSH0000000000A883");
		band.findViewById(R.id.bt_delete).performClick();
		// The positive button confirms the unbind; idle runs the work that click posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A band bound by serial is removed by DeleteHRMSmartWristbandService; the paired band
		// below uses DeleteUserKeyByUserService instead.
		StartedServices.run(DeleteHRMSmartWristbandService.class);

		assertNull(Wristband.current().band("amy"));
		assertEquals(band.getString(R.string.bind), ((TextView) band.findViewById(R.id.bt_delete)).getText().toString());
		// moveToFirst is false on an empty result, so this proves no device row remains.
		Cursor rows = band.openOrCreateDatabase("bt_device.db", 0, null).rawQuery("SELECT * FROM DEVICE_LIST", null);
		assertFalse(rows.moveToFirst());
		rows.close();
	}

	@Test
	public void unbindAsksTheWebServiceOffTheUiThread() {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.bindBySerial(band, "GSH0000000000A883");
		// The platform refuses network calls on the UI thread: note the thread of each connection.
		final List<Thread> callers = new ArrayList<Thread>();
		// Kept both to answer each lookup and to be put back afterwards.
		final ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// A connection asks the default selector for its route on the thread that opens
				// it, so this records that thread.
				callers.add(Thread.currentThread());
				return direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			band.findViewById(R.id.bt_delete).performClick();
		} finally {
			// Restored in finally, so later tests get the default selector even if the click
			// throws.
			ProxySelector.setDefault(direct);
		}
		// Without at least one recorded connection, the next check would pass without proving
		// anything.
		assertFalse(callers.isEmpty());
		assertFalse(callers.contains(Looper.getMainLooper().getThread()));
	}

	@Test
	public void unbindPairedBand() {
		// The band is bound straight onto the web service. enter() follows rather than open(),
		// because open() would reset the store again and drop this band.
		Wristband.current().reset();
		Wristband.Band paired = new Wristband.Band();
		paired.deviceId = "D03972A20001";
		paired.serial = "A2SN00000001";
		paired.userKey = "A2000001";
		paired.passwordForApp = 1;
		Wristband.current().bind("amy", paired);
		NewSmartBandRecord band = BandScreen.enter();
		band.findViewById(R.id.bt_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		StartedServices.run(DeleteUserKeyByUserService.class);

		assertNull(Wristband.current().band("amy"));
		assertEquals(band.getString(R.string.not_match_smart_band), ((TextView) band.findViewById(R.id.BtTexV)).getText().toString());
		assertEquals(band.getString(R.string.bind), ((TextView) band.findViewById(R.id.bt_delete)).getText().toString());
	}

	@Test
	public void shareTheScreen() {
		NewSmartBandRecord band = BandScreen.open();
		band.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(band).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The picture is offered as a content Uri under the app's file provider authority.
		assertEquals("tw.com.wgh3h_SEE.fileprovider", picture.getAuthority());
		assertEquals(band.getString(R.string.from) + band.getString(R.string.app_name) + band.getString(R.string.str_share_steps_from)
				+ "\n\n", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
