/*
 * Fills the temperature table with readings at different days, locations and statuses, then checks
 * what TemperatureChartActivity draws for today, for the last week and for a picked range, and
 * opens the meaning screen. day and pickDay work out dates relative to now, so no expectation
 * depends on when the test runs. record builds a reading entered by hand, and bars reads each
 * row's label as text.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.ui.TemperatureChartActivity;
import com.meldarix.temperature.ui.TemperatureNewActivityV3;
import com.meldarix.temperature.ui.TemperatureNumberMeansActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.com.wgh3h_SEE.R;

/**
 * Job 4: the chart shows today's readings of a location, the daily averages of the last week and
 * every reading of a picked date range (deleted records left out); the meaning screen explains the
 * values.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureChartTest {

	@Test
	public void chartByDayWeekAndRangeAndMeaning() {
		TemperatureNewActivityV3 screen = TemperatureScreens.open("amy", "amy2024");
		TemperatureRecordDataSource records = new TemperatureRecordDataSource(screen);
		String today = day(0);
		// Location 0 has two readings today with status A and one with D; location 1 has one
		// today; single readings lie 3 and 10 days back.
		records.insertTemperatureRecord(record(today + " 08:00:00", 36.5f, 0, "A"));
		records.insertTemperatureRecord(record(today + " 20:00:00", 38.5f, 0, "A"));
		records.insertTemperatureRecord(record(today + " 21:00:00", 39.9f, 0, "D"));
		records.insertTemperatureRecord(record(today + " 09:00:00", 37.2f, 1, "A"));
		records.insertTemperatureRecord(record(day(3) + " 07:30:00", 37.0f, 0, "U"));
		records.insertTemperatureRecord(record(day(10) + " 07:30:00", 36.8f, 0, "A"));

		TemperatureScreens.button(screen, screen.getString(R.string.tempsdk_chart)).performClick();
		TemperatureChartActivity chart = TemperatureScreens.start(screen, TemperatureChartActivity.class);
		assertEquals(today, TemperatureScreens.text(chart, R.id.textView_chart_period));
		// Newest first, with the 39.9 reading marked D left out.
		assertEquals(List.of("20:00  38.5°C", "08:00  36.5°C"), bars(chart));
		// The 38.5 label takes the fever color and the 36.5 label the normal color.
		assertEquals(chart.getColor(R.color.tempsdk_list_fever_color), label(chart, 0).getCurrentTextColor());
		assertEquals(chart.getColor(R.color.tempsdk_list_normal_color), label(chart, 1).getCurrentTextColor());
		// The location label switches the chart to location 1, which shows as Forehead; the second
		// click before the week view switches it back.
		TemperatureScreens.click(chart, R.id.textView_chart_location);
		assertEquals("Forehead", TemperatureScreens.text(chart, R.id.textView_chart_location));
		assertEquals(List.of("09:00  37.2°C"), bars(chart));
		TemperatureScreens.click(chart, R.id.textView_chart_location);

		TemperatureScreens.button(chart, chart.getString(R.string.tempsdk_chart_week)).performClick();
		assertEquals(day(6) + " - " + today, TemperatureScreens.text(chart, R.id.textView_chart_period));
		// Today's average is (36.5 + 38.5) / 2 = 37.5, so the D reading and the location 1 reading
		// are left out; the 10-day-old reading falls outside the week.
		assertEquals(List.of(today + "  37.5°C", day(3) + "  37.0°C"), bars(chart));

		TemperatureScreens.button(chart, chart.getString(R.string.tempsdk_chart_range)).performClick();
		// The first dialog takes the range's start and the second its end, so today's readings
		// fall outside this range.
		pickDay(12);
		pickDay(1);
		assertEquals(day(12) + " - " + day(1), TemperatureScreens.text(chart, R.id.textView_chart_period));
		// Within a range, each bar shows the date as well as the time, and newer readings come
		// first.
		assertEquals(List.of(day(3) + " 07:30  37.0°C", day(10) + " 07:30  36.8°C"), bars(chart));

		TemperatureScreens.button(screen, screen.getString(R.string.tempsdk_number_means)).performClick();
		TemperatureNumberMeansActivity means = TemperatureScreens.start(screen, TemperatureNumberMeansActivity.class);
		assertEquals(means.getString(R.string.tempsdk_number_means_text), TemperatureScreens.text(means, R.id.textView_number_means));
	}

	/** The day that many days before today, as the records keep it. */
	private static String day(int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// The same yyyy/MM/dd form that record times begin with, in the default locale and time
		// zone.
		return new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
	}

	/** Sets the open date dialog to the day that many days ago and confirms it. */
	private static void pickDay(int daysAgo) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// Calendar months and the dialog's months both count from 0, so the month passes across
		// unchanged.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date listener, which opens the next dialog or redraws the chart.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TemperatureRecordDataEntity record(String time, float value, int location, String status) {
		TemperatureRecordDataEntity record = new TemperatureRecordDataEntity();
		record.setRecordTime(time);
		record.setValue(value);
		record.setLocation(location);
		record.setStatus(status);
		record.setAuto("N");
		record.setMemo("");
		record.setLastUpdate("");
		return record;
	}

	private static TextView label(TemperatureChartActivity chart, int bar) {
		// Child 1 of each row is the label; every child of linearLayout_chart is taken to be a
		// LinearLayout.
		LinearLayout row = (LinearLayout) ((ViewGroup) chart.findViewById(R.id.linearLayout_chart)).getChildAt(bar);
		return (TextView) row.getChildAt(1);
	}

	private static List<String> bars(TemperatureChartActivity chart) {
		List<String> bars = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) chart.findViewById(R.id.linearLayout_chart);
		for (int i = 0; i < rows.getChildCount(); i++) {
			bars.add(label(chart, i).getText().toString());
		}
		return bars;
	}
}
