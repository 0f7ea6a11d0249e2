package com.meldarix.temperature.helper;

/**
 * One place to reach the module's helpers: Helper.network, Helper.R and Helper.bmp.
 * Their methods are static; the fields only give them short names.
 */
public class Helper {
	public static final NetworkHelper network = new NetworkHelper();
	public static final RHelper R = new RHelper();
	public static final BmpHelper bmp = new BmpHelper();
}
