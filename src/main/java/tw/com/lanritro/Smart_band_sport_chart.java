/*
 * Fills the inherited chart fields with step counts. Day mode has 24 hourly slots, queried with
 * the date plus the two-digit hour; week and month have one slot per day. The last record returned
 * for a slot gives its count, and a slot with no record is a gap.
 */
package tw.com.lanritro;

import com.zendarel.entity.SportRecord;

import tw.com.wgh3h_SEE.R;

/**
 * Chart of the wristband's steps: a day shows the steps of each synced hour (the band's latest
 * count up to that hour), a week or month each day's latest count; the title gives the total.
 */
public class Smart_band_sport_chart extends Smart_band_heart_rate_chart {

	@Override
	public void getLinesValues(ActionMode mode) {
		xLabel = getString(mode == ActionMode.DAY_MODE ? R.string.hour_label : R.string.date);
		yLabel = getString(R.string.chart_steps_total);
		StringBuilder values = new StringBuilder();
		int max = 0, total = 0;
		int slots = mode == ActionMode.DAY_MODE ? 24 : dayCount();
		for (int i = 0; i < slots; i++) {
			Integer steps = null;
			for (SportRecord record : dbHelper.getAutoSportDataByDate(userinfo.getUserName(),
					mode == ActionMode.DAY_MODE ? strStartDate + String.format(" %02d", i) : dateOf(i))) {
				// Each record overwrites the previous one, so only the last record returned for
				// the slot is kept.
				steps = record.getfootsteps();
			}
			if (steps != null) {
				max = Math.max(max, steps);
				// In day mode the total becomes the count of the latest hour that has a record,
				// since the counts accumulate through the day; in week and month mode the daily
				// counts are summed.
				total = mode == ActionMode.DAY_MODE ? steps : total + steps;
			}
			values.append(i > 0 ? "," : "").append(steps == null ? "null" : String.valueOf(steps));
		}
		linesValue = values.toString();
		title = getString(R.string.chart_steps_total) + "=" + total;
		minValue = 0;
		// The top is at least 100, so a day of zero or few steps still has a scale.
		maxValue = Math.max(max, 100);
	}
}
