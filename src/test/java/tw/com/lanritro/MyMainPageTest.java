/*
 * Checks the main page of a logged-in account: the title, the logout button and the menu, the
 * confirmation on back, a shop button hidden until GetShopUrlService has run, and a menu entry
 * opening its screen. openAsAmy inserts the user and builds the page, then clears the activities
 * it starts on first launch, so that later reads of started activities see only what the test
 * triggers. The second page relies on the shop URL kept from the first page's service run.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.GetShopUrlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.WebServiceReplacement;

/**
 * Job 3: the main page shows its title and menu; a menu button opens its screen; the shop button
 * appears once GetShopUrlService (Shop.asmx GetShopUrl) has answered and opens ShopActivity on that
 * URL; back asks before leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMainPageTest {

	@Test
	public void menuShopAndBack() {
		WebServiceReplacement.ensureStarted();
		MyMainPage page = openAsAmy();
		assertEquals(page.getString(R.string.strMainPagetitle), ((TextView) page.findViewById(R.id.textView1)).getText().toString());
		assertEquals(page.getString(R.string.strLogout), ((TextView) page.findViewById(R.id.btnTitle)).getText().toString());
		for (int id : new int[] { R.string.menu_me, R.string.menu_measure, R.string.menu_meal, R.string.menu_sport,
				R.string.strSPmain, R.string.menu_blood_pressure, R.string.menu_blood_glucose }) {
			// isShown also needs every parent to be visible, so a hidden menu section fails here.
			assertTrue(MemberSettingTest.button(page, id).isShown());
		}

		// Back asks; yes goes to the home screen.
		page.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.sure_exit_icare), shadowOf(ask).getMessage().toString());
		// Yes starts the home-screen intent; idling the main looper runs the click's posted work
		// before the started activity is read.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(page).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// The shop button shows once the shop URL has come, and opens the shop on it.
		View shopButton = page.findViewById(R.id.button11);
		// Before the service has answered, the shop button is GONE, not just invisible.
		assertEquals(View.GONE, shopButton.getVisibility());
		StartedServices.run(GetShopUrlService.class);
		assertTrue(shopButton.isShown());
		shopButton.performClick();
		Intent shop = shadowOf(page).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		String url = WebServiceReplacement.store().setting("shop.url");
		// The extra holds the shop.url value from the store, and the shop screen loads that same
		// URL into its web view.
		assertEquals(url, shop.getStringExtra("shopUrl"));
		ShopActivity shopScreen = Robolectric.buildActivity(ShopActivity.class, shop).setup().get();
		assertEquals(url, shadowOf((WebView) shopScreen.findViewById(R.id.wvShop)).getLastLoadedUrl());

		// A menu button opens its screen (the page, with the shop URL now kept, shows the shop at once).
		MyMainPage again = openAsAmy();
		// No service runs for this page, yet the button shows at once because the URL was kept
		// from the earlier run.
		assertTrue(again.findViewById(R.id.button11).isShown());
		MemberSettingTest.button(again, R.string.menu_me).performClick();
		assertEquals(me_main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// Opening a menu screen also finishes the main page.
		assertTrue(again.isFinishing());
	}

	private static MyMainPage openAsAmy() {
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		// The first start asks for runtime permissions: pass over that request.
		while (shadowOf(page).peekNextStartedActivity() != null) {
			shadowOf(page).getNextStartedActivity();
		}
		return page;
	}
}
