/*
 * Loads the logged-in member's record on opening and keeps it in md, which save edits and sends
 * back. Without a new photo, save goes straight to the update; with one, the upload runs first and
 * the receiver sets its result as the profile image, then starts the update. The measuring targets
 * are sent separately. One receiver handles all four results, always closes the progress dialog
 * first, then shows the outcome. After a successful update, a changed password is written to the
 * local user table so that later calls use it.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.entity.MemberData;
import com.zendarel.service.AddMeasureTimesService;
import com.zendarel.service.GetUserInfoService;
import com.zendarel.service.UpdateUserService;
import com.zendarel.service.UploadProfileImageToTempService;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * Member settings (main page menu): shows the member's data from GetUserInfoService and saves changes
 * (a new password too) with UpdateUserService, a picked photo first going up with
 * UploadProfileImageToTempService; sets the weekly blood-pressure and glucose measuring targets with
 * AddMeasureTimesService; opens the bug report (debug).
 */
public class MySetting extends MainActivity {

	private static final String TAG = "MySetting";
	private static final String GetUserInfoService = "iCare_GET_USER_INFO_SERVICE";
	private static final String UpdateUserService = "iCare_UPDATE_USER_SERVICE";
	private static final String UploadProfileImageService = "iCare_UPLOAD_PROFILEIMAGE_TO_TEMP_SERVICE";
	private static final String AddMeasureTimesService = "iCare_ADD_MEASURE_TIMES_SERVICE";

	private MemberProfileForm form;
	private TextView tvAccount;
	private EditText etNewPassword;
	private EditText etBpTimes;
	private EditText etBgTimes;
	private MemberData md;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentWithTitle(R.layout.my_setting, R.string.strMemberSetting);

		form = new MemberProfileForm(this);
		tvAccount = (TextView) findViewById(R.id.tvAccount);
		tvAccount.setText(userinfo.getUserName());
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etBpTimes = (EditText) findViewById(R.id.etBpTimes);
		etBgTimes = (EditText) findViewById(R.id.etBgTimes);
		// The local reminder settings "0" and "1" seed the blood-pressure and glucose target
		// fields.
		etBpTimes.setText(String.valueOf(dbHelper.getReminderSetting("0")));
		etBgTimes.setText(String.valueOf(dbHelper.getReminderSetting("1")));

		((Button) findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		((Button) findViewById(R.id.btnSaveTargets)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveTargets();
			}
		});
		((Button) findViewById(R.id.btnBugReport)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MySetting.this, debug.class);
				startActivity(intent);
			}
		});

		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { GetUserInfoService, UpdateUserService, UploadProfileImageService,
				AddMeasureTimesService }) {
			filter.addAction(action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiver, filter);

		// Without internet no load starts, so md stays null and save does nothing.
		if (commonfun.haveInternet(this, true)) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.processing), true);
			Intent intent = new Intent();
			intent.setClass(this, GetUserInfoService.class);
			startService(intent);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!form.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// 回到主頁面
		Intent intent = new Intent();
		intent.setClass(MySetting.this, MyMainPage.class);
		startActivity(intent);
		finish();
	}

	private void save() {
		// md is null until the load succeeds, so a save before that, or while offline, is skipped
		// without a message.
		if (md == null || !commonfun.haveInternet(this, true)) {
			return;
		}
		form.read(md);
		md.setAccount(userinfo.getUserName());
		// The stored password goes out as the old password; an empty new-password field sends the
		// stored password again, so only the profile changes.
		md.setOldPassword(userinfo.getUserPwd());
		String newPassword = etNewPassword.getText().toString();
		md.setPassword(newPassword.length() > 0 ? newPassword : userinfo.getUserPwd());
		// The image is sent empty unless the upload's result replaces it in the receiver.
		md.setProfileImg("");
		progressDialog = ProgressDialog.show(this, "", getString(R.string.processing), true);
		Intent intent = new Intent();
		if (form.photo != null) {
			intent.putExtra("profileimg", form.photo);
			intent.putExtra("filename", form.photoName);
			intent.setClass(this, UploadProfileImageToTempService.class);
		} else {
			intent.putExtra("MemberData", new Parcelable[] { md });
			intent.setClass(this, UpdateUserService.class);
		}
		startService(intent);
	}

	private void saveTargets() {
		if (commonfun.haveInternet(this, true)) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.processing), true);
			Intent intent = new Intent();
			intent.putExtra("bpMeasureTimes", etBpTimes.getText().toString().trim());
			intent.putExtra("bgMeasureTimes", etBgTimes.getText().toString().trim());
			intent.setClass(this, AddMeasureTimesService.class);
			startService(intent);
		}
	}

	private void showMessage(int message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.submit, null).show();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every result closes the dialog first; the upload branch then opens a new one for the
			// update it starts.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");
			Log.d(TAG, intent.getAction() + " result = " + result);
			if (intent.getAction().equals(GetUserInfoService)) {
				if ("0".equals(result)) {
					md = (MemberData) intent.getParcelableExtra("data");
					form.show(md);
				} else {
					showMessage(R.string.network_not_stable_can_not_get_data);
				}
			} else if (intent.getAction().equals(UploadProfileImageService)) {
				if (result != null && result.length() > 0) {
					// photo is cleared so that a later save without a new pick does not upload the
					// same image again.
					md.setProfileImg(result);
					form.photo = null;
					progressDialog = ProgressDialog.show(MySetting.this, "", getString(R.string.processing), true);
					Intent update = new Intent();
					update.putExtra("MemberData", new Parcelable[] { md });
					update.setClass(MySetting.this, UpdateUserService.class);
					startService(update);
				} else {
					showMessage(R.string.update_fail);
				}
			} else if (intent.getAction().equals(UpdateUserService)) {
				if ("0".equals(result)) {
					// When the saved password differs from the stored one, the user row is
					// rewritten and userinfo reloaded so that later requests carry the new
					// password, and the field is emptied.
					if (!md.getPassword().equals(userinfo.getUserPwd())) {
						dbHelper.insertUser(userinfo.getUserName(), md.getPassword(), MySetting.this);
						userinfo = dbHelper.getLoginUserInfo();
						etNewPassword.setText("");
					}
					// The birthday is copied into the local user table after every successful
					// update.
					dbHelper.updateBirthdayInUserTable(userinfo.getUserName(), md.getBirDay());
					showMessage(R.string.save_success);
				} else if ("2".equals(result)) {
					showMessage(R.string.login_result_error_code_2);
				} else if ("51".equals(result)) {
					showMessage(R.string.email_used);
				} else {
					showMessage(R.string.update_fail);
				}
			} else if (intent.getAction().equals(AddMeasureTimesService)) {
				// Any result other than "0", null included, counts as a failure.
				showMessage("0".equals(result) ? R.string.save_success : R.string.update_fail);
			}
		}
	};
}
