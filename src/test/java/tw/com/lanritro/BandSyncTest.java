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
import com.zendarel.entity.SportRecord;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.wgh3h_SEE.R;

/** Job 2: a bound band of the new hardware syncs in the background service; the screen shows today's figures. */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {

	@Test
	public void backgroundSync() {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.bindBySerial(band, "GSH0000000000A883");
		Intent start = shadowOf(band).getNextStartedService();
		assertEquals(BleStartDataReceiveHeartRateFixService.class.getName(), start.getComponent().getClassName());

		PedometerData hour = new PedometerData();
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
		Robolectric.buildService(BleStartDataReceiveHeartRateFixService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1300", ((TextView) band.findViewById(R.id.textView_sport_today_steps)).getText().toString());
		assertEquals("88", ((TextView) band.findViewById(R.id.textView_sport_calorie)).getText().toString());
		assertEquals("25", ((TextView) band.findViewById(R.id.textView_sport_exercise_time)).getText().toString());

		// The band goes quiet: the service tells the screen, which keeps the day's records.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(band.getString(R.string.ble_connected), ((TextView) band.findViewById(R.id.textViewBleStatus)).getText().toString());
		DatabaseHelper db = new DatabaseHelper(band);
		SportRecord[] today = db.getAutoSportDataByData("amy", new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date()));
		assertEquals(1, today.length);
		assertEquals(1300, today[0].getfootsteps());
		assertEquals(today[0].getRecordTime().substring(0, 11) + "08:59:59", today[0].getRecordTime());
		HeartRateRecord[] day = db.getNotUploadHeartRateRecordByUserName("amy");
		String[] slots = day[0].getHeartRateValueArray().split(",");
		assertEquals(288, slots.length);
		assertEquals("-1", slots[95]);
		assertEquals("70", slots[96]);
		assertEquals("76", slots[98]);
		assertEquals("-1", slots[99]);
	}
}
