/*
 * Shows an HTML page bundled in the app's assets, chosen by the device locale, in a WebView set up
 * with the same zoom and cache settings as the news screen. The title bar button shows a text
 * label on a transparent background, and onClickTitleBarButton closes the activity. The WebView
 * client loads every link inside the same view.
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

public class BPInfoActivity extends MainActivity {

	SoHappyParameter par = new SoHappyParameter();
	private WebView wvControl;
	private WebSettings websetting;
	private String url = "file:///android_asset/bp_colormean_en.htm";
	private String TAG = "BPInfoActivity";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.app_news_content);

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
		}

		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.data_mean_title);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			// A transparent background, so only the button text shows.
			myTitleBtn.setVisibility(View.VISIBLE);
			myTitleBtn.setText(R.string.strNotificationOff);
			myTitleBtn.setBackgroundColor(Color.TRANSPARENT);
		}
		// logo
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}

		// Matches language and country exactly. zh-TW and zh-CN each get their own page, any en
		// locale gets the English page, and any other locale, such as zh-HK or fr-FR, keeps the
		// English default from the field.
		if (Locale.getDefault().getLanguage().equals("zh")
				&& Locale.getDefault().getCountry().equals("TW")) {
			url = "file:///android_asset/bp_colormean_tw.htm";
		} else if (Locale.getDefault().getLanguage().equals("zh")
				&& Locale.getDefault().getCountry().equals("CN")) {
			url = "file:///android_asset/bp_colormean_cn.htm";
		} else if (Locale.getDefault().getLanguage().equals("en"))
			url = "file:///android_asset/bp_colormean_en.htm";

		wvControl = (WebView) findViewById(R.id.wvnews_content);
		if (wvControl != null) {
			wvControl.setWebViewClient(new NewsWebViewClient());
			wvControl.setWebChromeClient(new WebChromeClient());

			websetting = wvControl.getSettings();
			if (websetting != null) {
				websetting.setBuiltInZoomControls(true);
				websetting.setJavaScriptEnabled(true);
				// This runs at once because onCreate is already on the UI thread. Any density
				// other than high, medium and low keeps MEDIUM.
				this.runOnUiThread(new Runnable() {
					public void run() {
						DisplayMetrics metrics = getResources()
								.getDisplayMetrics();
						int mDensity = metrics.densityDpi;
						WebSettings.ZoomDensity mType = WebSettings.ZoomDensity.MEDIUM;
						switch (mDensity) {
						case DisplayMetrics.DENSITY_HIGH:
							mType = WebSettings.ZoomDensity.FAR;
							break;
						case DisplayMetrics.DENSITY_MEDIUM:
							mType = WebSettings.ZoomDensity.MEDIUM;
							break;
						case DisplayMetrics.DENSITY_LOW:
							mType = WebSettings.ZoomDensity.CLOSE;
							break;
						}
						wvControl.getSettings().setDefaultZoom(mType);
					}
				});

				// 設定Web視圖
				WebSettings webSettings = wvControl.getSettings();
				// 不使用快取
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

				// 將圖片調整到適合webView的大小
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
			}

			// Web宣告
			wvControl.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Takes a View to match the signature an android:onClick handler in a layout needs; finish()
	 * closes this screen.
	 */
	public void onClickTitleBarButton(View v) {
		finish();
	}

	private class NewsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "URL=" + url);

			// Links of any scheme are loaded in this same WebView, and returning true stops
			// WebView's default handling.
			view.loadUrl(url);
			return true;
		}
	}

}
