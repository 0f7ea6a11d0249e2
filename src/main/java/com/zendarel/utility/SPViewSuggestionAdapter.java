/*
 * BaseAdapter that inflates sp_suggestion_item rows and fills them from SPViewSuggestionInfo. It
 * falls back to a placeholder picture and trims the comment timestamp to its date before display.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.SPViewSuggestionInfo;

import java.util.List;

import tw.com.wgh3h_SEE.R;

/**
 * Rows of the weekly-comment list: the provider's picture and name, the comment date (date
 * part only) and the comment's abstract.
 */
public class SPViewSuggestionAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<SPViewSuggestionInfo> mList;

	public SPViewSuggestionAdapter(Context context, List<SPViewSuggestionInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sp_suggestion_item, parent, false);
		}
		SPViewSuggestionInfo info = mList.get(position);

		ImageView ivProfile = (ImageView) convertView.findViewById(R.id.ivProfile);
		// Setting the placeholder in the else branch clears a recycled row's old picture.
		if (info.getBitmap() != null) {
			ivProfile.setImageBitmap(info.getBitmap());
		} else {
			ivProfile.setImageResource(R.drawable.pic_mug_shot2);
		}
		((TextView) convertView.findViewById(R.id.tvSPName)).setText(info.getSPName());

		String date = info.getCommentDate();
		if (date != null) {
			// The date part ends at a 'T' if there is one, otherwise at the first space.
			int t = date.indexOf('T');
			if (t < 0) {
				t = date.indexOf(' ');
			}
			// The cut happens only when the separator is past index 0, so a string that starts
			// with it stays whole. For "yyyy-MM-ddTHH:mm:ss", t is 10 and the cut leaves
			// "yyyy-MM-dd".
			if (t > 0) {
				date = date.substring(0, t);
			}
			// Dashes become slashes, giving "yyyy/MM/dd"; a null date skips all this and is passed
			// to setText as is.
			date = date.replace('-', '/');
		}
		((TextView) convertView.findViewById(R.id.tvCommentDate)).setText(date);
		((TextView) convertView.findViewById(R.id.tvAbstract)).setText(info.getAbstract());
		return convertView;
	}
}
