/*
 * Lets the user tick any of seven day rows and hands the choice back to the caller as a weeks
 * string. The string is either "0" for no day, or the ticked day numbers 1 to 7 joined by commas
 * in ascending order, for example "2,5". On creation, refreshWeeksView parses the incoming weeks
 * extra into the seven check flags and tick images. Each row click flips one flag and its image,
 * and refreshWeeks then rebuilds the string from all seven flags. Leaving the page with back
 * always returns the current string with RESULT_OK.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

public class SmartWristbandWeekEditActivity extends MainActivity  {
 
	private String TAG = SmartWristbandWeekEditActivity.class.getSimpleName();
	/**
	 * Tick images for days 1 to 7; a visible image means that day is chosen.
	 */
	private ImageView week1Iv, week2Iv, week3Iv, week4Iv, week5Iv, week6Iv,
			week7Iv;
	private RelativeLayout week1Layout, week2Layout, week3Layout, week4Layout,
			week5Layout, week6Layout, week7Layout;
	
	/**
	 * Each checkN is 1 when day N is selected and 0 otherwise, and is kept in step with the
	 * visibility of weekNIv.
	 */
	private int check1 = 0;
	private int check2 = 0;
	private int check3 = 0;
	private int check4 = 0;
	private int check5 = 0;
	private int check6 = 0;
	private int check7 = 0;
	/**
	 * Current selection string, rebuilt after every toggle and returned on back.
	 */
	private String weeks;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean hasWindowTitle;
		// requestWindowFeature must come before setContentView; the custom title is only set when
		// it was granted.
		hasWindowTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.smart_wristband_week_edit_layout);
		if (hasWindowTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar_new);        	
		}
		
		setActionBar();
		
		week1Iv = (ImageView) findViewById(R.id.ImageView1);
		week2Iv = (ImageView) findViewById(R.id.ImageView2);
		week3Iv = (ImageView) findViewById(R.id.ImageView3);
		week4Iv = (ImageView) findViewById(R.id.ImageView4);
		week5Iv = (ImageView) findViewById(R.id.ImageView5);
		week6Iv = (ImageView) findViewById(R.id.ImageView6);
		week7Iv = (ImageView) findViewById(R.id.ImageView7);
		week1Layout =  (RelativeLayout) findViewById(R.id.RelativeLayout1);
		// Each row toggles its flag and image together, then calls refreshWeeks so weeks always
		// reflects all seven flags.
		week1Layout.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				if (check1 == 1) {
					check1 = 0;
					week1Iv.setVisibility(View.INVISIBLE);
				} else {
					check1 = 1;
					week1Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}

		});

		week2Layout =  (RelativeLayout) findViewById(R.id.RelativeLayout2);
		week2Layout.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				if (check2 == 1) {
					check2 = 0;
					week2Iv.setVisibility(View.INVISIBLE);
				} else {
					check2 = 1;
					week2Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}

		});

		week3Layout =  (RelativeLayout) findViewById(R.id.RelativeLayout3);
		week3Layout.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				if (check3 == 1) {
					check3 = 0;
					week3Iv.setVisibility(View.INVISIBLE);
				} else {
					check3 = 1;
					week3Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}

		});

		week4Layout =  (RelativeLayout) findViewById(R.id.RelativeLayout4);
		week4Layout.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				if (check4 == 1) {
					check4 = 0;
					week4Iv.setVisibility(View.INVISIBLE);
				} else {
					check4 = 1;
					week4Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}

		});

		week5Layout =  (RelativeLayout) findViewById(R.id.RelativeLayout5);
		week5Layout.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				if (check5 == 1) {
					check5 = 0;
					week5Iv.setVisibility(View.INVISIBLE);
				} else {
					check5 = 1;
					week5Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}

		});

		week6Layout =  (RelativeLayout) findViewById(R.id.RelativeLayout6);
		week6Layout.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				if (check6 == 1) {
					check6 = 0;
					week6Iv.setVisibility(View.INVISIBLE);
				} else {
					check6 = 1;
					week6Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}

		});

		week7Layout =  (RelativeLayout) findViewById(R.id.RelativeLayout7);
		week7Layout.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				if (check7 == 1) {
					check7 = 0;
					week7Iv.setVisibility(View.INVISIBLE);
				} else {
					check7 = 1;
					week7Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}

		});
		
		// refreshWeeksView sets the flags and images directly without calling refreshWeeks, so
		// weeks keeps the incoming text unchanged until the first toggle.
		weeks = getIntent().getStringExtra(SmartWristbandAlarmEditActivity.WEEKS);
		refreshWeeksView();

	}
	
	/**
	 * Shows only the left back arrow and the title text; the Save button and chart slot are
	 * hidden, so the page is left by going back.
	 */
	public void setActionBar() {
		//set title
		Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
		if(myTitleBtn!=null) {
			myTitleBtn.setText(R.string.strSave);
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
					
		RelativeLayout rl_btnlist = (RelativeLayout)findViewById(R.id.rl_btnlist);
		if(rl_btnlist!=null) {
			rl_btnlist.setVisibility(View.VISIBLE);
			rl_btnlist.setBackgroundResource(R.drawable.arrow_left);
			Button leftBtn = (Button)findViewById(R.id.btn_list);
			leftBtn.setVisibility(View.INVISIBLE);
		}
		RelativeLayout rl_btnchart = (RelativeLayout)findViewById(R.id.rl_btnchart);
		if(rl_btnchart!=null) {
			rl_btnchart.setVisibility(View.INVISIBLE);
		}
		
		
		//set title
		TextView myTitleText = (TextView)findViewById(R.id.textView1);
		if(myTitleText!=null) {
			myTitleText.setText(R.string.strRepeat);
		}
		
	}
	
	/**
	 * Left title button; going back is what delivers the result to the caller.
	 */
	public void goToHistoryList(View target) {
		onBackPressed();
	}

	public void onClickTitleBarButton(View target) {
		
	}

	/**
	 * Every back exit reports RESULT_OK with the current weeks, so the caller always takes the
	 * selection. If nothing was toggled, the incoming string is returned as it came.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed() ");

		Intent intent = new Intent();
		intent.putExtra(SmartWristbandAlarmEditActivity.WEEKS, weeks);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Starts from "0" and treats it as "nothing added yet": the first ticked day replaces it and
	 * later ones are appended after a comma. For example, with days 2 and 5 ticked it becomes "2",
	 * then "2,5"; with none ticked it stays "0". Day 1 needs no check because it can only come
	 * first.
	 */
	private void refreshWeeks() {
		weeks = "0";
		if (check1 == 1)
			weeks = "1";
		if (check2 == 1) {
			if (weeks.equals("0"))
				weeks = "2";
			else
				weeks += ",2";
		}
		if (check3 == 1) {
			if (weeks.equals("0"))
				weeks = "3";
			else
				weeks += ",3";
		}
		if (check4 == 1) {
			if (weeks.equals("0"))
				weeks = "4";
			else
				weeks += ",4";
		}
		if (check5 == 1) {
			if (weeks.equals("0"))
				weeks = "5";
			else
				weeks += ",5";
		}
		if (check6 == 1) {
			if (weeks.equals("0"))
				weeks = "6";
			else
				weeks += ",6";
		}
		if (check7 == 1) {
			if (weeks.equals("0"))
				weeks = "7";
			else
				weeks += ",7";
		}
		Log.d(TAG, "refreshWeeks week=" + weeks);
	}
	
	/**
	 * Clears all flags and hides all ticks, then sets the matching day for each comma-separated
	 * token. "0" returns early with nothing ticked, tokens other than 1 to 7 are ignored, and a
	 * repeated token just sets the same day twice. For example, "1,7" ticks the first and last
	 * rows.
	 */
	private void refreshWeeksView(){
		
		check1 = 0;
		check2 = 0;
		check3 = 0;
		check4 = 0;
		check5 = 0;
		check6 = 0;
		check7 = 0;
		                             
		week1Iv.setVisibility(View.INVISIBLE);
		week2Iv.setVisibility(View.INVISIBLE);
		week3Iv.setVisibility(View.INVISIBLE);
		week4Iv.setVisibility(View.INVISIBLE);
		week5Iv.setVisibility(View.INVISIBLE);
		week6Iv.setVisibility(View.INVISIBLE);
		week7Iv.setVisibility(View.INVISIBLE);
		if (weeks.equals("0"))
			return;

		String[] weekArray = weeks.split(",");
		for (int i = 0; i < weekArray.length; i++) {
			if (weekArray[i].equals("1")) {
				check1 = 1;
				week1Iv.setVisibility(View.VISIBLE);
			} else if (weekArray[i].equals("2")) {
				check2 = 1;
				week2Iv.setVisibility(View.VISIBLE);
			} else if (weekArray[i].equals("3")) {
				check3 = 1;
				week3Iv.setVisibility(View.VISIBLE);
			} else if (weekArray[i].equals("4")) {
				check4 = 1;
				week4Iv.setVisibility(View.VISIBLE);
			} else if (weekArray[i].equals("5")) {
				check5 = 1;
				week5Iv.setVisibility(View.VISIBLE);
			} else if (weekArray[i].equals("6")) {
				check6 = 1;
				week6Iv.setVisibility(View.VISIBLE);
			} else if (weekArray[i].equals("7")) {
				check7 = 1;
				week7Iv.setVisibility(View.VISIBLE);
			}
		}

	}
	
	
}
