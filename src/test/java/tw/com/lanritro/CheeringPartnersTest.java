/*
 * Opens a partner list through the hub and checks each member's row text, how partner pictures are
 * fetched, and what an unreadable partner list leads to. Every test goes through openPartners,
 * which runs the partner service by hand. The group service runs afterwards wherever a test needs
 * the list's title. The picture test swaps the JVM's default ProxySelector, which URL connections
 * consult, and restores it at the end.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.lanritro.CheeringScreens.await;
import static tw.com.lanritro.CheeringScreens.next;
import static tw.com.lanritro.CheeringScreens.openHub;
import static tw.com.lanritro.CheeringScreens.rows;
import static tw.com.lanritro.CheeringScreens.tap;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.service.GetUrgePartnerService;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;

/**
 * Job 2: the partner list shows each member of the group (GetFriends) with the weight lost or gained
 * and its goal rate, today's and this week's steps with their rates (left out without a step goal), and
 * this week's blood-pressure and glucose measuring rates.
 */
@RunWith(RobolectricTestRunner.class)
public class CheeringPartnersTest {

	@Test
	public void partnersWithTheirRates() {
		UrgePartnerListPage partners = openPartners("amy", "amy2024");
		StartedServices.run(GetUrgeCurrentGroupService.class);

		ListView list = (ListView) partners.findViewById(R.id.gvPartner);
		// eve's row is therefore index 1 and finn's index 2.
		assertEquals(Arrays.asList("amy", "eve", "finn"), rows(list, R.id.tvName));
		// ISO days run from Monday 1 to Sunday 7, so on a Wednesday eve's week is 30000 steps.
		// eve's weight rate is 3.5 kg of the 10 kg between 80 and 70, giving 35%.
		int weekDays = LocalDate.now().getDayOfWeek().getValue();
		// eve (seed): 80 → 76.5 kg of a goal of 70, 10000 steps a day of 10000, blood pressure measured daily
		assertEquals(partners.getString(R.string.weight_decreased) + "3.5" + partners.getString(R.string.kilo_percentage) + "35%\n"
				+ partners.getString(R.string.today_steps_count) + "10000" + partners.getString(R.string.step) + " , "
				+ partners.getString(R.string.reached_rate) + "100%\n"
				+ partners.getString(R.string.week_steps_count) + (10000 * weekDays) + partners.getString(R.string.step) + " , "
				+ partners.getString(R.string.average_reached_rate) + "100%\n"
				+ partners.getString(R.string.bp_achieved) + " 100.0% " + partners.getString(R.string.this_week) + "\n"
				+ partners.getString(R.string.bg_achieved) + " 0.0% " + partners.getString(R.string.this_week),
				rows(list, R.id.tvContent).get(1));
		// finn (seed): gained 1.5 kg, no step goal, so no step rates
		assertEquals(partners.getString(R.string.weight_increased) + "1.5" + partners.getString(R.string.kilo_percentage) + "-15%\n"
				+ partners.getString(R.string.today_steps_count) + "3000" + partners.getString(R.string.step) + "\n"
				+ partners.getString(R.string.week_steps_count) + "3000" + partners.getString(R.string.step) + "\n"
				+ partners.getString(R.string.bp_achieved) + " 0.0% " + partners.getString(R.string.this_week) + "\n"
				+ partners.getString(R.string.bg_achieved) + " 0.0% " + partners.getString(R.string.this_week),
				rows(list, R.id.tvContent).get(2));
	}

	@Test
	public void partnerPicturesLoadOffTheMainThread() throws Exception {
		// As on a device, a download on the main thread fails.
		ProxySelector proxies = ProxySelector.getDefault();
		// Any proxy lookup for a /Pictures/ URL made on the main thread throws, so a picture
		// loaded there never arrives and the await times out.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread() && uri.getPath().contains("/Pictures/")) {
					throw new IllegalStateException("network on the main thread");
				}
				// Every other lookup connects directly.
				return List.of(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			UrgePartnerListPage partners = openPartners("amy", "amy2024");
			StartedServices.run(GetUrgeCurrentGroupService.class);
			ListView list = (ListView) partners.findViewById(R.id.gvPartner);
			// Runs the main looper so the list lays out its rows and getChildAt finds them.
			shadowOf(Looper.getMainLooper()).idle();

			// eve's row shows her 16-pixel picture (eve.png) once it has arrived, in place of the 48-pixel default.
			View row = list.getChildAt(1);
			// eve's picture is 16 pixels wide; the default avatar is 48.
			await(() -> avatarWidth(row) == 16);
			// The row recycled for finn (no picture) keeps the default, even when eve's picture comes late.
			list.getAdapter().getView(1, row, list);
			list.getAdapter().getView(2, row, list);
			// Gives eve's download time to finish and post its result, so a late picture would
			// land on the row now showing finn.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(48, avatarWidth(row));
		} finally {
			// Restores the selector even when an assertion fails, since the rest of the run shares
			// it.
			ProxySelector.setDefault(proxies);
		}
	}

	/**
	 * Throws ClassCastException if the avatar is not a BitmapDrawable.
	 */
	private static int avatarWidth(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivAvatar)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void partnersThatCannotBeReadAreNoList() {
		// max, lou's partner, has days in the plan that the server sends as no number
		UrgePartnerListPage partners = openPartners("lou", "lou2024");
		// The failed read is shown as an internet error, and no adapter is ever set.
		assertEquals(partners.getString(R.string.internet_error),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertNull(((ListView) partners.findViewById(R.id.gvPartner)).getAdapter());
	}

	/** Opens the partner list from the hub, logged in as name, and runs its GetFriends call. */
	private static UrgePartnerListPage openPartners(String name, String password) {
		UrgeSettingPage hub = openHub(name, password);
		tap(hub, R.string.strMyPartner);
		UrgePartnerListPage partners = next(hub, UrgePartnerListPage.class);
		// Runs the partner service the screen started, so the list is filled before the caller
		// reads it.
		StartedServices.run(GetUrgePartnerService.class);
		return partners;
	}
}
