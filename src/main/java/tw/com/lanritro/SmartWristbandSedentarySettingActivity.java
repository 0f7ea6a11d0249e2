/*
 * Edits the wristband's sedentary reminder settings. On creation it loads the stored
 * SedentaryRecord from DatabaseHelper into the on/off switch, an interval shown in minutes, a
 * shock time shown in seconds and a weeks string. When the title bar button is pressed, it writes
 * all of them back as one new record. The interval and shock values are held as strings in
 * intervalTargetTime and shockTargetTime; wheel picker dialogs fill them, and they are parsed to
 * integers only on save. Week days are picked in SmartWristbandWeekEditActivity, which is started
 * for a result, and come back as the weeks string. Turning the switch off greys out and disables
 * the interval and shock rows.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SedentaryRecord;
import com.zendarel.utility.MainActivity;
import com.wheelSelector.picker.TimePicker3;

import tw.com.wgh3h_SEE.R;

/**
 * 久坐提醒設定頁
 *
 */
public class SmartWristbandSedentarySettingActivity extends MainActivity{

	private String TAG = SmartWristbandSedentarySettingActivity.class.getSimpleName();
	private ImageView SR_switchIv;
	private RelativeLayout SR_switchRl;
	private RelativeLayout SR_intervalRl;
	private RelativeLayout SR_shockRl;

	private TextView SR_intervalTv;
	private TextView SR_interval_timeTv;

	private TextView SR_shock_timeTv;
	private TextView SR_shockTv;
	
	private String weeks;

