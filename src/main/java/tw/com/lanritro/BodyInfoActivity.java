/*
 * Displays a locale-specific local HTML page about body measurements, highlights the table cells
 * that match the user, and fills in the measured values. onCreate reads the measurements from the
 * intent and the height, birthday and gender from the user table. It then calls setColor, which
 * also runs setBodyFat and setVFatAndProtein, to store one cell id per table in the table1Id to
 * table8Id fields. Only after that does it load the page. NewsWebViewClient then passes those ids
 * and the formatted values to the page's setTableColor and setValue JavaScript functions, so the
 * fields must be set before loadUrl runs.
 */
package tw.com.lanritro;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

import java.util.Locale;

import tw.com.wgh3h_SEE.R;

public class BodyInfoActivity extends MainActivity
{
	private String TAG = "BodyInfoActivity";
	
	SoHappyParameter par=new SoHappyParameter();
	
	protected WebView wvControl;
	/**
	 * English page used by default, and kept for any locale other than zh-TW, zh-CN or English.
	 */
	protected String url = "file:///android_asset/body_info_en.htm";
	
	protected WebSettings websetting;	// for web page display zoom level
	
	/**
	 * Ids of the page cells to highlight, one per table; each stays empty until setColor or its
	 * helpers assign it.
	 */
	protected String table1Id = "", table2Id = "", table3Id = "", table4Id = "", table5Id = "", table6Id = "", table7Id = "", table8Id = "";
	/**
	 * Boxed Float fields; the primitive results of getFloatExtra are autoboxed, and String.format
	 * accepts them as %f arguments.
	 */
	protected Float height, weight, bmr, fat, fwater, fmuscle, fbone;		// height in cm, weight in kg
	protected float fvisceralFat, fprotein;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why the custom title is
		// set only afterwards.
		final boolean customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.app_news_content);
		if ( customTitleSupported ) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}		
		final TextView myTitleText = (TextView) findViewById(R.id.textView1);		
		if ( myTitleText != null ) {
			 myTitleText.setText(R.string.data_mean_title);			 
		}
		
		final Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if ( myTitleBtn != null ) {
			myTitleBtn.setVisibility( View.VISIBLE );  
			myTitleBtn.setText(R.string.strNotificationOff);
			myTitleBtn.setBackgroundColor(Color.TRANSPARENT);			 
		}
		
		final ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if ( myTitleImgView != null ) {
			myTitleImgView.setVisibility( View.INVISIBLE );  
		}
		
		// if language is Traditional Chinese
		if ( Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW") ) {
			url = "file:///android_asset/body_info_tw.htm";
		} else if ( Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN") ) {
			url = "file:///android_asset/body_info_cn.htm";
		} else if ( Locale.getDefault().getLanguage().equals("en") ) {
			url = "file:///android_asset/body_info_en.htm";
		}
		
		weight = getIntent().getFloatExtra("Weight", 0f);
		// dbHelper and userinfo are inherited from MainActivity; height is read from the stored
		// user record, not from the intent.
		height = Float.valueOf(dbHelper.getUserHeight(userinfo.getUserName()));
		// These two must be read before setColor, because setVFatAndProtein reads the fvisceralFat
		// field and is passed fprotein; read later, both would still be 0.
		fvisceralFat = getIntent().getFloatExtra("FvisceralFat", 0f);
		fprotein = getIntent().getFloatExtra("Fprotein", 0f);
		Log.d("test", "內臟脂肪 = " + fvisceralFat + "蛋白質" + fprotein);
		
		// The age is cast to int before the bracket tests in setColor and setBodyFat.
		setColor((int)CommonFunction.birthdayToAge(dbHelper.getBirthdayInUserTable(userinfo.getUserName())), dbHelper.getGenderInUserTable(userinfo.getUserName()), height, weight);		
		
		// These values are used only by the page callbacks, so they just need to be set before
		// loadUrl, not before setColor.
		bmr = getIntent().getFloatExtra("Bmr", 0f);
		fat = getIntent().getFloatExtra("Fat", 0f);
		fwater = getIntent().getFloatExtra("Fwater", 0f);
		fmuscle = getIntent().getFloatExtra("Fmuscle", 0f);
		fbone = getIntent().getFloatExtra("Fbone", 0f);
				
		wvControl = (WebView) findViewById(R.id.wvnews_content);
		if ( wvControl != null ) {
			wvControl.setWebViewClient(new NewsWebViewClient());
		    wvControl.setWebChromeClient(new WebChromeClient());
		    
		    // for web page display zoom level
			websetting = wvControl.getSettings();
	        if ( websetting != null ) {
	        	websetting.setBuiltInZoomControls( true );
				websetting.setJavaScriptEnabled(true);
	        	
				// get screen density size
		        runOnUiThread(new Runnable() {
		            @Override
		            public void run() 
		            {
		            	int screenDensity = getResources().getDisplayMetrics().densityDpi;        
		            	WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		    			
		            	// Densities other than low, medium and high keep the MEDIUM default set
		            	// above.
		            	switch (screenDensity) {
		            	    case DisplayMetrics.DENSITY_LOW:
		            	    	zoomDensity = WebSettings.ZoomDensity.CLOSE;
		            	        break;
		            	    case DisplayMetrics.DENSITY_MEDIUM:
		            	    	zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		            	        break;
		            	    case DisplayMetrics.DENSITY_HIGH:
		            	    	zoomDensity = WebSettings.ZoomDensity.FAR;
		            	    	break;
		    			}
		            	
		            	wvControl.getSettings().setDefaultZoom(zoomDensity);		            					            	
		            }
		        }); // end of runOnUiThread
	        	
	    		WebSettings webSettings = wvControl.getSettings();

	    		// LOAD_NO_CACHE makes the WebView load the asset afresh each time rather than from
	    		// its cache.
	    		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    		webSettings.setUseWideViewPort(true);
	    		webSettings.setLoadWithOverviewMode(true);
	        } // end of if ( websetting != null ) {

		    // Loading happens last so the page callbacks see the computed ids and values.
		    wvControl.loadUrl( url );
		} // end of if ( wvControl != null ) {
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	    return super.onKeyDown(keyCode, event);
    }

	public void onClickTitleBarButton( View v )
	{
		finish();
	}
	
	/**
	 * Picks the cell per table from brackets; gender "1" takes the first branch and any other
	 * string the second. Values exactly on a boundary fall into the higher bracket. Example:
	 * gender "1", age 45, height 172, weight 68 gives 3_1_1, 1_1_2, 4_1_3 and 5_1_2. table6Id is
	 * fixed at 6_1_2 whatever the inputs.
	 */
	public void setColor(int age, String gender, float height, float weight){
		table6Id = "6_1_2";
		
		if(gender.equals("1")){
			table3Id = "3_1_1";
			if(age<30)
				table1Id = "1_1_1";
			else if(age<50)
				table1Id = "1_1_2";
			else if(age<70)
				table1Id = "1_1_3";
			else 
				table1Id = "1_1_4";
			
			// Bands for gender "1": below 160, 160 to under 170, 170 and above (cm).
			if(height<160)
				table4Id = "4_1_1";
			else if(height<170)
				table4Id = "4_1_2";
			else 
				table4Id = "4_1_3";
			
			if(weight<60)
				table5Id = "5_1_1";
			else if(weight<75)
				table5Id = "5_1_2";
			else 
				table5Id = "5_1_3";
		}
		else{
			table3Id = "3_1_2";
			if(age<30)
				table1Id = "1_2_1";
			else if(age<50)
				table1Id = "1_2_2";
			else if(age<70)
				table1Id = "1_2_3";
			else 
				table1Id = "1_2_4";
			
			// The other gender's height bands are lower: below 150, 150 to under 160, 160 and
			// above.
			if(height<150)
				table4Id = "4_2_1";
			else if(height<160)
				table4Id = "4_2_2";
			else 
				table4Id = "4_2_3";
			
			if(weight<45)
				table5Id = "5_2_1";
			else if(weight<60)
				table5Id = "5_2_2";
			else 
				table5Id = "5_2_3";
		}
		
		// setVFatAndProtein is given the fprotein field but reads fvisceralFat directly from the
		// field.
		setBodyFat(age, gender);
		setVFatAndProtein(gender, fprotein);
	}
	
	/**
	 * The age bands are under 40, 40 to 59 and 60 or more. The middle part runs 1 to 3 for gender
	 * "1" and 4 to 6 otherwise, and the last part is always 2; for example, age 50 and gender "2"
	 * gives 2_5_2.
	 */
	protected void setBodyFat(int age, String gender)
	{
		if(gender.equals("1"))
		{
			if(age < 40)
				table2Id = "2_1_2";
			else if(age < 60)
				table2Id = "2_2_2";
			else 
				table2Id = "2_3_2";	
		}
		else
		{
			if(age < 40)
				table2Id = "2_4_2";
			else if(age < 60)
				table2Id = "2_5_2";
			else 
				table2Id = "2_6_2";	
		}
	}
	
	/**
	 * Visceral fat: under 10 gives 7_1_1, from 10 up to but not including 15 gives 7_1_2, and 15
	 * or more gives 7_1_3.
	 */
	protected void setVFatAndProtein(String gender, float fprotein){
		Log.d("bodyInfo", "protein = " + fprotein);
		if ((fvisceralFat < 10))
			table7Id = "7_1_1";
		else if((fvisceralFat >= 15.0f))
			table7Id = "7_1_3";
		else
			table7Id = "7_1_2";
		
		// Protein uses a lower bound that depends on gender (20 for "1", 15 otherwise) and a
		// shared upper bound of 30, which counts as middle; 30.0 gives the _2 cell and 30.1 the _3
		// cell.
		if(gender.equals("1"))
		{
			if ((fprotein < 20))
				table8Id = "8_1_1";
			else if(fprotein > 30)
				table8Id = "8_1_3";
			else
				table8Id = "8_1_2";
		}
		else
		{
			if ((fprotein < 15))
				table8Id = "8_2_1";
			else if(fprotein > 30)
				table8Id = "8_2_3";
			else
				table8Id = "8_2_2";
		}
	}
	
	private class NewsWebViewClient extends WebViewClient
	{
		/**
		 * Returning true after loading the URL here keeps every followed link inside this WebView
		 * instead of handing it to another app.
		 */
		@Override
	    public boolean shouldOverrideUrlLoading( WebView view, String url )
	    {
			Log.i( TAG, "URL=" + url ); 
		    view.loadUrl( url );
		    return true;
	    }
		
		public void onPageFinished(WebView view, String url)
		{
			// Each call runs the page's setTableColor with one stored id and the colour #00FF00;
			// an id that is still empty is passed as "".
			wvControl.loadUrl("javascript:setTableColor(\"" + table1Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table2Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table3Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table4Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table5Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table6Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table7Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table8Id + "\",\"#00FF00\")");
			
			// String.format uses the default locale, so the decimal separator follows the device
			// setting; BMR is shown without decimals and the other values with one.
			wvControl.loadUrl("javascript:setValue(\"1_1_0\",\" <B>" + String.format("%.0f", bmr) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"2_1_0\",\" <B>" + String.format("%.1f", fat) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"3_1_0\",\" <B>" + String.format("%.1f", fwater) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"4_1_0\",\" <B>" + String.format("%.1f", fmuscle) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"5_1_0\",\" <B>" + String.format("%.1f", fbone) + "</B>\")");
			// BMI from weight in kg and height in cm, hence the factor 10000: 68 kg and 172 cm
			// give 680000 / 29584 ≈ 22.99, shown as "23.0".
			wvControl.loadUrl("javascript:setValue(\"6_1_0\",\" <B>" + String.format("%.1f", 10000*weight/(height*height)) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"7_1_0\",\" <B>" + String.format("%.1f", fvisceralFat) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"8_1_0\",\" <B>" + String.format("%.1f", fprotein) + "</B>\")");
		}
		
		/**
		 * Sends the same script calls when loading begins; onPageFinished sends them all again
		 * once the page has loaded.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			wvControl.loadUrl("javascript:setTableColor(\"" + table1Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table2Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table3Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table4Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table5Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table6Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table7Id + "\",\"#00FF00\")");
			wvControl.loadUrl("javascript:setTableColor(\"" + table8Id + "\",\"#00FF00\")");
			
			wvControl.loadUrl("javascript:setValue(\"1_1_0\",\" <B>" + String.format("%.0f", bmr) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"2_1_0\",\" <B>" + String.format("%.1f", fat) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"3_1_0\",\" <B>" + String.format("%.1f", fwater) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"4_1_0\",\" <B>" + String.format("%.1f", fmuscle) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"5_1_0\",\" <B>" + String.format("%.1f", fbone) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"6_1_0\",\" <B>" + String.format("%.1f", 10000*weight/(height*height)) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"7_1_0\",\" <B>" + String.format("%.1f", fvisceralFat) + "</B>\")");
			wvControl.loadUrl("javascript:setValue(\"8_1_0\",\" <B>" + String.format("%.1f", fprotein) + "</B>\")");
			
		}
	}
}
