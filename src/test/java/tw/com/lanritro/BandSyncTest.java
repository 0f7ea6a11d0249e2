/*
 * Checks how the screen receives band data. backgroundSync queues an hour of activity and a
 * heart-rate packet for band A883 and starts the data-receive service that binding requested. It
 * then checks the screen's figures and the day's stored sport and heart-rate records.
 * stoppedServiceListensNoMore shows that once the service is destroyed, packets change nothing
 * until a new service starts. manualSyncOfOlderBand sends per-minute samples to band A882 over a
 * manual link and checks the stored steps and the night worked out from them.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SleepRecord;
import com.zendarel.entity.SportRecord;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import tw.com.wgh3h_SEE.R;

/** Job 2: a bound band of the new hardware syncs in the background service; the screen shows today's figures. */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {

	@Test
	public void backgroundSync() {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.bindBySerial(band, "GSH0000000000A883");
		Intent start = shadowOf(band).getNextStartedService();
		// Binding must have requested this exact service; the intent is reused below to build it.
		assertEquals(BleStartDataReceiveHeartRateFixService.class.getName(), start.getComponent().getClassName());

		PedometerData hour = new PedometerData();
		// 08:10 falls in the 08:00-09:00 hour.
		hour.setUtc(BandScreen.todayAt(8, 10));
		hour.setWalkSteps(1234);
		hour.setRunSteps(66);
		hour.setExerciseTime(25);
		hour.setCalories(88.4);
		hour.setDistance(950);
		PedometerHeartRateData heartRates = new PedometerHeartRateData();
		heartRates.setUtc(BandScreen.todayAt(8, 0));
		heartRates.setHeartRates(Arrays.asList(70, 82, 76));
		LsBleManager.getInstance().bandSends("C0FFEE000883", Arrays.asList(hour), PacketProfile.PER_HOUR_MEASUREMENT_DATA);
		LsBleManager.getInstance().bandSends("C0FFEE000883", heartRates, PacketProfile.HEART_RATE_DATA);
		// The service is created after both packets are queued, so it picks them up when it starts
		// listening.
		Robolectric.buildService(BleStartDataReceiveHeartRateFixService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		// Walk plus run steps: 1234 + 66 = 1300; the 88.4 calories show as 88.
		assertEquals("1300", ((TextView) band.findViewById(R.id.textView_sport_today_steps)).getText().toString());
		assertEquals("88", ((TextView) band.findViewById(R.id.textView_sport_calorie)).getText().toString());
		assertEquals("25", ((TextView) band.findViewById(R.id.textView_sport_exercise_time)).getText().toString());

		// The band goes quiet: the service tells the screen, which keeps the day's records.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// The status text still reads connected after the quiet period.
		assertEquals(band.getString(R.string.ble_connected), ((TextView) band.findViewById(R.id.textViewBleStatus)).getText().toString());
		DatabaseHelper db = new DatabaseHelper(band);
		SportRecord[] today = db.getAutoSportDataByDate("amy", new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date()));
		assertEquals(1, today.length);
		assertEquals(1300, today[0].getfootsteps());
		// One record per hour, stamped with the hour's last second, so 08:10 gives 08:59:59; the
		// first 11 characters are the date and its trailing space.
		assertEquals(today[0].getRecordTime().substring(0, 11) + "08:59:59", today[0].getRecordTime());
		HeartRateRecord[] day = db.getNotUploadHeartRateRecordByUserName("amy");
		String[] slots = day[0].getHeartRateValueArray().split(",");
		// One slot per 5 minutes over 24 hours: 24 × 12 = 288.
		assertEquals(288, slots.length);
		// 08:00 is slot 8 × 12 = 96, so 70, 82 and 76 fill slots 96 to 98, and the neighbouring
		// slots 95 and 99 hold -1.
		assertEquals("-1", slots[95]);
		assertEquals("70", slots[96]);
		assertEquals("76", slots[98]);
		assertEquals("-1", slots[99]);
	}

	@Test
	public void stoppedServiceListensNoMore() {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.bindBySerial(band, "GSH0000000000A883");
		Intent start = shadowOf(band).getNextStartedService();
		ServiceController<BleStartDataReceiveHeartRateFixService> service = Robolectric
				.buildService(BleStartDataReceiveHeartRateFixService.class, start).create().startCommand(0, 1);
		// Starting the service puts the manager into DATA_RECEIVING; destroying it must put the
		// manager back to FREE.
		assertEquals("DATA_RECEIVING", LsBleManager.getInstance().getLsBleManagerStatus());
		service.destroy();
		assertEquals("FREE", LsBleManager.getInstance().getLsBleManagerStatus());

		// The band sends after the service is gone: nothing is stored or shown until a service listens again.
		TextView steps = (TextView) band.findViewById(R.id.textView_sport_today_steps);
		// Kept so the check below can show that the late packet changed nothing.
		String shown = steps.getText().toString();
		PedometerData hour = new PedometerData();
		hour.setUtc(BandScreen.todayAt(9, 10));
		hour.setWalkSteps(500);
		LsBleManager.getInstance().bandSends("C0FFEE000883", Arrays.asList(hour), PacketProfile.PER_HOUR_MEASUREMENT_DATA);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, steps.getText().toString());
		// No temporary sport row was written for amy either.
		assertEquals(0, new DatabaseHelper(band).getSportRecordTempCountByUserName("amy"));

		// A fresh service with the same intent picks up the packet sent while none listened, so
		// 500 appears.
		Robolectric.buildService(BleStartDataReceiveHeartRateFixService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("500", steps.getText().toString());
	}

	@Test
	public void manualSyncOfOlderBand() {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.bindBySerial(band, "GSH0000000000A882");
		// The band counts steps by the minute, and while its wearer sleeps their sleep (status 1
		// falls asleep, 2 sleeps on, 3 wakes) with the movement level.
		String night = new java.text.SimpleDateFormat("yyyy-MM-dd ").format(new java.util.Date(BandScreen.todayAt(12, 0) * 1000 - 86400000L));
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd ").format(new java.util.Date());
		// These samples are sent without a packet profile, unlike the newer band's packets.
		LsBleManager.getInstance().bandSends("C0FFEE000882", sample(night + "23:00:00", 0, 1, 0), null);
		LsBleManager.getInstance().bandSends("C0FFEE000882", sample(night + "23:40:00", 0, 2, 1), null);
		LsBleManager.getInstance().bandSends("C0FFEE000882", sample(today + "01:00:00", 0, 2, 4), null);
		LsBleManager.getInstance().bandSends("C0FFEE000882", sample(today + "06:30:00", 12, 3, 6), null);
		LsBleManager.getInstance().bandSends("C0FFEE000882", sample(today + "07:00:00", 480, 0, 0), null);
		band.findViewById(R.id.bt_link).performClick();

		// After the band stops sending, the link ends and the night is worked out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		// today is 'yyyy-MM-dd '; trimming it and swapping the dashes gives the 'yyyy/MM/dd' the
		// query takes.
		SportRecord[] samples = new DatabaseHelper(band).getAutoSportDataByDate("amy", today.trim().replace('-', '/'));
		assertEquals(480, samples[samples.length - 1].getfootsteps());
		band.findViewById(R.id.sleepBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(night.trim().replace('-', '/'), ((TextView) band.findViewById(R.id.textView_sleep_date)).getText().toString());
		SleepRecord[] nights = new DatabaseHelper(band).getNotUploadSleepRecordByUserName("amy");
		assertEquals(1, nights.length);
		// The night runs from the status 1 sample at 23:00 to the status 3 sample at 06:30.
		assertEquals(night.replace('-', '/') + "23:00:00", nights[0].getSleepStartTime());
		assertEquals(today.replace('-', '/') + "06:30:00", nights[0].getSleepEndTime());
		// 23:00 to 06:30 is 7.5 hours, or 450 minutes, all split among light, deep and awake.
		assertEquals(450, nights[0].getLightMinutes() + nights[0].getDeepMinutes() + nights[0].getAwakeMinutes());
	}

	private static PedometerData sample(String date, int steps, int sleepStatus, int intensity) {
		PedometerData sample = new PedometerData();
		sample.setDate(date);
		sample.setWalkSteps(steps);
		sample.setSleepStatus(sleepStatus);
		sample.setIntensityLevel(intensity);
		return sample;
	}
}
