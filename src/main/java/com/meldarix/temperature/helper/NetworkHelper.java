package com.meldarix.temperature.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public class NetworkHelper {
	private static final String TAG = "NetworkHelper";

	/**
	 * @param showMessage true shows the tempsdk_internet_error toast when there is no connection
	 * @return true when an active network is connected
	 */
	public static boolean haveInternet(Context context, boolean showMessage) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			result = info != null && info.isConnected();
		} catch (Exception e) {
			Log.d(TAG, "haveInternet " + e.toString());
		}
		if (!result && showMessage) {
			int id = RHelper.getStringId(context, "tempsdk_internet_error");
			if (id != 0) {
				Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * Shares text + link and, when file is not null, the image behind it, through the system
	 * chooser.
	 */
	public static void shareCheckResult(Context context, String text, String link, Uri file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String content = (text == null ? "" : text) + (link == null ? "" : link);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		if (file != null) {
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(intent, null);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
