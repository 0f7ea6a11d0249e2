/*
 * Walks the service-provider page as a member: the weekly comments in the pull-to-refresh list, a
 * refresh by dragging it, one comment opened in SPSuggestion, a question sent from SPQuestion, and
 * the activity page in UrlWebViewActivity. Each list is read only after its service has run and
 * SPPages.filled has waited for the background fill. The web test pushes history entries into the
 * shadow by hand, so the back key has pages to walk before it leaves.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zendarel.entity.SPViewSuggestionInfo;
import com.zendarel.service.GetSPService;
import com.zendarel.service.GetWeekCommentsService;
import com.zendarel.service.SendQuestionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import tw.com.wgh3h_SEE.R;
import webservice.NurseService;
import webservice.WebServiceReplacement;

/**
 * Jobs 2-4 of the service-provider page: the weekly comments (SP.asmx GetWeekComments) in the pull-to-refresh
 * list and one of them in SPSuggestion; a question sent from SPQuestion (NurseService.asmx SendQuestion); the
 * activity page in UrlWebViewActivity, whose back key walks the page history, then returns.
 */
@RunWith(RobolectricTestRunner.class)
public class SPPageTest {

	@Test
	public void weeklyCommentsListAndOne() {
		SPNewMainPage page = SPPages.open("amy", "amy2024");
		StartedServices.run(GetWeekCommentsService.class);
		ListView list = (ListView) page.findViewById(R.id.listview_sp_list);
		// The list is filled from a background thread, so it is read only after the adapter
		// appears.
		Adapter comments = SPPages.filled(list);
		assertEquals(2, comments.getCount());
		// The raw comments answer is also kept as XML in shared preferences.
		assertTrue(page.getSharedPreferences("SETTINGS_PREF", Context.MODE_PRIVATE)
				.getString("WEEK_COMMENTS_INFO_XML", "").contains("Keep the evening walks going."));
		// Item 0 is the newest comment.
		SPViewSuggestionInfo newest = (SPViewSuggestionInfo) comments.getItem(0);
		assertEquals("Your weight fell by 0.4 kg.", newest.getAbstract());

		// A pull down from the top of the list fetches them again.
		list.setAdapter(null);
		long t = SystemClock.uptimeMillis();
		// Touches at x 50: down at y 20, move to 80, move to 600, up at 600, a 580-pixel drag that
		// must start the comments service again.
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 80 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			page.findViewById(R.id.main_pull_refresh_view).dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 50, move[1], 0));
		}
		StartedServices.run(GetWeekCommentsService.class);
		assertEquals(2, SPPages.filled(list).getCount());

		list.performItemClick(null, 0, 0);
		Intent open = SPPages.next(page, SPSuggestion.class);
		assertEquals("1", open.getStringExtra("isQA"));
		// Row 0 opens the comment with id 2, marked by isQA "1".
		assertEquals(2, open.getIntExtra("commentid", 0));
		SPSuggestion one = Robolectric.buildActivity(SPSuggestion.class, open).setup().get();
		SPPages.assertText("Harbour Nutrition Team", one, R.id.tvSPName);
		SPPages.assertText("2025-03-10 09:40:00", one, R.id.tvCommentDate);
		SPPages.assertText("Your weight fell by 0.4 kg. Keep the evening walks going.", one, R.id.tvComment);
	}

	@Test
	public void questionToOwnProvider() {
		SPNewMainPage page = SPPages.open("amy", "amy2024");
		StartedServices.run(GetSPService.class);
		SPPages.filled((android.widget.GridView) page.findViewById(R.id.gvSPMain));
		// The question button shows only for a member who has a provider.
		assertTrue(page.findViewById(R.id.btnTitle).isShown());
		page.findViewById(R.id.btnTitle).performClick();
		SPQuestion ask = Robolectric.buildActivity(SPQuestion.class, SPPages.next(page, SPQuestion.class)).setup().get();
		((EditText) ask.findViewById(R.id.etQuestion)).setText("May I swap dinner and lunch?");
		ask.findViewById(R.id.btnTitle).performClick();
		StartedServices.run(SendQuestionService.class);
		// The question is recorded with its prefix ahead of the typed text.
		assertTrue(((NurseService) WebServiceReplacement.service("NurseService")).questions().contains("1 amy: May I swap dinner and lunch?"));
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ask.getString(R.string.sp_question_sent), shadowOf(sent).getMessage().toString());
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the sent dialog closes the question screen.
		assertTrue(ask.isFinishing());
	}

	@Test
	public void activityPageBackWalksHistoryThenReturns() {
		SPNewMainPage page = SPPages.open("amy", "amy2024");
		page.findViewById(R.id.bt_right).performClick();
		// The right button finishes the provider page as it opens the activity page.
		assertTrue(page.isFinishing());
		Intent open = SPPages.next(page, UrlWebViewActivity.class);
		String url = open.getStringExtra("URL");
		// The URL must carry the account, a numeric s parameter and the tc language code.
		assertTrue(url, url.matches("https://www\\.vendor\\.example/mb/index_mb\\.aspx\\?i=amy&s=\\d+&l=tc"));
		UrlWebViewActivity web = Robolectric.buildActivity(UrlWebViewActivity.class, open).setup().get();
		SPPages.assertText(web.getString(R.string.sp_tab_activities), web, R.id.textView1);
		WebView view = (WebView) web.findViewById(R.id.wvnews_content);
		ShadowWebView shadow = shadowOf(view);
		assertEquals(url, shadow.getLastLoadedUrl());

		// The member follows a link: it opens in the same view, and back returns to the first page.
		shadow.pushEntryToHistory(url);
		String link = "https://www.vendor.example/mb/activity.aspx?id=7";
		// True means the client loads the link itself in the same view.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, link));
		shadow.pushEntryToHistory(link);
		assertEquals(link, shadow.getLastLoadedUrl());
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back goes back one page in the history and keeps the activity open.
		assertEquals(1, shadow.getGoBackInvocations());
		assertTrue(!web.isFinishing());

		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		// With no history left, back finishes the activity and reopens the provider page on page
		// "0".
		assertEquals("0", SPPages.next(web, SPNewMainPage.class).getStringExtra("PageNumber"));
	}
}
