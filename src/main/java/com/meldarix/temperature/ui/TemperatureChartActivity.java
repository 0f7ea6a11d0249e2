package com.meldarix.temperature.ui;

import android.os.Bundle;
import android.view.Window;

import com.meldarix.temperature.utility.BaseActivity;

/**
 * Chart of the stored temperature records (opened by goToChart of the new-record screens).
 * Declaration only for now: the temperature issue brings its layout and charts, drawn from
 * TemperatureRecordDataSource.getTemperatureRecordByDay/ByWeekly/ByDate with yyyy/MM/dd keys.
 */
public class TemperatureChartActivity extends BaseActivity {
	private static final String TAG = "TemperatureChartActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
