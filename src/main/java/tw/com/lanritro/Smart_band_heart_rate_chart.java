/*
 * Charts the wristband's heart rate for a period around shownDay: that day, the seven days ending
 * on it, or its calendar month. The day/week/month buttons set the shared mode and the
 * previous/next buttons move shownDay by one unit of that mode; both then call showChart.
 * showChart derives strStartDate, strEndDate and resultCalendar, clears the text fields, and calls
 * the overridable getLinesValues, which fills linesValue and the axis fields. svg then turns
 * linesValue into SVG polylines that the web view shows. Subclasses only replace getLinesValues
 * and reuse the period, dateOf and dayCount helpers.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendarel.entity.HeartRateRecord;
import com.zendarel.utility.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import tw.com.wgh3h_SEE.R;

/**
 * Chart of the wristband's heart rates by day, week or month. getLinesValues fills the chart fields
 * for a mode from the records between strStartDate and strEndDate (a day: its 288 five-minute
 * values, 0 and -1 left out; a week or month: each day's average); subclasses may plot the values
 * differently. The screen draws linesValue ("null" for a gap) between minValue and maxValue as a
 * plain SVG line in its web view; the sport and sleep charts reuse it with their own values.
 */
public class Smart_band_heart_rate_chart extends MainActivity {

	public enum ActionMode {
		DAY_MODE, WEEK_MODE, MONTH_MODE
	}

	// chart fields, filled by getLinesValues
	protected String title = "";
	protected String xAxisName = "";
	protected String color = "";
	protected String linesValue = "";
	protected String xLabel = "";
	protected String yLabel = "";
	protected int maxValue = 180;
	protected int minValue = 60;
	/**
	 * Not read by the drawing code in this class; svg uses only linesValue, minValue, maxValue,
	 * xLabel and yLabel.
	 */
	protected int angle = 0;

	// the period shown: "yyyy/MM/dd" dates, and the calendar that walks through it
	protected String strStartDate = "";
	protected String strEndDate = "";
	protected Calendar resultCalendar = Calendar.getInstance();
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	protected TextView dateTv;

