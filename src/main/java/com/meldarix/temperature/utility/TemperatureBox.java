package com.meldarix.temperature.utility;

/**
 * Holder type of BaseActivity.mTemperature (the temperature counterpart of
 * com.meldarix.ecgbox.ECGBox). Nothing creates or reads it yet.
 */
public class TemperatureBox {
}
