/*
 * Checks the uploads that follow a sync of band A883, and what happens when the web service
 * refuses the stored login. uploadRoundsEnd queues steps, heart rates and raw sleep, and lets the
 * receive service store them. It then runs the three upload services and checks what the web
 * service received, that nothing stays marked for upload and that only receive services remain
 * started. passwordChangedElsewhereLogsOut syncs steps, stores a different password and expects
 * the login to be cleared, an error dialog to appear and the app to return to the login screen.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.service.SportRecordJsonUploadService;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;

import webservice.Wristband;

/**
 * Job 4: after a sync the screen uploads the raw sleep, the steps and the heart rate, one kind a
 * round, until nothing is left; a login the web service no longer takes ends at the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BandUploadTest {

	@Test
	public void uploadRoundsEnd() {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.bindBySerial(band, "GSH0000000000A883");
		Intent start = shadowOf(band).getNextStartedService();
		PedometerData hour = new PedometerData();
		hour.setUtc(BandScreen.todayAt(7, 30));
		hour.setWalkSteps(2000);
		hour.setDistance(1400);
		PedometerHeartRateData heartRates = new PedometerHeartRateData();
		heartRates.setUtc(BandScreen.todayAt(7, 0));
		heartRates.setHeartRates(Arrays.asList(64, 66));
		PedometerSleepData sleeps = new PedometerSleepData();
		sleeps.setUtc(BandScreen.todayAt(1, 0));
		// The raw values 2, 1, 0 and 255 reach the web service as two hex digits each: 020100FF.
		sleeps.setSleeps(Arrays.asList(2, 1, 0, 255));
		LsBleManager.getInstance().bandSends("C0FFEE000883", Arrays.asList(hour), PacketProfile.PER_HOUR_MEASUREMENT_DATA);
		LsBleManager.getInstance().bandSends("C0FFEE000883", heartRates, PacketProfile.HEART_RATE_DATA);
		LsBleManager.getInstance().bandSends("C0FFEE000883", sleeps, PacketProfile.SLEEP_DATA);
		Robolectric.buildService(BleStartDataReceiveHeartRateFixService.class, start).create().startCommand(0, 1);
		// 20 seconds of quiet make the service store what it received.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

		StartedServices.run(AddOriginalSleepRecordsService.class);
		StartedServices.run(SportRecordJsonUploadService.class);
		StartedServices.run(HeartRateRecordUploadService.class);

		Wristband server = Wristband.current();
		// Exactly one raw line is expected, holding the 01:00 start in seconds.
		assertEquals(Arrays.asList("1," + BandScreen.todayAt(1, 0) + ",020100FF"), server.uploads("amy", "raw"));
		assertTrue(server.uploads("amy", "sport").get(0).contains("\"footSteps\":2000"));
		// 64 and 66 fill the 07:00 slots, and the next slot, which has no reading, holds -1.
		assertTrue(server.uploads("amy", "heartRate").get(0).contains(",64,66,-1,"));
		DatabaseHelper db = new DatabaseHelper(band);
		assertEquals(0, db.getNotUploadSportRecordCountByUserName("amy"));
		assertEquals(0, db.getNotUploadHeartRateRecordCountByUserName("amy"));
		// Nothing left: no further upload starts.
		Intent next;
		// Drains every service started on the application; any left must be a data-receive start,
		// and the class name serves as the failure message.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().contains("BleStartDataReceive"));
		}
	}

	@Test
	public void passwordChangedElsewhereLogsOut() {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.syncSteps(band, 500);
		// The phone still holds an old password when the upload goes out.
		new DatabaseHelper(band).insertUser("amy", "amy2023", band);
		StartedServices.run(SportRecordJsonUploadService.class);

		// The stored login is cleared, so the user name reads empty.
		assertEquals("", new DatabaseHelper(band).getLoginUserInfo().getUserName());
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(band.getString(R.string.cert_error), ((TextView) told.findViewById(R.id.tvMessage)).getText().toString());
		told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog starts the login activity and finishes the band screen.
		assertEquals(login.class.getName(), shadowOf(band).getNextStartedActivity().getComponent().getClassName());
		assertTrue(band.isFinishing());
	}
}
