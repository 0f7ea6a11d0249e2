/*
 * Stand-in for the Google Cloud Messaging client helper (com.google.android.gcm.GCMRegistrar),
 * a push service library that no package registry serves. Only the members the app calls.
 * There is no push service here: register() makes up a registration id (random, once per run)
 * and delivers it as GCM does, asynchronously on the main looper, as the broadcast
 * com.google.android.c2dm.intent.REGISTRATION (extra registration_id, category = the app's
 * package) to the app's own GCM receiver. No push message is ever sent.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

public final class GCMRegistrar {

	private static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static String[] senderIds = new String[0];
	private static String registrationId = "";

	private GCMRegistrar() {
	}

	/** The real one throws when the device cannot use GCM; this one accepts any device. */
	public static void checkDevice(Context context) {
	}

	/** The real one throws when the manifest lacks the GCM entries; this one checks nothing. */
	public static void checkManifest(Context context) {
	}

	/** Asks for a registration id for these senders; it arrives later as the REGISTRATION broadcast. */
	public static synchronized void register(Context context, String... ids) {
		// Null or empty sender ids are stored here as an empty array and still get an id, while
		// the GCM helper throws IllegalArgumentException when no sender id is given.
		senderIds = ids == null ? new String[0] : ids.clone();
		if (registrationId.length() == 0) {
			byte[] bytes = new byte[100];
			new SecureRandom().nextBytes(bytes);
			registrationId = "APA91b" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		}
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setPackage(app.getPackageName());
		intent.addCategory(app.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		Log.d("GCMRegistrar", "register (stand-in): " + senderIds.length + " sender(s), delivering a registration id");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				app.sendBroadcast(intent);
			}
		});
	}

	/** Sender ids of the last register call. */
	public static String[] getSenderIds() {
		return senderIds.clone();
	}
}
