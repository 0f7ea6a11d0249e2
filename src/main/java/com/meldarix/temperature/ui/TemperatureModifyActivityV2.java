/*
 * Lets the user edit one temperature record passed in through the launching Intent, then save it
 * locally and, when online, upload the pending records. onCreate registers the result receiver,
 * reads the entity and fills the memo, time text and a four-wheel picker: location, then tens,
 * ones and tenths of the reading. The shared string dateString carries the record time between the
 * entity, the time dialog and the save handler. Saving writes the entity back by id, then either
 * finishes at once when offline or starts the upload service and waits for its broadcast, which
 * closes the progress dialog and the screen.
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
import com.meldarix.temperature.helper.BmpHelper;
import com.meldarix.temperature.helper.NetworkHelper;
import com.meldarix.temperature.helper.RHelper;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;
import com.meldarix.temperature.wheelSelector.picker.TemperatureDateTimePicker;
import com.meldarix.temperature.wheelSelector.picker.TemperatureItemPicker;
import com.meldarix.temperature.wheelSelector.util.OnWheelScrollFinishListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class TemperatureModifyActivityV2 extends BaseActivity {
	private final static String TAG = "TemperatureModifyActivity";

	private TextView textView_record_time;
	private EditText editText_memo;
	private TemperatureItemPicker tempPick;

	/**
	 * Arrives through the TEMPERATURE_ENTITY extra; onClickSvae edits this same object in place
	 * and writes it back by its id.
	 */
	private TemperatureRecordDataEntity entity;
	private TemperatureRecordDataSource tempDs;

	/**
	 * mSecond is parsed from dateString when the time dialog opens and reused on submit, because
	 * the picker's result is only read down to the minute.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute, mSecond;
	/**
	 * Record time in the "yyyy/MM/dd HH:mm:ss" shape; both the display code and the dialog parser
	 * split it on '/', ' ' and ':' and depend on that layout.
	 */
	private String dateString;

	/**
	 * Pulls the reading wheels back to the limit when a scroll ends beyond MAX_VALUE or below
	 * MIN_VALUE; values inside the range are left as scrolled.
	 */
	private OnWheelScrollFinishListener onScrollFinish = new OnWheelScrollFinishListener() {
		@Override
		public void onScrollingFinished(float value) {
			Log.d(TAG, "onScrollingFinished value=" + value);
			// The location wheel's current index is passed back unchanged, so only the three digit
			// wheels move.
			int type = tempPick.getONEIdx();
			DecimalFormat formatter;
			formatter = new DecimalFormat("00.0");
			if (value > MAX_VALUE) {
				String maxString = formatter.format(MAX_VALUE);
			   	// The "00.0" pattern always gives two integer digits, so characters 0 and 1 are
			   	// the tens and ones and character 3 is the tenth, skipping the point at index 2.
			   	int wheelItem1 = Integer.valueOf((String) maxString.subSequence(0,1));
			   	int wheelItem2 = Integer.valueOf((String) maxString.subSequence(1,2));
			   	int wheelItem3 = Integer.valueOf((String) maxString.subSequence(3,4));
				// The tens wheel's index 0 stands for digit 3, so the digit is shifted down by 3
				// to get the wheel position.
				tempPick.setItem(type, wheelItem1-3, wheelItem2, wheelItem3);
			} else if (value < MIN_VALUE) {
				String minString = formatter.format(MIN_VALUE);
				int wheelItem1 = Integer.valueOf((String) minString.subSequence(0, 1));
				int wheelItem2 = Integer.valueOf((String) minString.subSequence(1,2));
				int wheelItem3 = Integer.valueOf((String) minString.subSequence(3,4));
				tempPick.setItem(type, wheelItem1-3, wheelItem2, wheelItem3);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("temperature_sdk_modify_layout");
		
		// Registered before the entity is read, so the unregister in onDestroy is always matched
		// even when initialView calls finish.
		IntentFilter ifUpdateTemperatureRecordService = new IntentFilter("UpdateTemperatureRecordServiceFromModify");
		ifUpdateTemperatureRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onUpdateTemperatureRecordService, ifUpdateTemperatureRecordService);

		/** get the value using getParcelableExtra */
		entity = getIntent().getParcelableExtra(TEMPERATURE_ENTITY);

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
		if (entity != null) {
			editText_memo.setText(entity.getMemo());
			// Splitting on ':' and rejoining the first two pieces shows the time without seconds,
			// e.g. "yyyy/MM/dd HH:mm".
			textView_record_time.setText(entity.getRecordTime().split(":")[0]
						                   + ":" + entity.getRecordTime().split(":")[1]);

			int wheelItem0 = entity.getLocation();
			DecimalFormat formatter;
			formatter = new DecimalFormat("00.0");
			String value = formatter.format(entity.getValue());
		   	// Example: a value of 37.5 formats as "37.5", giving digits 3, 7 and 5, so the wheels
		   	// are set to 0, 7 and 5.
		   	int wheelItem1 = Integer.valueOf((String) value.subSequence(0,1));
		   	int wheelItem2 = Integer.valueOf((String) value.subSequence(1,2));
		   	int wheelItem3 = Integer.valueOf((String) value.subSequence(3,4));
			tempPick.setItem(wheelItem0, wheelItem1-3, wheelItem2, wheelItem3);
			tempPick.addScrollFinishListener(onScrollFinish);
			dateString = entity.getRecordTime();
		} else {
			// Without an entity there is nothing to edit, so the screen closes.
			finish();
		}
	}

	private void callServiceUpdateTemperatureRecord() {
		/* Show the waiting dialog. */
        this.progressDialog = ProgressDialog.show(this, "", this.getResources().getString(getStringId("tempsdk_processing")), true);

		TemperatureRecordDataSource ds = new TemperatureRecordDataSource(getApplicationContext());
		// Every record not yet uploaded is sent, not only the one edited here.
		ArrayList<TemperatureRecordDataEntity> list = ds.getNotUploadTemperatureRecord();

		Intent intent = new Intent();
		intent.setClass(this, UpdateTemperatureRecordService.class);
		// This string is the same action the receiver was registered for in onCreate, so the
		// screen can match the service's reply to this request.
		intent.putExtra(FROM_ACTIVITY, "UpdateTemperatureRecordServiceFromModify");
		intent.putExtra(ID, TemperatureStartup.username);
		intent.putExtra(PASSWORD, TemperatureStartup.password);
		intent.putExtra(TEMPERATURE_ENTITY_LIST, list);
		startService(intent);
	}

	@Override
	protected final void backActivity() {
		Log.d(TAG, "backActivity()");
		finish();
	}

	public void onClickLeftBtn(View v) {
		finish();
	}
	
	public void goToShare(View v) {
		View shareView = getWindow().getDecorView().findViewById(RHelper.getId(TemperatureModifyActivityV2.this, "relativeLayout_main"));
		if (shareView == null) {
			shareView = getWindow().getDecorView().getRootView();
		}
		// The drawing cache is enabled only long enough to copy the rendered view into a new
		// Bitmap.
		shareView.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(shareView.getDrawingCache());
		shareView.setDrawingCacheEnabled(false);
		String filename = "TemperatureResult.png";
		// External storage is tried first and gives a plain file Uri; a null result switches to
		// internal storage.
		File shareFile = BmpHelper.saveBmpToExternal(bitmap, filename);		
		Uri fileUri = null;
		if (shareFile != null) {
			fileUri = Uri.fromFile(shareFile);
		} else {
			// A file in internal storage has to be exposed through the FileProvider, using the
			// authority stored on the startup instance.
			shareFile = BmpHelper.saveBmpToInternal(TemperatureModifyActivityV2.this, bitmap, filename);
			try {
				//FileProvider class overrides the getType() to get a MIME type based on the file extension. You
				//can also override other methods, such as openFile(), to help protect your file.
				fileUri = FileProvider.getUriForFile(TemperatureModifyActivityV2.this,
						TemperatureStartup.instant.fileProviderAuthority,
						shareFile);
			}catch(IllegalArgumentException e){
				// If the file cannot be mapped, fileUri stays null and the share still goes ahead
				// with text and link only.
				Log.d("TAG","The file can't be shared");
				e.printStackTrace();
			}
		}
		
		String shareContent = getString(getStringId("tempsdk_share_from")) + 
				getString(getStringId("tempsdk_app_name")) + getString(getStringId("tempsdk_add_record_title"))
				+ "\n\n";
		String shareLink = getString(getStringId("tempsdk_str_share_link"));
		NetworkHelper.shareCheckResult(TemperatureModifyActivityV2.this, shareContent,
				shareLink, fileUri);
	}

	public void onClickSvae(View v) {
		// dateString holds either the entity's original time or the one chosen in the time dialog.
		entity.setRecordTime(dateString);
		
		entity.setMemo(editText_memo.getText().toString());
		int wheelItem0 = tempPick.getONEIdx();
		entity.setLocation(wheelItem0);
		// Rebuilds the reading from the wheel indices, undoing the offset of 3: indices 0, 7 and 5
		// give "37.5", which parses to 37.5f.
		String value = String.valueOf(tempPick.getTWOIdx() + 3) + String.valueOf(tempPick.getTHREEIdx()) + "."
					 + String.valueOf(tempPick.getFOURIdx());
		entity.setValue(Float.parseFloat(value));
		// Both flags are set before the local update, so the stored row already carries them
		// whether or not the upload runs.
		entity.setUpdate(1);
		entity.setStatus("U");

		tempDs.updateTemperatureRecordById(entity);
		// Offline, the edit is kept only in the local database and the screen closes straight
		// away.
		if(!NetworkHelper.haveInternet(TemperatureModifyActivityV2.this, false)) {
			Toast.makeText(TemperatureModifyActivityV2.this, RHelper.getStringId(TemperatureModifyActivityV2.this, "tempsdk_save_success"), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			callServiceUpdateTemperatureRecord();
		}
	}

	public void onClickTime(View v) {
		showDateTimeDialogWithWheel();
	}

	protected void showDateTimeDialogWithWheel() {
		Log.d(TAG, "showDateTimeDialogWithWheel() nowString=" + dateString);
		final TemperatureDateTimePicker dt = new TemperatureDateTimePicker(this, 365, 1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(RHelper.getStringId(this, "tempsdk_measure_time"));

		// Parses every part of dateString, e.g. for "yyyy/MM/dd HH:mm:ss" the hour is the text
		// after the space in the first ':' piece.
		mYear = Integer.valueOf(dateString.split("/")[0]);
		mMonth = Integer.valueOf(dateString.split("/")[1]);
		mDay = Integer.valueOf(dateString.split("/")[2].split(" ")[0]);
		mHour = Integer.valueOf(dateString.split(":")[0].split(" ")[1]);
		mMinute = Integer.valueOf(dateString.split(":")[1]);
		mSecond = Integer.valueOf(dateString.split(":")[2]);
		// Seconds are left out of the picker's text; they are carried over from mSecond when the
		// dialog is submitted.
		dt.setDateTime(mYear + "/" + mMonth + "/" + mDay + " " + mHour
				+ ":" + mMinute);

		builder.setView(dt);
		builder.setPositiveButton(RHelper.getStringId(this, "tempsdk_submit"), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
            	 String setDate = dt.getDateTime();
            	 // The fixed offsets expect getDateTime to return the shape "yyyy?MM?dd?HH?mm"
            	 // with single-character separators.
            	 mYear = Integer.valueOf(setDate.substring(0, 4));
            	 mMonth = Integer.valueOf(setDate.substring(5, 7));
            	 mDay = Integer.valueOf(setDate.substring(8, 10));
            	 mHour = Integer.valueOf(setDate.substring(11, 13));
            	 mMinute = Integer.valueOf(setDate.substring(14, 16));

         		 // Zero-padding rebuilds the same fixed layout the rest of the class splits on,
         		 // e.g. hour 8 becomes "08".
         		 dateString = String.format("%04d", mYear) + "/"
         					+ String.format("%02d", mMonth) + "/"
         					+ String.format("%02d", mDay) + " "
         					+ String.format("%02d", mHour) + ":"
         					+ String.format("%02d", mMinute) + ":"
         					+ String.format("%02d", mSecond);
         		 textView_record_time.setText(dateString.split(":")[0]
         			   		 + ":" + dateString.split(":")[1]);
         		Log.d(TAG, "set dateString=" + dateString);
             }
        });

		builder.setNegativeButton(RHelper.getStringId(this, "tempsdk_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
       });
       builder.show();
	}
	
	BroadcastReceiver onUpdateTemperatureRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the progress dialog opened in callServiceUpdateTemperatureRecord if it is
			// still showing.
			if(progressDialog != null && progressDialog.isShowing())
		        progressDialog.cancel();
			
			Bundle bundle = intent.getExtras();
			String resultCode = bundle.getString("result");
			// A result of "0" counts as success; any other value shows the failure message.
			if (resultCode.equals("0")) {
				Toast.makeText(TemperatureModifyActivityV2.this, RHelper.getStringId(TemperatureModifyActivityV2.this, "tempsdk_upload_success"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(TemperatureModifyActivityV2.this, RHelper.getStringId(TemperatureModifyActivityV2.this, "tempsdk_upload_fail"), Toast.LENGTH_SHORT).show();	
			}
			// The screen closes after either outcome; the local update was already saved in
			// onClickSvae.
			finish();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(onUpdateTemperatureRecordService);
	}
	
}
