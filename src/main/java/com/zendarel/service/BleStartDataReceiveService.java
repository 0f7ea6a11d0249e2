/*
 * Runs a foreground Android service that connects a wearable band through the BLE SDK and stores
 * what the band sends. onStartCommand reads the band's address, firmware and protocol type from
 * the intent. If the band is not already connected, it registers one device description and starts
 * data reception with mReceiveDataCallback; otherwise it only broadcasts a connect-state change.
 * The callback pushes the logged-in user's body profile to the band on connection and saves step,
 * heart-rate and sleep packets through DatabaseHelper. Each packet restarts countRunnable, a
 * once-per-second countdown that broadcasts when packets stop arriving; onDestroy cancels it and
 * stops reception.
 */
package com.zendarel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.LengthUnit;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerTargetState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import tw.com.wgh3h_SEE.R;

public class BleStartDataReceiveService extends Service {
	private static final int NOTIFICATION_ID = 10;
	private static final String TAG = "BleStartDataReceiveService";
    /**
     * Number of quiet seconds countRunnable allows before it reports that syncing has ended. Each
     * packet redraws it in the range 5 to 14, and being static it is shared by every instance.
     */
    private static int PEDO_SYNC_TIMEOUT = 5;
    /**
     * Profile values are kept as fields so the OnSettingListener callbacks in setUserInfo can log
     * what was sent.
     */
    private String strHeight, strWeight, strAge;
    
    private UserInfo userinfo;
    /**
     * Bound to the looper of the thread that constructs the service, so countRunnable's ticks run
     * on that thread.
     */
    private Handler countHandler = new Handler(); 
    /**
     * Seconds counted since the last packet; each packet resets it to 0, and it is compared with
     * PEDO_SYNC_TIMEOUT.
     */
    private int measurementDataWaitCount = 0;
    
    //*****for BLE
	private String macAddress;
	//*****End of for BLE
	/*for BLE*/
	private LsBleManager mLsBleManager;
	/** Whether this service's callback is the one the SDK delivers to: onDestroy then stops it. */
	private boolean receiving = false;
	
