/*
 * Activity base that sets up the database helper, login user, orientation and BLE manager before
 * subclass code runs. It also offers setContentWithTitle, which lays out a screen under a shared
 * custom title bar. setContentWithTitle must be called before any content is set, because it
 * requests the window feature itself.
 */
package com.zendarel.utility;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.ble.LsBleManager;
import com.meldarix.temperature.utility.RequestPermissionActivity;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;

import tw.com.wgh3h_SEE.R;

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

	/**
	 * Sets the screen's layout under the custom title bar (titlebar) with that title, the title
	 * button hidden and the back arrow pressing back. Called in place of setContentView.
	 */
	protected void setContentWithTitle(int layoutResID, int title) {
		// The feature request has to come before setContentView, which is why this method replaces
		// that call; the platform rejects feature requests once content exists.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResID);
		if (customTitleSupported) {
			// The title layout can only be installed after the content view is set.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}

		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		// Each title view is looked up by id and used only if found, so a window without the
		// custom title still works.
		if (myTitleText != null) {
			myTitleText.setText(title);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.GONE);
		}
		// 返回鍵
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
	}
}
