/*
 * Stand-in for the Androidpn push client's XMPP connection (org.androidpn.client.XmppManager),
 * a push service library that no package registry serves. Only the member the app calls. With
 * no push server nothing ever logs in, so there is no user name.
 */
package org.androidpn.client;

public class XmppManager {

	private static String username = "";

	/** The XMPP user name of this device's push connection ("" when not connected). */
	public static String getUsername() {
		return username;
	}
}
