/*
 * Gathers helpers that keep no state between calls, so they can be used in any order. Each call
 * builds what it needs, such as a DatabaseHelper, a date format or a database connection. The
 * account flows Logout and goAndSetMemberPlan either run at once from a non-Activity context, or
 * wait for a dialog button and then start the next screen and finish the caller. The band helpers
 * read the paired band from bt_device.db through getPairedDeviceValue. The pushSetting family
 * turns stored settings into item/value strings for LsBleManager.updateDeviceSetting. All date
 * reading goes through parseDate, which tries the given pattern and then shorter forms.
 */
package com.zendarel.entity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.calrovia.ble.LsBleManager;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;
import com.zendarel.service.BleStartDataReceiveService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.lanritro.MySetting;
import tw.com.lanritro.login;
import tw.com.wgh3h_SEE.R;

/**
 * Helpers shared by the screens and services: network check, session and plan dialogs, avatar
 * pictures, dates and ages, the tab bar, screenshots and sharing, and the wristband service.
 * Instance methods are called through the screens' commonfun field, the others statically.
 */
public class CommonFunction {

	private static final String TAG = "CommonFunction";

	/** The band pairing table that the wristband screen keeps (first row = the paired band). */
	private static final String BT_DEVICE_DB = "bt_device.db";

	/** Minutes between two heart-rate slots of a day (288 slots). */
	private static final int HEART_RATE_SLOT_MINUTES = 5;

	public CommonFunction() {
	}

	/* ****************************************************************************************** */
	/* Network, session, plan                                                                     */
	/* ****************************************************************************************** */

	/** Whether a network connection is up; when not and showMsg, a toast says so. */
	public boolean haveInternet(Context context, boolean showMsg) {
		// Starts false, so any exception during the check (for example a missing service) reports
		// no connection.
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null manager and a null active network are both treated as offline.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			result = info != null && info.isConnected();
		} catch (Exception e) {
			Log.d(TAG, "haveInternet : " + e);
		}
		// The toast is tried apart from the check, so a failure to show it is only logged and
		// never changes the returned result.
		if (!result && showMsg) {
			try {
				Toast.makeText(context, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.d(TAG, "haveInternet toast : " + e);
			}
		}
		Log.d(TAG, "haveInternet " + result);
		return result;
	}

