package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * Uploads the heart-rate records given (HeartRateRecord[] extra "HrData"; "FromActivity" names the
 * caller), then broadcasts iCare_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE with the String extra
 * "result" ("0" or "5" = done, "2" = login no longer valid, "6" = log out). Only its declaration
 * for now; the wristband issue gives it its web call.
 */
public class HeartRateRecordUploadService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
