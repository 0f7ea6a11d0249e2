/*
 * Marks eve's wall message as amy: good twice, then other and bad, running the upload service
 * after each tap. The counts are read back from the list's own views. The hub is then opened again
 * to see the incremental wall load return only that message.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static tw.com.lanritro.CheeringScreens.lastBroadcast;
import static tw.com.lanritro.CheeringScreens.openHub;
import static tw.com.lanritro.CheeringScreens.rows;

import android.view.View;
import android.widget.ListView;

import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.service.GetMessageListByGroupIdService;
import com.zendarel.service.UrgeUploadCmdService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.wgh3h_SEE.R;

/**
 * Job 4: good, other and bad marks on a message (UploadCommand) count at once on the wall, once per
 * member, and the wall's next load brings the server's counts for that message alone.
 */
@RunWith(RobolectricTestRunner.class)
public class CheeringMarksTest {

	private static final String EVES = "Walked to work today: 6000 steps before nine!";

	@Test
	public void marksAreCounted() {
		UrgeSettingPage hub = openHub("amy", "amy2024");
		StartedServices.run(GetMessageListByGroupIdService.class);
		ListView wall = (ListView) hub.findViewById(R.id.gvMessage);
		// indexOf gives -1 if the message is missing, and getView then fails.
		int row = rows(wall, R.id.tvContent).indexOf(EVES);

		// A fresh row view, not on screen; its buttons still act on the adapter's message.
		View view = wall.getAdapter().getView(row, null, wall);
		view.findViewById(R.id.ivGood).performClick();
		StartedServices.run(UrgeUploadCmdService.class);
		// A second good mark by the same member does not count again, so good stays at 1.
		view.findViewById(R.id.ivGood).performClick();
		StartedServices.run(UrgeUploadCmdService.class);
		view.findViewById(R.id.tvOther).performClick();
		StartedServices.run(UrgeUploadCmdService.class);
		view.findViewById(R.id.ivBad).performClick();
		StartedServices.run(UrgeUploadCmdService.class);
		assertEquals(Arrays.asList("1", "1", "1"), counts(wall, row));

		// Opened again, the hub shows the stored wall and loads what changed: this message, as counted there.
		hub = openHub("amy", "amy2024");
		// The load asks from the stored LastUpdated, so only messages changed since then come
		// back.
		StartedServices.run(GetMessageListByGroupIdService.class);
		ArrayList<UrgeRecentlyMsgInfo> changed = lastBroadcast("iCare_GET_URGEMESSAGE_SERVICE").getParcelableArrayListExtra("info");
		assertEquals(1, changed.size());
		assertEquals(EVES, changed.get(0).getMessage());
		// The changed message carries amy's own good mark.
		assertEquals(true, changed.get(0).getHaveMark1());
		wall = (ListView) hub.findViewById(R.id.gvMessage);
		assertEquals(Arrays.asList("1", "1", "1"), counts(wall, rows(wall, R.id.tvContent).indexOf(EVES)));
	}

	/**
	 * Reads the good, other and bad counts of one row, in that order.
	 */
	private static java.util.List<String> counts(ListView wall, int row) {
		return Arrays.asList(rows(wall, R.id.tvGoodCount).get(row), rows(wall, R.id.tvOtherCount).get(row),
				rows(wall, R.id.tvBadCount).get(row));
	}
}
