/*
 * Shows the nutrient breakdown of one meal, read from the local database or, if it is not stored
 * there, fetched through GetDietCalorieDetailService. onCreate registers a broadcast receiver,
 * reads the meal id from the intent and queries the database. If the query returns null, it starts
 * the service behind a progress dialog. When the service broadcasts a "0" result, the receiver
 * reads the database again and showCalorieDetail fills the list. ListItemAdapter draws each name
 * and value pair, and the receiver is unregistered in onDestroy.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MealCalorieData;
import com.zendarel.service.GetDietCalorieDetailService;

import java.util.ArrayList;
import java.util.List;

import tw.com.wgh3h_SEE.R;

public class CalorieDetailActivity extends Activity 
{
	/**
	 * Broadcast action the receiver listens for; the two literals join into one constant string.
	 */
	final public static String GetDietCalorieDetailServiceCode = "iCare_GET_DIET_CALORIE_DETAIL"
			+ "SERVICE";
	
	CommonFunction commonfun = new CommonFunction();
	ProgressDialog progressDialog;
	
	int intMealId;
	
	DatabaseHelper dbHelper;

	TextView tvComment;
	ListView listView;			   
	
	/**
	 * Closes the progress dialog on any result, but only a "0" result leads to reading the stored
	 * meal data under intMealId and showing it; other results leave the screen empty.
	 */
	BroadcastReceiver onGetDietCalorieDetailService = 
			new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent receivedIntent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (receivedIntent.getStringExtra("result").equals("0")) {
				MealCalorieData mcd = dbHelper.getMealCalorieData(
						intMealId);
				showCalorieDetail(mcd);
	 		}
		}
	};		
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final boolean customTitleSupported = requestWindowFeature(
                Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.meal_history_calorie_detail);
        if ( customTitleSupported ) {
                getWindow().setFeatureInt(
                                Window.FEATURE_CUSTOM_TITLE, 
                                R.layout.titlebar);
        }				
		
        final TextView myTitleText = (TextView) findViewById(R.id.textView1);		
		if ( myTitleText != null ) {       
            // application title       
            myTitleText.setText(R.string.meal_history_calorie_detail);
		}
		final Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if ( myTitleBtn != null ) {
			myTitleBtn.setVisibility( View.INVISIBLE );  
		}
		final ImageView myTitleImgView = (ImageView) findViewById(
				R.id.imgView_title);
		if ( myTitleImgView != null ) {
			myTitleImgView.setVisibility( View.INVISIBLE );  
		}
		
		// The receiver is registered before the service can be started below, so its result
		// broadcast has a listener.
		IntentFilter ifGetDietCalorieDetailService = new IntentFilter(
				GetDietCalorieDetailServiceCode);                     
		ifGetDietCalorieDetailService.addCategory(Intent.CATEGORY_DEFAULT);            
		registerReceiver(onGetDietCalorieDetailService, 
        		ifGetDietCalorieDetailService);
		
		tvComment = (TextView)findViewById(R.id.tvComment);
		listView = (ListView)findViewById(R.id.listView);
		
		// set the scroll view margins by the screen width
		View vScrollView = findViewById(R.id.scrollView);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics(); 
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        
        // remain width for calorie information
        double WidthRemain = (dpWidth - 115) * displayMetrics.density;
        
        // The cast requires the scroll view's parent to be a RelativeLayout; any other parent type
        // throws ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vScrollView.getLayoutParams(); 
        //                               Left,                     Top,                Right,                              Down
		params.setMargins((int)(WidthRemain / 8), params.topMargin, (int)(WidthRemain / 15), params.bottomMargin);
		vScrollView.setLayoutParams(params);
		
		Intent intent = getIntent();
		// -1 when the extra is missing; that id is still used for the database lookup and possibly
		// the service request.
		intMealId = intent.getIntExtra("MealId", -1);
		
		dbHelper = new DatabaseHelper(this);
		
		// The database is checked first, so the service is started only when nothing is stored for
		// this meal.
		MealCalorieData mcd = dbHelper.getMealCalorieData(intMealId);
		if (mcd == null) {
			getDietCalorieDetailService(intMealId);
		} else {
			showCalorieDetail(mcd);
		}
	}
	
	@Override
    protected void onStop() {
		super.onStop();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}		
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(onGetDietCalorieDetailService);
		super.onDestroy();
	}	
	
	/**
	 * A null argument leaves the screen unchanged. Otherwise the feedback text is set only when
	 * present, and twelve rows are built: heat in kcal and the rest as food-group share counts.
	 */
	public void showCalorieDetail(MealCalorieData mcd) {
		if (mcd != null) {
			if (mcd._Feedback != null) {
				tvComment.setText(mcd._Feedback);
			}
			String strKcal = getString(R.string.kcal);
			String strShare = getString(R.string.meal_history_calorie_share);
			
			List<String[]> listItems = new ArrayList<String[]>();
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_heat), 
					mcd._Heat + " " + strKcal});
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_mainfood), 
					mcd._MainFood + " " + strShare});
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_proteinlow), 
					mcd._ProteinLow + " " + strShare});
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_proteinmid), 
					mcd._ProteinMid + " " + strShare});
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_proteinhigh), 
					mcd._ProteinHigh + " " + strShare});
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_sugar), 
					mcd._Sugar + " " + strShare});
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_fruits), 
					mcd._Fruits + " " + strShare});
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_vegetables), 
					mcd._Vegetables + " " + strShare});
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_oil), 
					mcd._Oil + " " + strShare});
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_milklow), 
					mcd._MilkLow + " " + strShare});
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_milkfull), 
					mcd._MilkFull + " " + strShare});
			listItems.add(new String[] {
					getString(R.string.meal_history_calorie_milkskim), 
					mcd._MilkSkim + " " + strShare});
			
			ListItemAdapter adapter = new ListItemAdapter(this, R.layout.meal_history_calorie_detail_item, listItems);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Does nothing unless haveInternet returns true; in that case there is no dialog, no request
	 * and no list.
	 */
	public void getDietCalorieDetailService(int dietId) {
		if (commonfun.haveInternet(this, true)) {	
			progressDialog = ProgressDialog.show(this,
					"", getResources().getString(R.string.processing), true);
			
	        Intent intent = new Intent();
	        intent.setClass(this, GetDietCalorieDetailService.class);
	        intent.putExtra("dietId", dietId);
	        startService(intent);
		}
	}

	/**
	 * Shows rows built as two-element arrays, with the label at index 0 and the value at index 1.
	 */
	private class ListItemAdapter extends ArrayAdapter<String[]> {
		int mLayoutResourceID;
		List<String[]> mListItems;

		public ListItemAdapter(Context context, int resource, List<String[]> listItems) {
			super(context, resource, listItems);
			mLayoutResourceID = resource;
			mListItems = listItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call rather than reusing convertView.
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			View view = inflater.inflate(mLayoutResourceID, null);

			TextView tvName = (TextView)view.findViewById(R.id.tvName);
			TextView tvValue = (TextView)view.findViewById(R.id.tvValue);
			
			tvName.setText(mListItems.get(position)[0]);
			tvValue.setText(mListItems.get(position)[1]);
					
			return view;
		}
	}	
}
