/*
 * Opens the "me" screen from the main page and checks its home page, awards, trophies and news
 * against the web-service replacement. Each part is fetched by running its service after the
 * screen exists, so the broadcasts reach a live screen that loads web views, a text view and a
 * list. The awards and the trophies arrive on one broadcast action, so the test runs the trophy
 * service after the awards and checks that the award view was not overwritten. The news item click
 * opens the article screen, whose download listener must start exactly one viewer.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.GetMeMainService;
import com.zendarel.service.GetMeTrophyService;
import com.zendarel.service.GetNewAwardInfoService;
import com.zendarel.service.GetNewsListService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.wgh3h_SEE.R;
import webservice.WebServiceReplacement;

/**
 * Job 4: main page → "me". The home page of Home.asmx GetNewHomeInfo_v4 (kept in ol_MeHtml), the awards
 * of GetNewAwardInfo_v2 and the trophies of GetAwardInfo (one broadcast action, told apart by their
 * extras), and the news list of GetNewsList, whose item opens the news page (and its downloads a viewer).
 */
@RunWith(RobolectricTestRunner.class)
public class MeMainTest {

	@Test
	public void homeAwardsTrophiesAndNews() {
		WebServiceReplacement.ensureStarted();
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		MemberSettingTest.button(page, R.string.menu_me).performClick();
		// The me screen is built from the intent the main page started for it, so it sees the same
		// extras the app would pass.
		me_main screen = Robolectric.buildActivity(me_main.class, AccountRegisterTest.next(page, me_main.class)).setup().get();

		StartedServices.run(GetMeMainService.class);
		assertTrue(db.getHtml("amy", "ol_MeHtml").contains("<h2>Amy</h2>"));
		// The web view must show exactly the stored home page, so both come from one fetch.
		assertEquals(db.getHtml("amy", "ol_MeHtml"), shadowOf((WebView) screen.findViewById(R.id.wvMe)).getLastLoadDataWithBaseURL().data);

		// The awards page and the trophies share one action: the trophies must not replace the awards.
		assertEquals("PORTRAIT", StartedServices.run(GetNewAwardInfoService.class).getStringExtra("ORIENTATION"));
		StartedServices.run(GetMeTrophyService.class);
		String awards = shadowOf((WebView) screen.findViewById(R.id.wvAward)).getLastLoadDataWithBaseURL().data;
		assertTrue(awards.contains("<td>Trophy 6</td><td>3</td>"));
		// The award web view still holds the awards after the trophy service ran, which is how the
		// shared action is shown to be told apart.
		assertEquals(awards, db.getHtml("amy", "ol_MeAwardHtml"));
		// The eight trophy counts are joined by spaces; the sixth, 3, matches the award row for
		// trophy 6.
		assertEquals(screen.getString(R.string.trophy_counts, "2 0 1 0 0 3 0 1"),
				((TextView) screen.findViewById(R.id.tvTrophies)).getText().toString());

		StartedServices.run(GetNewsListService.class);
		ListView news = (ListView) screen.findViewById(R.id.lvNews);
		assertEquals(2, news.getAdapter().getCount());
		assertEquals("Less salt, lower pressure", news.getAdapter().getItem(1));
		shadowOf(news).performItemClick(1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(App_news_content.class.getName(), open.getComponent().getClassName());
		// The second news item, at position 1, carries the news id "2"; the article screen uses
		// that id to choose its page.
		assertEquals("2", open.getStringExtra("NewsID"));
		App_news_content article = Robolectric.buildActivity(App_news_content.class, open).setup().get();
		WebView content = (WebView) article.findViewById(R.id.wvnews_content);
		assertEquals("http://www.vendor.example/news/2.html", shadowOf(content).getLastLoadedUrl());

		// A download on the news page opens one viewer with both the address and the type.
		shadowOf(content).getDownloadListener().onDownloadStart("http://www.vendor.example/news/2.pdf", "", "",
				"application/pdf", 100);
		Intent viewer = shadowOf(article).getNextStartedActivity();
		assertEquals("http://www.vendor.example/news/2.pdf", viewer.getDataString());
		assertEquals("application/pdf", viewer.getType());
		// Any screens queued after the viewer are drained, and none of them may be a second view
		// action.
		for (Intent more; (more = shadowOf(article).getNextStartedActivity()) != null;) {
			assertFalse(Intent.ACTION_VIEW.equals(more.getAction()));
		}
	}
}
