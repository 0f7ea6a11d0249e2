package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.circleprogress.DonutProgress;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyViewPagerAdapter;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;
import java.util.ArrayList;
import java.util.List;

import tw.com.wgh3h_SEE.R;

/**
 * Smart band screen with sport and sleep pages in a ViewPager, plus a Bluetooth progress dialog.
 */
@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener  {
	private TextView bleStatusTv;

	private ViewPager mViewPager;
	View viewSport,viewSleep;
	private View viewHeartRate;
	Button btnSport,btnSleep,btnHeartRate;
	Button setBtn;
	private DonutProgress sportTargetProgress;
	private TextView sportDistanceTv,sportCalorieTv,sportExerciseTimeTv,sportTargetTv,
	sportReachingRateTv,sportTodayStepsTv;
	private DonutProgress sleepTargetProgress;
	private TextView sleepTotalTimeTv,sleepDateTv,lightSleepTv,deepSleepTv,awakeSleepTv,sleepTimeTv,wakeUpTimeTv;

	private TextView heartRateTv,averageHeartRateTv,maxmumHeartRateTv,minimumHeartRateTv,heartRateTimeTv;


	private ProgressDialog BTprogressDialog;
	private List<DeviceType> mScanDeviceType;
	private BroadcastType mBroadcastType;

	private Handler countHandler;
	private Handler pairCountHandler;

	private void findViewInit(){ 
		setBtn =(Button)findViewById(R.id.btnSet);
		if(setBtn!=null){
			setBtn.setVisibility(View.VISIBLE);
			setBtn.setText(R.string.strsportset);
		}
		RelativeLayout rlshare =(RelativeLayout)findViewById(R.id.rl_btnshare);
		if(rlshare!=null)
			rlshare.setVisibility(View.VISIBLE);
		RelativeLayout rlset =(RelativeLayout)findViewById(R.id.rl_btnSet);
		if(rlset!=null)
			rlset.setVisibility(View.VISIBLE);
		Button infoTitle =(Button)findViewById(R.id.btnTitle);
		if(infoTitle!=null){
			infoTitle.setVisibility(View.VISIBLE);
			infoTitle.setText("");

			infoTitle.setBackgroundResource(R.drawable.info);
		}
		RelativeLayout rlTitle =(RelativeLayout)findViewById(R.id.rl_btnTitle);
		rlTitle.setVisibility(View.GONE);
		RelativeLayout rllist =(RelativeLayout)findViewById(R.id.rl_btnlist);
		if(rllist!=null)
			rllist.setVisibility(View.GONE);

		TextView textViewTitle =(TextView)findViewById(R.id.textView1);
		if(textViewTitle!=null)
			textViewTitle.setText(R.string.smart_band);

		btnSport = (Button) findViewById(R.id.sportBtn);
		btnSleep = (Button) findViewById(R.id.sleepBtn);
		btnHeartRate = (Button) findViewById(R.id.heartRateBtn);
		// Only the sport button keeps its background, marking it as current to match page 0.
		btnSleep.setBackgroundDrawable(null);
		btnHeartRate.setBackgroundDrawable(null);
		
		mViewPager=(ViewPager) findViewById(R.id.viewpager_smart_band);		
		MyViewPagerAdapter mPagerAdapter  = new MyViewPagerAdapter();
		//绑定layout里面的view
		LayoutInflater mLi = LayoutInflater.from(this);
		try{
			viewSport = mLi.inflate(R.layout.new_smart_band_sport, null);
			viewSleep = mLi.inflate(R.layout.new_smart_band_sleep, null);
			viewHeartRate = mLi.inflate(R.layout.new_smart_band_heart_rate, null);
		}catch(Exception e){
			Log.i("exception", e.getMessage());
		}

		//将要分页显示的View装入数组中  
		ArrayList<View> mList = new ArrayList<View>();
		mList.add(viewSport);
		mList.add(viewSleep);
		mPagerAdapter.getView(mList);

		//填充ViewPager的数据适配器
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		sportTargetProgress =(DonutProgress)viewSport.findViewById(R.id.donut_progress);
		sportDistanceTv = (TextView) viewSport.findViewById(R.id.textView_sport_distance);
		sportCalorieTv  = (TextView) viewSport.findViewById(R.id.textView_sport_calorie);
		sportExerciseTimeTv  = (TextView) viewSport.findViewById(R.id.textView_sport_exercise_time);
		sportTargetTv  = (TextView) viewSport.findViewById(R.id.textView_sport_target);
		sportReachingRateTv  = (TextView) viewSport.findViewById(R.id.textView_sport_reaching_rate);
		sportTodayStepsTv  = (TextView) viewSport.findViewById(R.id.textView_sport_today_steps);

		// Both pages use the id donut_progress, so each lookup must go through its own page view,
		// not the activity.
		sleepTargetProgress =(DonutProgress)viewSleep.findViewById(R.id.donut_progress);
		sleepTotalTimeTv = (TextView) viewSleep.findViewById(R.id.textView_sleep_time);
		sleepDateTv = (TextView) viewSleep.findViewById(R.id.textView_sleep_date);
		lightSleepTv = (TextView) viewSleep.findViewById(R.id.textView_light);
		deepSleepTv = (TextView) viewSleep.findViewById(R.id.textView_deep);
		awakeSleepTv = (TextView) viewSleep.findViewById(R.id.textView_awake);
		sleepTimeTv = (TextView) viewSleep.findViewById(R.id.textView_sleep);
		wakeUpTimeTv = (TextView) viewSleep.findViewById(R.id.textView_wake_up);

		heartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_heart_rate_value);
		averageHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_average);
		maxmumHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_maxmum);
		minimumHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_minimum);
		heartRateTimeTv = (TextView) viewHeartRate.findViewById(R.id.textView_heart_rate_time);

		// This view is in the activity layout, not in a page.
		bleStatusTv = (TextView)findViewById(R.id.textViewBleStatus);
	}

	/*******************
	 * 顯示藍芽傳輸進度
	 * showBTProgressDialog
	 *******************/
	private void showBTProgressDialog(String message,String btn){
		// One dialog is reused across calls; each call replaces its message and button.
		if(BTprogressDialog==null)
			BTprogressDialog = new ProgressDialog(this);
		BTprogressDialog.setMessage(message);
		// Not cancelable, so only the negative button closes the dialog and the timers are always
		// stopped with it.
		BTprogressDialog.setCancelable(false);
		// The cancel button stops both pending timers before dismissing and dropping the link, so
		// neither can fire afterwards; countHandler and pairCountHandler must be set before the
		// button can be pressed.
		BTprogressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,btn,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				countHandler.removeCallbacks(countRunnable);
				pairCountHandler.removeCallbacks(pairCountRunnable);
				dialog.dismiss();
				cancelBTLink();
			}
		});
		BTprogressDialog.show();
	}

	/**
	 * Builds the scan list once, with only PEDOMETER, and returns that same list on every call.
	 */
	private List<DeviceType> getDeviceTypes() {
		if(mScanDeviceType == null)
		{
			mScanDeviceType = new ArrayList<DeviceType>();
			mScanDeviceType.add(DeviceType.PEDOMETER);
		}
		return mScanDeviceType;
	}

	/**
	 * Returns null until mBroadcastType is assigned.
	 */
	private BroadcastType getBroadcastType()
	{
		return mBroadcastType;
	}

	Runnable countRunnable;

	Runnable pairCountRunnable;

}
