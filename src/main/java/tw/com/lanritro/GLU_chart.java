/*
 * Draws blood sugar history charts in three WebViews, one per chart type (stomach empty, before
 * meal, after meal), over 14 days or 1, 3 or 6 months. State is shared through fields: the range
 * buttons set start, selectLabelMode and selectDateMode, the title bar dialog sets selectChartMode
 * and TypeID, and height and width hold the chart size. Every change must call refreshChart, which
 * queries BloodSugarEntityManager and builds a new BloodSugarChartGenerator, and then layoutChart,
 * which loads the generated HTML into the WebView for the current type and hides the other two.
 * onCreate triggers the first 14-day chart after a one-second delay.
 */
package tw.com.lanritro;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.ActivityNoMenu;

import tw.com.wgh3h_SEE.R;
import tw.org.pribeno.www.android.threeheight.businesslogics.BloodSugarChartGenerator;
import tw.org.pribeno.www.android.threeheight.entities.BloodSugarEntityManager;
import tw.org.pribeno.www.android.threeheight.entities.BloodSugarEntityManager.ActionMode;
import tw.org.pribeno.www.android.threeheight.views.LabelMode;
import tw.org.pribeno.www.android.utils.ItriDateTime;

public class GLU_chart extends ActivityNoMenu{

	/**
	 * Created lazily by getEntityManager on the first chart refresh.
	 */
	private BloodSugarEntityManager entityManager;
	private BloodSugarChartGenerator chartGenerator;
	private LabelMode selectLabelMode;
	/**
	 * end is fixed when the activity is created; each range button recomputes start from it.
	 */
	private ItriDateTime start, end;
	private WebView wvEmptyChart ;
	private WebView wvBeforeChart;
	private WebView wvAfterChart;
	private Button btn14d, btn1m, btn3m, btn6m;
	/**
	 * Chart size passed to the generator; onCreate sets it from the screen configuration, and
	 * getScreenSize replaces it once the stomach-empty WebView has been measured.
	 */
	int height = 407;
	int width = 280;
	int orient;
	/**
	 * Only ever 0 in this class, so layoutChart always takes its default branch.
	 */
	private int menuSelectedIdx;
	
	public enum ChartMode {
		STOMACH_EMPTY_CHART, BEFORE_MEAL_CHART, AFTER_MEAL_CHART
		};

	public ChartMode selectChartMode = ChartMode.STOMACH_EMPTY_CHART;
	/**
	 * Type code sent with every query and to the generator; each type button in the dialog sets
	 * its own value together with selectChartMode.
	 */
	public String TypeID ="13";
	/**
	 * Starts in the 14-day mode, matching the button triggered after onCreate.
	 */
	private BloodSugarEntityManager.ActionMode selectDateMode = BloodSugarEntityManager.ActionMode.DOUBLE_WEEK_MODE;
	
