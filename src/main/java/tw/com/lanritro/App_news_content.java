/*
 * Shows a news page in a WebView, taking its address from the NewsURL intent extra and loading it
 * only when the scheme is http or https. onCreate runs its steps in order: custom title chosen by
 * orientation, title views hidden, WebView clients, download hand-off, zoom and cache settings,
 * then the load. Links inside the page go through NewsWebViewClient, which keeps web links in this
 * WebView, follows an intent link's browser fallback when that is a web address, and drops other
 * links. Downloads are passed to another app through an ACTION_VIEW intent.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

public class App_news_content extends MainActivity {

	private static final String googleDocsUrl = "http://docs.google.com/viewer?url=";
	SoHappyParameter par = new SoHappyParameter();
	private WebView wvControl;
	private WebSettings websetting;
	private String wvUrl = par.WEB_AP_URL + "/" + par.WEB_PAGE_URL
			+ "/Template/";
	private String TheNewsId = "";
	private static String NewsURL;
	int orient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and its result says whether the
		// custom title can be set below.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.app_news_content);
		Configuration config = getResources().getConfiguration();
		orient = config.orientation;

		if (customTitleSupported) {
			// Any orientation other than landscape gets the plain title bar, while landscape gets
			// the one with a menu.
			if (orient != Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.titlebar);
			} else {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.titlebarhavemenu);
			}
		}

		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strnews);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			// INVISIBLE hides the view but keeps its space.
			myTitleBtn.setVisibility(View.INVISIBLE);
		}

		// logo
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}

		// A missing ThenNewsContent extra defaults to true, so NewsID is read unless the caller
		// passes false, in which case TheNewsId stays empty.
		if (getIntent().getBooleanExtra("ThenNewsContent", true) == true) {
			TheNewsId = getIntent().getStringExtra("NewsID");
		}

		// The field is static, so the value is shared by all instances and replaced by each
		// onCreate. A null extra means nothing is loaded.
		NewsURL = getIntent().getStringExtra("NewsURL");
		wvControl = (WebView) findViewById(R.id.wvnews_content);
		if (wvControl != null) {
			wvControl.setWebViewClient(new NewsWebViewClient());
			wvControl.setWebChromeClient(new WebChromeClient());

			wvControl.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Log.i("App_news_content", "DownloadStart");
					// The file is not fetched here; its URL and MIME type go to whichever activity
					// can view them.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), mimetype);
					startActivity(intent);
				}
			});

			websetting = wvControl.getSettings();
			if (websetting != null) {
				websetting.setBuiltInZoomControls(true);
				websetting.setJavaScriptEnabled(true);
				// onCreate already runs on the UI thread, so runOnUiThread runs this at once,
				// before the settings below.
				this.runOnUiThread(new Runnable() {
					public void run() {
						DisplayMetrics metrics = getResources()
								.getDisplayMetrics();
						int mDensity = metrics.densityDpi;
						WebSettings.ZoomDensity mType = WebSettings.ZoomDensity.MEDIUM;
						// Any density other than the three listed, such as xhigh, keeps MEDIUM.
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
			if (isWebUrl(NewsURL)) {
				wvControl.loadUrl(NewsURL);
			}
			Log.d("newsdebug", "content NewsURL = " + NewsURL);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return scheme != null
				&& (scheme.equalsIgnoreCase("http") || scheme
						.equalsIgnoreCase("https"));
	}

	private class NewsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("NewsWeb", "URL=" + url);

			// Every path returns true, so the WebView never navigates by itself and shows only
			// URLs passed to loadUrl here. If parsing fails, the exception is logged and the
			// intent URL then fails the web check below, so nothing loads.
			if (url.startsWith("intent")) {
				// load the browser fallback URL of an intent link, if any
				try {
					Intent intent = Intent.parseUri(url,
							Intent.URI_INTENT_SCHEME);
					String fallbackUrl = intent
							.getStringExtra("browser_fallback_url");
					if (isWebUrl(fallbackUrl)) {
						view.loadUrl(fallbackUrl);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isWebUrl(url)) {
				view.loadUrl(url);
			}
			return true;
		}
	}

}
