/*
 * Walks amy through the group message wall: the wall loads, she posts, opens the new message's
 * replies, replies, and the wall's reply count follows. Every screen starts a service for its
 * data, and StartedServices.run makes that service do its work, so each tap is followed by a run
 * before anything is checked. A result handed back with receiveResult is what makes a screen load
 * again. The wall ListView is found once and read again after every reload, so the same adapter is
 * expected to hold the fresh rows.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.lanritro.CheeringScreens.lastBroadcast;
import static tw.com.lanritro.CheeringScreens.next;
import static tw.com.lanritro.CheeringScreens.openHub;
import static tw.com.lanritro.CheeringScreens.rows;
import static tw.com.lanritro.CheeringScreens.text;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.service.GetMessageListByGroupIdService;
import com.zendarel.service.GetUrgeMsgReplyService;
import com.zendarel.service.UgreUplaodMsgReplayService;
import com.zendarel.service.UgreUploadMyMsgService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.wgh3h_SEE.R;

/**
 * Job 3: the group's message wall (GetMessageListByGroupIdV2), a new post (UploadMessageByGroupIdList),
 * a message's replies (GetMessageReplayV2) and a reply to it (UploadMessageReplay); the counts follow.
 */
@RunWith(RobolectricTestRunner.class)
public class CheeringWallTest {

	@Test
	public void postOpenAndReply() {
		// openHub logs in with the seed account and returns the hub page; the lunch walk message
		// is expected among the seed messages.
		UrgeSettingPage hub = openHub("amy", "amy2024");
		StartedServices.run(GetMessageListByGroupIdService.class);
		ListView wall = (ListView) hub.findViewById(R.id.gvMessage);
		assertTrue(rows(wall, R.id.tvContent).contains("Who joins a lunch walk at noon?"));

		// A new post goes to the group; the wall's next load brings only it.
		hub.findViewById(R.id.btnTitle).performClick();
		// next takes the activity the hub started and checks its class. The post page is not built
		// through Robolectric; its views are used as they are.
		UrgeNewMessage post = next(hub, UrgeNewMessage.class);
		((EditText) post.findViewById(R.id.etMessage)).setText("I'm in: meet at the park gate");
		post.findViewById(R.id.btnTitle).performClick();
		StartedServices.run(UgreUploadMyMsgService.class);
		assertTrue(post.isFinishing());
		// The post page's result is passed back by hand, since no activity manager does it here;
		// it is what makes the hub fetch the wall again.
		shadowOf(hub).receiveResult(post.getIntent(), shadowOf(post).getResultCode(), null);
		StartedServices.run(GetMessageListByGroupIdService.class);
		// The broadcast carries only the new post. The two checks after it show the new post
		// placed on top of the rows already shown, not put in their place.
		ArrayList<UrgeRecentlyMsgInfo> sent = lastBroadcast("iCare_GET_URGEMESSAGE_SERVICE").getParcelableArrayListExtra("info");
		assertEquals(1, sent.size());
		assertEquals("I'm in: meet at the park gate", rows(wall, R.id.tvContent).get(0));
		assertTrue(rows(wall, R.id.tvContent).contains("Who joins a lunch walk at noon?"));
		// A post that was just sent starts with a reply count of "0".
		assertEquals("0", rows(wall, R.id.tvReplyCount).get(0));

		// The message opens with its (no) replies; a reply is sent, counted and listed.
		wall.performItemClick(wall.getAdapter().getView(0, null, wall), 0, 0);
		// Tapping row 0, the new post, opens its reply page; the name shown there is its author's.
		UrgeMessageReplyPage replies = next(hub, UrgeMessageReplyPage.class);
		StartedServices.run(GetUrgeMsgReplyService.class);
		assertEquals("amy", text(replies, R.id.tvName));
		assertEquals(0, ((ListView) replies.findViewById(R.id.gvMsgReply)).getAdapter().getCount());
		replies.findViewById(R.id.btnTitle).performClick();
		UrgeNewMessage reply = next(replies, UrgeNewMessage.class);
		((EditText) reply.findViewById(R.id.etMessage)).setText("See you there");
		reply.findViewById(R.id.btnTitle).performClick();
		StartedServices.run(UgreUplaodMsgReplayService.class);
		// Only after this result does the reply page run its reply service again; without it the
		// count would stay at 0.
		shadowOf(replies).receiveResult(reply.getIntent(), shadowOf(reply).getResultCode(), null);
		StartedServices.run(GetUrgeMsgReplyService.class);
		assertEquals("1", text(replies, R.id.tvReplyCount));
		ListView replyList = (ListView) replies.findViewById(R.id.gvMsgReply);
		assertEquals("See you there", rows(replyList, R.id.tvContent).get(0));
		// A reply row's name reads as the author, a space, the say string and a full-width colon,
		// for example "amy " + say + "：".
		assertEquals("amy " + hub.getString(R.string.say) + "：", rows(replyList, R.id.tvName).get(0));

		// Back on the wall, the message's reply count follows.
		shadowOf(hub).receiveResult(replies.getIntent(), Activity.RESULT_CANCELED, null);
		StartedServices.run(GetMessageListByGroupIdService.class);
		assertEquals("1", rows(wall, R.id.tvReplyCount).get(0));
	}
}
