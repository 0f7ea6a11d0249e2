/*
 * IntentService base that loads the database helper and the logged-in user once in onCreate.
 * Queued intents are then handled one at a time on a single worker thread. Its own onHandleIntent
 * does nothing, so subclasses override it.
 */
package com.zendarel.utility;

import android.app.IntentService;
import android.content.Intent;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.UserInfo;

/**
 * Base of the web-service IntentServices. The logged-in user and the database are ready in
 * onCreate, before onHandleIntent runs on the worker thread. dbHelper is not final, because a
 * subclass may replace it.
 */
public class MainService extends IntentService {

	protected UserInfo userinfo;
	protected DatabaseHelper dbHelper;

	public MainService() {
		super("MainService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DatabaseHelper(this);
		userinfo = dbHelper.getLoginUserInfo();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
