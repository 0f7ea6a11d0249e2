package com.meldarix.temperature.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Chart of the stored temperature records (opened by goToChart of the new-record screens): one bar
 * a record, as long as its value within MIN_VALUE..MAX_VALUE, in the fever colour from the list's
 * fever limit of its location. Day shows today's readings of the chosen location, Week the daily
 * averages of the last seven days of that location, Range every reading between two picked days.
 * The day keys are yyyy/MM/dd, the head of the stored RecordTime.
 */
public class TemperatureChartActivity extends BaseActivity {
	private static final String TAG = "TemperatureChartActivity";
	public static final SimpleDateFormat DAY_KEY = new SimpleDateFormat("yyyy/MM/dd");

	private TemperatureRecordDataSource tempDs;
	private TextView textView_chart_period, textView_chart_location;
	private LinearLayout linearLayout_chart;
	private int location = 0;
	private boolean weekly = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("temperature_sdk_chart_layout");

		tempDs = new TemperatureRecordDataSource(getApplicationContext());
		textView_chart_period = (TextView) findViewByName("textView_chart_period");
		textView_chart_location = (TextView) findViewByName("textView_chart_location");
		linearLayout_chart = (LinearLayout) findViewByName("linearLayout_chart");
		showDay();
	}

	public void onClickLeftBtn(View v) {
		finish();
	}

	public void onClickDay(View v) {
		weekly = false;
		showDay();
	}

	public void onClickWeek(View v) {
		weekly = true;
		showWeek();
	}

	/** Switches between the two locations (ear, forehead) of the day and week charts. */
	public void onClickLocation(View v) {
		location = 1 - location;
		if (weekly) {
			showWeek();
		} else {
			showDay();
		}
	}

	/** Asks for the first and then the last day of the range, then shows it. */
	public void onClickRange(View v) {
		final Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -30);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				final Calendar from = Calendar.getInstance();
				from.set(year, month, day);
				Calendar today = Calendar.getInstance();
				new DatePickerDialog(TemperatureChartActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Calendar to = Calendar.getInstance();
						to.set(year, month, day);
						showRange(DAY_KEY.format(from.getTime()), DAY_KEY.format(to.getTime()));
					}
				}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
			}
		}, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void showDay() {
		String today = DAY_KEY.format(Calendar.getInstance().getTime());
		showLocation();
		textView_chart_period.setText(today);
		draw(tempDs.getTemperatureRecordByDay(today, location), 11, 16, location);
	}

	private void showWeek() {
		Calendar day = Calendar.getInstance();
		String end = DAY_KEY.format(day.getTime());
		day.add(Calendar.DAY_OF_MONTH, -6);
		String start = DAY_KEY.format(day.getTime());
		showLocation();
		textView_chart_period.setText(start + " - " + end);
		draw(tempDs.getTemperatureRecordByWeekly(start, end, location), 0, 10, location);
	}

	private void showRange(String start, String end) {
		textView_chart_location.setVisibility(View.GONE);
		textView_chart_period.setText(start + " - " + end);
		draw(tempDs.getTemperatureRecordByDate(start, end), 0, 16, -1);
	}

	private void showLocation() {
		textView_chart_location.setVisibility(View.VISIBLE);
		textView_chart_location.setText(getStringId("tempsdk_type" + location));
	}

	/**
	 * One bar a record, labelled with the part from..to of its RecordTime and its value.
	 *
	 * @param chartLocation the location of every record, -1 when each has its own
	 */
	private void draw(ArrayList<TemperatureRecordDataEntity> records, int from, int to, int chartLocation) {
		linearLayout_chart.removeAllViews();
		if (records == null || records.isEmpty()) {
			TextView none = new TextView(this);
			none.setText(getStringId("tempsdk_chart_none"));
			linearLayout_chart.addView(none);
			return;
		}
		int full = getResources().getDisplayMetrics().widthPixels / 2;
		for (TemperatureRecordDataEntity record : records) {
			int recordLocation = chartLocation == -1 ? record.getLocation() : chartLocation;
			boolean fever = record.getValue() >= (recordLocation == 0 ? 38.0f : 37.0f);
			int color = getColorByName(fever ? "tempsdk_list_fever_color" : "tempsdk_list_normal_color");

			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			TextView label = new TextView(this);
			label.setText(record.getRecordTime().substring(from, to) + "  "
					+ String.format(Locale.US, "%.1f", record.getValue()) + getString(getStringId("tempsdk_unit_c")));
			label.setTextColor(color);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			View bar = new View(this);
			bar.setBackgroundColor(color);
			float share = (record.getValue() - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);
			int width = (int) (full * Math.max(0.02f, Math.min(1f, share)));
			row.addView(bar, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
			row.addView(label);
			linearLayout_chart.addView(row);
		}
	}
}
