package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.circleprogress.DonutProgress;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SleepRecord;
import com.zendarel.entity.SportConfig;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.GetOriginalSleepRecordsService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.service.SleepRecordUploadService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.wgh3h_SEE.R;

/**
 * This screen has sport, sleep and heart rate tabs built from database rows, with stored
 * preference values taking priority where present.
 */
@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements
		ViewPager.OnPageChangeListener {

	/***** Local val *****/
	private String TAG = "NewSmartBandRecord";
	public UserInfo userinfo;

	// 目標步數，取自 sportConfig
	private int autoTargetSteps;

	Button btnSport;
	Button btnSleep;
	Button btnHeartRate;
	Button setBtn;

	// Sport View
	private DonutProgress sportTargetProgress;
	private TextView sportReachingRateTv, sportTargetTv, sportTodayStepsTv,
			sportDistanceTv, sportCalorieTv, sportExerciseTimeTv;

	// Sleep View
	private TextView sleepDateTv, sleepTotalTimeTv, lightSleepTv, deepSleepTv,
			awakeSleepTv, sleepTimeTv, wakeUpTimeTv;
	private DonutProgress sleepTargetProgress;

	// Heart rate View
	private TextView heartRateTv, heartRateTimeTv, averageHeartRateTv,
			maxmumHeartRateTv, minimumHeartRateTv;

	// Service api
	public final static String GetOriginalSleepRecordsService = "iCare_GET_ORIGINAL_SLEEP_RECORDS_SERVICE";
	public final static String AddOriginalSleepRecordsService = "iCare_ADD_ORIGINAL_SLEEP_RECORDS_SERVICE";

	public void setSportView(String userName) {
		Log.d(TAG, "setSportView");

		btnSport.setBackgroundResource(R.drawable.tabswitcher_short);
		btnSport.setTextColor(Color.BLACK);
		btnSleep.setBackgroundDrawable(null);
		btnSleep.setTextColor(0xff93845f);
		btnHeartRate.setBackgroundDrawable(null);
		btnHeartRate.setTextColor(0xff93845f);
		setBtn.setVisibility(View.VISIBLE);
		RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if (setLayout != null) {
			setLayout.setVisibility(View.VISIBLE);
		}

		// Automatically fetch the current date and time and convert to string
		GetDateTimeUtil gutil = new GetDateTimeUtil();
		// Only the part before the first space of getDateTime() is used.
		String today = gutil.getDateTime().split(" ")[0];
		int userid = dbHelper.getUserIdByUserName(userName);
		String useridstr = String.valueOf(userid);
		// The date string must have at least 10 characters.
		SportRecord[] getAutoSpt = dbHelper.getAutoSportDataByData(userName,
				today.substring(0, 10));
		SportConfig[] getAutoSptCfg = dbHelper
				.getAutoSportConfigData(useridstr);

		// 預設畫面之數值
		sportTargetProgress.setProgress(0);
		sportTodayStepsTv.setText("0");
		sportDistanceTv.setText("0");
		sportCalorieTv.setText("0");
		sportExerciseTimeTv.setText("0");
		sportReachingRateTv.setText(getResources().getString(
				R.string.reaching_rate)
				+ ":" + 0 + "%");
		if (getAutoSptCfg == null) {
			sportTargetTv.setText(getResources().getString(R.string.target)
					+ ":" + getResources().getString(R.string.no_setting));
		} else {
			// Only the first config row supplies the target. The field keeps it for the rate
			// calculation below.
			autoTargetSteps = getAutoSptCfg[0].getTargetFootSteps();
			sportTargetTv.setText(getResources().getString(R.string.target)
					+ ":" + String.valueOf(autoTargetSteps)
					+ getResources().getString(R.string.step_unit));
		}

		// Get Sport value from SharedPreferences
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// An empty string means no value was stored. When a value is present, it replaces the
		// matching field from the database record.
		String stepsTemp = sp.getString("Steps_temp", "");
		String exerciseTimeTemp = sp.getString("ExerciseTime_temp", "");
		String caloriesTemp = sp.getString("Calories_temp", "");
		String distanceTemp = sp.getString("Distance_temp", "");
		Log.d(TAG, "steps=" + stepsTemp + " exerciseTime=" + exerciseTimeTemp
				+ " calories=" + caloriesTemp + " distance=" + distanceTemp);

		// 判斷資料庫中是否有今日的運動資料
		int count = getAutoSpt.length;
		// Has sport data save in database
		if (count != 0) {
			Log.d(TAG, "getAutoSpt.length > 0");
			// The last row returned for today is the one shown.
			SportRecord last_SportRecord = getAutoSpt[getAutoSpt.length - 1];

			// Update sport value
			double TargetRate;
			// Has sport config data save in database
			if (getAutoSptCfg != null) {
				int autoSptCfg_count = getAutoSptCfg.length;
				if (autoSptCfg_count != 0) {
					// A zero target would divide by zero, so the rate is forced to 0. Stored steps
					// override the last record's steps. The rate is capped at 100. For example,
					// 2345 steps against a 5000 target gives 46.9, while 7500 steps gives 150,
					// which is capped to 100.
					if (autoTargetSteps == 0) {
						TargetRate = 0;
					} else {
						if (stepsTemp.equals(""))
							TargetRate = ((double) (last_SportRecord
									.getfootsteps()) / autoTargetSteps) * 100;
						else
							TargetRate = ((double) (Integer.valueOf(stepsTemp)) / autoTargetSteps) * 100;
					}
					if (TargetRate > 100)
						TargetRate = 100;
					Log.i(TAG, "TargetRate = " + TargetRate);
				} else {
					TargetRate = 0;
					Log.i(TAG, "Sport Config size = 0");
				}
			} else {
				TargetRate = 0;
				Log.i(TAG, "No Sport Config Data");
			}
			// The progress ring truncates the rate, so 46.9 becomes 46, while the text below shows
			// "46.9%".
			sportTargetProgress.setProgress((int) TargetRate);

			// 顯示目前運動數值
			if (stepsTemp.equals(""))
				sportTodayStepsTv.setText(String.valueOf(last_SportRecord
						.getfootsteps()));
			else
				sportTodayStepsTv.setText(stepsTemp);
			if (distanceTemp.equals(""))
				sportDistanceTv.setText(String.format("%.0f",
						Float.valueOf(last_SportRecord.getdistance())));
			else
				sportDistanceTv.setText(String.format("%.0f", Float.valueOf(distanceTemp)));
			if (caloriesTemp.equals(""))
				sportCalorieTv.setText(String.valueOf((int) last_SportRecord
						.getCalorie()));
			else
				sportCalorieTv.setText(caloriesTemp);
			if (exerciseTimeTemp.equals(""))
				sportExerciseTimeTv.setText(String.valueOf(last_SportRecord
						.getRunMinutes()));
			else
				sportExerciseTimeTv.setText(exerciseTimeTemp);
			sportReachingRateTv.setText(getResources().getString(
					R.string.reaching_rate)
					+ ":" + String.format("%.1f", TargetRate) +"%");


		} else {
			// With no sport row for today, only the stored preference values replace the "0"
			// defaults. Any value that is missing stays "0".
			Log.d(TAG, "getAutoSpt.length = 0");

			// Update sport value
			double TargetRate = 0;
			if (getAutoSptCfg != null) {
				int autoSptCfg_count = getAutoSptCfg.length;
				if (autoSptCfg_count != 0) {
					if (autoTargetSteps == 0) {
						TargetRate = 0;
					} else {
						// Without stored steps there is nothing to measure against the target, so
						// the rate stays 0.
						if (!stepsTemp.equals(""))
							TargetRate = ((double) (Integer.valueOf(stepsTemp)) / autoTargetSteps) * 100;
					}
					if (TargetRate > 100)
						TargetRate = 100;
				} else {
					TargetRate = 0;
				}
			} else {
				TargetRate = 0;
			}
			sportTargetProgress.setProgress((int) TargetRate);

			// 顯示目前運動數值
			if (!stepsTemp.equals(""))
				sportTodayStepsTv.setText(stepsTemp);
			if (!distanceTemp.equals(""))
				sportDistanceTv.setText(String.format("%.0f", Float.valueOf(distanceTemp)));
			if (!caloriesTemp.equals(""))
				sportCalorieTv.setText(caloriesTemp);
			if (!exerciseTimeTemp.equals(""))
				sportExerciseTimeTv.setText(exerciseTimeTemp);
			sportReachingRateTv.setText(getResources().getString(
					R.string.reaching_rate)
					+ ":" + String.format("%.1f", TargetRate) +"%");

		}

		// 顯示未上傳紀錄數(運動)
		count = dbHelper.getNotUploadSportRecordCountByUserName(userinfo
				.getUserName());
		TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
		tvNotUploadCount
				.setText(getResources().getString(R.string.sportRecord)
						+ String.valueOf(count)
						+ getResources().getString(
								R.string.how_many_not_uploaded));
	}

	private void setSleepView(String userName) {
		Log.d(TAG, "setSleepView");

		btnSleep.setBackgroundResource(R.drawable.tabswitcher_short);
		btnSleep.setTextColor(Color.BLACK);
		btnSport.setBackgroundDrawable(null);
		btnSport.setTextColor(0xff93845f);
		btnHeartRate.setBackgroundDrawable(null);
		btnHeartRate.setTextColor(0xff93845f);
		// The sleep tab hides the set button and removes its layout. The sport tab shows both
		// again.
		setBtn.setVisibility(View.INVISIBLE);
		RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if (setLayout != null) {
			setLayout.setVisibility(View.GONE);
		}

		// Automatically fetch the current date and time and convert to string
		GetDateTimeUtil gutil = new GetDateTimeUtil();
		String today = gutil.getDateTime().split(" ")[0];

		int userid = dbHelper.getUserIdByUserName(userName);
		String useridstr = String.valueOf(userid);
		SleepRecord[] sleepRecord = dbHelper.getSleepDataInTimeIntervalByUserId(
				useridstr, "", "", "", true);
		// 取得睡眠資料>0
		if (sleepRecord.length != 0) {
			// 重置目標
			sleepTargetProgress.setProgress(0);

			// The record at index 0 is the one displayed.
			SleepRecord lastSleepRecord = sleepRecord[0];
			sleepDateTv.setText(lastSleepRecord.getSleepStartTime().split(" ")[0]);
			// Total sleep is light plus deep, and awake minutes are shown on their own. For
			// example, 95 + 130 gives "3h45m".
			sleepTotalTimeTv.setText(minutes2HourString(lastSleepRecord.getLightMinutes() + lastSleepRecord.getDeepMinutes()));
			lightSleepTv.setText(minutes2HourString(lastSleepRecord.getLightMinutes()));
			deepSleepTv.setText(minutes2HourString(lastSleepRecord.getDeepMinutes()));
			awakeSleepTv.setText(minutes2HourString(lastSleepRecord.getAwakeMinutes()));
			// Start and end times must have a space before the time and colons inside it. Only
			// hours and minutes are shown.
			sleepTimeTv.setText(lastSleepRecord.getSleepStartTime().split(" ")[1].split(":")[0]
					+ ":"
					+ lastSleepRecord.getSleepStartTime().split(" ")[1].split(":")[1]);
			wakeUpTimeTv.setText(lastSleepRecord.getSleepEndTime().split(" ")[1].split(":")[0]
					+ ":"
					+ lastSleepRecord.getSleepEndTime().split(" ")[1].split(":")[1]);
		} else {
			// 重置目標
			sleepTargetProgress.setProgress(0);

			// Placeholders replace the previous record's values when no sleep data exists.
			sleepDateTv.setText("--");
			sleepTotalTimeTv.setText("-h-m");
			lightSleepTv.setText("-h-m");
			deepSleepTv.setText("-h-m");
			awakeSleepTv.setText("-h-m");
			sleepTimeTv.setText("--:--");
			wakeUpTimeTv.setText("--:--");
		}
		// 顯示未上傳紀錄數(睡眠)
		int count = dbHelper.getNotUploadSleepRecordCountByUserName(userinfo
				.getUserName());
		TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
		tvNotUploadCount.setText(getResources().getString(R.string.sleepRecord)
				+ String.valueOf(count)
				+ getResources().getString(R.string.how_many_not_uploaded));

	}

	private void setHeartRateView(String userName) {
		Log.d(TAG, "setHeartRateView");

		btnHeartRate.setBackgroundResource(R.drawable.tabswitcher_short);
		btnHeartRate.setTextColor(Color.BLACK);
		btnSport.setBackgroundDrawable(null);
		btnSport.setTextColor(0xff93845f);
		btnSleep.setBackgroundDrawable(null);
		btnSleep.setTextColor(0xff93845f);
		// The heart rate tab removes the set button but leaves rl_btnSet as the previous tab set
		// it.
		setBtn.setVisibility(View.GONE);

		// Automatically fetch the current date and time and convert to string
		GetDateTimeUtil gutil = new GetDateTimeUtil();
		String today = gutil.getDateTime().split(" ")[0];

		int userid = dbHelper.getUserIdByUserName(userName);
		String useridstr = String.valueOf(userid);

		// 顯示未上傳紀錄數(心跳)
		int count = dbHelper
				.getNotUploadHeartRateRecordCountByUserName(userinfo
						.getUserName());
		TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
		tvNotUploadCount.setText(getResources().getString(
				R.string.heart_rate_record)
				+ String.valueOf(count)
				+ getResources().getString(R.string.how_many_not_uploaded));

		HeartRateRecord[] hrRecord = dbHelper
				.getHeartRateDataInTimeIntervalByUserId(useridstr, today,
						today, "", true);
		// Has heart rate data in heart rate table
		if (hrRecord.length > 0) {
			// Samples are comma-separated integers. 0 and -1 are skipped as invalid. If every
			// sample is invalid, lastValue stays -1.
			String value[] = hrRecord[0].getHeartRateValueArray().split(",");
			int index = 0, lastValue = -1, total = 0, count2 = 0, max = 0, min = 0;

			for (int i = 0; i < value.length; i++) {
				if ((Integer.valueOf(value[i]) != 0)
						&& (Integer.valueOf(value[i]) != -1)) // 心率0與-1為無效值
				{
					lastValue = Integer.valueOf(value[i]);
					index = i;

					// Get average heart rate
					total += Integer.valueOf(value[i]);
					count2++;

					// First valid value sets max and min heart rate
					if (count2 == 1) {
						max = Integer.valueOf(value[i]);
						min = Integer.valueOf(value[i]);
					} else {
						// Update max heart rate
						if (Integer.valueOf(value[i]) > max)
							max = Integer.valueOf(value[i]);
						// Update min heart rate
						if (Integer.valueOf(value[i]) < min)
							min = Integer.valueOf(value[i]);
					}

				}
			}
			if (lastValue == -1) {
				heartRateTv.setText(R.string.data_empty);
				heartRateTimeTv.setText("");

				averageHeartRateTv.setText("-");
				maxmumHeartRateTv.setText("-");
				minimumHeartRateTv.setText("-");
			} else {
				heartRateTv.setText(String.valueOf(lastValue));
				// The index of the last valid sample is passed to indexToTime with 1 added.
				heartRateTimeTv.setText(CommonFunction.indexToTime(index + 1));

				// Sets the average heart rate
				averageHeartRateTv.setText(String.valueOf(Math
						.round((float) total / count2))); // Math.round() 算術取值
				// Sets the max heart rate
				maxmumHeartRateTv.setText(String.valueOf(max));
				// Sets the min heart rate
				minimumHeartRateTv.setText(String.valueOf(min));

				// Get Heart rate and time from SharedPreferences
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);
				String heartRateTemp = sp.getString("HeartRate_temp",
						"");
				String heartRateTimeTemp = sp.getString(
						"HeartRateTime_temp", "");
				// The stored reading replaces the latest sample only when it is not empty, "0" or
				// "-1", the same invalid markers used above.
				if ((!heartRateTemp.equals("")) && (!heartRateTemp.equals("0"))
						&& (!heartRateTemp.equals("-1"))) {
					heartRateTv.setText(heartRateTemp);
					heartRateTimeTv.setText(heartRateTimeTemp);
				}
			}

		} else {
			averageHeartRateTv.setText("-");
			maxmumHeartRateTv.setText("-");
			minimumHeartRateTv.setText("-");

			// Get Heart rate and time from SharedPreferences
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			String heartRateTemp = sp.getString("HeartRate_temp", "");
			String heartRateTimeTemp = sp.getString(
					"HeartRateTime_temp", "");
			// With no record for today, the stored reading is shown if it is valid. Otherwise the
			// empty-data text is shown.
			if ((heartRateTemp.equals("")) || (heartRateTemp.equals("0"))
					|| (heartRateTemp.equals("-1"))) {
				heartRateTv.setText(R.string.data_empty);
				heartRateTimeTv.setText("");
			} else {
				heartRateTv.setText(heartRateTemp);
				heartRateTimeTv.setText(heartRateTimeTemp);
			}
		}

	}

	/**
	 * Minutes are not zero-padded. For example, 125 gives "2h5m" and 45 gives "45m".
	 */
	private String minutes2HourString(int input) {
		int hour = input / 60;
		int minutes = input % 60;
		if (hour == 0) {
			return String.valueOf(minutes) + "m";
		}
		return String.valueOf(hour) + "h" + String.valueOf(minutes) + "m";
	}

	/**
	 * Get interval in minutes of two time(yyyy/MM/dd HH:mm:ss)
	 */
	private long dateDiffMinutes(String date1, String date2) {
		// Both times are truncated to whole minutes before subtracting, and the result is the
		// absolute gap. For example, 23:58:30 and 00:03:10 of the next day give 5. If either
		// string is empty, the result is 0.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date newDate1 = null;
		Date newDate2 = null;
		long result = 0;

		if (date1.length() != 0 && date2.length() != 0) {
			try {
				newDate1 = formatter.parse(date1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				newDate2 = formatter.parse(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if ((newDate2.getTime() / 60000) > (newDate1.getTime() / 60000)) {
				result = (newDate2.getTime() / 60000)
						- (newDate1.getTime() / 60000);
			} else {
				result = (newDate1.getTime() / 60000)
						- (newDate2.getTime() / 60000);
			}
		}
		return result;
	}

	private void saveSleepRecordToDB(String startTime, String endTime,
			long light, long deep, long awake, String rawData) {
		Log.i(TAG, "saveSleepRecordToDB " + startTime + " " + endTime + " "
				+ light + " " + deep + " " + rawData);

		// 不存短於五分鐘的睡眠
		if (!startTime.equals(endTime))
		{
			// Sleep shorter than five minutes is not stored, and identical start and end times are
			// skipped before any parsing. A failure from addSleepRecord is shown as a toast
			// instead of being thrown.
			if (dateDiffMinutes(startTime, endTime) >= 5) {
				int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
				try {
					// Add sleep record to db
					dbHelper.addSleepRecord(userId, startTime, endTime, light,
							deep, awake, rawData);
				} catch (Exception ex) {
					Toast.makeText(NewSmartBandRecord.this, ex.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 自動紀錄處存入db
	public void saveAutoSportToDB(Pedometer_Object pedometerData) {
		Log.i(TAG, "saveAutoSportToDB");
		// 檢查是否存在 >0表示存在 =0表示不存在
		int autosportcount = dbHelper
				.getSportRecordCountByUserNameAndDate(userinfo.getUserName(),
						pedometerData.getDate().substring(0, 16));
		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());

		if (autosportcount == 0) {
			Log.i(TAG, "save to loccal");// 0表示未存
			// 在db中新增sport record
			int sportId = 0;
			// A new row gets id 0 and a final argument of 0. Steps are walk steps plus run steps.
			SportRecord addSpt = new SportRecord(userid, "420",
					getResources().getString(R.string.smart_band), null,
					(float) pedometerData.getCalories(),
					pedometerData.getExerciseTime(), pedometerData.getDate(),
					String.valueOf(pedometerData.getDistance()),
					(pedometerData.getWalksteps() + pedometerData.getRunsteps()),
					"Y", null, null, null, null, null, null, null, null, null,
					sportId, 0);
			saveSportRecord(addSpt);
		} else {
			Log.i(TAG, "update to loccal");// 1表示已存
			// An update carries the latest server id from the database and a final argument of 1.
			int serverId = dbHelper.getLatestSeverId();// 取資料庫最後的serverID

			SportRecord addSpt = new SportRecord(userid, "420",
					getResources().getString(R.string.smart_band), null,
					(float) pedometerData.getCalories(),
					pedometerData.getExerciseTime(), pedometerData.getDate(),
					String.valueOf(pedometerData.getDistance()),
					(pedometerData.getWalksteps() + pedometerData.getRunsteps()),
					"Y", null, null, null, null, null, null, null, null, null,
					serverId, 1);
			updateAutoSportRecord(addSpt);
		}

	}

	public void saveSportRecord(SportRecord spt) {
		try {
			// Add sport record to db
			dbHelper.addSportRecord(spt);
		} catch (Exception ex) {
			Toast.makeText(NewSmartBandRecord.this, ex.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void updateAutoSportRecord(SportRecord spt) {
		try {
			// Update sport record in db
			dbHelper.updateAutoSportRecord(spt);
		} catch (Exception ex) {
			Toast.makeText(NewSmartBandRecord.this, ex.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	// =======通訊方法========
	public void uploadJsonSleepRecordService(SleepRecord[] uploadSlp) {
		Intent intent = new Intent();
		intent.setClass(this, SleepRecordUploadService.class);
		// The value is Class.toString(), which is the class name with "class " in front.
		intent.putExtra("FromActivity", NewSmartBandRecord.class.toString());
		intent.putExtra("SlpData", uploadSlp);
		startService(intent);

		showProcessingDialog();
	}

	public void uploadJsonSportRecordService(SportRecord[] uploadSpt) {
		// Only the type and auto-measure flag of the first element are put in the intent. The
		// array must not be empty.
		String sportType = uploadSpt[0].getSportType();
		String autoMeasure = uploadSpt[0].getautomeasure();

		Intent intent = new Intent();
		intent.setClass(this, SportRecordJsonUploadService.class);
		intent.putExtra("FromActivity", NewSmartBandRecord.class.toString());
		intent.putExtra("SportType", sportType);
		intent.putExtra("AutoMeasure", autoMeasure);
		startService(intent);

		showProcessingDialog();
	}

	public void uploadJsonHeartRateRecordService(HeartRateRecord[] uploadHr) {
		Intent intent = new Intent();
		intent.setClass(this, HeartRateRecordUploadService.class);
		intent.putExtra("FromActivity", NewSmartBandRecord.class.toString());
		intent.putExtra("HrData", uploadHr);
		startService(intent);

		showProcessingDialog();
	}

	// ==Original Sleep Records==
	private void getOriginalSleepRecords() {
		// Get A5 sleep data
		if (commonfun.haveInternet(this, false)) {
			Log.d(TAG, "getOriginalSleepRecords");
			Intent i = new Intent();
			i.setClass(this, GetOriginalSleepRecordsService.class);
			startService(i);
		}
	}

	private void addOriginalSleepRecords(A5SleepRecord[] uploadRawSlp) {
		Log.d(TAG, "addOriginalSleepRecords");
		Intent i = new Intent();
		i.setClass(this, AddOriginalSleepRecordsService.class);
		// Only the first element's UTC, sleep array and id are sent, so the array must not be
		// empty.
		i.putExtra("UTC", String.valueOf(uploadRawSlp[0].getSleepUTC()));
		i.putExtra("SLEEP_ARRAY", uploadRawSlp[0].getSleepArray());
		i.putExtra("SLEEP_ID", String.valueOf(uploadRawSlp[0].getSleepId()));
		startService(i);
	}

}
