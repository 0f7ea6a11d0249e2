/*
 * Shows the user's home page. The WebViews first show the HTML last stored in dbHelper for the
 * user. When commonfun.haveInternet passes, four services start, and their broadcasts refresh the
 * page. One receiver handles all three actions; the trophy and award replies share an action and
 * are told apart by the n1 extra. The news rows keep the same positions as the ListView, so a tap
 * opens App_news_content for that row. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two must stay paired.
 */
package tw.com.lanritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.service.GetMeMainService;
import com.zendarel.service.GetMeTrophyService;
import com.zendarel.service.GetNewAwardInfoService;
import com.zendarel.service.GetNewsListService;
import com.zendarel.utility.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.wgh3h_SEE.R;

/**
 * The "Me" home page (main page menu and tab): the home HTML that GetMeMainService stores (ol_MeHtml),
 * the awards HTML of GetNewAwardInfoService and the trophy counts of GetMeTrophyService (both broadcast
 * iCare_GET_NEWAWARD_INFO: the trophies carry n1..n8, the awards infohtml), and the news list of
 * GetNewsListService, whose item opens App_news_content with NewsID and NewsURL.
 */
public class me_main extends MainActivity {

	private static final String TAG = "me_main";
	/**
	 * These action strings are what the filter and the receiver compare against, while the class
	 * literals in onCreate still name the service classes of the same name.
	 */
	private static final String GetMeMainService = "iCare_GET_MEMAIN_INFO";
	private static final String GetNewAwardInfoService = "iCare_GET_NEWAWARD_INFO";
	private static final String GetNewsListService = "iCare_GETNEWSLISTSERVICE";

	private WebView wvMe;
	private WebView wvAward;
	private TextView tvTrophies;
	private ListView lvNews;
	/**
	 * Rows of {NewsID, Title, NewsURL}; index i is ListView position i, so rows must be added in
	 * the same order as the titles.
	 */
	private final List<String[]> news = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentWithTitle(R.layout.me_main, R.string.menu_me);

		wvMe = (WebView) findViewById(R.id.wvMe);
		wvAward = (WebView) findViewById(R.id.wvAward);
		tvTrophies = (TextView) findViewById(R.id.tvTrophies);
		lvNews = (ListView) findViewById(R.id.lvNews);
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Reads the rows at click time; showNews replaces the rows and the adapter
				// together.
				intent.putExtra("NewsID", news.get(position)[0]);
				intent.putExtra("NewsURL", news.get(position)[2]);
				intent.setClass(me_main.this, App_news_content.class);
				startActivity(intent);
			}
		});

		// 先顯示上次存下的頁面
		showHtml(wvMe, dbHelper.getHtml(userinfo.getUserName(), "ol_MeHtml"));
		// A null or empty cached page is ignored by showHtml, so on a first visit these views stay
		// empty until a broadcast arrives.
		showHtml(wvAward, dbHelper.getHtml(userinfo.getUserName(), "ol_MeAwardHtml"));

		IntentFilter filter = new IntentFilter();
		filter.addAction(GetMeMainService);
		filter.addAction(GetNewAwardInfoService);
		filter.addAction(GetNewsListService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered before the services start, so no reply can arrive unheard.
		registerReceiver(receiver, filter);

		if (commonfun.haveInternet(this, true)) {
			// Every service gets the same ORIENTATION extra, LANDSCAPE or PORTRAIT, taken from
			// orient.
			String orientation = orient == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT";
			for (Class<?> service : new Class<?>[] { GetMeMainService.class, GetNewAwardInfoService.class,
					GetMeTrophyService.class, GetNewsListService.class }) {
				Intent intent = new Intent();
				intent.putExtra("ORIENTATION", orientation);
				intent.setClass(this, service);
				startService(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 回到主頁面
		Intent intent = new Intent();
		intent.setClass(me_main.this, MyMainPage.class);
		startActivity(intent);
		// Finishing this page keeps it from staying below MyMainPage in the back stack.
		finish();
	}

	private static void showHtml(WebView view, String html) {
		// Null or empty HTML leaves the view as it was instead of blanking it.
		if (html != null && html.length() > 0) {
			view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	private void showNews(String jsonNews) {
		// A parse failure keeps the rows read so far. All fields of an item are read before
		// anything is added, so news and titles always stay the same length. A null or invalid
		// jsonNews gives an empty list.
		news.clear();
		List<String> titles = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(jsonNews);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				news.add(new String[] { item.getString("NewsID"), item.getString("Title"), item.getString("NewsURL") });
				titles.add(item.getString("Title"));
			}
		} catch (Exception e) {
			Log.d(TAG, "news : " + e);
		}
		lvNews.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, intent.getAction() + " result = " + intent.getStringExtra("result"));
			if (intent.getAction().equals(GetMeMainService)) {
				// This reply carries no HTML; the page is read back from dbHelper, where the
				// service stored it.
				showHtml(wvMe, dbHelper.getHtml(userinfo.getUserName(), "ol_MeHtml"));
			} else if (intent.getAction().equals(GetNewAwardInfoService) && intent.hasExtra("n1")) {
				// GetMeTrophyService: 獎盃數 n1..n8
				StringBuilder trophies = new StringBuilder();
				for (int n = 1; n <= 8; n++) {
					// Joins n1..n8 with single spaces, e.g. n1=2, n2=0 gives "2 0 ..."; a missing
					// extra is appended as "null".
					trophies.append(n > 1 ? " " : "").append(intent.getStringExtra("n" + n));
				}
				tvTrophies.setText(getString(R.string.trophy_counts, trophies));
			} else if (intent.getAction().equals(GetNewAwardInfoService)) {
				// Only a result of "0" replaces the award page; any other result keeps what is
				// shown.
				if ("0".equals(intent.getStringExtra("result"))) {
					showHtml(wvAward, intent.getStringExtra("infohtml"));
				}
			} else if ("0".equals(intent.getStringExtra("result"))) {
				showNews(intent.getStringExtra("jsonNews"));
			}
		}
	};
}
