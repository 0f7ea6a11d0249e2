/*
 * Lets the user edit one temperature record passed in the launching intent: its measure time,
 * memo, location and value. The value is split into digits to drive a wheel picker, then rebuilt
 * from the wheel indexes on save. Saving writes the record to the local data source and then
 * starts an update service. The service's result comes back as a broadcast on the action
 * registered in onCreate, which dismisses the progress dialog, shows a toast and finishes the
 * activity. A share action captures the screen as an image and passes it, with text, to a share
 * helper.
 */
package com.meldarix.temperature.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.helper.Helper;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;
import com.meldarix.temperature.wheelSelector.picker.TemperatureDateTimePicker;
import com.meldarix.temperature.wheelSelector.picker.TemperatureItemPicker;
import com.meldarix.temperature.wheelSelector.util.OnWheelScrollFinishListener;

import java.io.File;
import java.text.DecimalFormat;

public class TemperatureModifyActivity extends BaseActivity {

	private static final String TAG = "TemperatureModifyActivity";

	private TextView textView_record_time;
	private EditText editText_memo;
  private TemperatureItemPicker tempPick;

	private TemperatureRecordDataSource tempDs;
	private TemperatureRecordDataEntity entity ;

	/**
	 * Record time as "yyyy/MM/dd HH:mm:ss". It is seeded from the entity and rewritten by the date
	 * dialog.
	 */
	private String  dateString;
	/**
	 * Set from dateString each time the dialog opens. mSecond is never changed by the dialog, so
	 * the original seconds carry into the new dateString.
	 */
	private int  mYear, mMonth, mDay, mHour, mMinute, mSecond;

