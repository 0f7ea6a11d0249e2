/*
 * BaseAdapter that inflates sp_main_item for each provider and fills in its picture and name,
 * reusing the recycled cell when the grid offers one.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.SPMainInfo;

import java.util.List;

import tw.com.wgh3h_SEE.R;

/**
 * Cells of the service-provider grid: the provider's picture and name. getItem gives the
 * SPMainInfo, which the grid's click handler reads.
 */
public class SPMainInfoAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<SPMainInfo> mList;

	public SPMainInfoAdapter(Context context, List<SPMainInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero cells, so getItem and getView are then never asked for a
		// position.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sp_main_item, parent, false);
		}
		SPMainInfo info = mList.get(position);

		ImageView ivPic = (ImageView) convertView.findViewById(R.id.ivSPPic);
		// The placeholder is set explicitly when no bitmap exists, so a recycled cell never keeps
		// the previous provider's picture.
		if (info.getBitmap() != null) {
			ivPic.setImageBitmap(info.getBitmap());
		} else {
			ivPic.setImageResource(R.drawable.pic_mug_shot2);
		}
		((TextView) convertView.findViewById(R.id.tvSPName)).setText(info.getSPName());
		return convertView;
	}
}
