/*
 * Binds a list of message entries to wall rows and turns taps on the good, other and bad marks
 * into uploads plus local count changes. The adapter keeps the caller's list object itself, so
 * edits made to the entries, here or elsewhere, show on the next redraw. getView fills a new or
 * recycled row from the entry at its position and wires the three mark taps to mark. mark starts
 * the upload service, bumps the entry's count at most once per kind, and calls
 * notifyDataSetChanged so getView runs again with the new numbers.
 */
package com.zendarel.utility;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.service.UrgeUploadCmdService;

import java.util.List;

import tw.com.wgh3h_SEE.R;

/**
 * The rows of a cheering group's message wall: sender, how long ago, text, the good / other / bad
 * marks and the replies with their counts. Tapping a mark uploads it (UrgeUploadCmdService, which
 * sends no answer) and counts it at once; the wall's next load brings the server's counts.
 */
public class UrgeRecentlyMsgInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<UrgeRecentlyMsgInfo> mListUrgeRecentlyMsgInfo;

	public UrgeRecentlyMsgInfoAdapter(Context context, List<UrgeRecentlyMsgInfo> listUrgeRecentlyMsgInfo) {
		this.mContext = context;
		this.mListUrgeRecentlyMsgInfo = listUrgeRecentlyMsgInfo;
	}

	@Override
	public int getCount() {
		return mListUrgeRecentlyMsgInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListUrgeRecentlyMsgInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change meaning whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UrgeRecentlyMsgInfo entry = mListUrgeRecentlyMsgInfo.get(position);
		// A recycled row still holds the previous entry's texts, icons and listeners, so
		// everything below is set again for every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.urge_message_layout, null);
		}
		((ImageView) convertView.findViewById(R.id.ivAvatar)).setImageResource(R.drawable.pic_mug_shot2);
		((TextView) convertView.findViewById(R.id.tvName)).setText(entry.getSenderName());
		// The relative time is worked out from the entry's creation date on every bind, so the
		// text refreshes whenever the row is redrawn.
		String strDate = new GetDateTimeUtil().compareCurrentTime(entry.getCreateDate(), mContext);
		((TextView) convertView.findViewById(R.id.tvMinutesAgo)).setText("(" + strDate + ")");
		((TextView) convertView.findViewById(R.id.tvContent)).setText(entry.getMessage());

		ImageView ivGood = (ImageView) convertView.findViewById(R.id.ivGood);
		// A count above zero picks the filled "_g" icon and zero picks "_f". For example,
		// mark1Count 0 shows icon_hand_good_f and mark1Count 2 shows icon_hand_good_g. The other
		// mark gets a count but no icon.
		ivGood.setImageResource(entry.getMark1Count() > 0 ? R.drawable.icon_hand_good_g : R.drawable.icon_hand_good_f);
		ImageView ivBad = (ImageView) convertView.findViewById(R.id.ivBad);
		ivBad.setImageResource(entry.getMark3Count() > 0 ? R.drawable.icon_hand_bad_g : R.drawable.icon_hand_bad_f);
		((ImageView) convertView.findViewById(R.id.ivReply))
				.setImageResource(entry.getRelayCount() > 0 ? R.drawable.icon_message_g : R.drawable.icon_message_f);
		((TextView) convertView.findViewById(R.id.tvGoodCount)).setText(String.valueOf(entry.getMark1Count()));
		((TextView) convertView.findViewById(R.id.tvOtherCount)).setText(String.valueOf(entry.getMark2Count()));
		((TextView) convertView.findViewById(R.id.tvBadCount)).setText(String.valueOf(entry.getMark3Count()));
		((TextView) convertView.findViewById(R.id.tvReplyCount)).setText(String.valueOf(entry.getRelayCount()));

		// Listeners are replaced on each bind so each one captures this row's current entry, not
		// the one a recycled row showed before.
		ivGood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mark(entry, "G");
			}
		});
		// The other mark is tapped on its text view, not on an image.
		convertView.findViewById(R.id.tvOther).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mark(entry, "O");
			}
		});
		ivBad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mark(entry, "B");
			}
		});
		return convertView;
	}

	/** Uploads my mark (G good, B bad, else other) and counts it, once per kind as the server does. */
	private void mark(UrgeRecentlyMsgInfo entry, String type) {
		// The message id is sent as a string along with the one-letter kind.
		Intent intent = new Intent();
		intent.setClass(mContext, UrgeUploadCmdService.class);
		intent.putExtra("msid", String.valueOf(entry.getMessId()));
		intent.putExtra("type", type);
		// The upload starts on every tap, including repeats. Only the local count below is
		// guarded.
		mContext.startService(intent);

		// Each haveMark flag lets its kind count once. With mark1Count 3 and haveMark1 false, a G
		// tap makes 4 and sets the flag, and a second G tap uploads again but leaves 4.
		if (type.equals("G") && !entry.getHaveMark1()) {
			entry.setHaveMark1(true);
			entry.setMark1Count(entry.getMark1Count() + 1);
		} else if (type.equals("B") && !entry.getHaveMark3()) {
			entry.setHaveMark3(true);
			entry.setMark3Count(entry.getMark3Count() + 1);
		} else if (!type.equals("G") && !type.equals("B") && !entry.getHaveMark2()) {
			entry.setHaveMark2(true);
			entry.setMark2Count(entry.getMark2Count() + 1);
		}
		// The entry object is the one in the list, so the new count survives until the list is
		// replaced and shows on this redraw.
		notifyDataSetChanged();
	}
}
