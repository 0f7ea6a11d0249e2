/*
 * Checks the band rules by feeding packets to the band manager and reading the app database after
 * the sync runs. Heart rates land in 288 five-minute slots per day by their UTC seconds. An older
 * band's sleep samples are folded into nights. A band paired on another phone is rebuilt from the
 * web service's device id and password.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SleepRecord;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.Wristband;

/**
 * The rules the band jobs rest on: the 288-slot heart-rate day, an older band's nights from its sleep
 * samples, and the band ids and passwords the web service keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class BandRulesTest {

	@Test
	public void heartRateDayKeepsEachPacketAndRunsIntoTheNextDay() {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.bindBySerial(band, "GSH0000000000A883");
		// The sync service is started with the intent the bind itself queued.
		Intent start = shadowOf(band).getNextStartedService();
		// todayAt returns epoch seconds, hence the multiplications by 1000 below.
		long lateEvening = BandScreen.todayAt(23, 50);
		// 23:50 is slot 23×12+10 = 286, so 70 and 71 fill 286 and 287, and 72 and 73 run over into
		// slots 0 and 1 of the next day.
		LsBleManager.getInstance().bandSends("C0FFEE000883", heartRates(lateEvening, 70, 71, 72, 73), PacketProfile.HEART_RATE_DATA);
		// An older packet sent second still lands: 23:40 is slot 284, so 65 and 66 take 284 and
		// 285, leaving 283 at -1.
		LsBleManager.getInstance().bandSends("C0FFEE000883", heartRates(BandScreen.todayAt(23, 40), 65, 66), PacketProfile.HEART_RATE_DATA);
		Robolectric.buildService(BleStartDataReceiveHeartRateFixService.class, start).create().startCommand(0, 1);
		// Twenty seconds of main-looper time let the service's posted work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

		DatabaseHelper db = new DatabaseHelper(band);
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		String today = day.format(new Date(lateEvening * 1000));
		// An hour after 23:50 falls on the next day's date.
		String tomorrow = day.format(new Date((lateEvening + 3600) * 1000));
		HeartRateRecord[] days = db.getHeartRateDataInTimeIntervalByUserId(String.valueOf(db.getUserIdByUserName("amy")), today, tomorrow, "", false);
		assertEquals(2, days.length);
		String[] first = days[0].getHeartRateValueArray().split(",");
		String[] second = days[1].getHeartRateValueArray().split(",");
		assertEquals(288, first.length);
		assertEquals(288, second.length);
		assertEquals(Arrays.asList("-1", "65", "66", "70", "71"), Arrays.asList(first).subList(283, 288));
		assertEquals(Arrays.asList("72", "73", "-1"), Arrays.asList(second).subList(0, 3));
	}

	@Test
	public void olderBandNightsFromSleepSamples() {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.bindBySerial(band, "GSH0000000000A882");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd ");
		// Noon minus 24 hours stays on yesterday's date even on a 23- or 25-hour day.
		String night = day.format(new Date(BandScreen.todayAt(12, 0) * 1000 - 86400000L));
		String today = day.format(new Date());
		// A night whose first sample already sleeps on (status 2), closed by waking (3); then one still open.
		LsBleManager.getInstance().bandSends("C0FFEE000882", sample(night + "23:00:00", 2, 1), null);
		LsBleManager.getInstance().bandSends("C0FFEE000882", sample(today + "05:00:00", 3, 0), null);
		LsBleManager.getInstance().bandSends("C0FFEE000882", sample(today + "21:00:00", 1, 2), null);
		LsBleManager.getInstance().bandSends("C0FFEE000882", sample(today + "21:30:00", 2, 4), null);
		// bt_link starts the sync that turns the samples into nights.
		band.findViewById(tw.com.wgh3h_SEE.R.id.bt_link).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

		SleepRecord[] nights = new DatabaseHelper(band).getNotUploadSleepRecordByUserName("amy");
		assertEquals(2, nights.length);
		// 23:00 to 05:00 is 360 minutes, all deep, since the first sample is already status 2.
		assertEquals(night.replace('-', '/') + "23:00:00", nights[0].getSleepStartTime());
		assertEquals(today.replace('-', '/') + "05:00:00", nights[0].getSleepEndTime());
		assertEquals(360, nights[0].getDeepMinutes());
		// The open night ends at its last sample, 21:30.
		assertEquals(today.replace('-', '/') + "21:30:00", nights[1].getSleepEndTime());
		assertEquals(5, nights[1].getLightMinutes());
		assertEquals(25, nights[1].getDeepMinutes());
	}

	private static PedometerData sample(String date, int sleepStatus, int intensity) {
		PedometerData sample = new PedometerData();
		sample.setDate(date);
		sample.setSleepStatus(sleepStatus);
		sample.setIntensityLevel(intensity);
		return sample;
	}

	@Test
	public void pairedBandComesBackFromTheWebService() {
		// Two bands paired on another phone: a 4-digit device id keeps the web service's 32-bit password
		// (whose first byte is 0), a longer one gives the password from its own digits.
		Wristband.current().reset();
		Wristband.Band shortId = new Wristband.Band();
		shortId.deviceId = "A2B3";
		shortId.serial = "A2SN00000002";
		shortId.userKey = "A2000002";
		shortId.passwordForApp = 0x00ABCDEFL;
		Wristband.current().bind("amy", shortId);
		// MAC B3:A2 is the 4-digit id's byte pairs reversed; the password bytes EF CD AB 00 are
		// 0x00ABCDEF, least significant first.
		assertEquals(Arrays.asList("B3:A2", "EFCDAB00"), storedBand(BandScreen.enter()));

		Wristband.Band longId = new Wristband.Band();
		longId.deviceId = "D03972A20001";
		longId.serial = "A2SN00000001";
		longId.userKey = "A2000001";
		longId.passwordForApp = 1;
		Wristband.current().bind("amy", longId);
		// The 12-digit id gives the reversed MAC 01:00:A2:72:39:D0 and the password 72A20001 from
		// its last eight digits; the service's passwordForApp of 1 is not used.
		assertEquals(Arrays.asList("01:00:A2:72:39:D0", "72A20001"), storedBand(BandScreen.enter()));
	}

	/** The bound band's MAC and its password (hex) as the screen stored them. */
	private static java.util.List<String> storedBand(NewSmartBandRecord band) {
		Cursor row = band.openOrCreateDatabase("bt_device.db", 0, null).rawQuery("SELECT DEVICE_ADDRESS, DEVICE_PASSWD FROM DEVICE_LIST", null);
		row.moveToFirst();
		StringBuilder password = new StringBuilder();
		// %02X on a negative byte adds 256, so 0xEF prints as EF and not as a sign-extended value.
		for (byte b : row.getBlob(1)) {
			password.append(String.format("%02X", b));
		}
		java.util.List<String> stored = Arrays.asList(row.getString(0), password.toString());
		row.close();
		return stored;
	}

	private static PedometerHeartRateData heartRates(long utc, Integer... rates) {
		// One packet: its rates fill consecutive five-minute slots from the utc start.
		PedometerHeartRateData data = new PedometerHeartRateData();
		data.setUtc(utc);
		data.setHeartRates(Arrays.asList(rates));
		return data;
	}
}
