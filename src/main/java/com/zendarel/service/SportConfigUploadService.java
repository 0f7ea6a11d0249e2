package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * Uploads the user's sport settings (the SportConfig extra "SptcDatas"; "FromActivity" names the
 * caller) to the web service, then broadcasts iCare_UPLOAD_CONFIG_RECORD_SERVICE with the boolean
 * extra "result". Only its declaration for now; the sport issue gives it its web call.
 */
public class SportConfigUploadService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
