package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.lanritro.CheeringScreens.next;
import static tw.com.lanritro.CheeringScreens.openHub;
import static tw.com.lanritro.CheeringScreens.rows;
import static tw.com.lanritro.CheeringScreens.tap;

import android.widget.ListView;

import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.service.GetUrgePartnerService;

import java.time.LocalDate;
import java.util.Arrays;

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
		UrgeSettingPage hub = openHub("amy", "amy2024");
		tap(hub, R.string.strMyPartner);
		UrgePartnerListPage partners = next(hub, UrgePartnerListPage.class);
		StartedServices.run(GetUrgePartnerService.class);
		StartedServices.run(GetUrgeCurrentGroupService.class);

		ListView list = (ListView) partners.findViewById(R.id.gvPartner);
		assertEquals(Arrays.asList("amy", "eve", "finn"), rows(list, R.id.tvName));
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
	public void partnersThatCannotBeReadAreNoList() {
		// max, lou's partner, has days in the plan that the server sends as no number
		UrgeSettingPage hub = openHub("lou", "lou2024");
		tap(hub, R.string.strMyPartner);
		UrgePartnerListPage partners = next(hub, UrgePartnerListPage.class);
		StartedServices.run(GetUrgePartnerService.class);
		assertEquals(partners.getString(R.string.internet_error),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertNull(((ListView) partners.findViewById(R.id.gvPartner)).getAdapter());
	}
}