	public BloodSugarEntityManager getEntityManager() {
		// Built once with this activity and reused for every refresh.
		if (entityManager == null) {
			entityManager = new BloodSugarEntityManager(this);
		}
		return entityManager;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 	// request re-define title bar
		setContentView(R.layout.bsactivity);	
		Configuration config = getResources().getConfiguration();
		
	    orient = config.orientation;
	    
	    initialTitleBar(customTitleSupported);
	    btn14d = (Button) findViewById(R.id.btn14d);
	    btn1m = (Button) findViewById(R.id.btn1m);
	    btn3m = (Button) findViewById(R.id.btn3m);
	    btn6m = (Button) findViewById(R.id.btn6m);
	    
		wvEmptyChart = (WebView) findViewById(R.id.wvEmptyChart);
		wvBeforeChart = (WebView) findViewById(R.id.wvBeforeChart);
		wvAfterChart = (WebView) findViewById(R.id.wvAfterChart);

		initWebView(wvEmptyChart);
		initWebView(wvBeforeChart);
		initWebView(wvAfterChart);
		
		end = new ItriDateTime();
		
		menuSelectedIdx = 0;
		
	    // Landscape uses 500 high by 700 wide on any screen size; portrait uses 672 by 520 on
	    // large or extra-large screens and 407 by 280 otherwise.
	    if(orient != Configuration.ORIENTATION_LANDSCAPE){
		    if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE
		    		||(config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE){
		    	height = 672;
			    width = 520;
		    }	
		    else{
		    	height = 407;
				width = 280;
		    }    	
	    }
	    else{
	    	height = 500;
		    width = 700;
	    }
	    
	    // The views are not yet measured inside onCreate, so this normally keeps the values above;
	    // onWindowFocusChanged repeats the measurement after layout.
	    getScreenSize();
	    
	    Handler handler = new Handler();   
	    // The one-second delay gives the WebViews time to be laid out, so the first chart can use
	    // sizes from getScreenSize rather than the defaults.
	    handler.postDelayed(new Runnable() {   
	       public void run() {   
	    	   onSelectButtonClick(btn14d);
	       }   
	     }, 1000);   
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		// Recomputes height and width from the measured views on each focus change; the chart
		// already on screen is only rebuilt on the next selection.
		getScreenSize();
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void initialTitleBar(boolean customTitleSupported){
		if (customTitleSupported) { 														// check re-define title
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);		// re-define an user title bar layout
		}
		
		TextView myTitleText = (TextView) findViewById(R.id.textView1);  					// find title view in titlebar layout
		if (myTitleText != null) {															// check title view, and set title message by views ID
			myTitleText.setText(R.string.bsactivity_webHistoryChart_title);							// set page title as string resource defined at strings.xml
		}
		
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);			  				// find button in titlebar layout
		if (myTitleBtn != null) {															// check button view, and set button message by views ID
			myTitleBtn.setText(R.string.line_chart);
		}
		
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);			// find imageview in titlebar layout
		if (myTitleImgView != null) {														// check imageview view, and set imageview message by views ID
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back opens NewOrEditBloodglucose with "NewOrEdit" true and finishes this activity,
		// instead of simply returning to the previous screen.
		Intent intent = new Intent();
		intent.setClass(this, NewOrEditBloodglucose.class);
		intent.putExtra("NewOrEdit", true);
		startActivity(intent);
		finish();
	}
	
	public void onSelectButtonClick(View v){
		// Each range sets start from end, the label mode and the query mode, then rebuilds the
		// generator. It marks its own button selected with the plain drawable and selected text
		// colour, and the other three get the _p drawables.
		if (v == btn14d) {
			// Subtracting 13 days makes the range hold 14 calendar days, counting end's own day.
			start = end.addDays(-13);
			selectLabelMode = LabelMode.NextDay;
			selectDateMode = ActionMode.DOUBLE_WEEK_MODE;
			refreshChart();
			btn14d.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l));
			btn14d.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.selected_button_text));
			btn1m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btn1m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
			btn3m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btn3m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
			btn6m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
			btn6m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
		}
		if (v == btn1m) {
			start = end.addMonths(-1);
			selectLabelMode = LabelMode.Week;
			selectDateMode = ActionMode.MONTH_MODE;
			refreshChart();
			btn14d.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));
			btn14d.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
			btn1m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m));
			btn1m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.selected_button_text));
			btn3m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btn3m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
			btn6m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
			btn6m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
		}
		if (v == btn3m) {
			start = end.addMonths(-3);
			selectLabelMode = LabelMode.Month;
			selectDateMode = ActionMode.THREE_MONTH_MODE;
			refreshChart();
			btn14d.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));
			btn14d.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
			btn1m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btn1m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
			btn3m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m));
			btn3m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.selected_button_text));
			btn6m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
			btn6m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
		}
		if (v == btn6m) {
			start = end.addMonths(-6);
			selectLabelMode = LabelMode.Month;
			selectDateMode = ActionMode.SIX_MONTH_MODE;
			refreshChart();
			btn14d.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));
			btn14d.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
			btn1m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btn1m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
			btn3m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btn3m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.unselected_button_text));
			btn6m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r));
			btn6m.setTextColor(ContextCompat.getColor(GLU_chart.this, R.color.selected_button_text));
		}
		
		// Runs after refreshChart so the newly built generator is drawn; a view that matches no
		// button changes nothing but still redraws the current chart.
		layoutChart();		
	}
	
	private void layoutChart() {
		// Nothing is drawn until refreshChart has built a generator.
		if (chartGenerator != null) {
			switch (menuSelectedIdx) {
				default:
					TextView myTitleText = (TextView) findViewById(R.id.textView1);
					if (selectChartMode.equals(ChartMode.STOMACH_EMPTY_CHART)) {
						myTitleText.setText(R.string.stomach_empty);
						// The asset base URL lets the generated HTML load files referenced
						// relative to the app's assets.
						wvEmptyChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getHistoryChartScript(),"text/html", "utf-8", null);
						wvEmptyChart.setVisibility(View.VISIBLE);
						wvBeforeChart.setVisibility(View.GONE);
						wvAfterChart.setVisibility(View.GONE);
					} else if (selectChartMode.equals(ChartMode.BEFORE_MEAL_CHART)) {
						myTitleText.setText(R.string.before_meal);
						wvBeforeChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getHistoryChartScript(), "text/html", "utf-8", null);
						wvBeforeChart.setVisibility(View.VISIBLE);
						wvEmptyChart.setVisibility(View.GONE);
						wvAfterChart.setVisibility(View.GONE);
					} else if (selectChartMode.equals(ChartMode.AFTER_MEAL_CHART)) {
						myTitleText.setText(R.string.after_meal);
						wvAfterChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getHistoryChartScript(),"text/html", "utf-8", null);
						wvAfterChart.setVisibility(View.VISIBLE);
						wvBeforeChart.setVisibility(View.GONE);
						wvEmptyChart.setVisibility(View.GONE);
					}
					break;
				case 1:
					setTitle(R.string.bsactivity_webMealBADiffChart_title);
					wvEmptyChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getMealBADiffChartScript(),"text/html", "utf-8", null);
					break;
			}
		}
	}

	private void getScreenSize(){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int SCREEN_DPI = displaymetrics.densityDpi;
		// An unmeasured view reports 0, which would give a negative size.
		if (wvEmptyChart.getMeasuredHeight() == 0 || wvEmptyChart.getMeasuredWidth() == 0)
			return;	// not laid out yet: the sizes set in onCreate stay
		// Converts measured pixels to density-independent units and leaves a 40-unit margin; for
		// example, 1200 px at 320 dpi gives 1200*160/320-40 = 560. Multiplying before dividing
		// keeps integer division from losing precision.
		height =  wvEmptyChart.getMeasuredHeight()*DisplayMetrics.DENSITY_DEFAULT/SCREEN_DPI-40;
		width =  wvEmptyChart.getMeasuredWidth()*DisplayMetrics.DENSITY_DEFAULT/SCREEN_DPI-40;
	}
	
	public void onClickTitleBarButton(View v){
		View addView = LayoutInflater.from(this).inflate(R.layout.glu_chart_select_dialog, null);
		final Dialog alert = new Dialog(this);
		// A transparent window background leaves only the inflated layout visible.
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alert.setContentView(addView);
		alert.show();
		Button	StomachEmptyBtn= (Button) addView.findViewById(R.id.btn_empty),
				BeforeMealBtn = (Button) addView.findViewById(R.id.btn_before),
				AfterMealBtn = (Button) addView.findViewById(R.id.btn_after);
		
		StomachEmptyBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Type and TypeID change together, then refreshChart queries with the new TypeID
				// before layoutChart shows the matching WebView; the current date range is kept.
				selectChartMode = ChartMode.STOMACH_EMPTY_CHART;
	    		TypeID ="13";
	    		refreshChart();
	    		layoutChart();
	    		alert.dismiss();
			}
		});
		
		BeforeMealBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				selectChartMode = ChartMode.BEFORE_MEAL_CHART;
	    		TypeID ="14";
	    		refreshChart();
	    		layoutChart();
	    		alert.dismiss();
			}
		});
		
		AfterMealBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				selectChartMode = ChartMode.AFTER_MEAL_CHART;
	    		TypeID ="15";
	    		refreshChart();
	    		layoutChart();
	    		alert.dismiss();
			}
		});
	}
	
	private void initWebView(WebView v) {
		// The generated chart pages run in these views, so JavaScript is enabled; the default
		// clients keep page loads inside each view.
		v.getSettings().setJavaScriptEnabled(true);
		v.setWebViewClient(new WebViewClient());
		WebChromeClient cClient = new WebChromeClient();
		v.setWebChromeClient(cClient);     
		// Applies only to content whose charset is not declared; layoutChart passes utf-8 for the
		// chart pages.
		v.getSettings().setDefaultTextEncodingName("BIG5");  
	}
	
	private void refreshChart() {
		// Builds a fresh generator from the readings for the selected date mode and TypeID, with
		// the current start, end, label mode and size. Height and width are read only here, so a
		// later size change takes effect on the next refresh.
		this.chartGenerator = new BloodSugarChartGenerator(
				this.getEntityManager().getDateBloodSugars(selectDateMode, TypeID), this, start, end, selectLabelMode, height, width,TypeID);
		}


}
