/*
 * Reads the week's step ranking on amy's hub and checks that steps amy uploads, from a band sync
 * or a jog entry, raise her total. The seed gives eve 10000 and amy 8000 steps a day, and finn
 * 3000 today. The ranking lists this week's totals, Monday to today.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.com.lanritro.CheeringScreens.openHub;
import static tw.com.lanritro.CheeringScreens.tap;
import static tw.com.lanritro.CheeringScreens.text;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.GetStepRankService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.service.SportRecordUploadService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.wgh3h_SEE.R;
import webservice.WebServiceReplacement;

/**
 * Job 5: the group's step ranking of this week (GetStepRank), stored by updateUrgeStepRanks and shown;
 * the steps that amy uploads (a band sync, a sport record) count.
 */
@RunWith(RobolectricTestRunner.class)
public class CheeringStepRankTest {

	@Before
	public void amyHasTheSeedSteps() {
		// other tests of the run upload amy's steps too
		WebServiceReplacement.store().account("amy").forgetUploadedSteps();
	}

	@Test
	public void weekRanking() {
		UrgeSettingPage hub = openHub("amy", "amy2024");
		tap(hub, R.string.step_rank);
		StartedServices.run(GetStepRankService.class);

		// seed: eve 10000 and amy 8000 steps every day, finn 3000 today
		LocalDate today = LocalDate.now();
		// Monday is 1, so on a Wednesday eve has 30000 and amy 24000.
		int weekDays = today.getDayOfWeek().getValue();
		String steps = hub.getString(R.string.step);
		assertEquals("1. eve " + (10000 * weekDays) + steps + "\n2. amy " + (8000 * weekDays) + steps + "\n3. finn 3000" + steps,
				text(hub, R.id.tvStepRank));
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy/MM/dd");
		// Group 7 holds three stored ranks for the span from Monday (today less weekDays - 1 days)
		// to today.
		assertEquals(3, new DatabaseHelper(hub).getUrgeStepRanks("7", today.minusDays(weekDays - 1).format(day), today.format(day)).size());
	}

	@Test
	public void bandSyncMovesAmyUp() {
		NewSmartBandRecord band = BandScreen.open();
		BandScreen.syncSteps(band, 15000);
		StartedServices.run(SportRecordJsonUploadService.class);

		int weekDays = LocalDate.now().getDayOfWeek().getValue();
		String steps = band.getString(R.string.step);
		// 15000 more puts amy ahead on any day: on a Sunday she has 71000 to eve's 70000.
		assertEquals("1. amy " + (8000 * weekDays + 15000) + steps + "\n2. eve " + (10000 * weekDays) + steps + "\n3. finn 3000"
				+ steps, ranking());
	}

	@Test
	public void sportRecordStepsCount() {
		SportRecordTest.enterJog(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), false);
		StartedServices.run(SportRecordUploadService.class);
		// The jog adds 5200 steps to amy's seed total.
		assertTrue(ranking().contains("amy " + (8000 * LocalDate.now().getDayOfWeek().getValue() + 5200)));
	}

	/** The ranking that amy's cheering hub shows. */
	private static String ranking() {
		// Opens a new hub each time so the ranking is loaded after the uploads.
		UrgeSettingPage hub = openHub("amy", "amy2024");
		tap(hub, R.string.step_rank);
		StartedServices.run(GetStepRankService.class);
		return text(hub, R.id.tvStepRank);
	}
}
