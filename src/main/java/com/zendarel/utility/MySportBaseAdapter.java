/*
 * ListAdapter over a mixed list of day headings and SportRecord rows, with a parallel list of type
 * markers that decides which rows are clickable. getView tells the two kinds apart by instanceof
 * and fills the same recycled item layout either way.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendarel.entity.SportRecord;

import java.util.List;

import tw.com.wgh3h_SEE.R;

/**
 * Sport records grouped by day for a grid: listData holds, in order, a day ("yyyy/MM/dd") and then
 * that day's SportRecords; listType holds -1 at each day and the record's index elsewhere. Days
 * are headings that cannot be tapped; a record shows its time, sport, minutes, steps and calories.
 */
public class MySportBaseAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final Context mContext;
	/**
	 * A raw List because it holds both day strings and SportRecord objects; it must be as long as
	 * mListType.
	 */
	private final List mListData;
	private final List<Integer> mListType;

	public MySportBaseAdapter(Context context, List listData, List<Integer> listType) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListData = listData;
		mListType = listType;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mListType.get(position) != -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sport_record_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.textView_sport_item_title);
		TextView detail = (TextView) convertView.findViewById(R.id.textView_sport_item_detail);
		Object item = mListData.get(position);
		if (item instanceof SportRecord) {
			SportRecord sr = (SportRecord) item;
			String[] dateTime = sr.getRecordTime().split(" ");
			// A record time such as "... 08:30:00" splits at the space, and the first five
			// characters of its time give "08:30"; a shorter or missing time gives an empty
			// string.
			String time = dateTime.length > 1 && dateTime[1].length() >= 5 ? dateTime[1].substring(0, 5) : "";
			title.setText(time + " " + (sr.getSportName() != null ? sr.getSportName() : ""));
			title.setBackgroundColor(mContext.getResources().getColor(R.color.sport_record_item_bg));
			detail.setText(mContext.getString(R.string.sport_record_item_detail, sr.getRunMinutes(),
					sr.getfootsteps(), (int) sr.getCalorie()));
			detail.setVisibility(View.VISIBLE);
		} else {
			title.setText(String.valueOf(item));
			title.setBackgroundColor(mContext.getResources().getColor(R.color.sport_record_day_bg));
			detail.setText("");
			detail.setVisibility(View.GONE);
		}
		return convertView;
	}
}
