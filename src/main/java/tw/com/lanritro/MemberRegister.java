/*
 * Runs registration as a chain of service calls driven by one broadcast receiver. register
 * validates the form and starts the existence check. A "0" from that check leads either to the
 * photo upload or straight to account creation, and the upload's result becomes the profile image
 * before creation. A "0" from creation returns to login with the credentials. md holds the member
 * across these steps and stays null until register runs. The birthday lookup runs on its own and
 * only fills in gender and area.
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

import com.zendarel.entity.MemberData;
import com.zendarel.service.CheckUserExistService;
import com.zendarel.service.CreateNewUserService;
import com.zendarel.service.GetUserInfoBy101GroupMemberService;
import com.zendarel.service.UploadProfileImageToTempService;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * New member registration (opened from login). The member's data is checked with
 * CheckUserExistService; gender and area are filled in from GetUserInfoBy101GroupMemberService once
 * name and birthday are known; a picked photo goes up with UploadProfileImageToTempService; then
 * CreateNewUserService makes the account and login opens anew in place of the one that opened it, to log
 * the new member in (extras login, username, password), or with extra msg when the network failed.
 */
public class MemberRegister extends MainActivity {

	private static final String TAG = "MemberRegister";
	/**
	 * These are the actions the services broadcast back, matched in onReceive. In the X.class
	 * expressions below, the same names still refer to the imported service classes.
	 */
	private static final String CheckUserExistService = "iCare_CHECK_USER_EXIT_SERVICE";
	private static final String CreateNewUserService = "iCare_CREATE_NEW_USER_SERVICE";
	private static final String UploadProfileImageService = "iCare_UPLOAD_PROFILEIMAGE_TO_TEMP_SERVICE";
	private static final String GetUserInfoBy101Service = "iCare_GET_USER_INFO_BY101GROUPMEMBER_SERVICE";

	private EditText etAccount;
	private EditText etPassword;
	private EditText etPassword2;
	private MemberProfileForm form;
	private MemberData md;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentWithTitle(R.layout.member_register, R.string.register);

		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword2 = (EditText) findViewById(R.id.etPassword2);
		form = new MemberProfileForm(this);
		form.onBirthdaySet = new Runnable() {
			public void run() {
				// 101 團體會員：以姓名與生日帶入性別與地區
				if (form.etName.getText().toString().trim().length() > 0) {
					startMemberService(GetUserInfoBy101GroupMemberService.class, memberData());
				}
			}
		};
		((Button) findViewById(R.id.btnRegister)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
			}
		});

		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { CheckUserExistService, CreateNewUserService, UploadProfileImageService,
				GetUserInfoBy101Service }) {
			filter.addAction(action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered in onCreate and unregistered in onDestroy, so results that arrive while the
		// screen is in the background still drive the chain.
		registerReceiver(receiver, filter);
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

	private MemberData memberData() {
		// Starts from a blank record with gender "true". The account is trimmed and lower-cased,
		// the password is kept exactly as typed, and form.read then overwrites the profile fields.
		MemberData data = new MemberData("", "", "", "", "", "", "", "", "", "", "true", "");
		data.setAccount(etAccount.getText().toString().trim().toLowerCase());
		data.setPassword(etPassword.getText().toString());
		form.read(data);
		return data;
	}

	private void register() {
		md = memberData();
		// The checks run in order and only the first failure is shown; the confirmation is
		// compared with the untrimmed second field. Only after haveInternet passes are the
		// progress dialog and the existence check started.
		if (md.getAccount().length() == 0 || md.getPassword().length() == 0 || md.getEmail().length() == 0) {
			showMessage(getString(R.string.reg_fill_required));
		} else if (md.getBirDay().length() == 0) {
			showMessage(getString(R.string.reg_birthday_required));
		} else if (!md.getPassword().equals(etPassword2.getText().toString())) {
			showMessage(getString(R.string.reg_password_differs));
		} else if (commonfun.haveInternet(this, true)) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.processing), true);
			startMemberService(CheckUserExistService.class, md);
		}
	}

	private void startMemberService(Class<?> service, MemberData data) {
		Intent intent = new Intent();
		// The record is sent as a one-element Parcelable array under "MemberData".
		intent.putExtra("MemberData", new Parcelable[] { data });
		intent.setClass(this, service);
		startService(intent);
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.submit, null).show();
	}

	/** Opens login with these extras, in place of the login under it, and closes the register screen. */
	private void goToLogin(Intent intent) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		// CLEAR_TOP without single-top closes the existing login and everything above it, and a
		// new login receives these extras; finish then closes registration as well.
		intent.setClass(this, login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void networkFailed() {
		goToLogin(new Intent().putExtra(login.MESSAGE_KEY_ONE, "network"));
	}

	/** The server refused: its message is shown. */
	private void refused(Intent intent) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		String message = intent.getStringExtra("Message");
		// An empty or missing server message falls back to the generic error text, and the form
		// stays open for correction.
		showMessage(message != null && message.length() > 0 ? message : getString(R.string.unknow_error));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			Log.d(TAG, intent.getAction() + " result = " + result);
			// The lookup is handled before the md check because it can arrive before register has
			// run. Any result other than "0" is ignored.
			if (intent.getAction().equals(GetUserInfoBy101Service)) {
				if ("0".equals(result)) {
					MemberData data = (MemberData) intent.getParcelableExtra("data");
					form.setGender(data.getGender());
					form.setArea(data.getArea());
				}
			} else if (md == null) {
				return;
			} else if (result == null || result.length() == 0) {
				networkFailed();
			} else if (intent.getAction().equals(CheckUserExistService)) {
				// "0" lets registration go on; any other code shows the server's message.
				if (!result.equals("0")) {
					refused(intent);
				} else if (form.photo != null) {
					Intent upload = new Intent();
					upload.putExtra("profileimg", form.photo);
					upload.putExtra("filename", form.photoName);
					upload.setClass(MemberRegister.this, UploadProfileImageToTempService.class);
					startService(upload);
				} else {
					startMemberService(CreateNewUserService.class, md);
				}
			} else if (intent.getAction().equals(UploadProfileImageService)) {
				// The upload's result is stored as md's profile image, so the account is created
				// with it.
				md.setProfileImg(result);
				startMemberService(CreateNewUserService.class, md);
			} else if (result.equals("0")) {
				goToLogin(new Intent().putExtra("login", "true").putExtra("username", md.getAccount())
						.putExtra("password", md.getPassword()));
			} else {
				refused(intent);
			}
		}
	};
}
