/*
 * Makes each child inflated into this layout a tab that reports its own index to one listener when
 * tapped. Click handlers go onto the children once, in onFinishInflate. The listener field is read
 * only at tap time, so setOnItemClickListener can be called before or after inflation.
 */
package com.zendarel.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs. Each child is one tab; a tap on the child at index i tells the listener
 * (view, i).
 */
public class TabSwitcher extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClickListener(View v, int position);
	}

	private OnItemClickListener onItemClickListener;

	public TabSwitcher(Context context) {
		super(context);
	}

	public TabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		onItemClickListener = l;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only children present when inflation finishes get a handler, so a child added later
		// never reports a tap.
		for (int i = 0; i < getChildCount(); i++) {
			final int position = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A tap before any listener is set is dropped.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClickListener(v, position);
					}
				}
			});
		}
	}
}
