package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.com.lanritro.CheeringScreens.lastBroadcast;
import static tw.com.lanritro.CheeringScreens.next;
import static tw.com.lanritro.CheeringScreens.openHub;
import static tw.com.lanritro.CheeringScreens.rows;
import static tw.com.lanritro.CheeringScreens.tap;
import static tw.com.lanritro.CheeringScreens.text;

import android.content.Intent;
import android.widget.ListView;

import com.zendarel.service.GetMessageListByGroupIdService;
import com.zendarel.service.GetUrgeRecentlyMsgService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.wgh3h_SEE.R;

/** The rules the wall rests on: loading by LastUpdated, and dates shown relative to now. */
@RunWith(RobolectricTestRunner.class)
public class CheeringRulesTest {

	private static final String EVES = "Walked to work today: 6000 steps before nine!";

	@Test
	public void unchangedWallLoadsNothingAndKeepsItsMessages() {
		UrgeSettingPage hub = openHub("amy", "amy2024");
		Intent first = StartedServices.run(GetMessageListByGroupIdService.class);
		assertEquals("", first.getStringExtra("LastUpdated"));
		String lastUpdate = lastBroadcast("iCare_GET_URGEMESSAGE_SERVICE").getStringExtra("LastUpdate");
		ListView wall = (ListView) hub.findViewById(R.id.gvMessage);
		int shown = wall.getAdapter().getCount();
		assertTrue(shown >= 2);

		hub = openHub("amy", "amy2024");
		assertEquals(shown, ((ListView) hub.findViewById(R.id.gvMessage)).getAdapter().getCount());
		Intent again = StartedServices.run(GetMessageListByGroupIdService.class);
		assertEquals(lastUpdate, again.getStringExtra("LastUpdated"));
		ArrayList<?> changed = lastBroadcast("iCare_GET_URGEMESSAGE_SERVICE").getParcelableArrayListExtra("info");
		assertEquals(0, changed.size());
		assertEquals(shown, ((ListView) hub.findViewById(R.id.gvMessage)).getAdapter().getCount());
	}

	@Test
	public void datesAreShownRelativeToNow() {
		UrgeSettingPage hub = openHub("amy", "amy2024");
		StartedServices.run(GetMessageListByGroupIdService.class);
		ListView wall = (ListView) hub.findViewById(R.id.gvMessage);
		String hourAgo = "(" + hub.getString(R.string.time_hours_ago, 1) + ")";	// eve's seed message: 95 minutes ago
		assertEquals(hourAgo, rows(wall, R.id.tvMinutesAgo).get(rows(wall, R.id.tvContent).indexOf(EVES)));

		// The newest messages keep the server's date too, so the wall and the message page show it once converted.
		tap(hub, R.string.recent_messages);
		StartedServices.run(GetUrgeRecentlyMsgService.class);
		int row = rows(wall, R.id.tvContent).indexOf(EVES);
		assertEquals(hourAgo, rows(wall, R.id.tvMinutesAgo).get(row));
		wall.performItemClick(wall.getAdapter().getView(row, null, wall), row, row);
		UrgeMessageReplyPage message = next(hub, UrgeMessageReplyPage.class);
		assertEquals(hourAgo, text(message, R.id.tvMinutesAgo));
		assertTrue(((com.zendarel.entity.UrgeRecentlyMsgInfo) message.getIntent().getParcelableExtra("msgData")).getCreateDate()
				.matches("\\d{4}-\\d\\d-\\d\\dT.*"));
	}
}