	/**
	 * Indexed by m_intSwitch, so index 0 is the off image and 1 the on image; m_intSwitch must
	 * stay 0 or 1.
	 */
	private int[] m_intResId = { R.drawable.switch_off, R.drawable.switch_on };
	private int m_intSwitch = 0;// 0:off 1:on
	/**
	 * Request code for the week editor; onActivityResult only accepts a reply carrying this code.
	 */
	private final int WEEKS_CHOOSE = 0;
	/**
	 * Start values kept as strings; readSettingFromDB replaces both during onCreate, before any
	 * picker can open.
	 */
	private String shockTargetTime = "10";
	private String intervalTargetTime="30";
	/**
	 * Extra key used both to send weeks to the week editor and to read the weeks it returns.
	 */
	private String WEEKS="WEEKS";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean hasWindowTitle;
		// requestWindowFeature has to run before setContentView, and the custom title layout is
		// only installed when the feature was granted.
		hasWindowTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.smart_wristband_sedentary_settings_layout);
		if (hasWindowTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar_new);        	
		}
		
		setActionBar();
		
		// The listeners and readSettingFromDB all use the views found here, so findViews must come
		// first.
		findViews();
		
		setSwitchListener();
		setIntervalListener();
		setWeekListener();
		setShockListener();
		
        // Assigns the dbHelper field from MainActivity before readSettingFromDB reads through it.
        dbHelper = new DatabaseHelper(this); 
        readSettingFromDB();
        
	}
	
	/**
	 * Copies the stored record into the fields and labels, so an interval of 40 and a shock time
	 * of 20 show as 40 and 20 followed by the minute and second strings. The switch state is
	 * applied last through setSwitchOn or setSwitchOff, which also enable or disable the rows.
	 */
	private void readSettingFromDB() {
		SedentaryRecord lastRecord = dbHelper.getSedentaryReminderSetting();
		intervalTargetTime = String.valueOf(lastRecord.getIntervalTime());
		String strTemp = getResources().getString(R.string.minute);
		SR_interval_timeTv.setText(intervalTargetTime + strTemp);
		
		shockTargetTime = String.valueOf(lastRecord.getShockTime());
		strTemp = getResources().getString(R.string.second);
		SR_shock_timeTv.setText(shockTargetTime + strTemp);
		weeks = lastRecord.getWeeks();
		((TextView) findViewById(R.id.textView_weeks)).setText(SmartWristbandAlarmEditActivity.weeksText(this, weeks));
		// Any isOpen value other than 1 is treated as off.
		if (lastRecord.getIsOpen() == 1){
			setSwitchOn();
		}
		else{
			setSwitchOff();
		}
	}
	/**
	 * Builds a replacement record from the current field values, hands it to
	 * updateSedentaryReminderSetting, then closes the page through onBackPressed. Integer.valueOf
	 * throws NumberFormatException if either time string is not a plain integer. The 6, 23 and
	 * trailing 0 are written as fixed values on every save.
	 */
	private void saveSettingToDB() {
		SedentaryRecord oRecord = new SedentaryRecord(
				m_intSwitch,
				6,
				23,
				Integer.valueOf(intervalTargetTime),
				Integer.valueOf(shockTargetTime),
				weeks,
				0);
		dbHelper.updateSedentaryReminderSetting(oRecord);
		onBackPressed();
	}

	/**
	 * Sets the title bar to a strSave button on the right and a text-only strCancel button on the
	 * left, hides the chart slot and sets the page title. Lookups are null-checked because the
	 * custom title is only installed when requestWindowFeature succeeded.
	 */
	private void setActionBar() {
		//set title
		Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
		if(myTitleBtn!=null) {
			myTitleBtn.setText(R.string.strSave);
			myTitleBtn.setVisibility(View.VISIBLE);
		}
					
		RelativeLayout rl_btnlist = (RelativeLayout)findViewById(R.id.rl_btnlist);
		if(rl_btnlist!=null) {
			rl_btnlist.setVisibility(View.VISIBLE);
			Button leftBtn = (Button)findViewById(R.id.btn_list);
			// Clearing the background resource leaves only the button text visible.
			leftBtn.setBackgroundResource(0);
			leftBtn.setText(R.string.strCancel);
			leftBtn.setVisibility(View.VISIBLE);
		}
		
		RelativeLayout rl_btnchart = (RelativeLayout)findViewById(R.id.rl_btnchart);
		if(rl_btnchart!=null) {
			rl_btnchart.setVisibility(View.INVISIBLE);
		}
		
		//set title
		TextView myTitleText = (TextView)findViewById(R.id.textView1);
		if(myTitleText!=null) {
			myTitleText.setText(R.string.strSedentaryModify);
		}
	}
	private void findViews() {
		SR_switchIv = (ImageView) findViewById(R.id.imageView_SedentaryReminderSwitch);
		SR_switchRl = (RelativeLayout) findViewById(R.id.relativeLayout_SedentaryReminder);
		SR_intervalRl = (RelativeLayout) findViewById(R.id.relativeLayout_SedentaryInterval);
		SR_shockRl = (RelativeLayout) findViewById(R.id.relativeLayout_shock_time);

		SR_intervalTv = (TextView) findViewById(R.id.textView_interval);
		SR_interval_timeTv = (TextView) findViewById(R.id.textView_interval_time);
		
		SR_shockTv = (TextView) findViewById(R.id.textView_shock);
		SR_shock_timeTv = (TextView) findViewById(R.id.textView_shock_time);

		
	}


	//打開或關閉久坐提醒
	private void setSwitchListener() {
		// Tapping anywhere on the row flips between on and off, depending on the current
		// m_intSwitch.
		SR_switchRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_intSwitch == 0){
					setSwitchOn();
				}else{
					setSwitchOff();
				}

			}
		});
	}

	/**
	 * Marks the reminder on: white row backgrounds, rows enabled so their pickers can open again,
	 * black labels and a second color for the values.
	 */
	private void setSwitchOn(){
		m_intSwitch = 1;
		SR_switchIv.setImageResource(m_intResId[m_intSwitch]);
		SR_intervalRl.setBackgroundColor(Color.WHITE);
		SR_shockRl.setBackgroundColor(Color.WHITE);
		SR_intervalRl.setEnabled(true);
		SR_shockRl.setEnabled(true);
		setTvColor(Color.BLACK, 0xff0000a0);
		setEtEnable(true);
	}
	
	/**
	 * Marks the reminder off. Disabled rows do not deliver clicks, so the interval and shock
	 * pickers cannot open until the switch is turned on again; the week row stays clickable.
	 */
	private void setSwitchOff(){
		m_intSwitch = 0;
		SR_switchIv.setImageResource(m_intResId[m_intSwitch]);
		SR_intervalRl.setBackgroundColor(0xfff4f4f4);
		SR_shockRl.setBackgroundColor(0xfff4f4f4);
		SR_intervalRl.setEnabled(false);
		SR_shockRl.setEnabled(false);
		setTvColor(0xff9b9b9b, 0xff9b9b9b);
		setEtEnable(false);
	}
	private void setEtEnable(boolean state) {
	}

	/**
	 * The first color goes to the two row labels, the second to the two value texts.
	 */
	private void setTvColor(int text_color, int et_color){
		SR_intervalTv.setTextColor(text_color);
		SR_shockTv.setTextColor(text_color);

		SR_interval_timeTv.setTextColor(et_color);
		SR_shock_timeTv.setTextColor(et_color);
	}

	//設定時間間隔
	private void setIntervalListener() {
		SR_intervalRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showIntervalTimeDialogWithWheel();
			}
		});
	}
	/**
	 * Opens a TimePicker3 wheel in a transparent-themed dialog, passing 30 and 120 as min and max,
	 * a step of 10 and the current interval as the start value. Only confirm writes back:
	 * intervalTargetTime takes the picker's string and the label shows it with the minute unit.
	 * Cancel just dismisses.
	 */
	private void showIntervalTimeDialogWithWheel(){
		String min = "30";
		String max = "120";
		String time = intervalTargetTime;
		int step = 10;
		
		final TimePicker3 dt = new TimePicker3(this, min, max, time, step);
		AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Transparent));

		builder1.setTitle("");
		builder1.setView(dt);
		final AlertDialog dialog = builder1.show();
		
		Button btnCancel = (Button)dt.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Button btnCancel = (Button)v;
				// Dims the pressed cancel button before the dialog closes.
				btnCancel.setAlpha(0.5f);
				dialog.dismiss();
			}});
		
		Button btnConfirm = (Button)dt.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				intervalTargetTime = dt.getTime();
				String strTemp = getResources().getString(R.string.minute);
				SR_interval_timeTv.setText(intervalTargetTime + strTemp);
				dialog.dismiss();
			}});

	}	


	private void setWeekListener() {
		findViewById(R.id.relativeLayout_SedentaryWeeks).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current weeks string is sent so the editor opens with those days already
				// ticked.
				Intent intent = new Intent(SmartWristbandSedentarySettingActivity.this, SmartWristbandWeekEditActivity.class);
				intent.putExtra(WEEKS, weeks);
				startActivityForResult(intent, WEEKS_CHOOSE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to WEEKS_CHOOSE changes weeks; any other result keeps the
		// previous selection.
		if (requestCode == WEEKS_CHOOSE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			weeks = bundle.getString(WEEKS);
			Log.d(TAG, "WEEKS_CHOOSE weeks =" + weeks);
			((TextView) findViewById(R.id.textView_weeks)).setText(SmartWristbandAlarmEditActivity.weeksText(this, weeks));
		}
	}
	//設定震動時間
	private void setShockListener() {
		SR_shockRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShockTimeDialogWithWheel();
			}
		});
		
	}

    /**
     * Same flow as the interval picker, with 10 to 60 in steps of 10 and the second unit; the
     * confirmed value goes into shockTargetTime.
     */
    private void showShockTimeDialogWithWheel(){
    	String min = "10";
    	String max = "60";
    	String time = shockTargetTime;
    	int step = 10;
    	
    	final TimePicker3 dt = new TimePicker3(this, min, max, time, step);
		AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Transparent));

		builder1.setTitle("");
		builder1.setView(dt);
		final AlertDialog dialog = builder1.show();
		
		Button btnCancel = (Button)dt.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Button btnCancel = (Button)v;
				btnCancel.setAlpha(0.5f);
				dialog.dismiss();
			}});
		
		Button btnConfirm = (Button)dt.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				shockTargetTime = dt.getTime();
				String strTemp = getResources().getString(R.string.second);
				SR_shock_timeTv.setText(shockTargetTime + strTemp);
				dialog.dismiss();
			}});

    }	

	

	/**
	 * Title bar button handler; saving also closes the page, because saveSettingToDB ends with
	 * onBackPressed.
	 */
	public void onClickTitleBarButton(View target) {
		saveSettingToDB();
	}
	
	/**
	 * Leaves without saving, so pending switch, interval, shock and weeks changes are dropped.
	 */
	public void goToHistoryList(View target) {
		onBackPressed();
	}

	/**
	 * Only finishes, so a back press also discards unsaved edits; saveSettingToDB relies on this
	 * to close after writing.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");
		finish();
	}
	
	
	/**
	 * @return "" 表示通過檢查
	 */
	private String checkAlarmTime() {

		
		return "";
	}

}
