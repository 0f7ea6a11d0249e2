/*
 * Shows, inside a WebView, the web page whose address arrives in the launching Intent's "URL"
 * extra, beneath a custom title bar whose left arrow returns to the main page. onCreate builds the
 * title bar, sets up the WebView (JavaScript, zoom controls, no cache, wide viewport, a zoom
 * density based on screen dpi) and then loads the address. The nested client keeps followed links
 * inside the same WebView. The hardware back key steps back through the page history first; the
 * title arrow goes straight to SPNewMainPage with PageNumber "0" and finishes this screen.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

public class UrlWebViewActivity extends MainActivity {
	private String TAG = "UrlWebViewActivity";
	SoHappyParameter par = new SoHappyParameter();
	private WebView wvControl;
	private String url = "";
	private WebSettings websetting;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, so this call comes first.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.app_news_content);
		
		//取得Extras 的參數
		Intent intent = this.getIntent();
		// The launching Intent has to carry extras; this "URL" string is what loadUrl opens at the
		// end of onCreate.
		url = intent.getExtras().getString("URL");
		
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}

		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		// The title views come from the custom layout, which is applied only when the feature was
		// granted, so each lookup is null-checked.
		if (myTitleText != null) {
			myTitleText.setText(R.string.sp_tab_activities);
		}

		// 設定取消右上角按鈕
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.GONE);
		}
		
		// 設定返回鍵按鈕
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.VISIBLE);
			myTitleImgView.setImageResource(R.drawable.arrow_left);
			myTitleImgView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
		
		wvControl = (WebView) findViewById(R.id.wvnews_content);
		if (wvControl != null) {
			wvControl.setWebViewClient(new urlWebViewClient());
			wvControl.setWebChromeClient(new WebChromeClient());
			
			websetting = wvControl.getSettings();
			if (websetting != null) {
				// 自適應螢幕大小（以螢幕160dpi為基礎來運算）
				websetting.setBuiltInZoomControls(true);
				websetting.setJavaScriptEnabled(true);
				// onCreate already runs on the UI thread, so this Runnable runs right away, before
				// the settings below.
				runOnUiThread(new Runnable() {
					public void run() {
						int density = UrlWebViewActivity.this.getResources().getDisplayMetrics().densityDpi;
						ZoomDensity dpi = ZoomDensity.MEDIUM;
		
						// For example, 120 dpi gives CLOSE and 240 gives FAR, while any other
						// density, such as 160 or 320, keeps MEDIUM.
						switch (density) {
						case DisplayMetrics.DENSITY_LOW: {
							dpi = ZoomDensity.CLOSE;
							break;
						}
						case DisplayMetrics.DENSITY_HIGH: {
							dpi = ZoomDensity.FAR;
							break;
						}
						}
						
						// 設定 WebView 預設變焦密度
						// DENSITY_LOW 預設變焦密度，螢幕約 120dpi
						// DENSITY_MEDIUM 預設變焦密度，螢幕約 160dpi
						// DENSITY_HIGH 預設變焦密度，螢幕約 240dpi
						wvControl.getSettings().setDefaultZoom(dpi);
					}
				});
				
				WebSettings webSettings = wvControl.getSettings();
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				// 設定寬度能夠適應螢幕大小
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
			}
			
			wvControl.loadUrl(url);
			
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling does not also run.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			// 捕捉 [返回鍵]：網頁可返回則返回上一頁，否則回到主頁面
			case KeyEvent.KEYCODE_BACK: {
				if (wvControl.canGoBack()) {
					wvControl.goBack();
				}
				else {
					//按返回鍵返回主頁面
					Intent intent = new Intent();
					intent.setClass(UrlWebViewActivity.this, SPNewMainPage.class);
					// The page number is passed as a String, not an int.
					intent.putExtra("PageNumber", "0");
					startActivity(intent);
					finish();
				}
	
				return true;
			}
			}
		}
	
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		//按返回鍵返回主頁面
		Intent intent = new Intent();
		intent.setClass(UrlWebViewActivity.this, SPNewMainPage.class);
		intent.putExtra("PageNumber", "0");
		startActivity(intent);
		finish();
		
	}
	
	public void onClickTitleBarButton(View view) {

	}
	
	private class urlWebViewClient extends WebViewClient {
		/**
		 * This logs each followed link and loads it here, and returning true keeps the navigation
		 * in this WebView.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "URL="+url);
			view.loadUrl(url);
			
			return true;
		}
	}
	
}
