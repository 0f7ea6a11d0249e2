/*
 * Base activity that, in onCreate, opens the database helper, loads the logged-in user from it and
 * records the current orientation in protected fields for subclasses. The helper must exist before
 * getLoginUserInfo can be called, hence the order.
 */
package com.zendarel.utility;

import android.app.Activity;
import android.os.Bundle;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;

/**
 * Base of the plain screens (no fragments, no permission requests). Like MainActivity it fills
 * the shared fields in onCreate and leaves content and window features to the subclass.
 */
public class ActivityNoMenu extends Activity {

	protected UserInfo userinfo;
	protected DatabaseHelper dbHelper;
	protected CommonFunction commonfun;
	protected int orient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new DatabaseHelper(this);
		commonfun = new CommonFunction();
		userinfo = dbHelper.getLoginUserInfo();
		orient = getResources().getConfiguration().orientation;
	}
}
