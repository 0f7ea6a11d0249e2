package com.meldarix.temperature.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.meldarix.temperature.utility.BaseActivity;

/**
 * Information screen on what the temperature values mean (opened by onClickNumberMean).
 */
public class TemperatureNumberMeansActivity extends BaseActivity {
	private static final String TAG = "TemperatureNumberMeansActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("temperature_sdk_number_means_layout");
	}

	public void onClickLeftBtn(View v) {
		finish();
	}
}
