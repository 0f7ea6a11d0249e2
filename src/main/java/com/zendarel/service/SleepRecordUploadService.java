package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * Uploads the sleep records given (SleepRecord[] extra "SlpData"; "FromActivity" names the
 * caller), then broadcasts iCare_UPLOAD_JSON_SLEEP_RECORD_SERVICE with the String extra "result"
 * ("0" = done, "2" = login no longer valid). Only its declaration for now; the wristband issue
 * gives it its web call.
 */
public class SleepRecordUploadService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
