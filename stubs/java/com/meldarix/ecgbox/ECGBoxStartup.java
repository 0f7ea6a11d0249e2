/*
 * Stand-in for the ECG box SDK's start-up settings (com.meldarix.ecgbox), part of a vendor
 * device SDK that no package registry serves. Only the members the app uses: plain fields that
 * the caller fills before ECGBox.start.
 */
package com.meldarix.ecgbox;

import android.content.Context;

public class ECGBoxStartup {

	public String url;
	public String db_path;
	public String username;
	public String password;
	/** Birthday, "yyyy-M-d". */
	public String Age;
	public int Weight;
	public int Height;
	/** true = male. */
	public boolean gender;

	/** Empty settings for the given context. */
	public static ECGBoxStartup Fake(Context context) {
		return new ECGBoxStartup();
	}
}
