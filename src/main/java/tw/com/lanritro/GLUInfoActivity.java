/*
 * Displays a bundled HTML page, chosen by the device locale, in a zoomable WebView, with a title
 * bar button that closes the screen. The constructor sets the English page as the default, and
 * onCreate may replace it for Chinese locales before configuring the WebView and loading the URL.
 * NewsWebViewClient keeps every followed link inside the same view.
 */
package tw.com.lanritro;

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

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

import java.util.Locale;

import tw.com.wgh3h_SEE.R;

public class GLUInfoActivity extends MainActivity {

	private String TAG="GLUInfoActivity";
	private WebView wvControl;
	private WebSettings websetting;
	SoHappyParameter par = new SoHappyParameter();
	/**
	 * Asset URL loaded in onCreate; the constructor's English page stays for any locale not
	 * matched there.
	 */
	private String url;
	public GLUInfoActivity() {
		url="file:///android_asset/glucose_colormean_en.htm";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 	// request re-define title bar
		setContentView(R.layout.app_news_content);																// re-define Main UI
		
		if (customTitleSupported) { 														// check re-define title
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);		// re-define an user title bar layout
		}
		
		TextView myTitleText = (TextView) findViewById(R.id.textView1);  					// find title view in titlebar layout
		if (myTitleText != null) {															// check title view, and set title message by views ID
			myTitleText.setText(R.string.data_mean_title);							// set page title as string resource defined at strings.xml
		}
		
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);			  				// find button in titlebar layout		
		if (myTitleBtn != null) {															// check button view, and set button message by views ID
			// Shown as a text-only button with a transparent background; onClickTitleBarButton
			// finishes the activity.
			myTitleBtn.setVisibility(View.VISIBLE);
			myTitleBtn.setText(R.string.strNotificationOff);
			myTitleBtn.setBackgroundColor(Color.TRANSPARENT);
		}
		
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);			// find imageview in titlebar layout		
		if (myTitleImgView != null) {														// check imageview view, and set imageview message by views ID
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		
		// Language and country must both match for the Chinese pages, so "zh" with any other
		// country keeps the English default, as does any non-English language.
		if(java.util.Locale.getDefault().getLanguage().equals("zh") && java.util.Locale.getDefault().getCountry().equals("TW"))
			url="file:///android_asset/glucose_colormean_tw.htm";
		else if(java.util.Locale.getDefault().getLanguage().equals("zh") && java.util.Locale.getDefault().getCountry().equals("CN"))
			url="file:///android_asset/glucose_colormean_cn.htm";
		else if(java.util.Locale.getDefault().getLanguage().equals("en"))
			url="file:///android_asset/glucose_colormean_en.htm";
		
		wvControl = (WebView) findViewById(R.id.wvnews_content);
		if(wvControl != null){
			wvControl.setWebViewClient(new NewsWebViewClient());
			wvControl.setWebChromeClient(new WebChromeClient());
			websetting = wvControl.getSettings();
			if(websetting != null){
				websetting.setBuiltInZoomControls(true);
				// JavaScript is enabled for whatever the asset page and any linked pages run.
				websetting.setJavaScriptEnabled(true);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Maps screen density to the default zoom: low density zooms CLOSE and
						// high density FAR, while medium or any other density, such as extra-high,
						// stays MEDIUM.
						int screenDensity = getResources().getDisplayMetrics().densityDpi;
				        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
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
				});
				
				WebSettings webSettings = wvControl.getSettings(); 
			    // Caching is off, so every load reads the page afresh instead of using a stored
			    // copy.
			    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 

				// Wide viewport with overview mode starts the page zoomed out to fit its full
				// width on screen.
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
			}
			wvControl.loadUrl(url);
			
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode,  KeyEvent event){
    	// Passes every key, Back included, to the default handling.
    	return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * Set titlebar click event behavior
	 * @param v - view
	 */
    public void onClickTitleBarButton(View v){
    	// Ends this activity, returning to whatever screen is below it in the back stack.
    	finish();
    }
    
	/**
	 * Loads every requested URL inside the same WebView
	 *
	 */
    private class NewsWebViewClient extends WebViewClient {
		
		/**
		 * Each URL is logged, then loaded in the same view; returning true keeps link navigation
		 * in this WebView instead of handing it to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "URL="+url);
			
			view.loadUrl(url);
			return true;
		}
	}
}
