package com.meldarix.temperature.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks which of a set of runtime permissions are not granted yet, and whether location is on.
 * Used by RequestPermissionActivity.
 */
public class PermissionCheck {
	private static final String TAG = "PermissionCheck";

	private Activity mActivity;
	private String[] checkPermissionArray;

	public PermissionCheck(Activity activity) {
		mActivity = activity;
	}

	public void setCheckPermissionArray(String[] permissionArray) {
		checkPermissionArray = permissionArray;
	}

	/**
	 * @return true if any permission of the array is not granted, or if the check cannot be made
	 */
	public boolean needRequestPermission() {
		String[] need = getNeedRequestPermissionArray();
		return need == null || need.length > 0;
	}

	/**
	 * @return the permissions of the array that are not granted (empty if all are), or null if no
	 *         array was set or the check failed
	 */
	public String[] getNeedRequestPermissionArray() {
		if (checkPermissionArray == null || mActivity == null) {
			return null;
		}
		try {
			List<String> need = new ArrayList<>();
			for (String permission : checkPermissionArray) {
				if (ActivityCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
					need.add(permission);
				}
			}
			return need.toArray(new String[need.size()]);
		} catch (Exception e) {
			Log.d(TAG, "getNeedRequestPermissionArray " + e.toString());
			return null;
		}
	}

	/**
	 * @return true if location (GPS or network provider) is switched on
	 */
	public boolean isGpsEnable() {
		LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return lm.isLocationEnabled();
		}
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