	/**
	 * Pulls the wheels back inside the allowed range after scrolling. The location wheel index is
	 * kept, and the digit wheels are reset to the digits of MAX_VALUE or MIN_VALUE, split the same
	 * way as in initialView.
	 */
	private OnWheelScrollFinishListener onScrollFinish = new OnWheelScrollFinishListener() {

		@Override
		public void onScrollingFinished(float value) {
			Log.d(TAG, "onScrollingFinished value=" + value);
			int type = tempPick.getONEIdx();
			DecimalFormat decimalFormat = new DecimalFormat("00.0");
			if (value > MAX_VALUE) {
				String data = decimalFormat.format(MAX_VALUE);
				int NumberOne = Integer.valueOf((String) data.subSequence(0, 1));
				int NumberTwo = Integer.valueOf((String) data.subSequence(1, 2));
				int NumberThree = Integer.valueOf((String) data.subSequence(3, 4));
        tempPick.setItem(type, NumberOne - 3, NumberTwo, NumberThree); // 讓 tempPick 最大最小值不會超過範圍
			} else if (value < MIN_VALUE) {
				String data = decimalFormat.format(MIN_VALUE);
				int NumberOne = Integer.valueOf((String) data.subSequence(0, 1));
				int NumberTwo = Integer.valueOf((String) data.subSequence(1, 2));
				int NumberThree = Integer.valueOf((String) data.subSequence(3, 4));
        tempPick.setItem(type, NumberOne - 3, NumberTwo, NumberThree); // 讓 tempPick 最大最小值不會超過範圍
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("temperature_sdk_modify_layout");

		// The receiver must be registered before any save can start the service. Its action string
		// is the same one sent as FROM_ACTIVITY in callServiceUpdateTemperatureRecord.
		IntentFilter ifUpdateTemperatureRecordService = new IntentFilter("UpdateTemperatureRecordServiceFromModify");
		ifUpdateTemperatureRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onUpdateTemperatureRecordService,
				ifUpdateTemperatureRecordService);

		Intent intent = getIntent();
		// A missing entity makes initialView finish the activity.
		entity = intent.getParcelableExtra(TEMPERATURE_ENTITY);
		tempDs = new TemperatureRecordDataSource(getApplicationContext());
		findView();
		initialView();
	}

	private void findView() {

		textView_record_time = (TextView) findViewByName("textView_record_time");
		editText_memo = (EditText) findViewByName("editText_memo");
		tempPick = (TemperatureItemPicker) findViewByName("picker_temp");

	}

	private void initialView() {

		// Without an entity there is nothing to edit, so the activity closes.
		if (null != entity) {
			editText_memo.setText(entity.getMemo());
			textView_record_time.setText(entity.getRecordTime().split(":")[0] + ":" + entity.getRecordTime().split(":")[1]);
      // setItem(type, int1, int2, int3) 分別對應 Location, Value 的數字與小數點
      int type = entity.getLocation();
			// "00.0" gives a fixed layout: tens digit, units digit, dot, tenths digit. For
			// example, 36.5 becomes "36.5" and yields 3, 6 and 5. The first digit is shifted by 3,
			// so the picker receives (location, 0, 6, 5). onClickSvae adds the 3 back.
			DecimalFormat decimalFormat = new DecimalFormat("00.0");
		    String data = decimalFormat.format(entity.getValue()); // 帶入數字變成string做處理
		    int NumberOne = Integer.valueOf((String) data.subSequence(0, 1));
		    int NumberTwo = Integer.valueOf((String) data.subSequence(1, 2));
		    int NumberThree = Integer.valueOf((String) data.subSequence(3, 4));
		    tempPick.setItem(type, NumberOne - 3, NumberTwo, NumberThree);
		    // The listener is added after setItem, so the initial placement is not range-checked.
		    tempPick.addScrollFinishListener(onScrollFinish);
      dateString = entity.getRecordTime();
		} else {
			finish();
		}

	}

  // Background Tasks
	private void callServiceUpdateTemperatureRecord() {

		// The connection is checked here as well as in onClickSvae. If it fails here, the local
		// update has already been saved and the activity closes without calling the service.
		boolean isNetConnected = Helper.network.haveInternet(this, false);
		if (isNetConnected == false) {
			Toast.makeText(this, Helper.R.getStringId(this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// The progress dialog stays up until the broadcast receiver cancels it.
			progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("tempsdk_processing")), true);
			Intent intent = new Intent();
			intent.setClass(this, UpdateTemperatureRecordService.class);
			intent.putExtra(FROM_ACTIVITY, "UpdateTemperatureRecordServiceFromModify");
			intent.putExtra(ID, TemperatureStartup.username);
			intent.putExtra(PASSWORD, TemperatureStartup.password);
			intent.putExtra(RECORD_ID, entity.getId());
			startService(intent);
		}
	}

  /**
   * Handles the update service's reply. A "result" extra of "0" shows the success toast and any
   * other value shows the failure toast. In both cases the screen closes.
   */
  BroadcastReceiver onUpdateTemperatureRecordService = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {

      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.cancel();
      }

      if (intent.getExtras().getString("result").equals("0")) {
        Toast.makeText(TemperatureModifyActivity.this, Helper.R.getStringId(TemperatureModifyActivity.this, "tempsdk_upload_success"),
            Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(TemperatureModifyActivity.this, Helper.R.getStringId(TemperatureModifyActivity.this, "tempsdk_upload_fail"), Toast.LENGTH_SHORT)
        .show();
      }
      finish();
    }
  };

	@Override
	protected final void backActivity() {
		Log.d(TAG, "backActivity()");
		finish();
	}

	public void onClickLeftBtn(View v) {
		finish();
	}

	public void goToShare(View v) {

		// 以下 取得 view 的圖片 共同部分
		View shareView = this.getWindow().getDecorView().findViewById(Helper.R.getId(this, "relativeLayout_main"));
		if (shareView == null) {
			shareView = this.getWindow().getDecorView().getRootView();
		}
		shareView.setDrawingCacheEnabled(true);
		// The cache bitmap is copied before the drawing cache is turned off, so the image outlives
		// the cache.
		Bitmap theImage = Bitmap.createBitmap(shareView.getDrawingCache());
		shareView.setDrawingCacheEnabled(false);
		// !取得 view 的圖片 共同部分

		// 以下 分享截圖 部分
		Uri fileUri = null;

		File file = Helper.bmp.saveBmpToExternal(theImage, "TemperatureResult.png");
		// When the external save returns null, the image is saved internally and exposed through
		// the FileProvider authority. If getUriForFile rejects the file, fileUri stays null and
		// the share still goes ahead.
		if (file == null) {
			file = Helper.bmp.saveBmpToInternal(this, theImage, "TemperatureResult.png");
			String authority = TemperatureStartup.instant.fileProviderAuthority;

			try {
				fileUri = FileProvider.getUriForFile(this, authority, file);
			} catch (IllegalArgumentException e) {
				Log.d("TAG", "The file can't be shared");
				e.printStackTrace();
			}

		} else {
			fileUri = Uri.fromFile(file);
		}
		// 呼叫分享元件
		String strText;
		strText = getString(getStringId("tempsdk_share_from")) + getString(getStringId("tempsdk_app_name")) + getString(getStringId("tempsdk_add_record_title")) + "\n\n";
		String strLink = getString(getStringId("tempsdk_str_share_link"));
		Helper.network.shareCheckResult(this, strText, strLink, fileUri);

	}

