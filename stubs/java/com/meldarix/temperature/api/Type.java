/*
 * Stand-in for com.meldarix.temperature.api.Type of the temperature BLE device SDK (not available):
 * the kinds of device the SDK can scan for. Only the member the app uses.
 */
package com.meldarix.temperature.api;

public enum Type {
	TEMPERATURE
}
