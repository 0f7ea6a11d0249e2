package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * Uploads, as one JSON batch, the user's not yet uploaded sport records of the sport type and
 * auto-measure flag given (String extras "SportType", "AutoMeasure"; "FromActivity" names the
 * caller), then broadcasts iCare_UPLOAD_JSON_SPORT_RECORD_SERVICE with the String extra "result"
 * ("0" = done, "2" = login no longer valid). Only its declaration for now; the wristband issue
 * gives it its web call.
 */
public class SportRecordJsonUploadService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
