/*
 * Lays out four labelled NumberPickers for a temperature reading and tells listeners the reading
 * each time the wheels settle. Every wheel holds indexes into a fixed label array, and getValue
 * turns the three digit indexes into a number. Scroll-state and value-change events from any wheel
 * both lead to notifyScrollFinished, with the shared scrolling flag deciding which of them
 * reports.
 */
package com.meldarix.temperature.wheelSelector.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.meldarix.temperature.helper.RHelper;
import com.meldarix.temperature.wheelSelector.util.OnWheelScrollFinishListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Four wheels: ONE the location (0 ear, 1 body), TWO the tens digit minus 3 ("3", "4"), THREE the
 * units digit (0-9) and FOUR the tenths digit (0-9). The value shown is
 * (TWO + 3) * 10 + THREE + FOUR / 10, e.g. setItem(0, 0, 7, 0) shows 37.0.
 */
public class TemperatureItemPicker extends LinearLayout {

	/**
	 * Index 0 shows 3 and index 1 shows 4, which is why getValue adds 3 to the tens index.
	 */
	private static final String[] TENS = { "3", "4" };

	private NumberPicker wheelOne, wheelTwo, wheelThree, wheelFour;
	private List<OnWheelScrollFinishListener> scrollFinishListeners = new ArrayList<OnWheelScrollFinishListener>();
	/**
	 * Shared by all four wheels: true while any of them last reported a scroll state other than
	 * idle.
	 */
	private boolean scrolling = false;

	public TemperatureItemPicker(Context context) {
		super(context);
		initView(context);
	}

	public TemperatureItemPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		wheelOne = newWheel(context, new String[] { locationLabel(context, 0), locationLabel(context, 1) });
		wheelTwo = newWheel(context, TENS);
		wheelThree = newWheel(context, digits());
		wheelFour = newWheel(context, digits());

		addView(wheelOne);
		addView(wheelTwo);
		addView(wheelThree);
		addView(newLabel(context, "."));
		addView(wheelFour);
		addView(newLabel(context, "\u00b0C"));
	}

	/** The name tempsdk_type0/1 if the app has it, otherwise the index. */
	private static String locationLabel(Context context, int location) {
		// A returned id of 0 makes the label the location number itself, so the wheel never shows
		// an empty entry.
		int id = RHelper.getStringId(context, "tempsdk_type" + location);
		return id != 0 ? context.getString(id) : String.valueOf(location);
	}

	private static String[] digits() {
		String[] d = new String[10];
		for (int i = 0; i < 10; i++) {
			d[i] = String.valueOf(i);
		}
		return d;
	}

	private TextView newLabel(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private NumberPicker newWheel(Context context, String[] values) {
		NumberPicker np = new NumberPicker(context);
		np.setMinValue(0);
		np.setMaxValue(values.length - 1);
		np.setDisplayedValues(values);
		np.setWrapSelectorWheel(false);
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.setOnScrollListener(new NumberPicker.OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// Changes during a drag or fling are not reported one by one; the return to idle
				// sends one notification with the final value.
				scrolling = scrollState != SCROLL_STATE_IDLE;
				if (!scrolling) {
					notifyScrollFinished();
				}
			}
		});
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// A change without a scroll (a tap on the wheel) also ends at rest.
				if (!scrolling) {
					notifyScrollFinished();
				}
			}
		});
		return np;
	}

	private void notifyScrollFinished() {
		float value = getValue();
		// Iterates over a copy, so a listener may add another listener from inside its callback
		// without breaking the loop.
		for (OnWheelScrollFinishListener listener : new ArrayList<OnWheelScrollFinishListener>(scrollFinishListeners)) {
			listener.onScrollingFinished(value);
		}
	}

	/**
	 * Clamps to the wheel's range before selecting: setItem(0, 5, 7, 0) puts the tens wheel at
	 * index 1, which shows 4.
	 */
	private static void setWheel(NumberPicker np, int index) {
		if (index < np.getMinValue()) {
			index = np.getMinValue();
		} else if (index > np.getMaxValue()) {
			index = np.getMaxValue();
		}
		np.setValue(index);
	}

	/**
	 * @param location  index of the location wheel (0, 1)
	 * @param tensIdx   tens digit minus 3
	 * @param unitIdx   units digit
	 * @param tenthIdx  tenths digit
	 */
	public void setItem(int location, int tensIdx, int unitIdx, int tenthIdx) {
		setWheel(wheelOne, location);
		setWheel(wheelTwo, tensIdx);
		setWheel(wheelThree, unitIdx);
		setWheel(wheelFour, tenthIdx);
	}

	public void addScrollFinishListener(OnWheelScrollFinishListener listener) {
		// Null and a listener already in the list are ignored, so each listener is told once per
		// settle.
		if (listener != null && !scrollFinishListeners.contains(listener)) {
			scrollFinishListeners.add(listener);
		}
	}

	/** The value the wheels show, e.g. 37.5. */
	public float getValue() {
		// Example: indexes 0, 7 and 5 give (0 + 3) * 10 + 7 + 0.5 = 37.5; the wheels cover 30.0 to
		// 49.9, and 10f keeps the tenths from integer division.
		return (getTWOIdx() + 3) * 10 + getTHREEIdx() + getFOURIdx() / 10f;
	}

	public int getONEIdx() {
		return wheelOne.getValue();
	}

	public int getTWOIdx() {
		return wheelTwo.getValue();
	}

	public int getTHREEIdx() {
		return wheelThree.getValue();
	}

	public int getFOURIdx() {
		return wheelFour.getValue();
	}
}
