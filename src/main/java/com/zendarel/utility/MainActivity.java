package com.zendarel.utility;

import android.os.Bundle;

import com.calrovia.ble.LsBleManager;
import com.meldarix.temperature.utility.RequestPermissionActivity;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;

/**
 * Base of the screens that have a title bar and may ask for runtime permissions. It fills the
 * shared fields before the subclass code runs. It adds no content and requests no window
 * feature, because every subclass calls requestWindowFeature after super.onCreate.
 */
public class MainActivity extends RequestPermissionActivity {

	protected UserInfo userinfo;
	protected DatabaseHelper dbHelper;
	protected CommonFunction commonfun;
	protected int orient;
	protected LsBleManager mLsBleManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new DatabaseHelper(this);
		commonfun = new CommonFunction();
		userinfo = dbHelper.getLoginUserInfo();
		orient = getResources().getConfiguration().orientation;
		mLsBleManager = LsBleManager.getInstance();
	}
}
