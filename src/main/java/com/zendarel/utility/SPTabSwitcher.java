package com.zendarel.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs. Each child is one tab; a tap on the child at index i tells the listener
 * (view, i).
 */
public class SPTabSwitcher extends LinearLayout {

	public interface OnItemClickLisener {
		void onItemClickLisener(View v, int position);
	}

	private OnItemClickLisener onItemClickLisener;

	public SPTabSwitcher(Context context) {
		super(context);
	}

	public SPTabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickLisener(OnItemClickLisener l) {
		onItemClickLisener = l;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			final int position = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (onItemClickLisener != null) {
						onItemClickLisener.onItemClickLisener(v, position);
					}
				}
			});
		}
	}
}
