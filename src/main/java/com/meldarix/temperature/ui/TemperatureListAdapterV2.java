/*
 * Binds a list of temperature records to list rows. Each row layout is looked up by name through
 * Helper.R, and its views are cached in a ViewHolder stored as the row's tag. A row shows the
 * record time without seconds, a location label, and the value with a unit. The value's colour
 * depends on a threshold chosen by location. The row background is picked from the list size and
 * the row's position.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.helper.Helper;

import java.util.ArrayList;

public class TemperatureListAdapterV2 extends BaseAdapter {

	/**
	 * Backing list. It may be null, in which case the adapter reports zero rows.
	 */
	private ArrayList<TemperatureRecordDataEntity> mList;
	private Context mContext = null;

	public TemperatureListAdapterV2(Context context,
			ArrayList<TemperatureRecordDataEntity> list) {

		this.mContext = context;
		this.mList = list;

	}

	private View.OnClickListener onListItemEvent = null;

	public void setListItemEvent(View.OnClickListener event) {
		onListItemEvent = event;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell records apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// When a recycled row is passed in, its cached ViewHolder is reused. Only new rows inflate
		// the layout and look up their views.
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater
					.inflate(
							Helper.R.getIdByName(mContext, "layout",
									"temperature_sdk_list_listitem_v2"), null);

			holder = new ViewHolder();

			holder.tv_record_time = (TextView) convertView
					.findViewById(getIdByName("tv_record_time"));

			holder.tv_location = (TextView) convertView
					.findViewById(getIdByName("textView_location"));

			holder.tv_value = (TextView) convertView
					.findViewById(getIdByName("textView_value"));

			holder.rl_temp_content = (RelativeLayout) convertView
					.findViewById(getIdByName("rl_temp_content"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TemperatureRecordDataEntity data = mList.get(position);

		// The time string is split on ":" and only the first two parts are kept, which drops the
		// seconds. For example, "yyyy/MM/dd HH:mm:ss" is shown as "yyyy/MM/dd HH:mm".
		holder.tv_record_time.setText(data.getRecordTime().split(":")[0] + ":"
				+ data.getRecordTime().split(":")[1]);

    // 藍芽體溫槍基準設定
		if (data.getLocation() == 0) {
			// Location 0 uses a threshold of 38.0 and every other location uses 37.0. Values at or
			// above the threshold get the fever colour. For example, 37.5 at location 0 is normal,
			// but at location 1 it is shown as fever.
			if (data.getValue() >= 38.0F) {
				holder.tv_value.setTextColor(getColorByName("tempsdk_list_fever_color"));
			} else {
				holder.tv_value.setTextColor(getColorByName("tempsdk_list_normal_color"));
			}
      holder.tv_location.setText(Helper.R.getStringId(mContext, "tempsdk_type0"));
		} else {
			if (data.getValue() >= 37.0F) {
				holder.tv_value.setTextColor(getColorByName("tempsdk_list_fever_color"));
			} else {
				holder.tv_value.setTextColor(getColorByName("tempsdk_list_normal_color"));
			}
			holder.tv_location.setText(Helper.R.getStringId(mContext, "tempsdk_type1"));
		}

		// The float is concatenated as text with the unit string, so 36.5 appears as "36.5"
		// followed by the unit.
		holder.tv_value.setText(data.getValue()
				+ mContext.getResources().getString(Helper.R.getStringId(mContext, "tempsdk_unit_c")));

		setBackground(getCount(), holder.rl_temp_content, position);

		return convertView;

	}

	public class ViewHolder {

		TextView tv_record_time;
		TextView tv_location;
		TextView tv_value;
		RelativeLayout rl_temp_content;

	}

	private int getIdByName(String resStr) {
		return Helper.R.getId(mContext, resStr);
	}

	private int getColorByName(String resStr) {
		// API M and later go through ContextCompat. Older versions call Resources.getColor
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.getColor(mContext,  Helper.R.getColorId(mContext, resStr));
		} else {
			return mContext.getResources().getColor(Helper.R.getColorId(mContext, resStr));
		}

	}

	/**
	 * Chooses the row drawable so that grouped rows look joined. A single row gets the plain
	 * background. In a longer list the first row gets top, the last gets down and all others get
	 * middle. For example, with 4 rows, positions 0 to 3 get top, middle, middle, down. A size of
	 * 0 sets nothing.
	 */
	private void setBackground(int size, RelativeLayout rlInnerBg, int position) {
		// 1 data
		if (size == 1) {
			rlInnerBg.setBackgroundResource(Helper.R.getDrawableId(mContext, "tempsdk_bg_list"));
		} else if (size == 2) {
			if (position == 0) {
				rlInnerBg.setBackgroundResource(Helper.R.getDrawableId(mContext,
								"tempsdk_bg_list_top"));
			} else {
				rlInnerBg.setBackgroundResource(Helper.R.getDrawableId(mContext,
								"tempsdk_bg_list_down"));
			}
		} else if (size > 2) {
			if (position == 0) {
				rlInnerBg.setBackgroundResource(Helper.R.getDrawableId(mContext,
								"tempsdk_bg_list_top"));

			} else if (position == size - 1) {
				rlInnerBg.setBackgroundResource(Helper.R.getDrawableId(mContext,
								"tempsdk_bg_list_down"));
			} else {
				rlInnerBg.setBackgroundResource(Helper.R.getDrawableId(mContext,
								"tempsdk_bg_list_middle"));
			}
		}
	}

}
