package com.meldarix.temperature.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a bitmap as PNG, either to <external storage>/Temperature/ or to the app's files dir.
 * The FileProvider paths must cover both (external-path and files-path).
 */
public class BmpHelper {
	private static final String TAG = "BmpHelper";
	public static final String EXTERNAL_DIR = "Temperature";

	/**
	 * @return the written file, or null if external storage is not writable or the write failed
	 */
	public static File saveBmpToExternal(Bitmap bmp, String name) {
		try {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return null;
			}
			File dir = new File(Environment.getExternalStorageDirectory(), EXTERNAL_DIR);
			if (!dir.exists() && !dir.mkdirs()) {
				return null;
			}
			return writePng(bmp, new File(dir, name));
		} catch (Exception e) {
			Log.d(TAG, "saveBmpToExternal " + e.toString());
			return null;
		}
	}

	/**
	 * @return the written file in context.getFilesDir(), or null if the write failed
	 */
	public static File saveBmpToInternal(Context context, Bitmap bmp, String name) {
		try {
			return writePng(bmp, new File(context.getFilesDir(), name));
		} catch (Exception e) {
			Log.d(TAG, "saveBmpToInternal " + e.toString());
			return null;
		}
	}

	private static File writePng(Bitmap bmp, File file) throws Exception {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				return null;
			}
			fos.flush();
		} finally {
			fos.close();
		}
		return file;
	}
}
