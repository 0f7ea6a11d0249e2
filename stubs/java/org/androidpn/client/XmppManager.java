/*
 * Stand-in for the Androidpn push client's XMPP connection (org.androidpn.client.XmppManager),
 * a push service library that no package registry serves. Only the member the app calls. There
 * is no push server: the user name is the one ServiceManager.startService made up for this device.
 */
package org.androidpn.client;

public class XmppManager {

	private static String username = "";

	/** The XMPP user name of this device's push connection ("" before ServiceManager.startService). */
	public static String getUsername() {
		return username;
	}

	static void setUsername(String name) {
		username = name == null ? "" : name;
	}
}
