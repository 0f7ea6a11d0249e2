package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.DeleteOriginalSleepRecordsService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {
	private String TAG = "NewSmartBandRecord";

    public static final String DeleteOriginalSleepRecordsService = "iCare_DELETE_ORIGINAL_SLEEP_RECORDS_SERVICE";

    private LsDeviceInfo device_out;
    private boolean inAnalyzeFlag = false;
    
    public UserInfo userinfo;
    
    private void deleteOriginalSleepRecords()
    {
    	// Runs only with a network connection.
    	if (commonfun.haveInternet(this,false))
    	{
    		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
    		
    		String strId = "";
			
			 // Server ids from records with flag 3 are joined only to decide whether to start the
			 // service. The list is logged but not passed in the intent.
			 A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(userid,3);
			 
			 for (int i = 0 ; i < sleepRecord.length ; i++)
			 {
				 if (sleepRecord[i].getServerId() != 0)
				 {
					if (strId.length() == 0)
					{
						strId = strId + sleepRecord[i].getServerId();
					}
					else
					{
						strId = strId + "," + sleepRecord[i].getServerId();
					}
				 }
			 }
			 
			 Log.d(TAG, "deleteOriginalSleepRecords strId=" + strId);
			 
			 if (strId.length() > 0)
			 {
				 Intent i = new Intent();
				 i.setClass(this, DeleteOriginalSleepRecordsService.class);
				 startService(i);
			 }		
    	}					 
    }
	
	private void analyzeSleepThread()
	{
		// This skips starting a thread while an analysis is marked as running.
		// analyzeA5SleepRecord checks the same flag again.
		if (!inAnalyzeFlag)
		{
			new Thread(new Runnable() {
	            @Override
	            public void run() {
	                Message msg = new Message();
	                // The analysis runs off the UI thread, and its result code reaches
	                // mAnalyzeHandler as msg.what.
	                msg.what = analyzeA5SleepRecord();
	                
	                Log.d(TAG,"analyzeSleepThread msg=" + msg.what);
	                
	                mAnalyzeHandler.sendMessage(msg);
	            }
	        }).start();
		}
	}

	private Handler mAnalyzeHandler;

	private String mergeFFtoFull(String strHeadSleepUTC,String strSleepRawDate)
	{
		Calendar cal =Calendar.getInstance();  
		TimeZone tz = cal.getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		// Each sample is two hex characters covering 300 s, so length * 150 is the covered span in
		// seconds. For example, 24 characters are 12 samples, which is 3600 s after the head UTC.
		Long lngNextUTC = Long.parseLong(strHeadSleepUTC) + strSleepRawDate.length() * 150;
		int intNextHour = Integer.valueOf(sdf.format((long)lngNextUTC * 1000).split(" ")[1].split(":")[0]);
		// Pads one "FF" sample per 5 minutes until the local hour after the data reaches 12. If
		// the data already ends at or after noon, or ends between 12:00 and 23:59, nothing is
		// added.
		while (intNextHour < 12)
		{
			strSleepRawDate = strSleepRawDate + "FF";
			lngNextUTC = lngNextUTC + 300;
			intNextHour = Integer.valueOf(sdf.format((long)lngNextUTC * 1000).split(" ")[1].split(":")[0]);
			if (intNextHour >= 12)
			{
				break;
			}
		}
		
		return strSleepRawDate;
	}
	
	private boolean checkNextSleepDataDontMerage(A5SleepRecord sRecord,A5SleepRecord sNextRecord)
	{
    	boolean result = false;
    	
    	Calendar cal =Calendar.getInstance();  
		TimeZone tz = cal.getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		
		Long sRecordUTC = Long.parseLong(sRecord.getSleepUTC());
		Long sNextRecordUTC = Long.parseLong(sNextRecord.getSleepUTC());

        String sRecordDateHeader = sdf.format((long)sRecordUTC * 1000).split(" ")[0];
        int intsRecordHour = Integer.valueOf(sdf.format((long)sRecordUTC * 1000).split(" ")[1].split(":")[0]);

        String strDate;
        
        Long dateUTC = (long) 0;
        Long diffUTC = (long) 0;
        boolean parseError = false;

        // Records before 18:00 end their night at 17:59:59 the same day, and later records at
        // 17:59:59 the next day. The next record starts a new group only if it begins after that
        // boundary.
        if(intsRecordHour < 18)
        {
        	try
			{
				strDate = sRecordDateHeader + " 17:59:59";
                dateUTC = sdf.parse(strDate).getTime() / 1000;
                diffUTC = dateUTC - sRecordUTC;
			} catch (ParseException e)
			{
				Log.d(TAG,"checkNextSleepDataDontMerge Parse Error");
				parseError = true;
			}
        }
        else if(intsRecordHour >= 18)
        {
        	try
			{
				strDate = sRecordDateHeader + " 23:59:59";
				// 64800 s is 18 h, so the boundary becomes 17:59:59 of the next day. For a record
				// at 20:00:00, diffUTC = 14399 + 64800 = 79199 s.
				dateUTC = sdf.parse(strDate).getTime() / 1000 + 64800;
                diffUTC = dateUTC - sRecordUTC;
			} catch (ParseException e)
			{
				Log.d(TAG,"checkNextSleepDataDontMerge Parse Error");
				parseError = true;
			}
        }
        
        if (!parseError)
        {
        	if(((sNextRecordUTC - sRecordUTC) > diffUTC))
            {
                result = true;
            }
        	
        	 Log.d(TAG,
                     "sRecord utc = " + sRecordUTC +
                     " sNextRecord utc = " + sNextRecordUTC +
                     " 計算後的基準 utc = " + dateUTC +
                     " 相減後的 utc = " + (sNextRecordUTC - sRecordUTC) +
                     " 差異 utc = " + diffUTC + " result = " + result);
        }
        
        return result;
	}
	
	private String mergeSleepRawData(String headSleepUTC,String sleepArray,A5SleepRecord sRecord)
	{			
		Long lngNextUTC = Long.parseLong(headSleepUTC) + sleepArray.length() * 150;

        /* 如果紀錄的 utc 大於 nextUTC 代表紀錄中間有空資料 補上 FF */
        if(Long.parseLong(sRecord.getSleepUTC()) > lngNextUTC)
        {
            // Integer division drops a partial 5-minute gap. A 700 s gap gives two "FF" samples.
            int intDiff = (int)(Long.parseLong(sRecord.getSleepUTC()) - lngNextUTC) / 300;

            for(int j = 0;j < intDiff;j++)
            {
            	sleepArray = sleepArray + "FF";
            }

            sleepArray = sleepArray + sRecord.getSleepArray();
            Log.d(TAG,"sleep data insert " + intDiff + " 0xFF");
        }
        else if(Long.parseLong(sRecord.getSleepUTC()) < lngNextUTC)
        {
            /* 如果有在重複的 sleep 資料 */
            int intDiff = (int)(lngNextUTC - Long.parseLong(sRecord.getSleepUTC()))/300;
            Log.d(TAG,"duplicate sleep, do not merge diff=" + intDiff);
        }
        else if(Long.parseLong(sRecord.getSleepUTC()) == lngNextUTC)
        {
        	Log.d(TAG,"sleep data merge ok");
        	
            /* 合併資料 */
            sleepArray = sleepArray + sRecord.getSleepArray();
        }
        
        return sleepArray;
	}
	
	private boolean overWakeUpTime(int intWakeupTime,String strHeadSleepUTC,String strSleepRawData)
	{
		boolean result = true;
		Calendar cal =Calendar.getInstance();  
		TimeZone tz = cal.getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		
		Long lngLastUTC = Long.parseLong(strHeadSleepUTC) + strSleepRawData.length() * 150;
		int intLastHour = Integer.valueOf(sdf.format((long)lngLastUTC *1000).split(" ")[1].split(":")[0]);
		
		// 12 samples per hour times 2 characters means intWakeupTime * 24 characters. For 12, the
		// data must exceed 288 characters (12 h) and also end at or after hour 12.
		if (!(intLastHour >= intWakeupTime && strSleepRawData.length() > intWakeupTime * 12 * 2))
		{
			result = false;
			Log.d(TAG,"Over WakeUpTime fail LastUTC=" + lngLastUTC +" LastHour=" + intLastHour);
		}
		else
		{
			Log.d(TAG,"Over WakeUpTime success LastUTC=" + lngLastUTC + " LastHour=" + intLastHour);
		}
		
		return result;
	}
	
	private String deleteOverWakeUpTimeSleepRawData(int intWakeupTime,String strSleepUTC,String strSleepRawData)
	{
		Calendar cal =Calendar.getInstance();  
		TimeZone tz = cal.getTimeZone();   
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		String strSleepRawDataResult = "";
		
		Long lngStartUTC = Long.parseLong(strSleepUTC);
		// For even lengths this equals length * 150, the same end time used elsewhere.
		Long lngEndUTC = Long.parseLong(strSleepUTC) + ((strSleepRawData.length()/2) * 300);
		
		int intStartHour = Integer.valueOf(sdf.format((long)lngStartUTC * 1000).split(" ")[1].split(":")[0]);
		int intEndHour = Integer.valueOf(sdf.format((long)lngEndUTC * 1000).split(" ")[1].split(":")[0]);
		
		// Trims only when the record crosses the wake-up hour, or ends after it and is long
		// enough. Otherwise the result is "".
		if ((intStartHour <= intWakeupTime && intEndHour >= intWakeupTime)
				|| ((intEndHour >= intWakeupTime && strSleepRawData.length() >= intWakeupTime * 12 * 2)))
		{
			// 設定循環 每次delete 准睡資料
			for (int j = 2 ; j <= strSleepRawData.length() ; j = j+2)
			{
				// On returning at step j, the result holds the samples before the current one. It
				// is "" when the very first sample is already at or after the wake-up hour. If the
				// hour is never reached, the whole array is kept.
				if (intStartHour >= intWakeupTime)
				{
					Log.d(TAG,"searchWakeUpTime Success StartHour:" + 
							Integer.valueOf(sdf.format((long)Long.parseLong(strSleepUTC) * 1000).split(" ")[1].split(":")[0]) + 
							" EndHour:" + intEndHour + " array=" + strSleepRawData + " newArray=" + strSleepRawDataResult);
					
					return strSleepRawDataResult;
				}
				
				lngStartUTC = lngStartUTC + 300;
				intStartHour = Integer.valueOf(sdf.format((long)lngStartUTC * 1000).split(" ")[1].split(":")[0]);
				
				strSleepRawDataResult = strSleepRawData.substring(0, j);
			}
		}
		
		Log.d(TAG,"searchWakeUpTime Fail StartHour:" +
				Integer.valueOf(sdf.format((long)Long.parseLong(strSleepUTC) * 1000).split(" ")[1].split(":")[0]) + 
				" EndHour:" + intEndHour);
		
		return strSleepRawDataResult;
	}
	
	/**
	 * Drops leading samples until the local hour reaches intSleepTime. If no sample reaches it,
	 * the returned record keeps a null UTC, and the caller uses that null to mean "no start
	 * found".
	 */
	private A5SleepRecord searchSleepStartTime(int intSleepTime,A5SleepRecord sleepRecord)
	{
		A5SleepRecord resultRecord = new A5SleepRecord();
		
		Calendar cal =Calendar.getInstance();  
		TimeZone tz = cal.getTimeZone();   
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		
		String strSleepArray = sleepRecord.getSleepArray();
		Long lngUTC = Long.parseLong(sleepRecord.getSleepUTC());
		
		int intHour = Integer.valueOf(sdf.format((long)lngUTC * 1000).split(" ")[1].split(":")[0]);
		
		for (int j = 2 ; j <= sleepRecord.getSleepArray().length() ; j= j +2)
		{
			if (intHour >= intSleepTime)
			{
				resultRecord.setSleepUTC(String.valueOf(lngUTC));
				resultRecord.setSleepArray(strSleepArray);
				break;
			}
			
			lngUTC = lngUTC + 300;
			intHour = Integer.valueOf(sdf.format((long)lngUTC * 1000).split(" ")[1].split(":")[0]);
			
			strSleepArray = sleepRecord.getSleepArray().substring(j);
		}
		
		return resultRecord;
	}
	
	private boolean checkLastSleepRawDataIsNow(A5SleepRecord sRecord)
	{
		boolean result;
		Calendar cal =Calendar.getInstance();  
				
		Long lngLastUTC = Long.parseLong(sRecord.getSleepUTC());
		
		if ((sRecord.getSleepArray().length() > 2))
		{
			// (length - 2) * 150 is the start time of the last sample. For example, 10 characters
			// give UTC + 1200.
			lngLastUTC = lngLastUTC + ((sRecord.getSleepArray().length() - 2) * 150);
		}
		
		long lngTimeNow = cal.getTimeInMillis()/1000;
		
		// The data counts as current when its last sample started at most 600 s (two samples)
		// before now.
		if ((lngTimeNow - lngLastUTC) > 600)
		{
			result = false;
			Log.d(TAG,"Fail checkLastSleepRecordIsNow lastSleepUTC:" + lngLastUTC + " Array:" + sRecord.getSleepArray() + " NowUTC:" + lngTimeNow);
		}
		else
		{
			result = true;
			Log.d(TAG,"Success checkLastSleepRecordIsNow lastSleepUTC:" + lngLastUTC + " Array:" + sRecord.getSleepArray() + " NowUTC:" + lngTimeNow);
		}
		
		return result;
	}

	
    /**
     * Returns 1 if at least one analysis produced results, 2 if an analysis was already running or
     * nothing was produced, and 3 if the newest not-analyzed record is not current.
     */
    private int analyzeA5SleepRecord() {
        Log.d(TAG,"analyzeA5SleepRecord");

        int sleepIdFlag;
        int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		 A5SleepRecord[] slpNotAnalyzedSleepRecord = dbHelper.getA5SleepRecordTemp(userid,1);

		Log.d(TAG,"Not Analyzed sleep length=" + slpNotAnalyzedSleepRecord.length);

        if (inAnalyzeFlag)
        {
             sleepIdFlag = 2;
        } else 
        {
        	inAnalyzeFlag = true;
            
            int intAnalyzeResultCount = 0;
            // 300 matches the 5-minute sample spacing used throughout this class.
            int utcOffSet = 300;
            
            Calendar mCalendar = new GregorianCalendar();
            TimeZone mTimeZone = mCalendar.getTimeZone();
            // The raw offset leaves out daylight saving and is cut to whole hours. A +5:30 zone
            // gives 5 here.
            int mGMTOffset = mTimeZone.getRawOffset() / (60 * 60 * 1000);
            Log.d(TAG,"mGMTOffset=" + mGMTOffset);
            int timeZone = mGMTOffset;

			Calendar cal =Calendar.getInstance();  
			TimeZone tz = cal.getTimeZone();  
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			sdf.setTimeZone(tz);

            ArrayList<LSSleepAnalyzeResult> lstSleepAnalyzeResultFinal = null;
            ArrayList<LSSleepAnalyzeResult> lstSleepAnalyzeResultTemp = null;

            String strSleepRawData = "";
            String strSleepId = "";
            boolean blnFoundSleepStartTime = false;
            String strHeadSleepUTC = "0";
            
            boolean blnHaveSleepResult = false;
            boolean blnOverWakeUpTime = false;
            boolean blnLastSleepRawDataIsNow = false;
            boolean blnNextSleepRawDataDontMerge = false;
            int intSleepStartTime = 18;
            int intSleepEndTime = 12;
            
            // Only the last record is checked. Grouping runs only when the newest data reaches to
            // about now.
            if (!checkLastSleepRawDataIsNow(slpNotAnalyzedSleepRecord[slpNotAnalyzedSleepRecord.length-1]))
            {
            	sleepIdFlag = 3;
            }
            else
            {
	            for (int j = 0; j < slpNotAnalyzedSleepRecord.length; j++) {
	                A5SleepRecord sRecord = slpNotAnalyzedSleepRecord[j];
	
	                Log.d(TAG,"SleepId=" + sRecord.getSleepId() + 
	                		" ServerId=" + sRecord.getServerId() +
	                		" UTC=" + sRecord.getSleepUTC() + 
	                		"(" + sdf.format((long)Long.parseLong(sRecord.getSleepUTC()) * 1000) + ")" +
	                		" Array=" + sRecord.getSleepArray());
	                
	                A5SleepRecord searchSleepStartTimeResult = new A5SleepRecord();
	                
	                // 還沒有發現起始紀錄
	                if (!blnFoundSleepStartTime)
	                {                
	                    /* 尋找遠始時間並修正資料 設定 blnFoundSleepStartTime = ture */
	                	searchSleepStartTimeResult = searchSleepStartTime(intSleepStartTime,sRecord);
	                	// The id is added even when no start is found. Records skipped before a
	                	// start are therefore flagged together with the next group. The list
	                	// always begins with a comma, e.g. ",5,6".
	                	strSleepId = strSleepId + "," + String.valueOf(sRecord.getSleepId());
	                	
	                	
	                	// When the start is found in this record, its samples already form
	                	// strSleepRawData, so the merge step below is skipped for this same
	                	// record.
	                	if (searchSleepStartTimeResult.getSleepUTC() != null)
	                	{
	                		Log.d(TAG,"Search StartSleepTime Success strSleepId=" + strSleepId);
	                		blnFoundSleepStartTime = true;
	                		strHeadSleepUTC = searchSleepStartTimeResult.getSleepUTC();
	                		blnNextSleepRawDataDontMerge = false;
	                		strSleepRawData =  searchSleepStartTimeResult.getSleepArray();
	                	}
	                	else
	                	{
	                		Log.d(TAG,"Search StartSleepTime fail strSleepId=" + strSleepId);
	                	}

	                }
	                
	                /* 如果已經發現起始准睡時間 */
	                if (blnFoundSleepStartTime)
	                {
	                	/* 如果本筆不是起始資料 才合併至目前資料 */
	                	if (searchSleepStartTimeResult.getSleepUTC() == null)
	                	{
		                	// The wake-up test uses the untrimmed combination. Trimming happens
		                	// afterwards, on sRecord only.
		                	String strSleepRawDataTemp = strSleepRawData + sRecord.getSleepArray();
		                	
		                	// 檢查最後一天的資料是否超過起床時間
		                	if(overWakeUpTime(intSleepEndTime,strHeadSleepUTC,strSleepRawDataTemp))
		                	{
		                		// 如果超過起床時間就設定 blnOverWakeUpTime = true
		                		blnOverWakeUpTime = true;
		                	}                	
		                	else
		                	{
		                		// 如果沒有超過起床時間就設定 blnOverWakeUpTime = false
		                		blnOverWakeUpTime = false;
		                	}
		                	
		                	blnLastSleepRawDataIsNow = checkLastSleepRawDataIsNow(sRecord);
		                	
	                        String strBeforeWakeUpRawData = deleteOverWakeUpTimeSleepRawData(intSleepEndTime,sRecord.getSleepUTC(),sRecord.getSleepArray());
	                        
	                		// An empty trim result is ignored, so a record that starts after the
	                		// wake-up hour is merged whole.
	                		if (!sRecord.getSleepArray().equals(strBeforeWakeUpRawData) && !strBeforeWakeUpRawData.equals(""))
	                		{
	                			// This changes the record object itself. The next-group check
	                			// below still uses its unchanged UTC.
	                			sRecord.setSleepArray(strBeforeWakeUpRawData);
	                		}

	                		// 判斷接再那筆後面的資料是否要合併
	                		strSleepRawData = mergeSleepRawData(strHeadSleepUTC,strSleepRawData,sRecord);
                            strSleepId = strSleepId + "," + String.valueOf(sRecord.getSleepId());
                            
                            Log.d(TAG, "Merge slep raw data strSleepId=" + strSleepId);
                            
                            /* 判斷在下一筆資料開始時間是否在下一筆睡眠開始時間之後 如果是的話表示不用合併 */
                            if (j < slpNotAnalyzedSleepRecord.length-1) {
                                A5SleepRecord sNextRecord = slpNotAnalyzedSleepRecord[j + 1];
                                //將次次和下一次比對進行分析
                                blnNextSleepRawDataDontMerge = checkNextSleepDataDontMerage(sRecord, sNextRecord);
                            }
                	
                            if(blnNextSleepRawDataDontMerge)
                            {
                                // A closed night is padded up to noon before analysis.
                                strSleepRawData = mergeFFtoFull(strHeadSleepUTC, strSleepRawData);
                            }
	                	}
	                	
	                	/* 有超過起床時間 或是 最後資料為現在 或是 下一筆資料不合併 */
	                	if (blnOverWakeUpTime || blnLastSleepRawDataIsNow || blnNextSleepRawDataDontMerge)
	                	{
	                		LSSleepAnalyzeVersion lsSleepTag = LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V1;
	                		
	                		// Firmware "T061" switches the analyzer to V3. Any other or unknown
	                		// device uses V1.
	                		if ((device_out != null) && (device_out.getFirmwareVersion() != null) && device_out.getFirmwareVersion().equals("T061"))
	                		{
	                			lsSleepTag = LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V3;
	                		}
	                		
	                		Log.d(TAG,"headSleepUTC=" + strHeadSleepUTC + "(" + sdf.format((long)Long.parseLong(strHeadSleepUTC) * 1000) + ")"
	                				+ " sleepArray=" + strSleepRawData);
	                		lstSleepAnalyzeResultTemp = LSSleepAnalyze.dataAnalysis(strSleepRawData,
	                                Long.parseLong(strHeadSleepUTC), utcOffSet, timeZone * 3600, lsSleepTag);

                            /* 如果有分析記錄 */
	                		if (lstSleepAnalyzeResultTemp.size() > 0) {
                                // Results are kept until the group closes. A later successful
                                // analysis in the same group replaces earlier results.
                                lstSleepAnalyzeResultFinal = lstSleepAnalyzeResultTemp;
                                
                                for (LSSleepAnalyzeResult sleep :lstSleepAnalyzeResultFinal) {
	            	                Log.d(TAG,"SleepAnalyze Analyze Success  SleepTime:" + sleep.sleepTimeUTC + "(" + sdf.format((long)sleep.sleepTimeUTC * 1000) + ")" + 
	            	                		" GetupTime:" + sleep.getupTimeUTC + "(" + sdf.format((long)sleep.getupTimeUTC * 1000) + ")" );
	            	            }                                

                                blnHaveSleepResult = true;

                                intAnalyzeResultCount++;

                            } else {
                                Log.d(TAG,"SleepAnalyze Analyze Fail");
                            }                          
	                	}

                        /* 如果有改變資料群組的話 */
                        if (blnOverWakeUpTime || blnNextSleepRawDataDontMerge)
                        {
                            // 設定此群組的 uploadflag 為 2
                            dbHelper.updateOrDeleteA5SleepRecordTemp(userid,strSleepId,"2");
                            
                            Log.d(TAG,"UploadFlag = 2 sleepId=" + strSleepId);
                            
                            // 初始化現在資料
                            strSleepRawData = "";
                            // Safe to leave empty, because it is parsed only after a new start
                            // sets it again.
                            strHeadSleepUTC = "";
                            strSleepId = "";
                            blnFoundSleepStartTime = false;
                            blnOverWakeUpTime = false;
                            blnLastSleepRawDataIsNow = false;
                            
                            /* 如果有分析成果 */
                            if (blnHaveSleepResult)
                            {
                            	// 初始化是否分析成功變數
                            	blnHaveSleepResult = false;
                            	
                    			if (lstSleepAnalyzeResultFinal != null && lstSleepAnalyzeResultFinal.size() > 0) 
                    			{
                    				// 將分析結果做儲存
                    				saveAnalyzeResultSleepRecord(lstSleepAnalyzeResultFinal);
                    				
                    				for (LSSleepAnalyzeResult sleep :lstSleepAnalyzeResultFinal) {
            	            	                Log.d(TAG,"Save SleepRecord  SleepTime:" + sleep.sleepTimeUTC + "(" + sdf.format((long)sleep.sleepTimeUTC * 1000) + ")" + 
            	            	                		" GetupTime:" + sleep.getupTimeUTC + "(" + sdf.format((long)sleep.getupTimeUTC * 1000) + ")"  );
            	            	            }
                    			}
                            }
                        }
	                }
	            }
	            
	            /* 分析最後一天資料 */
	            
	            /* 如果本日資料有分析成果 */
	            if (blnHaveSleepResult)
	            {
	            	// 修改本日所有的路同資料為 uploadflag = 2
	            	dbHelper.updateOrDeleteA5SleepRecordTemp(userid,strSleepId,"2");
	            	Log.d(TAG,"UploadFlag = 2 sleepId=" + strSleepId);

        			if (lstSleepAnalyzeResultFinal != null && lstSleepAnalyzeResultFinal.size() > 0) {
                        // 儲存本日的分析結果
        				saveAnalyzeResultSleepRecord(lstSleepAnalyzeResultFinal);
        				
        				for (LSSleepAnalyzeResult sleep :lstSleepAnalyzeResultFinal) {
	            	                Log.d(TAG,"Save SleepRecord  SleepTime:" + sleep.sleepTimeUTC + "(" + sdf.format((long)sleep.sleepTimeUTC * 1000) + ")" + 
	            	                		" GetupTime:" + sleep.getupTimeUTC + "(" + sdf.format((long)sleep.getupTimeUTC * 1000) + ")" );
	            	            }
        			}
	            }
	            
                // Every analysis call that returned data counts, including repeated ones within
                // the same group.
                sleepIdFlag = (intAnalyzeResultCount > 0) ? 1 : 2;
	            
	            Log.d(TAG,"SleepAnalyze AnalyzeResultCount=" + intAnalyzeResultCount + " strSleepId=" + strSleepId);

            }
        }
        return sleepIdFlag;
    }
}