	public void onClickSvae(View v) {

		boolean isNetConnected = Helper.network.haveInternet(this, false);
		// Offline, the edit is neither saved nor sent, and the screen stays open.
		if (isNetConnected == false) {
			Toast.makeText(this, Helper.R.getStringId(this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
		} else {
			entity.setRecordTime(dateString);
			entity.setMemo(editText_memo.getText().toString());
			int type = tempPick.getONEIdx(); //  位置
			entity.setLocation(type);

			// Rebuilds the value from the three digit wheels. The first index is shifted back by
			// 3. For example, indexes 0, 6 and 5 give "36.5".
			String value = String.valueOf(tempPick.getTWOIdx() + 3) + String.valueOf(tempPick.getTHREEIdx()) + "."
					+ String.valueOf(tempPick.getFOURIdx());
			entity.setValue(Float.parseFloat(value));

      // The update flag is set and the record is written locally before the service is started.
      entity.setUpdate(1);
      tempDs.updateTemperatureRecordById(entity);
      callServiceUpdateTemperatureRecord();
		}
	}

	public void onClickTime(View v) {
		showDateTimeDialogWithWheel();
	}

	protected void showDateTimeDialogWithWheel() {

		Log.d(TAG, "showDateTimeDialogWithWheel() nowString=" + dateString);
		// Seeds the wheel from dateString without seconds and with unpadded fields.
		final TemperatureDateTimePicker dt = new TemperatureDateTimePicker(this, 365, 1);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(Helper.R.getStringId(this, "tempsdk_measure_time"));
		mYear = Integer.valueOf(dateString.split("/")[0]);
		mMonth = Integer.valueOf(dateString.split("/")[1]);
		mDay = Integer.valueOf(dateString.split("/")[2].split(" ")[0]);
		mHour = Integer.valueOf(dateString.split(":")[0].split(" ")[1]);
		mMinute = Integer.valueOf(dateString.split(":")[1]);
		mSecond = Integer.valueOf(dateString.split(":")[2]);
		dt.setDateTime(String.valueOf(mYear) + "/" + String.valueOf(mMonth) + "/" + String.valueOf(mDay) + " " + String.valueOf(mHour) + ":"
				+ String.valueOf(mMinute));

		ad.setView(dt);
		ad.setPositiveButton(Helper.R.getStringId(this, "tempsdk_submit"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String setDate = dt.getDateTime();
				// Assumes dt.getDateTime() returns a zero-padded "yyyy/MM/dd HH:mm", read at fixed
				// character offsets.
				mYear = Integer.valueOf(setDate.substring(0, 4));
				mMonth = Integer.valueOf(setDate.substring(5, 7));
				mDay = Integer.valueOf(setDate.substring(8, 10));
				mHour = Integer.valueOf(setDate.substring(11, 13));
				mMinute = Integer.valueOf(setDate.substring(14, 16));
				// Rebuilds dateString zero-padded, keeping the earlier seconds. The label shows it
				// without seconds.
				dateString = String.format("%04d", mYear) + "/" + String.format("%02d", mMonth) + "/" + String.format("%02d", mDay) + " "
						+ String.format("%02d", mHour) + ":" + String.format("%02d", mMinute) + ":"
						+ String.format("%02d", mSecond);
				textView_record_time.setText(dateString.split(":")[0] + ":" + dateString.split(":")[1]);
				Log.d(TAG, "set dateString=" + dateString);
			}
		});
		ad.setNegativeButton(Helper.R.getStringId(this, "tempsdk_cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		ad.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Pairs with the registration in onCreate.
		unregisterReceiver(onUpdateTemperatureRecordService);
	}

}