	/**
	 * The user has no valid plan (none applied for, or expired): sends the user to the member
	 * settings, where the plan is set. With showDialog a message is shown first and the screen
	 * opens on OK; the calling activity is finished.
	 */
	public void goAndSetMemberPlan(final Context context, boolean showDialog) {
		if (context == null) {
			return;
		}
		// Both paths share this Runnable. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity, and only an Activity can be finished.
		final Runnable go = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(context, MySetting.class);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		};
		// A dialog needs an Activity window. From a service or application context the settings
		// screen therefore opens at once, even when showDialog is true.
		if (!showDialog || !(context instanceof Activity)) {
			go.run();
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setMessage(R.string.no_plan)
				.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						go.run();
					}
				})
				.create();
		// Neither an outside touch nor back closes the dialog, so OK is the only way out and the
		// user always lands in the settings.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Ends the session and goes to the login screen (with the user name filled in). With confirm
	 * the user is asked first (logout_confirm); without it the session has already ended on the
	 * server (certificate / login error), so the user is logged out at once and told so
	 * (cert_error) before the login screen opens.
	 */
	public void Logout(final Context context, boolean confirm) {
		if (context == null) {
			return;
		}
		// The user name is read now, before any logoutUser call, and passed as the "name" extra to
		// fill in the login screen.
		final DatabaseHelper dbHelper = new DatabaseHelper(context);
		final String userName = dbHelper.getLoginUserInfo().getUserName();
		final Runnable toLogin = new Runnable() {
			@Override
			public void run() {
				dbHelper.logoutUser();
				Intent intent = new Intent();
				intent.putExtra("name", userName);
				intent.setClass(context, login.class);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		};
		// Without an Activity no dialog can be shown, so logout and the login screen happen at
		// once whatever confirm is.
		if (!(context instanceof Activity)) {
			toLogin.run();
			return;
		}
		// Without confirm, the local logout happens before the dialog appears. Pressing OK then
		// runs toLogin, which calls logoutUser again before opening the login screen.
		if (!confirm) {
			dbHelper.logoutUser();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(confirm ? R.string.logout_confirm : R.string.cert_error)
				.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toLogin.run();
					}
				});
		// Only the confirm dialog gets Cancel and can be dismissed with back. The error dialog can
		// only be left through OK.
		if (confirm) {
			builder.setNegativeButton(R.string.strCancel, null);
		}
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(confirm);
		dialog.show();
	}

	/* ****************************************************************************************** */
	/* Pictures                                                                                   */
	/* ****************************************************************************************** */

	/** Registers a receiver of the app's own service broadcasts, which from API 33 other apps can't reach. */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// Versions before TIRAMISU have no export flag and take the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}

	/** Downloads a picture; null when it cannot be had. */
	public Bitmap getBitmapFromURL(String src) {
		// A null or empty address gives null without opening a connection.
		if (src == null || src.length() == 0) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			// Connecting waits up to 10 s and each read up to 15 s, so an unresponsive server ends
			// in null instead of a hang. On the main thread the platform throws on network use,
			// which the catch below also turns into null.
			connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			connection.setDoInput(true);
			connection.connect();
			// Any final status other than 200 gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "getBitmapFromURL " + src + " : HTTP " + connection.getResponseCode());
				return null;
			}
			InputStream input = connection.getInputStream();
			try {
				// decodeStream itself returns null for bytes that are not a picture, and that null
				// is passed on.
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "getBitmapFromURL " + src + " : " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Decodes a picture scaled down by a power of 2 while both sides stay at least requiredSize
	 * pixels; null when the bytes are not a picture.
	 */
	public Bitmap decodeFile(byte[] data, int requiredSize) {
		// Null or empty data gives null before any decoding.
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass reads only the picture's size and allocates no pixels, so the scale
			// can be chosen before the real decode.
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			int width = bounds.outWidth;
			int height = bounds.outHeight;
			int scale = 1;
			if (requiredSize > 0) {
				// The size is halved only while both halves still reach requiredSize. For example,
				// 1000x800 with requiredSize 300 halves once to 500x400 (scale 2); 250x200 would
				// be too small, so the loop stops. A requiredSize of 0 or less, or bytes whose
				// size can't be read, keep scale 1.
				while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
					width /= 2;
					height /= 2;
					scale *= 2;
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize keeps every scale-th pixel per side, so scale 2 needs about a quarter
			// of the memory.
			options.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.d(TAG, "decodeFile : " + e);
			return null;
		}
	}

	/** Reads a picture saved by saveBitmap from the app's files; null when there is none. */
	public Bitmap loadBitmap(Context context, String name, int requiredSize) {
		FileInputStream input = null;
		try {
			input = context.openFileInput(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// The whole file is read into memory before decoding. A name with no saved file throws
			// FileNotFoundException, which ends in null.
			while ((n = input.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			return decodeFile(bytes.toByteArray(), requiredSize);
		} catch (Exception e) {
			Log.d(TAG, "loadBitmap " + name + " : " + e);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Saves a picture as PNG under the name in the app's files. */
	public void saveBitmap(Context context, String name, Bitmap bitmap) throws IOException {
		// A null bitmap writes nothing and leaves any older file of that name in place.
		if (bitmap == null) {
			return;
		}
		// MODE_PRIVATE replaces an existing file of the same name. The quality 100 does not matter
		// for PNG, which is lossless.
		FileOutputStream output = context.openFileOutput(name, Context.MODE_PRIVATE);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.flush();
		} finally {
			output.close();
		}
	}

	/* ****************************************************************************************** */
	/* Body values and dates                                                                      */
	/* ****************************************************************************************** */

	/** BMI from height (cm) and weight (kg); 0 when either is missing or not a number. */
	public double getBMI(String height, String weight) {
		try {
			// Height is turned from cm into metres. For example, "170" and "65" give 65 / (1.7 ×
			// 1.7) ≈ 22.49. A null argument throws in trim and gives 0.
			double h = Double.parseDouble(height.trim()) / 100.0;
			double w = Double.parseDouble(weight.trim());
			if (h <= 0 || w <= 0) {
				return 0;
			}
			return w / (h * h);
		} catch (Exception e) {
			return 0;
		}
	}

	/** The birthday "yyyy/MM/dd" of someone who is age years old today ("30" gives today 30 years ago). */
	public static String ageToBirthday(String age) {
		Calendar cal = Calendar.getInstance();
		try {
			// An age that is not a number is only logged, so the calendar stays at today and
			// today's date is returned. A negative age gives a date in the future.
			cal.add(Calendar.YEAR, -Integer.parseInt(age.trim()));
		} catch (Exception e) {
			Log.d(TAG, "ageToBirthday " + age + " : " + e);
		}
		return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(cal.getTime());
	}

	/** Age in whole years today of a birthday "yyyy/MM/dd" (or yyyy-MM-dd); 0 when it is empty or wrong. */
	public static int birthdayToAge(String birthday) {
		// parseDate accepts the dash form, and with this pattern first it drops any time part.
		Date date = parseDate(birthday, "yyyy/MM/dd");
		if (date == null) {
			return 0;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// The year difference is cut by one while this year's birthday is still ahead. For
		// example, someone born in December who is checked in June of the 34th year after gives 34
		// - 1 = 33.
		if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		// A birthday in the future gives a negative difference, which is reported as 0.
		return Math.max(age, 0);
	}

	/** Whether a date "yyyy/MM/dd" (or yyyy-MM-dd, a time may follow) is today. */
	public static boolean isToday(String date) {
		if (date == null || date.trim().length() < 10) {
			return false;
		}
		String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
		// Only the first 10 characters are compared, so a time part is ignored and a dashed day
		// matches its slashed form. Month and day must be zero-padded, because that is how the
		// format writes them.
		return today.equals(date.trim().substring(0, 10).replace('-', '/'));
	}

	/**
	 * Whether date1 is not later than date2 (both "yyyy/MM/dd HH:mm:ss", or shorter forms of it).
	 * False when either cannot be read.
	 */
	public static boolean checkDates(String date1, String date2) {
		Date d1 = parseDate(date1, "yyyy/MM/dd HH:mm:ss");
		Date d2 = parseDate(date2, "yyyy/MM/dd HH:mm:ss");
		if (d1 == null || d2 == null) {
			return false;
		}
		// Equal times count as not later, so checkDates(d, d) is true.
		return !d1.after(d2);
	}

	/** Reads a date in the given "/" pattern or one of its shorter forms; "-" may stand for "/". */
	private static Date parseDate(String value, String pattern) {
		// A null, empty or blank value gives null at once.
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		// The 'T' replacement lets a date and time joined by T be read like one joined by a space.
		String text = value.trim().replace('-', '/').replace('T', ' ');
		// parse(String) stops once the pattern is satisfied and ignores any rest of the text. The
		// longest pattern that fits must therefore be tried first, or a time part would be
		// dropped. When the given pattern is "yyyy/MM/dd", as in birthdayToAge, the time is always
		// dropped.
		String[] patterns = { pattern, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" };
		for (String p : patterns) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.US);
				// Non-lenient parsing makes month 13 or day 30 of February fail and fall through
				// to the next pattern, instead of rolling over into a later date.
				sdf.setLenient(false);
				return sdf.parse(text);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	/**
	 * The start time "HH:mm" of a heart-rate slot; slots are 1-based and 5 minutes long, so 1 gives
	 * "00:00" and 166 gives "13:45".
	 */
	public static String indexToTime(int index) {
		// An index of 0 or below clamps to "00:00". Slot 288, the last of a day, gives 287 × 5 =
		// 1435 minutes, which is "23:55". Index 289 would give "24:00".
		int minutes = Math.max(index - 1, 0) * HEART_RATE_SLOT_MINUTES;
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/** Whether the text is made of hexadecimal digits only (and is not empty). */
	public static boolean isHexNumber(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			// Character.digit with radix 16 accepts 0-9 and both cases of a-f, so "fF09" passes
			// and "FG" fails.
			if (Character.digit(text.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/* ****************************************************************************************** */
	/* Files                                                                                      */
	/* ****************************************************************************************** */

	/** Copies the app database dbName to dirPath/fileName (for a crash / bug report). */
	public static void exportDb(Context context, String dbName, String dirPath, String fileName) {
		try {
			// getDatabasePath only builds the path. A database that was never created has no file,
			// so nothing is copied.
			File source = context.getDatabasePath(dbName);
			if (!source.exists()) {
				Log.d(TAG, "exportDb " + dbName + " does not exist");
				return;
			}
			File dir = new File(dirPath);
			if (!dir.exists()) {
				// The mkdirs result is not checked. If the folder can't be made, the copy throws,
				// and that is only logged.
				dir.mkdirs();
			}
			copyFile(source, new File(dir, fileName));
			Log.d(TAG, "exportDb " + dbName + " -> " + dirPath + fileName);
		} catch (Exception e) {
			Log.d(TAG, "exportDb " + dbName + " : " + e);
		}
	}

	private static void copyFile(File source, File target) throws IOException {
		// The nested finally blocks close the input even when opening the target fails. An
		// existing target file is overwritten.
		InputStream input = new FileInputStream(source);
		try {
			OutputStream output = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = input.read(buffer)) > 0) {
					output.write(buffer, 0, n);
				}
				output.flush();
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}

	private static File saveBmp(Bitmap bitmap, File dir, String fileName) {
		if (bitmap == null || dir == null) {
			return null;
		}
		try {
			// Returns null when the folder is missing and can't be created. A file of the same
			// name is overwritten.
			if (!dir.exists() && !dir.mkdirs()) {
				return null;
			}
			File file = new File(dir, fileName);
			FileOutputStream output = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
				output.flush();
			} finally {
				output.close();
			}
			return file;
		} catch (Exception e) {
			Log.d(TAG, "saveBmp " + fileName + " : " + e);
			return null;
		}
	}

	/** Saves a PNG in the root of the external storage; null when that storage cannot be written. */
	public static File saveBmpToExternal(Bitmap bitmap, String fileName) {
		// Only the MEDIA_MOUNTED state counts, so a read-only mount also gives null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return saveBmp(bitmap, Environment.getExternalStorageDirectory(), fileName);
	}

	/** Saves a PNG in the app's files; null on failure. */
	public static File saveBmpToInternal(Context context, Bitmap bitmap, String fileName) {
		return saveBmp(bitmap, context.getFilesDir(), fileName);
	}

	/** Saves a PNG in the public DCIM folder; null on failure. */
	public static File saveBmpToDefaultDCIM(Bitmap bitmap, String fileName) {
		// saveBmp creates the DCIM folder if it is missing.
		return saveBmp(bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
	}

	/** Offers the text, the link and the picture (may be null) to the apps that can send them. */
	public static void shareCheckResult(Context context, String text, String link, Uri fileUri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		// text and link are joined with nothing between them, so any space or line break has to be
		// part of text. Null for either one counts as "".
		String body = (text == null ? "" : text) + (link == null ? "" : link);
		share.putExtra(Intent.EXTRA_TEXT, body);
		if (fileUri != null) {
			// With a picture the type is image/png, so only apps that take images are offered. The
			// read grant lets the chosen app open the content Uri.
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, fileUri);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			share.setType("text/plain");
		}
		// A null title leaves the chooser with the system's own title.
		Intent chooser = Intent.createChooser(share, null);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	/* ****************************************************************************************** */
	/* Views                                                                                      */
	/* ****************************************************************************************** */

	/**
	 * Highlights tab number selected of the included tab bar. The tabs are the clickable views of
	 * the bar in layout order (Me, Measure, Sport, Meal, Menu, so 4 is Menu): the selected one is
	 * set selected and fully opaque, the others unselected and dimmed.
	 */
	public static void setFragmentTab(Activity activity, View tabBar, int selected) {
		if (tabBar == null) {
			return;
		}
		List<View> tabs = new ArrayList<View>();
		// collectTabs takes the outermost clickable views under the bar. If none are clickable,
		// the bar's direct children count as the tabs instead.
		collectTabs(tabBar, tabBar, tabs);
		if (tabs.isEmpty() && tabBar instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) tabBar;
			for (int i = 0; i < group.getChildCount(); i++) {
				tabs.add(group.getChildAt(i));
			}
		}
		for (int i = 0; i < tabs.size(); i++) {
			View tab = tabs.get(i);
			// A selected index outside the tab range leaves every tab unselected and dimmed.
			tab.setSelected(i == selected);
			tab.setAlpha(i == selected ? 1.0f : 0.55f);
		}
	}

	private static void collectTabs(View root, View view, List<View> tabs) {
		// The bar itself is never taken, even when it is clickable. A clickable view's own
		// children are not searched, so a tab's icon and label don't count as separate tabs.
		if (view != root && view.isClickable()) {
			tabs.add(view);
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTabs(root, group.getChildAt(i), tabs);
			}
		}
	}

	/** Makes the view blink: fades out and back in, each way taking ms, until stopFlick. */
	public static void startFlick(View view, int ms) {
		if (view == null) {
			return;
		}
		// The animation reverses and repeats forever, so one full blink lasts 2 × ms. For example,
		// ms 500 gives one blink per second.
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(ms);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}

	public static void stopFlick(View view) {
		if (view == null) {
			return;
		}
		// Clearing the animation ends the blink, and the view shows at its own alpha again.
		view.clearAnimation();
	}

	/* ****************************************************************************************** */
	/* Wristband                                                                                  */
	/* ****************************************************************************************** */

	/** Whether this app may read notifications (for the band's message reminder). */
	public boolean NotificationListenerIsOpen(Context context) {
		try {
			// The setting is a list of enabled listener component names. The check succeeds when
			// the list contains this app's package name anywhere.
			String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
			return listeners != null && listeners.contains(context.getPackageName());
		} catch (Exception e) {
			Log.d(TAG, "NotificationListenerIsOpen : " + e);
			return false;
		}
	}

	/** One column of the paired band (first DEVICE_LIST row of bt_device.db); "" when none. */
	private static String getPairedDeviceValue(Context context, String column) {
		File file = context.getDatabasePath(BT_DEVICE_DB);
		if (!file.exists()) {
			return "";
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// Opened read-only and closed in finally. A missing table or column throws, is logged
			// and gives "".
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery("SELECT " + column + " FROM DEVICE_LIST ORDER BY _id LIMIT 1", null);
			// No row, or an SQL NULL in the column, also gives "".
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				String value = cursor.getString(0);
				// the wristband screen stores a missing value as the text "null"
				return value.equals("null") ? "" : value;
			}
		} catch (Exception e) {
			Log.d(TAG, "getPairedDeviceValue " + column + " : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return "";
	}

	/** Firmware code of the paired band (e.g. "A883", "T061"); "" when no band is paired. */
	public static String getFirmwareVersion(Context context) {
		return getPairedDeviceValue(context, "DEVICE_FWVER");
	}

	/** MAC address of the paired band; "" when no band is paired. */
	public static String getMacAddress(Context context) {
		return getPairedDeviceValue(context, "DEVICE_ADDRESS");
	}

	/** Starts receiving data from the paired band (the service the wristband screen starts). */
	public void startBleDataReceiveService(Context context) {
		String macAddress = getMacAddress(context);
		// With no band paired, no service is started.
		if (macAddress.length() == 0) {
			Log.d(TAG, "startBleDataReceiveService: no band paired");
			return;
		}
		// Only the HeartRateFix service is started. Its extras carry the address, the firmware
		// code and DEVICE_HWVER as "Type"; each extra is "" when its column is empty.
		Intent intent = new Intent(context, BleStartDataReceiveHeartRateFixService.class);
		intent.putExtra("MacAddress", macAddress);
		intent.putExtra("FirmwareVersion", getFirmwareVersion(context));
		intent.putExtra("Type", getPairedDeviceValue(context, "DEVICE_HWVER"));
		context.startService(intent);
	}

	/** Stops receiving band data (e.g. on logout). */
	public static void stopBleDataReceiveService(Context context, LsBleManager lsBleManager) {
		Log.d(TAG, "stopBleDataReceiveService");
		try {
			// Falls back to the LsBleManager singleton when no manager is passed. The measure
			// device is cleared before data receiving is stopped.
			LsBleManager manager = lsBleManager != null ? lsBleManager : LsBleManager.getInstance();
			if (manager != null) {
				manager.setMeasureDevice(null);
				manager.stopDataReceiveService();
			}
		} catch (Exception e) {
			Log.d(TAG, "stopBleDataReceiveService : " + e);
		}
		// Both receiving services are stopped, whichever one is running. Stopping a service that
		// isn't running does nothing.
		context.stopService(new Intent(context, BleStartDataReceiveHeartRateFixService.class));
		context.stopService(new Intent(context, BleStartDataReceiveService.class));
	}

	/*
	 * Pushing the stored settings to the paired band (the callers check that it is connected): each
	 * writes one item through LsBleManager.updateDeviceSetting; switches are "0" off, "1" on.
	 */

	private static void pushSetting(Context context, LsBleManager lsBleManager, String item, String value) {
		String macAddress = getMacAddress(context);
		Log.d(TAG, "push " + item + "=" + value + " to " + macAddress);
		// Without a manager or a paired address the item is only logged and nothing is sent.
		if (lsBleManager != null && macAddress.length() > 0) {
			lsBleManager.updateDeviceSetting(macAddress, item, value);
		}
	}

	/** The call reminder switch, and the alarms as "isOpen|HH:mm|weeks" joined by ";". */
	public static void setCallReminderAndAlarmClock(Context context, LsBleManager lsBleManager) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		pushSetting(context, lsBleManager, "CallReminder", String.valueOf(dbHelper.getCallReminderSetting()));
		StringBuilder alarms = new StringBuilder();
		// Each alarm becomes "IsOpen|HH:mm|Weeks". For example, an open alarm at 7:05 and a closed
		// one at 22:30 give "1|07:05|w1;0|22:30|w2", where w1 and w2 are the stored Weeks texts.
		// With no alarms an empty string is pushed.
		for (ContentValues alarm : dbHelper.getAlarmClocks()) {
			if (alarms.length() > 0) {
				alarms.append(';');
			}
			alarms.append(alarm.getAsInteger("IsOpen")).append('|')
					.append(String.format(Locale.US, "%02d:%02d", alarm.getAsInteger("Hour"), alarm.getAsInteger("Minute")))
					.append('|').append(alarm.getAsString("Weeks"));
		}
		pushSetting(context, lsBleManager, "AlarmClock", alarms.toString());
	}

	/** The logged-in user's daily step target (its stored sport settings), "0" when none is set. */
	public static void setStepGoal(Context context, LsBleManager lsBleManager) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		// Looks up the logged-in user's id through their name, then reads that user's sport
		// settings.
		int userId = dbHelper.getUserIdByUserName(dbHelper.getLoginUserInfo().getUserName());
		SportConfig[] configs = dbHelper.getAutoSportConfigData(String.valueOf(userId));
		// Only the first config's target is sent. A null result sends "0".
		pushSetting(context, lsBleManager, "StepGoal", String.valueOf(configs != null ? configs[0].getTargetFootSteps() : 0));
	}

	public static void setScreenMode(Context context, LsBleManager lsBleManager) {
		pushSetting(context, lsBleManager, "ScreenMode", String.valueOf(new DatabaseHelper(context).getScreenModeSetting()));
	}

	public static void setMessageReminder(Context context, LsBleManager lsBleManager) {
		pushSetting(context, lsBleManager, "MessageReminder",
				String.valueOf(new DatabaseHelper(context).getMessageReminderSetting()));
	}

	public static void setWearingStyle(Context context, LsBleManager lsBleManager) {
		pushSetting(context, lsBleManager, "WearingStyle", String.valueOf(new DatabaseHelper(context).getWearingStyleSetting()));
	}

	public static void setHeartRateEn(Context context, LsBleManager lsBleManager) {
		pushSetting(context, lsBleManager, "HeartRateEn", String.valueOf(new DatabaseHelper(context).getHeartRateEnSetting()));
	}

	/** The sleep window of the settings (prefs PREF_SLEEP_START / END, hours; 21 to 9 by default) as "start-end". */
	public static void setNightMode(Context context, LsBleManager lsBleManager) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The default window is pushed as "21-9". The end may be lower than the start, because the
		// window runs over midnight.
		pushSetting(context, lsBleManager, "NightMode", sp.getInt("PREF_SLEEP_START", 21) + "-" + sp.getInt("PREF_SLEEP_END", 9));
	}
}
