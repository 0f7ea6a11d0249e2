/*
 * Stand-in for the Androidpn push client (org.androidpn.client.ServiceManager), a push service
 * library that no package registry serves. Only the members the app calls. There is no push
 * server here: startService does what the client's first connection does, minus the network:
 * it makes up the device's XMPP user name (a random UUID without dashes, kept in the
 * "client_preferences" preferences like the real client, so it stays the same on later starts)
 * and makes it XmppManager's user name. No notification is ever received.
 */
package org.androidpn.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class ServiceManager {

	private static final String SHARED_PREFERENCE_NAME = "client_preferences";
	private static final String XMPP_USERNAME = "XMPP_USERNAME";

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
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		String username = prefs.getString(XMPP_USERNAME, "");
		if (username.length() == 0) {
			username = UUID.randomUUID().toString().replaceAll("-", "");
			prefs.edit().putString(XMPP_USERNAME, username).commit();
		}
		XmppManager.setUsername(username);
		started = true;
		Log.d("ServiceManager", "startService (stand-in, no push server) for " + context.getPackageName());
	}

	public static boolean isStarted() {
		return started;
	}
}
