/*
 * Stand-in for the Google Cloud Messaging client helper (com.google.android.gcm.GCMRegistrar),
 * a push service library that no package registry serves. Only the members the app calls.
 * There is no push service here: register() only remembers the sender ids, and no
 * registration id is ever delivered.
 */
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {

	private static String[] senderIds = new String[0];

	private GCMRegistrar() {
	}

	/** The real one throws when the device cannot use GCM; this one accepts any device. */
	public static void checkDevice(Context context) {
	}

	/** The real one throws when the manifest lacks the GCM entries; this one checks nothing. */
	public static void checkManifest(Context context) {
	}

	/** Asks for a registration id for these senders (asynchronous; none arrives here). */
	public static void register(Context context, String... ids) {
		senderIds = ids == null ? new String[0] : ids.clone();
		Log.d("GCMRegistrar", "register (stand-in, no push service): " + senderIds.length + " sender(s)");
	}

	/** Sender ids of the last register call. */
	public static String[] getSenderIds() {
		return senderIds.clone();
	}
}
