package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * Downloads the user's sport settings (the daily step target) from the web service into the local
 * database, then broadcasts iCare_DOWN_LOAD_SPORT_CONFIG_SERVICE with the String extra "result"
 * ("0" = done). Only its declaration for now; the sport issue gives it its web call.
 */
public class DownLoadSportConfigService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