	/* ********************************************************************************************************* */
	@Override
	public void onCreate() {
		super.onCreate(); 		
	    Log.d(TAG, "onCreate()");
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A sticky service can be restarted with a null intent; in that case nothing is started
    	// and no foreground notification is posted.
    	if(intent != null){
    		mLsBleManager = LsBleManager.getInstance();
            if (mLsBleManager!= null) {
        	   Log.d(TAG, "onStartCommand() mLsBleManager status="+mLsBleManager.getLsBleManagerStatus());
	           // The SDK singleton is initialized with the application context once, before any
	           // device call.
	           if (!mLsBleManager.hasInitialized()){
		           mLsBleManager.initialize(getApplicationContext());
		           Log.d(TAG, "onStartCommand() mLsBleManager initialize");
	           }
	            
	           // MacAddress is used unchanged as the broadcast ID and device ID, and in
	           // colon-separated form as the MAC address.
	           macAddress = intent.getStringExtra("MacAddress");
	           String firmwareVersion = intent.getStringExtra("FirmwareVersion");
	           String type = intent.getStringExtra("Type");
	           
        	   /*  check device connect state   */
	           DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(macAddress);
	           Log.d(TAG, "DeviceConnectState =" + resultState);
	           
	           // Only a band that is not yet connected gets registered; for a connected band the
	           // service just tells listeners the state.
	           if(!resultState.equals(DeviceConnectState.CONNECTED_SUCCESS)){
		           // Device description for the SDK. Most fields are fixed values; only the
		           // address, protocol type and firmware come from the intent.
		           LsDeviceInfo deviceA5 = new LsDeviceInfo();
		           deviceA5.setProtocolType(type);
	        	              
	        	   deviceA5.setMacAddress(macAddressInsertColon(macAddress));
	               deviceA5.setBroadcastID(macAddress);
	               deviceA5.setDeviceName("GSH_HR");
	               deviceA5.setDeviceId(macAddress);
	               deviceA5.setDeviceSn("");
	               deviceA5.setFirmwareVersion(firmwareVersion);
	               deviceA5.setHardwareVersion(type);
	               deviceA5.setManufactureName("GSH");
	               deviceA5.setModelNumber("LSB405");
	               deviceA5.setSoftwareVersion("B0");
	               deviceA5.setSystemId("");
	               deviceA5.setDeviceType("04");
	               deviceA5.setPassword("");
	               
	               List<LsDeviceInfo> lsDeviceList = new ArrayList<LsDeviceInfo>();
	               lsDeviceList.add(deviceA5);
	               // The list holds only this band.
	               mLsBleManager.setMeasureDevice(lsDeviceList);
	               boolean result = mLsBleManager.startDataReceiveService(mReceiveDataCallback); 
	               // The OR keeps receiving true once any start has succeeded, so a later failed
	               // start does not stop onDestroy from ending reception.
	               receiving = receiving || result;
	               Log.d(TAG, "startDataReceiveService "+macAddress+" "+result);
	           }else{ //***resultState = CONNECTED_SUCCESS
	        	   // Both action names are sent so receivers registered for either one hear the
	        	   // change.
	        	   Intent intent1 = new Intent();
	               intent1.setAction("iCareBLE_DEVICE_CONNECT_STATE_CHANGE");
	               intent1.addCategory(Intent.CATEGORY_DEFAULT);
	               sendBroadcast(intent1); 
	               
	               Intent intent2 = new Intent();
	               intent2.setAction("BLE_DEVICE_CONNECT_STATE_CHANGE");
	               intent2.addCategory(Intent.CATEGORY_DEFAULT);
	               sendBroadcast(intent2); 
	           }
           }

    		// Runs on every non-null start after the band setup, so repeated starts reuse
    		// NOTIFICATION_ID.
    		Notification notification = new Notification.Builder(this)
    		.getNotification();
    		startForeground(NOTIFICATION_ID, notification);
    		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	    }
    	
    	// Asks the system to restart the service if it is killed; the null-intent check above
    	// covers a restart that comes without an intent.
    	return START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        Log.d(TAG, "onDestroy() "+macAddress);
        // Without this, pending countdown ticks would keep firing and broadcasting after
        // destruction.
        countHandler.removeCallbacks(countRunnable);
        // The SDK would keep delivering the band's packets to this service's callback after it is
        // gone (and keep the service with it): the reception that it started ends with it.
        if (receiving && mLsBleManager != null) {
            mLsBleManager.stopDataReceiveService();
            receiving = false;
        }
	    // Passing true also removes the foreground notification.
	    stopForeground(true);
	    stopSelf();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.d(TAG, "onBind()");
		return null;
	}
	
