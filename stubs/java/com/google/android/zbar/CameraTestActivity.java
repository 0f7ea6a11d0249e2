/*
 * Stand-in for the QR-code scanner screen of the ZBar camera library (com.google.android.zbar),
 * which no registry serves. The real screen reads a code with the camera and finishes with
 * RESULT_OK and the code's text as the String extra "MacAddress" (a band's 12-digit MAC, or
 * "MAC,FW" with its firmware). This stand-in has no camera: it finishes at once with the code that
 * the run put in front of it (codeInView), or RESULT_CANCELED when there is none.
 */
package com.google.android.zbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CameraTestActivity extends Activity {
	private static String codeInView;

	/** The text of the QR code that the next scan reads; null for none. */
	public static void codeInView(String text) {
		codeInView = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (codeInView != null) {
			setResult(RESULT_OK, new Intent().putExtra("MacAddress", codeInView));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
