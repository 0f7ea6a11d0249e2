/*
 * Callback through which TemperatureItemPicker passes its shown value each time its wheels settle.
 */
package com.meldarix.temperature.wheelSelector.util;

/**
 * Told when the wheels of a picker come to rest, with the value they show.
 */
public interface OnWheelScrollFinishListener {
	void onScrollingFinished(float value);
}