   /**
    * Receives every SDK event for the registered band and calls back into the service for
    * broadcasting, database access and timing.
    */
   private ReceiveDataCallback mReceiveDataCallback = new ReceiveDataCallback(){

		@Override
		public void onDeviceConnectStateChange(DeviceConnectState connectState, String broadcastId) {
			Log.d(TAG, "onDeviceConnectStateChange "+broadcastId+" "+connectState);  
	           
			// Every state change, disconnects included, is broadcast under both action names
			// before the profile step.
			Intent intent1 = new Intent();
	         intent1.setAction("iCareBLE_DEVICE_CONNECT_STATE_CHANGE");
	         intent1.addCategory(Intent.CATEGORY_DEFAULT);
	         sendBroadcast(intent1);  
	         
	         Intent intent2 = new Intent();
	         intent2.setAction("BLE_DEVICE_CONNECT_STATE_CHANGE");
	         intent2.addCategory(Intent.CATEGORY_DEFAULT);
	         sendBroadcast(intent2);
	         
	        // The profile is written only on CONNECTED_SUCCESS. DISCONNECTED and any other states
	        // only produce the broadcasts above.
	        if(!connectState.equals(DeviceConnectState.DISCONNECTED)){
	        	if(connectState.equals(DeviceConnectState.CONNECTED_SUCCESS)){
				/*   set user profile only after connected success   */
					setUserInfo();	        	
	        	}
	        }
		}

		@Override
		public void onReceivePedometerMeasureData(Object dataObj, PacketProfile packetProfile, String macAddress){
			// Each packet restarts the countdown. Pending ticks are removed, the counter is reset
			// and the first tick is scheduled one second later, so syncing counts as finished only
			// after a quiet period.
			countHandler.removeCallbacks(countRunnable); //***restart the sync timeout countdown
	        measurementDataWaitCount = 0;
	        Random r = new Random();
	        // nextInt(10)+5 gives 5 to 14. For example, if nextInt returns 3, the timeout fires
	        // once the counter exceeds 8.
	        PEDO_SYNC_TIMEOUT= r.nextInt(10)+5;
	        Log.d(TAG, "PEDO_SYNC_TIMEOUT="+PEDO_SYNC_TIMEOUT);
	        countHandler.postDelayed(countRunnable,  1000);
	        
			// The login user and its numeric id are looked up for every packet; every record below
			// is stored under that id.
			DatabaseHelper dbHelper = new DatabaseHelper(BleStartDataReceiveService.this);
			userinfo = dbHelper.getLoginUserInfo();
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
			Calendar cal =  Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
	        Log.d("Time zone: ", tz.getDisplayName());
	        /* date formatter in local timezone */      	        
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	        sdf.setTimeZone(tz);	        
      
			// Device-info packets are only printed, not stored.
			if(packetProfile == PacketProfile.PEDOMETER_DEVIE_INFO && dataObj instanceof PedometerInfo){
				PedometerInfo pedometerInfo = (PedometerInfo)dataObj;
	             System.out.println("MacAddress="+pedometerInfo.getMacAddress());
	             System.out.println("ModelNumber="+pedometerInfo.getModelNumber());
	             System.out.println("SoftwareVersion="+pedometerInfo.getSoftwareVersion());
	             
			}else if (packetProfile == PacketProfile.DAILY_MEASUREMENT_DATA 
	                          || packetProfile == PacketProfile.PER_HOUR_MEASUREMENT_DATA){
	             // Daily and hourly step packets both arrive as a list; this cast relies on the
	             // packet profile alone, with no instanceof check.
	             List<PedometerData> pedometerDataList = (List<PedometerData>)dataObj;
	             System.out.println("pedometerDataList="+pedometerDataList);
	             
	             for (PedometerData pedometerData : pedometerDataList) {
	            	long timestamp = pedometerData.getUtc();
	            	// Entries with a zero timestamp are skipped entirely.
	            	if(timestamp != 0){
	            		// Seconds are multiplied by 1000 for Date; because timestamp is a long,
	            		// the product does not overflow int.
	            		String localTime = sdf.format(new Date(timestamp*1000));
	            		// Moves the time to the last second of its hour: a time ending 13:20:07
	            		// becomes the same day at 13:59:59. split(":")[0] keeps "yyyy/MM/dd 13",
	            		// so all entries of one hour get the same time.
	            		String newLocalTime = localTime.split(":")[0] + ":59:59";
	            		Log.d(TAG, "New STEP UTC:" + localTime + " to New Local Time:"+ newLocalTime+ " steps=" +pedometerData.getWalkSteps());
	            
		            	// The step count stored is walk steps plus run steps, and the time is the
		            	// hour-end value computed above.
		            	SportRecord addSpt = new SportRecord(userid, "420", 
		            			getResources().getString(R.string.smart_band), null, 
					            (float)pedometerData.getCalories(), pedometerData.getExerciseTime(),
								newLocalTime, String.valueOf(pedometerData.getDistance()),
								 pedometerData.getWalkSteps()+pedometerData.getRunSteps(),
								"Y",
								null, null, null, null, null, null, null, null, null, 0, 1);
		            	dbHelper.addOrUpdateSportRecordTemp(addSpt);
		            	
		                 // Only entries from today that have steps can trigger the live-update
		                 // broadcast.
		                 if(CommonFunction.isToday(localTime.split(" ")[0]) && (pedometerData.getWalkSteps()+pedometerData.getRunSteps() > 0)) {
		                	 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		                	 final String stepsDate = sp.getString("STEPS_DATE", "");
		                	 Log.d(TAG, "stepsDate="+stepsDate);
		                	 // STEPS_DATE holds the time of the last broadcast entry. A broadcast
		                	 // goes out when none is stored or when checkDates(localTime,
		                	 // stepsDate) returns false, and the stored time then advances to this
		                	 // entry.
		                	 if(stepsDate.equals("")||!CommonFunction.checkDates(localTime, stepsDate)){
			                     sp.edit().putString("STEPS_DATE", localTime).apply();
			                     
			 					 Intent intent = new Intent();
					             intent.setAction("iCare_BLE_PEDO_DATA_RECEIVED");
					             intent.addCategory(Intent.CATEGORY_DEFAULT);
					             // Values travel as strings, and calories are truncated to an int.
					             intent.putExtra("Steps", String.valueOf(pedometerData.getWalkSteps()+pedometerData.getRunSteps()));
					             intent.putExtra("ExerciseTime", String.valueOf(pedometerData.getExerciseTime()));
					             intent.putExtra("Calories", String.valueOf((int)pedometerData.getCalories()));
					             intent.putExtra("Distance", String.valueOf(pedometerData.getDistance()));
							     sendBroadcast(intent);
		    			 }
		            	}
	            	} //*** if(timestamp != 0)
	             }
			}else if(packetProfile == PacketProfile.HEART_RATE_DATA && dataObj instanceof PedometerHeartRateData){
				PedometerHeartRateData heartRateData =  (PedometerHeartRateData)dataObj;
                 // Heart-rate packets are expanded into per-day arrays of 5-minute slots by
                 // heartRateDataAccess.
                 heartRateDataAccess(heartRateData, sdf, cal, userid, dbHelper);
			}else if(packetProfile == PacketProfile.SLEEP_DATA && dataObj instanceof PedometerSleepData){
				PedometerSleepData sleepInfo =  (PedometerSleepData)dataObj;
				System.out.println("sleepInfo="+sleepInfo);
				// Sleep is stored even when the timestamp is 0; the raw seconds, not the formatted
				// time, go into the record.
				long timestamp = sleepInfo.getUtc();
				if(timestamp != 0){
					String localTime = sdf.format(new Date(timestamp*1000));
					Log.d(TAG, "SLEEP UTC:" + timestamp + " to Local Time:"+ localTime);
				}else{
					Log.d(TAG, "SLEEP UTC = 0");
				}
				
				// Each sleep sample becomes two hex digits.
				String sleepDataHex = listToHex(sleepInfo.getSleeps());

                A5SleepRecord sleepRecord = new A5SleepRecord(userid, String.valueOf(timestamp), sleepDataHex, 0, 1);
            	dbHelper.addA5SleepRecordTemp(sleepRecord); 
			}
		}
	};
	
