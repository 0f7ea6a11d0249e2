/*
 * Sets up a custom title bar with only a back icon, then loads the shop URL in a WebView that
 * keeps every link inside itself and has JavaScript on. Back works in two ways: the hardware key
 * first steps through the page history in onKeyDown, while the title icon calls onBackPressed
 * directly and leaves at once.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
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

import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * The shop: the page at the extra shopUrl (from GetShopUrlService, via MyMainPage) in a WebView.
 * Back walks the page history, then returns to the main page.
 */
public class ShopActivity extends MainActivity {

	private static final String TAG = "ShopActivity";
	private WebView wvControl;
	private String shopUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.shop);

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}

		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		// The title views exist only when the custom title layout was applied, hence the null
		// checks.
		if (myTitleText != null) {
			myTitleText.setText(R.string.menu_shop);
		}

		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.GONE);
		}

		// 返回鍵
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.VISIBLE);
			myTitleImgView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}

		// Without the extra, shopUrl stays empty and nothing is loaded.
		if (getIntent().getStringExtra("shopUrl") != null) {
			shopUrl = getIntent().getStringExtra("shopUrl");
		}
		Log.d(TAG, "shopUrl=" + shopUrl);

		wvControl = (WebView) findViewById(R.id.wvShop);
		wvControl.setWebViewClient(new WebViewClient() {
			// Every URL, not only the shop's own, is loaded in this view.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 商城內的連結留在本頁
				view.loadUrl(url);
				return true;
			}
		});
		// A WebChromeClient is needed for the page's JavaScript dialogs, such as alert, to appear.
		wvControl.setWebChromeClient(new WebChromeClient());

		WebSettings webSettings = wvControl.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// With the wide viewport and overview mode, a desktop-width page opens zoomed out to the
		// screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		if (shopUrl.length() > 0) {
			wvControl.loadUrl(shopUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 網頁可返回則返回上一頁
		if (keyCode == KeyEvent.KEYCODE_BACK && wvControl.canGoBack()) {
			wvControl.goBack();
			// Consuming the key keeps the activity's own back handling, and so onBackPressed, from
			// running while page history remains.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// 回到主頁面
		Intent intent = new Intent();
		intent.setClass(ShopActivity.this, MyMainPage.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Does nothing; the title button is hidden in onCreate.
	 */
	public void onClickTitleBarButton(View view) {
	}
}
