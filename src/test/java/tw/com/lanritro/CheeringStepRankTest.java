package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static tw.com.lanritro.CheeringScreens.openHub;
import static tw.com.lanritro.CheeringScreens.tap;
import static tw.com.lanritro.CheeringScreens.text;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.GetStepRankService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.wgh3h_SEE.R;

/** Job 5: the group's step ranking of this week (GetStepRank), stored by updateUrgeStepRanks and shown. */
@RunWith(RobolectricTestRunner.class)
public class CheeringStepRankTest {

	@Test
	public void weekRanking() {
		UrgeSettingPage hub = openHub("amy", "amy2024");
		tap(hub, R.string.step_rank);
		StartedServices.run(GetStepRankService.class);

		// seed: eve 10000 and amy 8000 steps every day, finn 3000 today
		LocalDate today = LocalDate.now();
		int weekDays = today.getDayOfWeek().getValue();
		String steps = hub.getString(R.string.step);
		assertEquals("1. eve " + (10000 * weekDays) + steps + "\n2. amy " + (8000 * weekDays) + steps + "\n3. finn 3000" + steps,
				text(hub, R.id.tvStepRank));
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy/MM/dd");
		assertEquals(3, new DatabaseHelper(hub).getUrgeStepRanks("7", today.minusDays(weekDays - 1).format(day), today.format(day)).size());
	}
}
