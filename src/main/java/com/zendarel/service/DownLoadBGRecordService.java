package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

/**
 * Downloads the user's blood glucose records from the server into the local database, then
 * broadcasts "iCare_DOWN_LOAD_BLOODGLUCOSE_SERVICE" (category DEFAULT) with the String extra
 * "result" ("0" on success), which NewOrEditBloodglucose waits for.
 * Only its declaration for now: the glucose issue gives it its web call. Until then it broadcasts
 * nothing, so the page keeps what it has.
 */
public class DownLoadBGRecordService extends MainService
{
	public static final String ACTION = "iCare_DOWN_LOAD_BLOODGLUCOSE_SERVICE";

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Log.d("DownLoadBGRecordService", "no download yet");
	}
}