	/**
	 * Turns one heart-rate packet (a start time plus one reading every 5 minutes) into a
	 * comma-separated string of 288 slots for a day. Slots before the start are 0, readings fill
	 * from the start slot onward, and slots after the readings are 0. Readings that run past
	 * midnight go into a second record for the next day. It also broadcasts the last reading and
	 * its HH:mm time.
	 */
	public void heartRateDataAccess(PedometerHeartRateData heartRateData, SimpleDateFormat sdf, Calendar cal, int userid, DatabaseHelper dbHelper){
		System.out.println("heartRateData="+heartRateData);
		long timestamp = heartRateData.getUtc();
		// Zero timestamps and empty reading lists are skipped; the empty check also keeps the
		// last-element lookups below from failing.
		if(timestamp != 0 && !heartRateData.getHeartRates().isEmpty()){
			String localTime = sdf.format(new Date(timestamp*1000));
			Log.d(TAG, "HR UTC:" + timestamp + " to Local Time:"+ localTime);

            String[] tempArray = localTime.split(" ")[1].split(":");
            // The slot is hours*12 plus minutes/5: 13:27 gives 13*12 + 27/5 = 156 + 5 = 161.
            int arrayIndex = Integer.valueOf(tempArray[0])*12 + (Integer.valueOf(tempArray[1])/5);

			
			List<Integer> heartRateDataList = heartRateData.getHeartRates();
			
			// The last reading lies (size-1)*300 seconds after the start, so 4 readings starting
			// at 13:25 end at 13:40.
			String lastTime = sdf.format(new Date((timestamp + (heartRateDataList.size()-1)*300)*1000));
			 Intent intent = new Intent();
	         intent.setAction("iCare_BLE_PEDO_DATA_RECEIVED");
	         intent.addCategory(Intent.CATEGORY_DEFAULT);
	         intent.putExtra("HeartRate", String.valueOf(heartRateDataList.get(heartRateDataList.size()-1)));
	         intent.putExtra("HeartRateTime", lastTime.split(" ")[1].split(":")[0] +":"+ lastTime.split(" ")[1].split(":")[1]);
			 sendBroadcast(intent);
			
		     // one slot per 5 minutes of a day
		     final int ARRAY_LENGTH = 12*24;
		     String heartRateValueArray = "";
		     int hrListIndex = 0, listLength = heartRateDataList.size();
		     Log.d(TAG, "arrayIndex="+arrayIndex+" listLength="+listLength);
		     // Produces exactly ARRAY_LENGTH values: zeros before arrayIndex, then the readings in
		     // order, then zeros once the list runs out. When arrayIndex is 0, the first value is
		     // read with get(0) unchecked; the non-empty check above covers that.
		     for(int i=0; i<ARRAY_LENGTH; i++){
		    	 if(i < arrayIndex){
		    		 if(heartRateValueArray.length() == 0){
		    			 heartRateValueArray = "0";
		    		 }else{
		    			 heartRateValueArray = heartRateValueArray + ",0";
		    		 }
		    	 }else{
			    	 if(heartRateValueArray.length() == 0){
			    		 heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
			    	 }else{
			    		 if(hrListIndex < listLength){
			    		 	heartRateValueArray = heartRateValueArray + "," + String.valueOf(heartRateDataList.get(hrListIndex));
			    		 }else{
			    			heartRateValueArray = heartRateValueArray + ",0"; 
			    		 }
			    	 }
			    	 hrListIndex ++;
		    	 }
		     }
		     
		     Log.d(TAG, "heartRateValueArray="+heartRateValueArray);
		     // lastUpdate is the time cal was created, when the packet arrived, not the reading
		     // time.
		     String lastUpdate = sdf.format(cal.getTime());
             // The record is dated by the day part of the start time.
             HeartRateRecord addHR = new HeartRateRecord(userid, localTime.split(" ")[0], 
            		 heartRateValueArray, 0, 1, lastUpdate);
		     dbHelper.addOrUpdateHeartRateRecordTemp(addHR); 
		     
		     // values past midnight go into the next day's record
		     if(ARRAY_LENGTH - arrayIndex < listLength){
			     // Advances the start by the remaining slots times 300 seconds, which lands in the
			     // next day.
			     long nextDayTimestamp = timestamp + (ARRAY_LENGTH - arrayIndex)*300;
	             String nextLocalTime = sdf.format(new Date(nextDayTimestamp*1000));
	             Log.d(TAG, "Next HR UTC:" + nextDayTimestamp + " to Local Time:"+ nextLocalTime);
	             heartRateValueArray = "";
	             // Continues with the first reading that did not fit. No leading zeros are written
	             // here, and slot 0 always has a reading because this branch runs only when
	             // readings outnumber the remaining slots.
	             hrListIndex = ARRAY_LENGTH - arrayIndex; 
			     for(int i=0; i<ARRAY_LENGTH; i++){
				    	 if(heartRateValueArray.length() == 0){
				    		 heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
				    	 }else{
				    		 if(hrListIndex < listLength){
				    		 	heartRateValueArray = heartRateValueArray + "," + String.valueOf(heartRateDataList.get(hrListIndex));
				    		 }else{
				    			heartRateValueArray = heartRateValueArray + ",0"; 
				    		 }
				    	 }						    	 
				    	 hrListIndex ++;	    		 
			     }
	            
			     Log.d(TAG, "Next heartRateValueArray="+heartRateValueArray);
			     lastUpdate = sdf.format(cal.getTime());
		         HeartRateRecord addHR1 = new HeartRateRecord(userid, nextLocalTime.split(" ")[0], 
		        		 heartRateValueArray, 0, 1, lastUpdate);
			     dbHelper.addOrUpdateHeartRateRecordTemp(addHR1);             
		     
		     }
		     
		}else{
			Log.d(TAG, "HR UTC = 0");
		}
	}    
	