	/**
	 * Shared by the mode buttons, move and showChart; it decides both the period and the step size
	 * of previous/next.
	 */
	private ActionMode mode = ActionMode.DAY_MODE;
	/** A day of the period shown. */
	private final Calendar shownDay = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_band_chart);
		dateTv = (TextView) findViewById(R.id.textView_chart_date);
		showChart();
	}

	public void onClickDay(View v) {
		mode = ActionMode.DAY_MODE;
		showChart();
	}

	public void onClickWeek(View v) {
		mode = ActionMode.WEEK_MODE;
		showChart();
	}

	public void onClickMonth(View v) {
		mode = ActionMode.MONTH_MODE;
		showChart();
	}

	public void onClickPrevious(View v) {
		move(-1);
	}

	public void onClickNext(View v) {
		move(1);
	}

	private void move(int step) {
		// The step unit follows the mode: one day, one week (seven days), or one calendar month;
		// Calendar.add carries over month and year ends.
		shownDay.add(mode == ActionMode.DAY_MODE ? Calendar.DAY_OF_YEAR
				: mode == ActionMode.WEEK_MODE ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, step);
		showChart();
	}

	/** Sets the period of the mode around shownDay, lets getLinesValues fill the fields, and draws them. */
	private void showChart() {
		Calendar start = (Calendar) shownDay.clone();
		Calendar end = (Calendar) shownDay.clone();
		if (mode == ActionMode.WEEK_MODE) {
			// A week here is the seven days ending on shownDay, not a calendar week, so the start
			// is six days back.
			start.add(Calendar.DAY_OF_YEAR, -6);
		} else if (mode == ActionMode.MONTH_MODE) {
			// Month mode always spans the whole calendar month of shownDay, whatever day of it
			// shownDay is on.
			start.set(Calendar.DAY_OF_MONTH, 1);
			end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		strStartDate = dateFormat.format(start.getTime());
		strEndDate = dateFormat.format(end.getTime());
		// Day mode shows one date; week and month show "start~end".
		dateTv.setText(mode == ActionMode.DAY_MODE ? strEndDate : strStartDate + "~" + strEndDate);
		// A separate copy of the period's last day, so changing resultCalendar moves neither end
		// nor shownDay.
		resultCalendar = (Calendar) end.clone();
		// Cleared so that a getLinesValues leaving one unset does not show the previous period's
		// text; minValue and maxValue are not reset, so they keep their last values unless
		// getLinesValues sets them.
		title = "";
		xAxisName = "";
		linesValue = "";
		getLinesValues(mode);
		((TextView) findViewById(R.id.textView_chart_title)).setText(title);
		((WebView) findViewById(R.id.webView_chart)).loadDataWithBaseURL(null, svg(), "text/html", "utf-8", null);
	}

	/** linesValue as a polyline (a "null" breaks it), minValue at the bottom, maxValue at the top. */
	private String svg() {
		// An empty linesValue gives no points and an empty chart; splitting "" would instead yield
		// one empty element that parseFloat rejects.
		String[] values = linesValue.length() == 0 ? new String[0] : linesValue.split(",");
		StringBuilder points = new StringBuilder();
		StringBuilder lines = new StringBuilder();
		// Kept at least 1 so the y scaling below never divides by zero when maxValue equals
		// minValue.
		int span = Math.max(1, maxValue - minValue);
		// The loop runs one index past the end so the last run of points is flushed as a polyline,
		// just as each "null" flushes the run before it.
		for (int i = 0; i <= values.length; i++) {
			if (i == values.length || values[i].trim().equals("null")) {
				if (points.length() > 0) {
					lines.append("<polyline fill='none' stroke='#4291F1' stroke-width='2' points='").append(points).append("'/>");
					points.setLength(0);
				}
			} else {
				// Spreads points evenly over x from 0 to 300 with integer division: for 288
				// values, index 144 gives 144*300/287 = 150; a single value sits in the middle at
				// 150.
				int x = values.length == 1 ? 150 : i * 300 / (values.length - 1);
				// Maps minValue to y 150 (bottom) and maxValue to y 0 (top): with the defaults 60
				// and 180, a rate of 120 gives 150 - 60*150/120 = 75; values outside the range
				// fall past the edges.
				int y = 150 - (Math.round(Float.parseFloat(values[i].trim())) - minValue) * 150 / span;
				points.append(x).append(',').append(y).append(' ');
			}
		}
		// The viewBox adds 5 units around the 300 by 150 plot so strokes on the edges still show.
		return "<html><body><p>" + yLabel + " " + minValue + "-" + maxValue + " / " + xLabel
				+ "</p><svg viewBox='-5 -5 310 160' width='100%'>" + lines + "</svg></body></html>";
	}

	public void getLinesValues(ActionMode mode) {
		xLabel = getString(mode == ActionMode.DAY_MODE ? R.string.hour_label : R.string.date);
		yLabel = getString(R.string.heart_rate);
		// All records of the period are fetched once, for the user id looked up from the user
		// name; each slot below then filters them by date.
		HeartRateRecord[] hr = dbHelper.getHeartRateDataInTimeIntervalByUserId(
				String.valueOf(dbHelper.getUserIdByUserName(userinfo.getUserName())), strStartDate, strEndDate, "", false);
		StringBuilder values = new StringBuilder();
		int total = 0, count = 0, max = 0, min = Integer.MAX_VALUE;
		// Day mode has 288 slots, one per five minutes of the day; week and month have one slot
		// per day.
		int slots = mode == ActionMode.DAY_MODE ? 288 : dayCount();
		for (int i = 0; i < slots; i++) {
			// In day mode every slot reads the same date, and the slot index picks the rate within
			// it.
			String day = mode == ActionMode.DAY_MODE ? strStartDate : dateOf(i);
			int dayTotal = 0, dayCount = 0;
			for (HeartRateRecord record : hr) {
				// A record of another date contributes an empty array, so only the slot's day is
				// counted.
				String[] rates = record.getHeartRateDate().equals(day) ? record.getHeartRateValueArray().split(",") : new String[0];
				// a day shows each slot, a week or month each day's average
				for (int slot = 0; slot < rates.length; slot++) {
					int rate = Integer.parseInt(rates[slot].trim());
					// Only positive rates count, so 0 and -1 stay gaps; day mode takes only the
					// rate at index i, while week and month average every rate of the day.
					if (rate > 0 && (mode != ActionMode.DAY_MODE || slot == i)) {
						dayTotal += rate;
						dayCount++;
						max = Math.max(max, rate);
						min = Math.min(min, rate);
					}
				}
			}
			total += dayTotal;
			count += dayCount;
			// A slot with no rates becomes "null", which svg draws as a break; rates 70 and 75
			// give round(72.5) = 73.
			values.append(i > 0 ? "," : "").append(dayCount == 0 ? "null" : String.valueOf(Math.round((float) dayTotal / dayCount)));
		}
		linesValue = values.toString();
		// With no rates at all the title stays empty and the axis keeps its previous bounds.
		if (count > 0) {
			title = getString(R.string.heart_rate_average) + "=" + Math.round((float) total / count) + ", "
					+ getString(R.string.heart_rate_maxmum) + "=" + max + ", " + getString(R.string.heart_rate_minimum) + "=" + min;
			// The axis starts at 90% of the lowest rate and rises in whole steps of 5 toward 110%
			// of the highest: min 60 and max 150 give minValue 54 and 165 - 54 = 111, cut to 110,
			// so maxValue 164.
			minValue = (int) (min * 0.9);
			maxValue = minValue + (((int) (max * 1.1) - minValue) / 5) * 5;
		}
	}

	/** Days from strStartDate to strEndDate. */
	protected int dayCount() {
		int days = 1;
		// Steps one day at a time from strStartDate until the date text equals strEndDate, so a
		// week gives 7; strEndDate must not be before strStartDate and must use the same format.
		while (!dateOf(days - 1).equals(strEndDate)) {
			days++;
		}
		return days;
	}

	/** "yyyy/MM/dd" of the i-th day from strStartDate. */
	protected String dateOf(int i) {
		try {
			Calendar day = Calendar.getInstance();
			day.setTime(dateFormat.parse(strStartDate));
			day.add(Calendar.DAY_OF_YEAR, i);
			return dateFormat.format(day.getTime());
		} catch (java.text.ParseException e) {
			// On a parse failure every index maps to strStartDate itself.
			return strStartDate;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens NewSmartBandRecord and closes the chart, whatever screen came before.
		startActivity(new Intent(this, NewSmartBandRecord.class));
		finish();
	}

	public void back() {
		finish();
	}

	/**
	 * The message is ignored; both overloads only close the chart.
	 */
	public void back(String msg) {
		finish();
	}
}
