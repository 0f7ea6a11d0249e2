/*
 * Screen for a wristband's exercise and device settings: a daily step target, sleep hours, five
 * on/off switches and reminder-time pickers. Switch taps are written to dbHelper at once, while
 * the step target and sleep hours are only saved when the user leaves through onBackPressed. If
 * sleep hours pass validation, uploadSportSet either sends the target to SportConfigUploadService
 * (online) or handles it locally, and the service reports back through the
 * onUploadSportConfigService broadcast, which replaces the stored config. When the firmware
 * supports alarms (useAlarm), the accepted paths end in syncSettingToDevice, which pushes the
 * settings over BLE and closes the screen through Back; the message field carries the upload
 * outcome into that final toast.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SportConfig;
import com.zendarel.service.SportConfigUploadService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.wheelSelector.picker.TimePicker;
import com.wheelSelector.picker.TimePicker2;

import tw.com.wgh3h_SEE.R;

public class SportSet extends MainActivity  {
	
	/**
	 * Broadcast action the upload service's result arrives on; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public static final String UploadConfigRecordService = "iCare_UPLOAD_CONFIG_RECORD_SERVICE";
	private static String TAG = "SportSet";
	/**
	 * Request code used when opening the notification-listener settings, checked again in
	 * onActivityResult.
	 */
	private static final int REQUEST_FOR_NOTIFICATION_LISTENER = 1;
	/**
	 * Built by uploadSportSet, passed to the upload service as an extra, and saved to the local
	 * database when the service reports success.
	 */
	private SportConfig addSpt;
	
	private EditText targetStepText;
	private ProgressDialog progressDialog;
	private CheckBox remindShockCB, remindLEDCB, continuousmeasureCB;
	private int userId;
	private AlertDialog alertDialog;
	/**
	 * Combined with haveInternet to choose between the network path and the offline path.
	 */
	private boolean upload = true;
	/**
	 * Set to false when saveSportConfig catches an exception.
	 */
	private boolean ok_add = true;
	/**
	 * Set to false when deleteSportConfig catches an exception.
	 */
	private boolean ok_deletedate = true;
	
	
	/** time widget */
	private static int db_sportRemindInterval;
	/**
	 * Written as hour part + ":" + minute part by the start-time picker.
	 */
	private static String db_sportRemindstart;
	/**
	 * Written the same way by the stop-time picker.
	 */
	private static String db_sportRemindend;
	private TextView sportRemindText, sportRemindstartText, sportRemindendText;
	public String timeWheeltitle;
	/**
	 * Parameters for the next wheel dialog; the onSportRemind* handlers set them just before
	 * opening it.
	 */
	public int timeWheelnum, timeWheelperiod;
	/**
	 * Two-element [hour, minute] pair, as strings, for the single-value reminder wheel.
	 */
	private static String[] times = new String[2];
	private int myHour, myMinute;
	/**time widget end here*/
	
	private String source = "";
	private String message = "";
	private boolean useAlarm = false;
	/**
	 * Index 0 is the off image and index 1 the on image, so every switch value below must be 0 or
	 * 1.
	 */
	private int[] m_intResId = {R.drawable.switch_off, R.drawable.switch_on} ;
	/**
	 * The five switch defaults are overwritten by readSettingFromDB during onCreate.
	 */
	private int m_intCallSwitch = 1;
	private int m_intScreenModeSwitch = 1;
	private int m_intMessageReminderSwitch = 1;
	private int m_intWearingStyleSwitch = 1;
	private int m_intHeartRateEnSwitch = 1;
	private RelativeLayout searchLayout, callLayout, alarmLayout, rl_btnlist;
	private RelativeLayout ScreenModeLayout,MessageReminderLayout,WearingStyleLayout,HeartRateEnLayout;
	private ImageView switchIv,ScreenModeSwitch,MessageReminderSwitch,WearingStyleSwitch,HeartRateEnSwitch;
	/**
	 * Set by onBackPressed so that BLE connect-state broadcasts only trigger a device sync after
	 * the user has asked to leave.
	 */
	private boolean backFlag = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
      
      super.onCreate(savedInstanceState);
      
      //自訂標題列
      boolean customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
      setContentView(R.layout.sport_settings);
      if ( customTitleSupported ) {
      	getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
      }
      // The title-bar save button is hidden, because saving happens on back navigation instead.
      final Button myTitleBtn = (Button) findViewById( R.id.btnTitle);
      if ( myTitleBtn != null ) {
      	myTitleBtn.setText( R.string.strSave);
      	myTitleBtn.setVisibility(View.INVISIBLE);
      }
      
    // 左側按鈕
      rl_btnlist = (RelativeLayout) findViewById(R.id.rl_btnlist);
      if (rl_btnlist != null) {
    	  rl_btnlist.setVisibility(View.VISIBLE);
    	  rl_btnlist.setBackgroundResource(R.drawable.arrow_left);
    	  Button btn_list = (Button) findViewById(R.id.btn_list);
    	  btn_list.setVisibility(View.INVISIBLE);
      }
      RelativeLayout rl_btnchart = (RelativeLayout) findViewById(R.id.rl_btnchart);
      if (rl_btnchart != null) {
    	  rl_btnchart.setVisibility(View.INVISIBLE);
      }
         
      //顯示標題
      final TextView myTitleText = (TextView) findViewById( R.id.textView1);
      if ( myTitleText != null ) {
      	myTitleText.setText( R.string.strsportset);
      }
      
      targetStepText = (EditText) findViewById(R.id.setStepinput);
      sportRemindText = (TextView) findViewById(R.id.sportremindset);
      sportRemindstartText = (TextView) findViewById(R.id.sportremindstartset);
      sportRemindendText = (TextView) findViewById(R.id.sportremindendset);
      remindShockCB = (CheckBox) findViewById(R.id.cbremindshock);
      remindLEDCB = (CheckBox) findViewById(R.id.cbremindLED);
      continuousmeasureCB = (CheckBox) findViewById(R.id.cbcontinuousmeasure);
      searchLayout = (RelativeLayout) findViewById(R.id.rl_searching_short);
      callLayout = (RelativeLayout) findViewById(R.id.relativeLayout_call);
      alarmLayout = (RelativeLayout) findViewById(R.id.relativeLayout_alarm);
      ScreenModeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_ScreenMode);
      MessageReminderLayout = (RelativeLayout) findViewById(R.id.relativeLayout_MessageReminder);
      WearingStyleLayout = (RelativeLayout) findViewById(R.id.relativeLayout_WearingStyle);
      HeartRateEnLayout = (RelativeLayout) findViewById(R.id.relativeLayout_HeartRateEn);
      ScreenModeSwitch = (ImageView) findViewById(R.id.imageView_ScreenModeSwitch);
      MessageReminderSwitch = (ImageView) findViewById(R.id.imageView_MessageReminderSwitch);
      WearingStyleSwitch = (ImageView) findViewById(R.id.imageView_WearingStyleSwitch);
      HeartRateEnSwitch = (ImageView) findViewById(R.id.imageView_HeartRateEnSwitch);
      switchIv = (ImageView) findViewById(R.id.imageView_switch);
     
      // Must run after setContentView so the sleep EditTexts exist, and before onBackPressed can
      // read them.
      initSleepTimeSetting();
      
      // Only warns; the screen still opens, and uploadSportSet later takes the offline branch.
      if ( !commonfun.haveInternet( this, false) && upload )
      { 
		  String internetMsg = getResources().getString( R.string.cannot_connect_to_internet);
		  Toast.makeText(this, internetMsg, 2000).show();
      }
      
      // Both receivers stay registered until onDestroy, so upload results and connect-state
      // changes reach the activity while it is alive.
      IntentFilter ifUploadConfigRecordService = new IntentFilter(UploadConfigRecordService);
		ifUploadConfigRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver( onUploadSportConfigService, ifUploadConfigRecordService);
		
		IntentFilter ifBleDeviceConnectStateChange = new IntentFilter(BleDeviceConnectStateChange);
		ifBleDeviceConnectStateChange.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver( onBleDeviceConnectStateChange, ifBleDeviceConnectStateChange);
		
      targetStepText.setOnClickListener( new View.OnClickListener(){
    	  final String name = targetStepText.getText().toString();
    	  final String origVal = getResources().getText(R.string.strSportTargetHint).toString();
    	  public void onClick(View arg0){
	        	if (name.equals(origVal)){
	        		targetStepText.setText("");
	        		}
	        	         
	        }
	     });
      
      final String username = userinfo.getUserName();
      userId = dbHelper.getUserIdByUserName( username );
      final String useridstr = String.valueOf(userId);
      SportConfig[] getAutoSptSet = dbHelper.getAutoSportConfigData( useridstr);
      
      // Only the first stored config record supplies the displayed target.
      if ( getAutoSptSet != null )
      {
	      final int count = getAutoSptSet.length;
	      if ( count != 0 )
	      {
	      	  targetStepText.setText( String.valueOf(getAutoSptSet[0].getTargetFootSteps()));
	      }
      }
      
      // An optional upload_msg extra from the launching screen is shown once in a centered-text
      // dialog.
      if ( getIntent().getStringExtra("upload_msg") != null )
      {
      	  final String uploadMsg = getIntent().getStringExtra("upload_msg");
      	  
      	  alertDialog = getAlertMessageDialog( "", uploadMsg);
          alertDialog.show();
      }
      if ( getIntent().getStringExtra("SOURCE") != null ) {
          this.source = getIntent().getStringExtra("SOURCE");
      }
      
      // Runs after all switch ImageViews are found, because it sets their images.
      readSettingFromDB();
      
      final String firmwareVersion = CommonFunction.getFirmwareVersion(this);
      
      // A883, A856 and T061 firmware show the call and alarm rows and enable device syncing; T061
      // also shows the four extra switch rows.
      if (firmwareVersion.equals("A883") || firmwareVersion.equals("A856") || firmwareVersion.equals("T061")){
    	  this.useAlarm = true;
    	  
    	  callLayout.setVisibility(View.VISIBLE);
    	  alarmLayout.setVisibility(View.VISIBLE);
    	  if (firmwareVersion.equals("T061")){
    		  ScreenModeLayout.setVisibility(View.VISIBLE);
        	  MessageReminderLayout.setVisibility(View.VISIBLE);
        	  WearingStyleLayout.setVisibility(View.VISIBLE);
        	  HeartRateEnLayout.setVisibility(View.VISIBLE);
    	  }
      }
      
      // Each simple switch follows the same steps: flip between 0 and 1, swap the icon, and
      // persist the value at once.
      callLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_intCallSwitch==0){
					m_intCallSwitch = 1;
				}else {
					m_intCallSwitch = 0;
				}
				
				switchIv.setImageResource(m_intResId[m_intCallSwitch]);
				
				dbHelper.updateCallReminderSetting(m_intCallSwitch);
			}
		});   
      
      alarmLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass( SportSet.this, SmartWristbandAlarmSettingsActivity.class);
				startActivity(i);
			}
		});
      
      ScreenModeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_intScreenModeSwitch==0){
					m_intScreenModeSwitch = 1;
				}else{
					m_intScreenModeSwitch = 0;
				}
				
				ScreenModeSwitch.setImageResource(m_intResId[m_intScreenModeSwitch]);
				
				dbHelper.updateScreenModeSetting(m_intScreenModeSwitch);
			}
		});  
      
      MessageReminderLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Turning message reminders on requires notification-listener access. Without it,
				// the permission dialog opens and the switch stays off until onActivityResult
				// checks again. Turning it off needs no check.
				if (m_intMessageReminderSwitch==0){
					if (commonfun.NotificationListenerIsOpen(getApplicationContext())){
						m_intMessageReminderSwitch = 1;
						MessageReminderSwitch.setImageResource(m_intResId[m_intMessageReminderSwitch]);
						dbHelper.updateMessageReminderSetting(m_intMessageReminderSwitch);
					}else{
						openNotificationListenerDialog();
					}
				}else{
					m_intMessageReminderSwitch = 0;
					MessageReminderSwitch.setImageResource(m_intResId[m_intMessageReminderSwitch]);
					dbHelper.updateMessageReminderSetting(m_intMessageReminderSwitch);
				}
			}
		});   
      
      WearingStyleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_intWearingStyleSwitch==0){
					m_intWearingStyleSwitch = 1;
				}else{
					m_intWearingStyleSwitch = 0;
				}
				
				WearingStyleSwitch.setImageResource(m_intResId[m_intWearingStyleSwitch]);
				
				dbHelper.updateWearingStyleSetting(m_intWearingStyleSwitch);
			}
		});  
      
      HeartRateEnLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_intHeartRateEnSwitch==0){
					m_intHeartRateEnSwitch = 1;
				}else{
					m_intHeartRateEnSwitch = 0;
				}
				
				HeartRateEnSwitch.setImageResource(m_intResId[m_intHeartRateEnSwitch]);
				
				dbHelper.updateHeartRateEnSetting(m_intHeartRateEnSwitch);
			}
		});  
    }
    
    /**
     * The positive button opens the system notification-listener settings screen by its action
     * string and waits for a result under REQUEST_FOR_NOTIFICATION_LISTENER. Cancel just closes
     * the dialog.
     */
    public void openNotificationListenerDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
     	builder.setTitle("");
     	builder.setMessage(R.string.need_turn_on_notification_listener);
     	
     	builder.setPositiveButton(R.string.submit,
     	    new DialogInterface.OnClickListener() {
     			public void onClick(DialogInterface dialogInterface, int i) {
     				Intent intent = new Intent(
             				"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");

     		        startActivityForResult(intent, REQUEST_FOR_NOTIFICATION_LISTENER);
     			}
     	    });

     	builder.setNegativeButton(R.string.strCancel, null);

     	AlertDialog dialog = builder.create();
     	
     	dialog.show();
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "get resultCode = " + resultCode + " requestCode = "
				+ requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only a canceled result for this request code triggers the re-check; the switch is turned
		// on and saved only if listener access is now granted, and otherwise stays off.
		if (resultCode == Activity.RESULT_CANCELED
				&& requestCode == REQUEST_FOR_NOTIFICATION_LISTENER){
			if (commonfun.NotificationListenerIsOpen(getApplicationContext())){
				m_intMessageReminderSwitch = 1;
				MessageReminderSwitch.setImageResource(m_intResId[m_intMessageReminderSwitch]);
				dbHelper.updateMessageReminderSetting(m_intMessageReminderSwitch);
			}
		}
	}
    
    /**
     * Passes 24 and 10 to TimePicker for the reminder-interval wheel.
     */
    public void onSportRemind( View v) {
    	timeWheelnum = 24;
    	timeWheelperiod = 10;
    	timeWheeltitle = getResources().getString(R.string.remind_time);
		showTimeDialogWithWheel();
	}
    
    /**
     * Start and stop both use showTimeDialogWithWheel1; the title string set here is what later
     * decides which field the picked time fills.
     */
    public void onSportRemindStart( View v) {
    	timeWheelnum = 23;
    	timeWheelperiod = 5;
    	timeWheeltitle = getResources().getString(R.string.exercise_remind_start_time);
		showTimeDialogWithWheel1();
	}
    
    public void onSportRemindEnd( View v) {
    	timeWheelnum = 23;
    	timeWheelperiod = 5;
    	timeWheeltitle = getResources().getString(R.string.exercise_remind_stop_time);
		showTimeDialogWithWheel1();
	}
	
	/**
	 * The hour and minute are reset to 0 before dt.setTime, so the wheel always opens at 0 h 0 min
	 * rather than at the last pick.
	 */
	protected void showTimeDialogWithWheel( ) {
    	TimePicker dt = new TimePicker( this, timeWheelnum, timeWheelperiod);	
    	times[0] = String.valueOf(0);
    	times[1] = String.valueOf(0);
    			
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle( timeWheeltitle);
    	dt.setTime(Integer.valueOf(times[0]), Integer.valueOf(times[1]));
    			
    	builder.setView(dt);
    	
		builder.setPositiveButton( R.string.submit, new DialogInterface.OnClickListener(){ 
	        public void onClick(DialogInterface dialog, int  whichButton){
	     
	        	myHour = dt.getHour();
	        	myMinute = dt.getMin();
	        	times[0] = String.valueOf(myHour);
	        	times[1] = String.valueOf(myMinute);
	        	// Stored as total minutes; for example 1 hour 30 minutes gives 1*60+30 = 90.
	        	db_sportRemindInterval = (myHour * 60) + myMinute;
	        	sportRemindText.setText( myHour + getResources().getString(R.string.hour) + myMinute + getResources().getString(R.string.minute));
	     }
		});  
		builder.setNegativeButton( R.string.strCancel, new DialogInterface.OnClickListener() {                 
	        public void onClick(  
	                        DialogInterface dialog, int whichButton)  
	                { 
	                }  
	                }) ;  
		
		builder.show();
	}
	
	protected void showTimeDialogWithWheel1( ) {
    	// The wheel ranges from 00:00 to 23:55, starts at 00:00 and moves in 5-minute steps.
    	TimePicker2 dt = new TimePicker2( this, "00:00", "23:55", "00:00", 5);		
    			
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle( timeWheeltitle);
    			
    	builder.setView(dt);
    	
		builder.setPositiveButton( R.string.submit, new DialogInterface.OnClickListener(){ 
	        public void onClick(DialogInterface dialog, int  whichButton){
	        	// The picked time is split on ':' into its hour part and minute part, and those
	        	// parts are used as they are for both display and storage.
	        	String time = dt.getTime();
	        	String myHour = time.split(":")[0];
	        	String strHour = myHour.substring(myHour.length()-2);
	        	String myMinute = time.split(":")[1];
	        	String strMinute = myMinute.substring(myMinute.length()-2);
	        	
	        	// The current dialog title is compared with the two resource strings to tell start
	        	// from stop; a title matching neither updates nothing.
	        	if ( timeWheeltitle.equals( getResources().getString(R.string.exercise_remind_start_time)) ) {
	        		sportRemindstartText.setText( myHour + getResources().getString(R.string.hour2) + myMinute + getResources().getString(R.string.minute2));
	        		db_sportRemindstart = myHour + ":" + myMinute;
	        	}
	        	else if ( timeWheeltitle.equals( getResources().getString(R.string.exercise_remind_stop_time)) ) {
	        		sportRemindendText.setText( myHour + getResources().getString(R.string.hour2) + myMinute + getResources().getString(R.string.minute2));
	        		db_sportRemindend = myHour + ":" + myMinute;
	        	}
	        }
		});  
		builder.setNegativeButton( "取消", new DialogInterface.OnClickListener() {                 
	        public void onClick(  
	                        DialogInterface dialog, int whichButton)  
	                { 
	                }  
	                }) ;  
		
		builder.show();
	}
	
	/**
	 * Goes through onBackPressed so that leaving the screen from this button also runs validation
	 * and saving.
	 */
	public void goToHistoryList(View v ) {
    	this.onBackPressed();
    }
	
	public void onClickTitleBarButton( View v )
	{
	}
	
	private void uploadSportSet(){
		String remindLEDStatus = null;
		String remindShockStatus = null;
		String continuousmeasureStatus = null;
		int targetFootSteps = 0;
	
		// An empty field counts as a target of 0.
		if ( targetStepText.getText().toString().equals("") )
			targetFootSteps = 0;
		else
			targetFootSteps = Integer.valueOf( targetStepText.getText().toString() );
		
		String configTime = "0";
        
        int remindInterval = 0;
        String remindStartTime = "0";
        String remindEndTime = "0";
        
		// Only userId and the step target come from the UI; the interval and times are 0/"0", the
		// status strings are null, and configTime is "0".
		addSpt = new SportConfig( userId, targetFootSteps, remindInterval, remindStartTime, remindEndTime, remindLEDStatus, remindShockStatus, continuousmeasureStatus, configTime);
		
		if ( commonfun.haveInternet(this, false) && upload )
		{
			// Targets above 120000 only show a warning dialog, so nothing is sent and the activity
			// stays open for correction. The offline branch applies the same limit.
			if ( targetFootSteps <= 120000) {
			uploadService();
			}
			else {
			new AlertDialog.Builder(this)
				.setTitle( R.string.remind )
				.setMessage( getResources().getText(R.string.target_step_warning))
				.setPositiveButton( R.string.submit, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}} ).show();
			}
		}
		else
		{ 
			
			if ( targetFootSteps <= 120000) {
				
				// Offline with alarm support, the offline notice is kept in message and prefixed
				// to the sync result toast. Without alarm support, the screen closes at once with
				// that notice.
				if ( useAlarm ){
					message = getResources().getString(R.string.cannot_connect_to_internet);
					syncSettingToDevice();
				}else{
					Back( getResources().getString(R.string.cannot_connect_to_internet) );
				}
			}
			else {
			new AlertDialog.Builder(this)
				.setTitle( R.string.remind )
				.setMessage( getResources().getText(R.string.target_step_warning))
				.setPositiveButton( R.string.submit, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}} ).show();
			}
		}
	}
	
	/**
	 * Database errors are caught and shown as a toast, so the caller continues even when the
	 * insert fails.
	 */
	public void saveSportConfig( SportConfig sptc )
    {
		try {
		    dbHelper.addSportConfig( sptc );
		}
    catch ( Exception ex )
    {
    	ok_add = false;
      String remindMsg = ex.getMessage();
      Toast.makeText( this, remindMsg, Toast.LENGTH_SHORT ).show();
    }
    }
	
	/**
	 * Same error handling as saveSportConfig, recording failure in ok_deletedate.
	 */
	public void deleteSportConfig( int userId )
	{
			try {
			  dbHelper.deleteSportConfigByUserId( userId );
			}
      catch ( Exception ex )
      {
      	ok_deletedate = false;
        String remindMsg = ex.getMessage();
        Toast.makeText( this, remindMsg, Toast.LENGTH_SHORT ).show();
      }
	}
	
	/**
	 * Gets the user id again from the stored user name and returns all auto config records for
	 * that user, which may be null.
	 */
	public SportConfig[] getConfigData()
	{
		final int userid = dbHelper.getUserIdByUserName( userinfo.getUserName() );
    final String useridstr = String.valueOf(userid);
    
	  SportConfig[] uploadSptc = dbHelper.getAutoSportConfigData( useridstr);
	  
	  Log.i("xxx","get userid = " + userinfo.getUserName());
	  return uploadSptc;
	}
	
	/**
	 * Hands addSpt to the upload service and names this activity as the sender. The progress
	 * dialog cannot be canceled by the user and stays until the result broadcast or onStop
	 * dismisses it.
	 */
	public void uploadService()
	{
		Intent intent = new Intent();
		intent.setClass( SportSet.this, SportConfigUploadService.class);
		intent.putExtra( "FromActivity", SportSet.class.toString());
    	intent.putExtra( "SptcDatas", addSpt );
    	startService( intent );
    		
    	progressDialog = ProgressDialog.show( SportSet.this, "", getResources().getString(R.string.processing), true, false);
	}
	
	/**
	 * Toast-then-finish; every route that closes this screen ends here, since onBackPressed does
	 * not call super.
	 */
	public void Back( String msg )
	{
	  Toast.makeText( SportSet.this, msg, Toast.LENGTH_SHORT).show();
	  finish();
	}
	
	/**
	 * Shows the message in the center_text_dialog layout with a single dismiss button.
	 */
	private AlertDialog getAlertMessageDialog( String title, String message ) {
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		final View msgView = LayoutInflater.from( this).inflate( R.layout.center_text_dialog, null);
		final TextView tvMessage = (TextView) msgView.findViewById( R.id.tvMessage);
		tvMessage.setText( message);
		builder.setView( msgView );
		builder.setPositiveButton( R.string.submit, new DialogInterface.OnClickListener(){
			public void onClick( DialogInterface dialog, int which ) {
			}
		} );
		return builder.create();
	}
	
	/**
	 * Dismisses the progress dialog first, then reads the boolean "result" extra sent by the
	 * upload service.
	 */
	BroadcastReceiver onUploadSportConfigService = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if ( progressDialog != null && progressDialog.isShowing() )
				progressDialog.cancel();
			final boolean result = intent.getExtras().getBoolean("result");
			
			if ( result )
			{
				deleteSportConfig(userId);
				saveSportConfig(addSpt);
				if (useAlarm){
					message = getResources().getString(R.string.exercise_target_upload);
				}else{
					Back( getResources().getString(R.string.exercise_target_upload) );
				}
			}
			else{
				if (useAlarm){
					message = getResources().getString(R.string.exercise_target_upload_failed);
				}else{
					Back( getResources().getString(R.string.exercise_target_upload_failed) );
				}
			}
			
			// With alarm support, both success and failure continue to the device sync, which
			// shows message together with the BLE outcome.
			if (useAlarm){
				syncSettingToDevice();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver( onUploadSportConfigService);
		unregisterReceiver(onBleDeviceConnectStateChange);
	}
	
	/**
	 * The progress dialog is cancelled when the activity stops; the upload result can still arrive
	 * later through the receiver.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if ( progressDialog != null && progressDialog.isShowing() )
			progressDialog.cancel();
	}
	
	/**
	 * Broadcast action for BLE connection state changes.
	 */
	public static final String BleDeviceConnectStateChange = "BLE_DEVICE_CONNECT_STATE_CHANGE";
	
	/**
	 * After back was pressed, each connect-state broadcast retries the sync. This completes the
	 * loop in which syncSettingToDevice starts the BLE receive service while disconnected and then
	 * waits here for the device to connect.
	 */
	BroadcastReceiver onBleDeviceConnectStateChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			Log.d(TAG, "onBleDeviceConnectStateChange");
			if (backFlag) {
				syncSettingToDevice();
			}
		}
	};
	
	/**
	 * Does not call super, so the screen only closes through Back/finish. Sleep hours must
	 * validate first (an empty result string); otherwise the error is toasted and the user stays
	 * to correct it.
	 */
	@Override
	public void onBackPressed() {
		backFlag = true;
		
		String result = saveSleepSetting();
		
		Log.d(TAG, "result=" + result);
		
		if (result.equals("")){
			uploadSportSet();
		}else{
			Toast.makeText(SportSet.this, result,
					Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	//--------- sleep time setting ---------- 
	private EditText sleepStartET;
	private EditText sleepEndET;
	/**
	 * Shows the saved sleep start and end hours, defaulting to 21 and 9.
	 */
	private void initSleepTimeSetting(){
		sleepStartET = (EditText)findViewById(R.id.editText_sleep_start);
		sleepEndET = (EditText)findViewById(R.id.editText_sleep_end);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sleepStartET.setText(String.valueOf(sp.getInt("PREF_SLEEP_START", 21)));
		sleepEndET.setText(String.valueOf(sp.getInt("PREF_SLEEP_END", 9)));
	}
	
	/**
	 * Returns "" only after both hours are saved. Otherwise it returns the error message to show.
	 * Empty fields or non-numeric text keep the default "correct time" message, because the
	 * NumberFormatException is caught silently.
	 */
	private String saveSleepSetting(){
		String sleepMessage = getResources().getString(R.string.please_enter_the_correct_time);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		String start = sleepStartET.getText().toString();
		String end = sleepEndET.getText().toString();
		
		if (!sleepStartET.getText().toString().equals("") && !sleepEndET.getText().toString().equals("")){
			try {
				int startInt = Integer.valueOf(start);
				int endInt = Integer.valueOf(end);
				
				// Both hours must be at most 24 and must differ as strings, and the span, counted
				// forward and wrapping past midnight, must be at most 18 hours. For example, 21→9
				// gives 24-21+9 = 12 and is accepted, while 1→20 gives 19 and 5→0 gives 24-5+0 =
				// 19, so both are rejected.
				if (startInt<=24 && endInt<=24){
					if (start.equals(end)){
						sleepMessage = getResources().getString(R.string.please_enter_the_different_time);
					}else if (endInt > startInt && (endInt - startInt) > 18){
						sleepMessage = getResources().getString(R.string.the_maximum_range_is_18_hour);
					}else if (endInt < startInt && ((24 - startInt + endInt) > 18)){
						sleepMessage = getResources().getString(R.string.the_maximum_range_is_18_hour);
					}else{
						sp.edit().putInt("PREF_SLEEP_START", startInt).apply();
						sp.edit().putInt("PREF_SLEEP_END", endInt).apply();
						sleepMessage = "";
					}
				}else{
					sleepMessage = getResources().getString(R.string.please_enter_the_correct_time);
				}			
			}catch(NumberFormatException err) {
				 
			}
		}

		return sleepMessage;
		
	}
	
	/**
	 * Shows the inline searching layout rather than a dialog, and hides the back arrow so the user
	 * cannot leave mid-sync.
	 */
	private void showProcessingDialog() {
		Log.d(TAG, "showProcessingDialog() ");
				
		searchLayout.setVisibility(View.VISIBLE);
		rl_btnlist.setVisibility(View.GONE);
	}
	
	/**
	 * The stored values index m_intResId directly, so each must be 0 or 1.
	 */
	private void readSettingFromDB(){
		m_intCallSwitch = dbHelper.getCallReminderSetting();
		switchIv.setImageResource(m_intResId[m_intCallSwitch]);
		
		m_intScreenModeSwitch = dbHelper.getScreenModeSetting();
		ScreenModeSwitch.setImageResource(m_intResId[m_intScreenModeSwitch]);
		
		m_intMessageReminderSwitch = dbHelper.getMessageReminderSetting();
		MessageReminderSwitch.setImageResource(m_intResId[m_intMessageReminderSwitch]);
		
		m_intWearingStyleSwitch = dbHelper.getWearingStyleSetting();
		WearingStyleSwitch.setImageResource(m_intResId[m_intWearingStyleSwitch]);
		
		m_intHeartRateEnSwitch = dbHelper.getHeartRateEnSetting();
		HeartRateEnSwitch.setImageResource(m_intResId[m_intHeartRateEnSwitch]);
	}
	
	private void syncSettingToDevice(){
		Log.d(TAG, "syncSetting() ");
		
		String macAddress = CommonFunction.getMacAddress(this);
		
		// With no stored MAC address, the sync is skipped and the screen closes with a failure
		// message.
		if (!macAddress.equals("")){
			showProcessingDialog();
			
			mLsBleManager = LsBleManager.getInstance();
			
			if (mLsBleManager != null){
				Log.d(TAG, "syncSetting status1="+mLsBleManager.getLsBleManagerStatus());
				// The BLE manager is initialized lazily with the application context, so this
				// works whether or not another component already started it.
				if (!mLsBleManager.hasInitialized()){
					mLsBleManager.initialize(getApplicationContext());
				}
				
				Log.d(TAG, "syncSetting status2="+mLsBleManager.getLsBleManagerStatus());
				
				DeviceConnectState result = mLsBleManager.checkDeviceConnectState(macAddress);
				Log.d(TAG, "DeviceConnectState ="+result);
				// Once connected, all six settings are pushed, the searching layout is hidden, and
				// the screen closes with a success message.
				if (result.equals(DeviceConnectState.CONNECTED_SUCCESS)){
					CommonFunction.setCallReminderAndAlarmClock(this, mLsBleManager);
					CommonFunction.setStepGoal(this, mLsBleManager);
					CommonFunction.setScreenMode(this, mLsBleManager);
					CommonFunction.setMessageReminder(this, mLsBleManager);
					CommonFunction.setWearingStyle(this, mLsBleManager);
					CommonFunction.setHeartRateEn(this, mLsBleManager);
					searchLayout.setVisibility(View.GONE);
					rl_btnlist.setVisibility(View.VISIBLE);
					Back( message + "\n" + getResources().getString(R.string.strWBsettingSuccess) );	
				}else{
					// Not connected but Bluetooth on: the BLE receive service is started and the
					// searching layout stays up; the connect-state receiver calls this method
					// again. With Bluetooth off, the screen closes with a notice.
					if (mLsBleManager.isOpenBluetooth()){
						commonfun.startBleDataReceiveService(this);
					}else{
						Back( message + "\n" + getResources().getString(R.string.strBluetoothPowerOff) );
					}
				}
			}
		}else{
			Back( message + "\n" + getResources().getString(R.string.operate_failed_try_again_later) );
		}
	}
	
	/**
	 * User abort from the searching layout: restores the back arrow and closes with the failure
	 * message, keeping any upload outcome already in message.
	 */
	public void cancelLabel(View v){
		searchLayout.setVisibility(View.GONE);
		rl_btnlist.setVisibility(View.VISIBLE);
		Back( message + "\n" + getResources().getString(R.string.operate_failed_try_again_later) );
	}
	
	
}
