/*
 * Checks the incremental wall load, the relative dates on amy's wall, and what lou's hub does when
 * the messages cannot be read. The load service's start intent carries the LastUpdated it asks
 * from. Its iCare_GET_URGEMESSAGE_SERVICE broadcast carries the changed messages and the new
 * LastUpdate, and lastBroadcast reads the latest one.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.lanritro.CheeringScreens.lastBroadcast;
import static tw.com.lanritro.CheeringScreens.next;
import static tw.com.lanritro.CheeringScreens.openHub;
import static tw.com.lanritro.CheeringScreens.rows;
import static tw.com.lanritro.CheeringScreens.tap;
import static tw.com.lanritro.CheeringScreens.text;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.GetMessageListByGroupIdService;
import com.zendarel.service.GetUrgeRecentlyMsgService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;

/** The rules the wall rests on: loading by LastUpdated, and dates shown relative to now. */
@RunWith(RobolectricTestRunner.class)
public class CheeringRulesTest {

	private static final String EVES = "Walked to work today: 6000 steps before nine!";

	@Test
	public void unchangedWallLoadsNothingAndKeepsItsMessages() {
		UrgeSettingPage hub = openHub("amy", "amy2024");
		Intent first = StartedServices.run(GetMessageListByGroupIdService.class);
		// Nothing is stored yet, so the first load asks from the empty value, that is, for every
		// message.
		assertEquals("", first.getStringExtra("LastUpdated"));
		String lastUpdate = lastBroadcast("iCare_GET_URGEMESSAGE_SERVICE").getStringExtra("LastUpdate");
		ListView wall = (ListView) hub.findViewById(R.id.gvMessage);
		// The count after a full load: eve's message and at least one more.
		int shown = wall.getAdapter().getCount();
		assertTrue(shown >= 2);

		hub = openHub("amy", "amy2024");
		// Reopened, the hub shows the stored wall before any load runs.
		assertEquals(shown, ((ListView) hub.findViewById(R.id.gvMessage)).getAdapter().getCount());
		Intent again = StartedServices.run(GetMessageListByGroupIdService.class);
		// The second load asks from the LastUpdate the first one received.
		assertEquals(lastUpdate, again.getStringExtra("LastUpdated"));
		ArrayList<?> changed = lastBroadcast("iCare_GET_URGEMESSAGE_SERVICE").getParcelableArrayListExtra("info");
		// Nothing changed, so nothing comes back and the wall keeps its rows.
		assertEquals(0, changed.size());
		assertEquals(shown, ((ListView) hub.findViewById(R.id.gvMessage)).getAdapter().getCount());
	}

	@Test
	public void datesAreShownRelativeToNow() {
		UrgeSettingPage hub = openHub("amy", "amy2024");
		StartedServices.run(GetMessageListByGroupIdService.class);
		ListView wall = (ListView) hub.findViewById(R.id.gvMessage);
		// 95 minutes shows as 1 hour ago, since only whole hours are shown.
		String hourAgo = "(" + hub.getString(R.string.time_hours_ago, 1) + ")";	// eve's seed message: 95 minutes ago
		assertEquals(hourAgo, rows(wall, R.id.tvMinutesAgo).get(rows(wall, R.id.tvContent).indexOf(EVES)));

		// The newest messages keep the server's date too, so the wall and the message page show it once converted.
		tap(hub, R.string.recent_messages);
		// The recent-messages load also feeds the wall, so eve's row is looked up again.
		StartedServices.run(GetUrgeRecentlyMsgService.class);
		int row = rows(wall, R.id.tvContent).indexOf(EVES);
		assertEquals(hourAgo, rows(wall, R.id.tvMinutesAgo).get(row));
		// Tapping a row opens the message page with that message as msgData.
		wall.performItemClick(wall.getAdapter().getView(row, null, wall), row, row);
		UrgeMessageReplyPage message = next(hub, UrgeMessageReplyPage.class);
		assertEquals(hourAgo, text(message, R.id.tvMinutesAgo));
		// The message keeps the server's date, with a T between date and time; only the text shown
		// is converted.
		assertTrue(((com.zendarel.entity.UrgeRecentlyMsgInfo) message.getIntent().getParcelableExtra("msgData")).getCreateDate()
				.matches("\\d{4}-\\d\\d-\\d\\dT.*"));
	}

	@Test
	public void wallThatCannotBeReadIsNoSuccess() {
		// lou's group holds a message of max, whose days in the plan the server sends as no number
		UrgeSettingPage hub = openHub("lou", "lou2024");
		StartedServices.run(GetMessageListByGroupIdService.class);
		Intent sent = lastBroadcast("iCare_GET_URGEMESSAGE_SERVICE");
		// An empty result and no LastUpdate mark the failed read.
		assertEquals("", sent.getStringExtra("result"));
		assertNull(sent.getStringExtra("LastUpdate"));
		// the wall keeps what it had, and the next load asks for everything again
		assertEquals(0, ((ListView) hub.findViewById(R.id.gvMessage)).getAdapter().getCount());
		// Group 9's stored LastUpdated stays empty, so the next load asks for everything.
		assertEquals("", new DatabaseHelper(hub).getUrgeRecentlyMsgLastUpdated("9"));

		// The newest messages cannot be read either: the screen says so instead of showing none.
		tap(hub, R.string.recent_messages);
		StartedServices.run(GetUrgeRecentlyMsgService.class);
		// The broadcast carries no list at all rather than an empty one, and the screen shows
		// internet_error.
		assertNull(lastBroadcast("iCare_GET_URGERECENTLYMSG_SERVICE").getParcelableArrayListExtra("info"));
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(hub.getString(R.string.internet_error), String.valueOf(shadowOf(told).getMessage()));
	}
}
