package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * Fetches the user's raw wristband sleep values kept on the web service, then broadcasts
 * iCare_GET_ORIGINAL_SLEEP_RECORDS_SERVICE with the String extra "result" ("0" = done). Only its
 * declaration for now; the wristband issue gives it its web call.
 */
public class GetOriginalSleepRecordsService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