    /**
     * Keeps only the low byte of each value. For example, [1, 255, 300] gives 01FF2C, since 300 &
     * 0xFF is 44 (0x2C); an empty list gives an empty string.
     */
    public String listToHex(List<Integer> data)  {  
    	String result="";  
        for (int i = 0; i < data.size(); i++) {   
            String hex=String.format("%02X",Integer.valueOf(data.get(i)) & 0xFF);  	
            result+=hex;    
        }  
        return result;  
    } 
	
	/**
	 * Inserts a colon after every two characters unless the id already contains one, so
	 * 0011AABBCCDD becomes 00:11:AA:BB:CC:DD. The loop reads whole pairs only, so an odd final
	 * character is not copied; an empty id gives an empty string.
	 */
	private String macAddressInsertColon(String deviceId){
		String data="";
		if(!deviceId.contains(":")){ //*** 沒有":"
    		if(deviceId.length() > 0){
    			for (int i = 0; i <= (deviceId.length() - 2); i += 2) {
    				if(data.length() == 0){
    					data = deviceId.substring(i, i+2);
    				}else{
    					data = data + ":" + deviceId.substring(i, i+2);
    				}
    			}
    		}	        		
    	}else{
    		data = deviceId;
    	}
		return data;
	}
	
	/**
	 * Reads the login user's height, weight and birthday and sends them to the band as its
	 * pedometer profile; it is called on each successful connection. Height is divided by 100 and
	 * stride is half of that result, so 170 gives 1.7 and a stride of 0.85.
	 */
	private void setUserInfo(){
		DatabaseHelper dbHelper = new DatabaseHelper(BleStartDataReceiveService.this);
		userinfo = dbHelper.getLoginUserInfo();
		strHeight = dbHelper.getUserHeight(userinfo.getUserName());
		strWeight = dbHelper.getUserWeight(userinfo.getUserName());
		String birthday = dbHelper.getBirthdayInUserTable(userinfo.getUserName());
		strAge = String.valueOf(getAge(birthday));
		
		 PedometerUserInfo pedometerUserInfo = new PedometerUserInfo();
		 pedometerUserInfo.setHeight(Float.valueOf(strHeight)/100);
		 pedometerUserInfo.setWeight(Float.valueOf(strWeight));
		 pedometerUserInfo.setAge(Integer.valueOf(strAge));
		 pedometerUserInfo.setStride(((Float.valueOf(strHeight)/100)* 0.5f));
		 pedometerUserInfo.setWeightUnit("Kg");
		 pedometerUserInfo.setLengthUnit(LengthUnit.KILOMETER);
		 pedometerUserInfo.setHourSystem(HourSystem.HOUR_24);
		 pedometerUserInfo.setEnableHeartRateDetect(true);
		 pedometerUserInfo.setWeekTargetSteps(100000);
		 pedometerUserInfo.setTargetState(PedometerTargetState.STEP);
		 pedometerUserInfo.setMacAddress(macAddressInsertColon(macAddress));
		 // The outcome only reaches the log, and a failure is not retried.
		 mLsBleManager.updatePedometerUserInfo(macAddressInsertColon(macAddress), pedometerUserInfo,new OnSettingListener(){
		 @Override
		 public void onFailure(int errorCode) {
                 Log.i(TAG, "setPedometerUserInfo after startDataReceiveService onFailure h="+strHeight+" w="+strWeight+ " age="+strAge);
		 }
		 @Override
		 public void onSuccess(String macAddress) {
                 Log.i(TAG, "setPedometerUserInfo after startDataReceiveService onSuccess h="+strHeight+" w="+strWeight+ " age="+strAge);
		 }
		 });
	}
	
