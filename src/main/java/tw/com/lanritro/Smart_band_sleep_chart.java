/*
 * Fills the inherited chart fields with the hours slept on each day of the period, from the sleep
 * records whose start time begins with that day's date. Light and deep minutes are added per
 * night, the y axis is fixed at 0 to 12 hours, and the title gives the average over the nights
 * found.
 */
package tw.com.lanritro;

import com.zendarel.entity.SleepRecord;

import java.util.Locale;

import tw.com.wgh3h_SEE.R;

/**
 * Chart of the wristband's sleep: the hours slept (light and deep) of the night that began on each
 * day of the period (a day shows its night alone); the title gives the average night.
 */
public class Smart_band_sleep_chart extends Smart_band_heart_rate_chart {

	@Override
	public void getLinesValues(ActionMode mode) {
		xLabel = getString(R.string.date);
		yLabel = getString(R.string.chart_sleep_hours);
		SleepRecord[] nights = dbHelper.getSleepDataInTimeIntervalByUserId(
				String.valueOf(dbHelper.getUserIdByUserName(userinfo.getUserName())), strStartDate, strEndDate, "", false);
		StringBuilder values = new StringBuilder();
		int minutes = 0, count = 0;
		for (int i = 0; i < dayCount(); i++) {
			String hours = "null";
			for (SleepRecord night : nights) {
				// A night belongs to the day its start time begins with; if several start that
				// day, the last one's hours are plotted but all of them count toward the average.
				if (night.getSleepStartTime().startsWith(dateOf(i))) {
					int slept = night.getLightMinutes() + night.getDeepMinutes();
					minutes += slept;
					count++;
					// One decimal in hours: 330 minutes of light and deep sleep give "5.5".
					hours = String.format(Locale.US, "%.1f", slept / 60f);
				}
			}
			values.append(i > 0 ? "," : "").append(hours);
		}
		linesValue = values.toString();
		// Averaged over the nights found, not over the days: 900 minutes in 2 nights give 7.5.
		title = count == 0 ? "" : getString(R.string.chart_sleep_hours) + "=" + String.format(Locale.US, "%.1f", minutes / 60f / count);
		minValue = 0;
		maxValue = 12;
	}
}
