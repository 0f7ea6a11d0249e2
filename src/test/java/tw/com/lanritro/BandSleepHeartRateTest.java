/*
 * Feeds bound band A882 a night of raw sleep values and one heart-rate packet, links it by hand
 * and drives the upload services. The sleep record that the background analysis writes to the
 * local database is compared with the input. The test then checks the web service for the deleted
 * raw values and the uploaded night, and checks what the sleep and heart-rate pages display.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SleepRecord;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.DeleteOriginalSleepRecordsService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.service.SleepRecordUploadService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.wgh3h_SEE.R;
import webservice.Wristband;

/**
 * Job 3: last night's sleep (raw A5 values through the sleep analyser) and the day's heart rate on
 * their pages; the analysed raw values are deleted on the server and the night is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BandSleepHeartRateTest {

	@Test
	public void lastNightAndTodaysHeartRate() throws Exception {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.bindBySerial(band, "GSH0000000000A882");
		// Yesterday from 20:00: awake until 22:30, then light sleep; from midnight on deep sleep until
		// 03:00, light until 06:00, then awake until now.
		long midnight = BandScreen.todayAt(0, 0);
		// In seconds, like todayAt, so both loops compare values in one unit.
		long now = System.currentTimeMillis() / 1000;
		List<Integer> evening = new ArrayList<Integer>();
		// One value per 300 seconds from 20:00: slots before 22:30 (midnight - 5400) get 30 and
		// the rest get 5, giving 30 awake and 18 light values, 48 in all.
		for (long t = midnight - 4 * 3600; t < midnight; t += 300) {
			evening.add(t < midnight - 5400 ? 30 : 5);
		}
		List<Integer> today = new ArrayList<Integer>();
		// Only whole 5-minute slots that end by now are added; a slot before 03:00 gets 0, one
		// before 06:00 gets 5, and later slots get 30.
		for (long t = midnight; t + 300 <= now; t += 300) {
			today.add(t < midnight + 3 * 3600 ? 0 : t < midnight + 6 * 3600 ? 5 : 30);
		}
		LsBleManager.getInstance().bandSends("C0FFEE000882", sleep(midnight - 4 * 3600, evening), PacketProfile.SLEEP_DATA);
		LsBleManager.getInstance().bandSends("C0FFEE000882", sleep(midnight, today), PacketProfile.SLEEP_DATA);
		PedometerHeartRateData heartRates = new PedometerHeartRateData();
		// The heart-rate packet starts at 00:01, one minute after midnight.
		heartRates.setUtc(midnight + 60);
		heartRates.setHeartRates(Arrays.asList(60, 90, 75));
		LsBleManager.getInstance().bandSends("C0FFEE000882", heartRates, PacketProfile.HEART_RATE_DATA);
		// Starts the manual link; 12 seconds of main-looper time let the band go quiet and the
		// link end.
		band.findViewById(R.id.bt_link).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		StartedServices.run(AddOriginalSleepRecordsService.class);
		StartedServices.run(AddOriginalSleepRecordsService.class);
		StartedServices.run(HeartRateRecordUploadService.class);

		// Everything is uploaded: the raw values are analysed in the background.
		DatabaseHelper db = new DatabaseHelper(band);
		String uid = String.valueOf(db.getUserIdByUserName("amy"));
		// The analysis runs off the main thread, so this polls up to 100 times at 100 ms, about 10
		// seconds, until the first record appears.
		for (int wait = 0; wait < 100 && db.getSleepDataInTimeIntervalByUserId(uid, "", "", "", true).length == 0; wait++) {
			Thread.sleep(100);
		}
		// Runs whatever the background work posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		SleepRecord night = db.getSleepDataInTimeIntervalByUserId(uid, "", "", "", true)[0];
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The night starts at the first light value, 22:30, formatted in local time.
		assertEquals(format.format(new Date((midnight - 5400) * 1000)), night.getSleepStartTime());
		// The 18 light slots before midnight give 18 × 5 = 90 minutes at least.
		assertTrue(night.getLightMinutes() >= 90);
		// The analysed raw values leave the server, then the night is uploaded.
		StartedServices.run(DeleteOriginalSleepRecordsService.class);
		StartedServices.run(SleepRecordUploadService.class);
		assertEquals(0, Wristband.current().uploads("amy", "raw").size());
		// The upload text writes each slash of the start time as \/, so the expected time is
		// escaped the same way.
		assertTrue(Wristband.current().uploads("amy", "sleep").get(0).contains(night.getSleepStartTime().replace("/", "\\/")));

		band.findViewById(R.id.sleepBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The sleep page shows the date part of the start time, the text before the space.
		assertEquals(night.getSleepStartTime().split(" ")[0], ((TextView) band.findViewById(R.id.textView_sleep_date)).getText().toString());

		band.findViewById(R.id.heartRateBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// From 60, 90 and 75: maximum 90, minimum 60 and average (60 + 90 + 75) / 3 = 75; the
		// value field is expected to read 75 as well.
		assertEquals("75", ((TextView) band.findViewById(R.id.textView_heart_rate_value)).getText().toString());
		assertEquals("90", ((TextView) band.findViewById(R.id.textView_maxmum)).getText().toString());
		assertEquals("60", ((TextView) band.findViewById(R.id.textView_minimum)).getText().toString());
		assertEquals("75", ((TextView) band.findViewById(R.id.textView_average)).getText().toString());
	}

	private static PedometerSleepData sleep(long utc, List<Integer> values) {
		PedometerSleepData data = new PedometerSleepData();
		data.setUtc(utc);
		data.setSleeps(values);
		return data;
	}
}