	/**
	 * Reads the year, month and day by position (chars 0-3, 5-6 and 8-9); a null or empty birthday
	 * gives 0. Someone born in June of year Y and checked in May of Y+30 gets 30-1 = 29.
	 */
	private int getAge(String birthday){
		int age = 0;	
		Calendar calendar = Calendar.getInstance();
		int today_year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added to compare with the 1-based month in the
		// string.
		int today_month = calendar.get(Calendar.MONTH) + 1;
		int today_day = calendar.get(Calendar.DAY_OF_MONTH);
		
		if (birthday != null && !birthday.equals("")) 
		{
			int birth_year = Integer.parseInt(birthday.substring(0,4));
			int birth_month = Integer.parseInt(birthday.substring(5,7));
			int birth_day = Integer.parseInt(birthday.substring(8,10));
			
			age = today_year - birth_year;
			// birthday not reached yet this year
			if (today_month < birth_month || (today_month == birth_month && today_day < birth_day)) {
				age--;
			}
		} 
		
		return age;
	}
	
	/**
	 * Ticks once a second while armed, and each packet re-arms it. After more than
	 * PEDO_SYNC_TIMEOUT quiet ticks it broadcasts iCare_BLE_START_DATA_RECEIVE_SERVICE and stops.
	 * Only the first tick after a packet (count 1) broadcasts iCare_BLE_DATA_RECEIVING.
	 */
	Runnable countRunnable = new Runnable() {
	    public void run() {   	
	    	measurementDataWaitCount++;
	    	Log.d(TAG, "countRunnable = "+ measurementDataWaitCount);
	    	// With a timeout of 5, the end broadcast goes out on the sixth tick, about six seconds
	    	// after the last packet.
	    	if(measurementDataWaitCount > PEDO_SYNC_TIMEOUT){
	    		countHandler.removeCallbacks(countRunnable);
	    		
				 Intent intent = new Intent();
	             intent.setAction("iCare_BLE_START_DATA_RECEIVE_SERVICE");
	             intent.addCategory(Intent.CATEGORY_DEFAULT);
			     sendBroadcast(intent); 

	    	}else{
	           	countHandler.postDelayed(countRunnable,  1000);  
	           	if(measurementDataWaitCount < 2){
			    	Intent intent = new Intent();
			        intent.setAction("iCare_BLE_DATA_RECEIVING");
			        intent.addCategory(Intent.CATEGORY_DEFAULT);
					sendBroadcast(intent); 
	           	}
	    	}
	    }
	  };	
}
