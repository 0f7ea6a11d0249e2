/*
 * Stores today's sport, heart-rate and sleep records through the temp tables and their copy steps.
 * It then opens each chart activity and reads its title line and the HTML loaded into its WebView.
 * The helpers title and chart read those two views; heartRatesOfToday opens the band screen and
 * stores one day of five-minute heart rates.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SportRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.wgh3h_SEE.R;

/** Job 5: the charts of steps, sleep and heart rate draw the stored records by day, week and month. */
@RunWith(RobolectricTestRunner.class)
public class BandChartTest {

	@Test
	public void chartsOfTheStoredRecords() {
		NewSmartBandRecord band = BandScreen.open();
		DatabaseHelper db = new DatabaseHelper(band);
		int uid = db.getUserIdByUserName("amy");
		// Dates use yyyy/MM/dd, the form passed in the record dates below.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		String yesterday = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 86400000L));
		db.addOrUpdateSportRecordTemp(new SportRecord(uid, "420", "band", null, 40, 10, today + " 08:59:59", "700", 900, "Y",
				null, null, null, null, null, null, null, null, null, 0, 1));
		db.addOrUpdateSportRecordTemp(new SportRecord(uid, "420", "band", null, 80, 20, today + " 09:59:59", "1400", 1800, "Y",
				null, null, null, null, null, null, null, null, null, 0, 1));
		db.copySportRecordTempToSportRecord("amy");
		// 288 five-minute slots make a day; 70 and 80 fill the first two and -1 marks the rest as
		// no reading.
		StringBuilder rates = new StringBuilder("70,80");
		for (int i = 2; i < 288; i++) {
			rates.append(",-1");
		}
		db.addOrUpdateHeartRateRecordTemp(new HeartRateRecord(uid, today, rates.toString(), 0, 1, today + " 10:00:00"));
		db.copyHeartRateTempToHeartRateRecord("amy", true);
		db.addSleepRecord(uid, yesterday + " 23:00:00", today + " 06:00:00", 180, 210, 30, "[]");

		// The sport page's chart button: today's steps by hour, then the week.
		band.findViewById(R.id.btn_chart).performClick();
		Intent open = shadowOf(band).getNextStartedActivity();
		assertEquals(Smart_band_sport_chart.class.getName(), open.getComponent().getClassName());
		Smart_band_sport_chart sport = Robolectric.buildActivity(Smart_band_sport_chart.class, open).setup().get();
		// The total is 1800, the later record's value, not the 2700 that a sum of both would give.
		assertEquals(sport.getString(R.string.chart_steps_total) + "=1800", title(sport));
		assertTrue(chart(sport).contains("<polyline"));
		sport.findViewById(R.id.button_chart_week).performClick();
		assertEquals(sport.getString(R.string.chart_steps_total) + "=1800", title(sport));

		Smart_band_sleep_chart sleep = Robolectric.buildActivity(Smart_band_sleep_chart.class).setup().get();
		sleep.findViewById(R.id.button_chart_week).performClick();
		// 180 plus 210 minutes is 390, or 6.5 hours; neither the 30 nor the seven hours from 23:00
		// to 06:00 enters it.
		assertEquals(sleep.getString(R.string.chart_sleep_hours) + "=6.5", title(sleep));

		Smart_band_heart_rate_chart heartRate = Robolectric.buildActivity(Smart_band_heart_rate_chart.class).setup().get();
		// Only 70 and 80 count: (70+80)/2 = 75, and the -1 slots are left out of minimum and
		// average.
		assertEquals(heartRate.getString(R.string.heart_rate_average) + "=75, " + heartRate.getString(R.string.heart_rate_maxmum)
				+ "=80, " + heartRate.getString(R.string.heart_rate_minimum) + "=70", title(heartRate));
		heartRate.findViewById(R.id.button_chart_month).performClick();
		assertTrue(chart(heartRate).contains("<polyline"));
		heartRate.findViewById(R.id.button_chart_previous).performClick();
		// The previous month has no records, so the title is empty.
		assertEquals("", title(heartRate));
	}

	@Test
	public void blankHeartRateSampleIsAGap() {
		// The empty sample between 70 and 80 is a gap: the average stays 75 rather than counting
		// it as 0.
		NewSmartBandRecord band = heartRatesOfToday("70,,80");
		BandScreen.bindBySerial(band, "GSH0000000000A882");
		band.findViewById(R.id.heartRateBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("75", ((TextView) band.findViewById(R.id.textView_average)).getText().toString());

		// The draw-zero chart is a Smart_band_heart_rate_chart, so the same title helper reads it.
		Smart_band_heart_rate_chart zero = Robolectric.buildActivity(Smart_band_heart_rate_chart_draw_zero.class).setup().get();
		assertEquals(zero.getString(R.string.heart_rate_average) + "=75, " + zero.getString(R.string.heart_rate_maxmum)
				+ "=80, " + zero.getString(R.string.heart_rate_minimum) + "=70", title(zero));
	}

	@Test
	public void zeroBeforeTheFirstHeartRateIsTheMinimum() {
		// Here a leading 0 becomes the minimum, yet the average stays 75, so the 0 is not
		// averaged.
		heartRatesOfToday("0,70,80");
		Smart_band_heart_rate_chart zero = Robolectric.buildActivity(Smart_band_heart_rate_chart_draw_zero.class).setup().get();
		assertEquals(zero.getString(R.string.heart_rate_average) + "=75, " + zero.getString(R.string.heart_rate_maxmum)
				+ "=80, " + zero.getString(R.string.heart_rate_minimum) + "=0", title(zero));
	}

	/** Opens the band screen with today's heart rates (the five-minute values given) stored. */
	private static NewSmartBandRecord heartRatesOfToday(String rates) {
		NewSmartBandRecord band = BandScreen.open();
		DatabaseHelper db = new DatabaseHelper(band);
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		db.addOrUpdateHeartRateRecordTemp(new HeartRateRecord(db.getUserIdByUserName("amy"), today, rates, 0, 1, today + " 10:00:00"));
		db.copyHeartRateTempToHeartRateRecord("amy", true);
		return band;
	}

	private static String title(Smart_band_heart_rate_chart chart) {
		return ((TextView) chart.findViewById(R.id.textView_chart_title)).getText().toString();
	}

	private static String chart(Smart_band_heart_rate_chart chart) {
		// The data of the last loadDataWithBaseURL call, the chart's HTML; a drawn line shows up
		// as a polyline element.
		return shadowOf((WebView) chart.findViewById(R.id.webView_chart)).getLastLoadDataWithBaseURL().data;
	}
}
