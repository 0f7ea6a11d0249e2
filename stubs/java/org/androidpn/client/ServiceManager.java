/*
 * Stand-in for the Androidpn push client (org.androidpn.client.ServiceManager), a push service
 * library that no package registry serves. Only the members the app calls. There is no push
 * server here: startService only records that it was asked to start.
 */
package org.androidpn.client;

import android.content.Context;
import android.util.Log;

public class ServiceManager {

	private final Context context;
	private int notificationIcon;
	private static boolean started;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		notificationIcon = iconId;
	}

	public int getNotificationIcon() {
		return notificationIcon;
	}

	public void startService() {
		started = true;
		Log.d("ServiceManager", "startService (stand-in, no push server) for " + context.getPackageName());
	}

	public static boolean isStarted() {
		return started;
	}
}
