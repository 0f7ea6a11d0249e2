/*
 * Stand-in for the QR-code scanner screen of the ZBar camera library (com.google.android.zbar),
 * which no registry serves. The real screen reads a code with the camera and finishes with
 * RESULT_OK and the code's text as the String extra "MacAddress" (a band's 12-digit MAC, or
 * "MAC,FW" with its firmware). This stand-in scans nothing yet: it finishes with RESULT_CANCELED.
 */
package com.google.android.zbar;

import android.app.Activity;
import android.os.Bundle;

public class CameraTestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
