/*
 * Runs the sign-in screen and the chain of work that follows a successful sign-in. Credentials
 * from the form, or from the launching intent, go to LoginService, which answers through a
 * broadcast handled by the inner ResponseReceiver. On success the receiver stores the user,
 * registers a push token through SetRegID, and starts three data services with BaseDataService.
 * Each of those services answers with its own broadcast and sets one boolean flag. CheckToMain
 * opens MyMainPage only once all three flags are true. The flags, the progress dialog and
 * strName/strPwd are activity fields shared by the listeners, the receiver and the dialog
 * callbacks.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MealLimit;
import com.zendarel.entity.MemberPlan;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AndroidPNUploadService;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.service.GetWgtBeginService;
import com.zendarel.service.LoginService;
import com.zendarel.service.SendVerificationEmailService;
import com.meldarix.temperature.utility.RequestPermissionActivity;
import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;

import org.androidpn.client.ServiceManager;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.wgh3h_SEE.R;

public class login extends RequestPermissionActivity {

	/**
	 * Reloaded from the local database in onCreate and again in setIsGroupFlag, so it follows
	 * whichever user insertUser stored last.
	 */
	protected UserInfo userinfo;
	/**
	 * Built at field initialisation with the activity as context, and shared by onCreate, the
	 * success paths, updateLocalData and the switch-account dialog.
	 */
	protected DatabaseHelper dbHelper = new DatabaseHelper(this);
	CommonFunction commonfun = new CommonFunction();
	/**
	 * One-shot guards for the service broadcasts: once a flag is set, later broadcasts of the same
	 * action are skipped, so repeated answers cannot run CheckToMain twice for the same service.
	 */
	private boolean blIsGetSportClass = false;
	private boolean blIsGetSportItem = false;
	private boolean blIsGetWgtBeginService = false;
	private boolean blIsGetMemberPlan = false;
	/**
	 * Set as soon as a login result arrives so later login broadcasts are ignored. Every failure
	 * branch, and the cancel button of the switch-account dialog, sets it back to false so the
	 * user can try again.
	 */
	private boolean blIsLogin = false;
	private boolean blIsCheckGroup = false;
	/**
	 * True when the login came through the registration path, and passed on to MyMainPage as
	 * "isRegisterResult".
	 */
	private boolean isRegister = false;

	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	public EditText etUserName;
	private ResponseReceiver receiver;

	/**
	 * Credentials of the login in progress. They are kept here so the switch-account dialog's
	 * confirm button can still write them after the broadcast that carried them is gone.
	 */
	private String strName;
	private String strPwd;

	/**
	 * Intent extra key; when it is present, onCreate opens with the "network unstable, cannot
	 * register" message.
	 */
	public static final String MESSAGE_KEY_ONE = "msg";
	/**
	 * Sender id passed to GCMRegistrar.register when no push registration id is stored yet.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login);

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.rlLoginMain);
		// Tapping the background hides the keyboard. Returning false leaves the touch unconsumed,
		// so child views still get their own events.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard(login.this);
				return false;
			}
		});

		userinfo = dbHelper.getLoginUserInfo();

		etUserName = (EditText) findViewById(R.id.etUserName);
		// Three optional intent extras change the start-up: "msg" shows a registration-failure
		// notice, "login" signs in at once with the "username" and "password" extras through the
		// registration variant of CheckAccount, and "name" only pre-fills the user name field.
		if (getIntent().getStringExtra(MESSAGE_KEY_ONE) != null) {

			alertDialog = getAlertMessageDialog("", getResources().getString(R.string.network_not_stable) + "，\r\n"
					+ getResources().getString(R.string.can_not_registration) + "，\r\n"
					+ getResources().getString(R.string.please_try_again) + "！");
			alertDialog.show();
		}
		if (getIntent().getStringExtra("login") != null) {

			// The user name is lowercased here because the two-argument CheckAccount passes it to
			// the service unchanged.
			strName = getIntent().getStringExtra("username").toLowerCase();
			strPwd = getIntent().getStringExtra("password");

			CheckAccount(strName, strPwd);
		}
		if (getIntent().getStringExtra("name") != null) {
			etUserName.setText(getIntent().getStringExtra("name"));
		}

		// One listener serves both the user name and password fields. Only Enter on key-down is
		// handled. It tests just the user name for emptiness and leaves the password test to
		// CheckAccount.
		View.OnKeyListener onKeyListener = new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean bRet = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					String username = etUserName.getText().toString();
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						if (username.equals("")) {
							etUserName.requestFocus();
							Toast.makeText(login.this, getResources().getString(R.string.enter_account_password), Toast.LENGTH_SHORT)
									.show();
						} else {
							CheckAccount();
						}
						// Returning true consumes Enter, so the field does not also act on it, for
						// example by inserting a line break.
						bRet = true;
						break;
					default:
						break;
					}
				}
				return bRet;
			}
		};
		((EditText) findViewById(R.id.etUserName)).setOnKeyListener(onKeyListener);
		((EditText) findViewById(R.id.etPwd)).setOnKeyListener(onKeyListener);

		((TextView) findViewById(R.id.tvRegister)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Registration is only opened when a connection exists; otherwise the
				// network-unstable dialog is shown instead.
				if (commonfun.haveInternet(login.this, false)) {
					Intent intent = new Intent();
					intent.setClass(login.this, MemberRegister.class);
					startActivity(intent);
				} else {
					alertDialog = getAlertMessageDialog("",
							getResources().getString(R.string.network_not_stable));
					alertDialog.show();
				}
			}
		});

		((TextView) findViewById(R.id.tvGetAcdAndPwd)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(login.this, GetAccountAndPasswordActivity.class);
				startActivity(intent);
			}
		});

		((EditText) findViewById(R.id.etUserName)).setOnClickListener(new View.OnClickListener() {
			// Both values are read once, when the listener is created, so the comparison in
			// onClick uses the field's text at that moment.
			String username = etUserName.getText().toString();
			String origVal = getResources().getString(R.string.enter_account);

			public void onClick(View v) {
				if (username.equals(origVal)) {
					etUserName.setText("");
				}
			}
		});

		((TextView) findViewById(R.id.tvLogin)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hides the keyboard first so the progress or error dialog that follows is not
				// covered.
				hideSoftKeyboard(login.this);
				String username = etUserName.getText().toString();
				EditText etPassword = (EditText) findViewById(R.id.etPwd);
				String password = etPassword.getText().toString();

				// Focus goes to the first empty field, user name before password. Fields holding
				// only spaces pass this test, but CheckAccount trims them and then returns without
				// any message.
				if (username.equals("") || password.equals("")) {
					if (username.equals("")) {
						etUserName.requestFocus();
					} else if (password.equals("")) {
						etPassword.requestFocus();
					}
					Toast.makeText(login.this, getResources().getString(R.string.enter_account_password), Toast.LENGTH_SHORT).show();
				} else {
					CheckAccount();
				}

			}
		});

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference flag is written before the request, so the permission prompt runs only on
		// the first launch, whatever the user answers.
		if (!sp.getBoolean("initialPermissionCheck", false)) {
			sp.edit().putBoolean("initialPermissionCheck", true).apply();
			String requestPermissionArray[] = new String[6];
			requestPermissionArray[0] = "android.permission.ACCESS_COARSE_LOCATION";
			requestPermissionArray[1] = "android.permission.ACCESS_FINE_LOCATION";
			requestPermissionArray[2] = "android.permission.WRITE_EXTERNAL_STORAGE";
			requestPermissionArray[3] = "android.permission.READ_CONTACTS";
			requestPermissionArray[4] = "android.permission.READ_PHONE_STATE";
			requestPermissionArray[5] = "android.permission.CAMERA";
			startRequest(requestPermissionArray);
		}

		// 註冊廣播：監聽某個 Service 所廣播出來的訊息
		receiver = new ResponseReceiver();
		// The receiver listens for seven actions. Each filter needs CATEGORY_DEFAULT to match
		// broadcasts that carry that category.
		IntentFilter if1 = new IntentFilter(ResponseReceiver.GetLoginService);
		IntentFilter if2 = new IntentFilter(ResponseReceiver.GetWeightService);
		IntentFilter if3 = new IntentFilter(ResponseReceiver.GetSportClassService);
		IntentFilter if4 = new IntentFilter(ResponseReceiver.GetSportItemService);
		IntentFilter if5 = new IntentFilter(ResponseReceiver.GetMemberPlanService);
		IntentFilter if6 = new IntentFilter(ResponseReceiver.SendVerificationEmailService);

		if1.addCategory(Intent.CATEGORY_DEFAULT);
		if2.addCategory(Intent.CATEGORY_DEFAULT);
		if3.addCategory(Intent.CATEGORY_DEFAULT);
		if4.addCategory(Intent.CATEGORY_DEFAULT);
		if5.addCategory(Intent.CATEGORY_DEFAULT);
		if6.addCategory(Intent.CATEGORY_DEFAULT);

		registerAppReceiver(receiver, if1);
		registerAppReceiver(receiver, if2);
		registerAppReceiver(receiver, if3);
		registerAppReceiver(receiver, if4);
		registerAppReceiver(receiver, if5);
		registerAppReceiver(receiver, if6);

		// This literal must stay equal to ResponseReceiver.GetUrgeCurrentGroupService, because
		// onReceive compares the action with that field.
		IntentFilter if7 = new IntentFilter("iCare_GET_URGECURRENTGROUP_SERVICE");
		if7.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(receiver, if7);

	}

	/**
	 * Android 13 (TIRAMISU) added the exported flag. From that level the receiver is registered as
	 * not exported, so only broadcasts from this app reach it. Older levels use the overload
	 * without the flag.
	 */
	private void registerAppReceiver(BroadcastReceiver r, IntentFilter f) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(r, f);
		}
	}

	/**
	 * Cancels a spinner that is still showing when the activity leaves the screen, so it is not
	 * left behind on a window that is going away.
	 */
	protected void onStop() {
		super.onStop();
		Log.d("Debug", "Login : onStop");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Debug", "Login : onDestroy");
		// Matches the registrations made in onCreate. All seven filters share this one receiver
		// object.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {

		super.onResume();
		Log.d("Debug", "Login : onResume");
		String content_ble_err = "";
		// The BLE text is appended to the error message only when the device lacks the Bluetooth
		// LE feature.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			content_ble_err = getResources().getString(R.string.no_support_bluetooth4_0);
		}

		String androidVersion = getResources().getString(R.string.android_version);
		String content_version_err = "";
		// Only the listed API levels get a version suffix. Example: API 17 gives the
		// android_version string plus "4.2". Any level not in the chain, including API 9, gives an
		// empty suffix.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) { // 4.2
			content_version_err = androidVersion + "4.2";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) { // 4.1
			content_version_err = androidVersion + "4.1";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { // 4.0.3
			content_version_err = androidVersion + "4.0.3";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 4.0
			content_version_err = androidVersion + "4.0";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) { // 3.2
			content_version_err = androidVersion + "3.2";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) { // 3.1
			content_version_err = androidVersion + "3.1";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) { // 3.0
			content_version_err = androidVersion + "3.0";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) { // 2.3
			content_version_err = androidVersion + "2.3";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) { // 2.2
			content_version_err = androidVersion + "2.2";
		}

		// BLE support needs both the hardware feature and API 18 (JELLY_BEAN_MR2) or later. Either
		// dialog is built again on every resume, so it appears each time the screen returns to the
		// front.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

			String title = getResources().getString(R.string.title_support_bluetooth4_0);
			String content = getResources().getString(R.string.content_support_bluetooth4_0);

			AlertDialog.Builder check_builder = new AlertDialog.Builder(this);
			if (check_builder != null) {
				check_builder.setTitle(title).setIcon(R.drawable.bt_icon).setMessage(content)
						.setPositiveButton(getResources().getString(R.string.knowit), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { // 確認鈕事件
							}
						}).setCancelable(false) 		// 按下返回鍵不執行功能
						.show();
			}

		} else {

			// The message joins the base text, the BLE error and the version error. Each of those
			// parts is empty when its check passed.
			String title = getResources().getString(R.string.title_no_support_bluetooth4_0);
			String content = getResources().getString(R.string.content_no_support_bluetooth4_0) + content_ble_err
					+ "" + content_version_err + ",";
			AlertDialog.Builder check_builder = new AlertDialog.Builder(this);
			if (check_builder != null) {
				check_builder.setTitle(title).setIcon(R.drawable.bt_icon).setMessage(content)
						.setPositiveButton(getResources().getString(R.string.knowit), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { // 確認鈕事件
							}
						}).setCancelable(false) 		// 按下返回鍵不執行功能
						.show();
			}

		}

	}

	/**
	 * 登入認證檢查
	 * 
	 */
	public void CheckAccount() {
		try {

			// Sends the form's credentials to LoginService. The outcome does not come back here;
			// it arrives later as the GetLoginService broadcast handled in ResponseReceiver.
			if (commonfun.haveInternet(this, true)) {

				// The user name is lowercased before it is sent and stored, so mixed-case input
				// maps to one account. The password is kept exactly as typed.
				strName = ((EditText) findViewById(R.id.etUserName)).getText().toString().toLowerCase();
				strPwd = ((EditText) findViewById(R.id.etPwd)).getText().toString();
				
				// Whitespace-only values count as empty here. In that case the method returns with
				// no dialog or message.
				if (strName.trim().length() == 0 || strPwd.trim().length() == 0) {
					return; // 帳密有一個空白則無法登入
				}else{
					// Indeterminate progress dialog. It is cancelled when the login broadcast
					// arrives, or in onStop.
					progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);
				
					Intent intent = new Intent();
					intent.putExtra("name", strName);
					intent.putExtra("pwd", strPwd);
					intent.setClass(this, LoginService.class);
					startService(intent);
				}

			} else {
				
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
				if (builder != null) {

					builder.setMessage(getResources().getString(R.string.no_connect_to_internet));
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
				}
			}
		} catch (Exception e) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(e.getMessage());
			b.show();
		}
	}

	/**
	 * 登入認證檢查(for註冊)
	 * 
	 */
	public void CheckAccount(String username, String password) {
		try {

			// Variant used after registration. It sends the values as given, without lowercasing,
			// and does not set strName or strPwd.
			if (commonfun.haveInternet(this, true)) {

				if (username.trim().length() == 0 || password.trim().length() == 0) {
					return; // 帳密有一個空白則無法登入
				}else{
					progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);
					
					Intent intent = new Intent();
					intent.putExtra("name", username);
					intent.putExtra("pwd", password);
					// The receiver only tests this extra for null, so the text "true" itself is
					// never read. Its presence alone selects the registration handling, which
					// skips the previous-user check.
					intent.putExtra("isRegister", "true");
					intent.setClass(this, LoginService.class);
					startService(intent);
					
				}

			} else {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
				if (builder != null) {

					builder.setMessage(getResources().getString(R.string.no_connect_to_internet));
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
				}
			}
		} catch (Exception e) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(e.toString());
			b.show();
		}
	}

	/**
	 * 定義 BroadcastReceiver
	 * 
	 */
	public class ResponseReceiver extends BroadcastReceiver {

		/**
		 * Action names matched in onReceive. Each must equal the action broadcast by its service,
		 * or that reply is never handled.
		 */
		public static final String GetLoginService = "iCare_GET_LOGIN_SERVICE";
		public static final String GetWeightService = "iCare_GET_WEIGHT_SERVICE";
		public static final String GetSportClassService = "iCare_GET_SPORTCLASS_SERVICE";
		public static final String GetSportItemService = "iCare_GET_SPROTITEM_SERVICE";
		public static final String GetMemberPlanService = "iCare_GET_MEMBER_PLAN_SERVICE";
		public static final String SendVerificationEmailService = "iCare_SEND_VERIFICATION_EMAIL_SERVICE";
		public String GetUrgeCurrentGroupService = "iCare_GET_URGECURRENTGROUP_SERVICE";

		/**
		 * The receiver has its own database helper, so inside onReceive dbHelper refers to this
		 * field rather than the activity's.
		 */
		private DatabaseHelper dbHelper = new DatabaseHelper(login.this);
		private UserInfo userinfo = dbHelper.getLoginUserInfo();

		@Override
		public void onReceive(Context context, Intent intent) {

			// Each branch checks its guard flag before the action, so a duplicate of an already
			// handled broadcast falls through every branch and is ignored.
			if (!blIsLogin && intent.getAction().equals(GetLoginService)) {

				blIsLogin = true;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				// Result codes from LoginService: 0 and 3 are success, and 2, 4, 5 and 6 each get
				// their own message. Any other number is shown inside brackets after the
				// unknown-error text.
				int iMsg = Integer.valueOf(intent.getStringExtra("result")); // 取Service結果
				if (iMsg == 0 || iMsg == 3) { // 驗證成功
					// A new spinner covers the wait for the three base-data services. CheckToMain,
					// or the cancel button of the switch-account dialog, dismisses it.
					progressDialog = ProgressDialog.show(login.this, "", getResources().getString(R.string.processing), true);
					// Registration logins store the user straight away. Normal logins first
					// compare the name with the previously signed-in user.
					if (intent.getStringExtra("isRegister") != null) {

						strName = intent.getStringExtra("name").toLowerCase();
						strPwd = intent.getStringExtra("pwd");
						isRegister = true;

						dbHelper.insertUser(strName, strPwd, login.this);
						dbHelper.resetMealLimit();

						SetRegID();
						BaseDataService(); // 驗証成功， 請取相關base data

					} else {

						strName = intent.getStringExtra("name").toLowerCase();
						strPwd = intent.getStringExtra("pwd");
						// 新增至資料庫
						UserInfo userinfo = dbHelper.getPreLoginUserInfo();
						// The user is stored directly when no previous user exists or when it is
						// the same name. A different name opens the confirm dialog, and nothing is
						// written until the user presses its confirm button.
						if (userinfo.getUserName() == null || userinfo.getUserName().length() == 0
								|| userinfo.getUserName().equals(strName)) {

							dbHelper.insertUser(strName, strPwd, login.this);
							dbHelper.resetMealLimit();

							SetRegID();
							BaseDataService(); // 驗証成功， 請取相關base data

						} else if (!userinfo.getUserName().equals(strName)) {

							alertDialog = getAlertDialog("", getResources().getString(R.string.login_again_ornot));

							alertDialog.setCancelable(false);
							alertDialog.show();
						}

					}

				} else if (iMsg == 2) { // 密碼錯誤
					
					// Clearing the flag and then emptying the password field lets the user type
					// again and resubmit at once.
					blIsLogin = false;
					alertDialog = getAlertMessageDialog("", getResources().getString(R.string.login_result_error_code_2));

					alertDialog.show();
					((EditText) findViewById(R.id.etPwd)).setText("");
				
				} else if (iMsg == 6) {
					
					blIsLogin = false;
					alertDialog = getAlertMessageDialog("", getResources().getString(R.string.login_result_error_code_6));
					alertDialog.show();

				} else if (iMsg == 4) { // 帳號未認證
					
					blIsLogin = false;

					// An account that is not yet activated right after registration gets a
					// "registration complete" notice. At a normal login the dialog instead offers
					// to resend the activation email.
					if (intent.getStringExtra("isRegister") != null) {
						isRegister = true;
						
						AlertDialog.Builder builder = new AlertDialog.Builder(login.this);
						View msgView = LayoutInflater.from(login.this).inflate(R.layout.center_titled_on_dialog, null);
						((TextView) msgView.findViewById(R.id.tvTitle)).setText(getString(R.string.register_complete_title));
						((TextView) msgView.findViewById(R.id.tvLine2)).setText(getString(R.string.register_complete));
						builder.setView(msgView);
						
						builder.setPositiveButton(getResources().getString(R.string.submit),new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,	int which) {

							}
						});
						
						builder.show();
						
						
					}else{
						// 帳號未認證
						AlertDialog.Builder builder = new AlertDialog.Builder(login.this);

						View msgView = LayoutInflater.from(login.this).inflate(R.layout.center_titled_on_dialog, null);
						builder.setView(msgView);

						TextView	tvTitle = (TextView) msgView.findViewById(R.id.tvTitle);
						tvTitle.setText(getResources().getString(R.string.account_not_activated_title));
						TextView tvMsg = (TextView) msgView.findViewById(R.id.tvLine2);
						tvMsg.setText(getResources().getString(R.string.account_not_activated));
						builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int buttonId) {
							}
						});

						builder.setNegativeButton(R.string.account_resent_activate_email, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int buttonId) {
								progressDialog = ProgressDialog.show(login.this, "", getResources().getString(R.string.processing), true);

								Intent intent = new Intent();
								intent.setClass(login.this, SendVerificationEmailService.class);
								// Uses the raw text of the user name field, not the lowercased
								// strName. The answer comes back as the
								// SendVerificationEmailService broadcast.
								intent.putExtra("userAccount", etUserName.getText().toString());
								startService(intent);
							}
						});
						builder.show();
						
					}
					
				} else if (iMsg == 5) { // 無此帳號

					blIsLogin = false;
					alertDialog = getAlertMessageDialog("", getResources().getString(R.string.account_not_exist));
					alertDialog.show();

				} else { // 驗證有誤

					blIsLogin = false;
					alertDialog = getAlertMessageDialog("",
							getResources().getString(R.string.wrong_unknown) + "(" + String.valueOf(iMsg) + ")");
					alertDialog.show();
				}

			} else if (!blIsGetWgtBeginService && intent.getAction().equals(GetWeightService)) {

				// The weight service's reply carries nothing that is used here; its arrival alone
				// completes this step.
				blIsGetWgtBeginService = true;
				CheckToMain();

			} else if (!blIsGetMemberPlan && intent.getAction().equals(GetMemberPlanService)) {

				blIsGetMemberPlan = true;
				String strRet = intent.getStringExtra("result");
				// The plan is written locally only when the result is "0". CheckToMain runs either
				// way, so a failed plan request still counts as finished.
				if (strRet.equals("0")) {
					MemberPlan mp = (MemberPlan) intent.getParcelableExtra("data");
					updateLocalData(mp);
				}
				CheckToMain();

			} else if (intent.getAction().equals(GetUrgeCurrentGroupService)) {
				// This branch has no guard flag, so every group broadcast updates the has-group
				// value and calls CheckToMain again.
				blIsCheckGroup = true;
				setIsGroupFlag(intent);
				CheckToMain();

			} else if (intent.getAction().equals(SendVerificationEmailService)) {
				
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				String strRet = intent.getStringExtra("result");
				if (strRet.equals("0")) {
					alertDialog = getAlertMessageDialog("",	getResources().getString(R.string.account_activate_email_resend));
					alertDialog.show();
				} else {
					alertDialog = getAlertMessageDialog("", getResources().getString(R.string.account_activate_email_resend_error));
					alertDialog.show();
				}
			}
		}

	}
	
	/**
	 * Registers for push messages. For a zh-CN locale it starts the androidpn ServiceManager and
	 * AndroidPNUploadService; for every other locale it uses GCM. It runs after insertUser on
	 * every path, so the stored login user is already current.
	 */
	private void SetRegID(){
		
		Log.i("XXXToken", "YYYY");
		
		if(Locale.getDefault().getLanguage()
				.equals("zh") 
				&& Locale.getDefault().getCountry().equals("CN")) {

			ServiceManager serviceManager = new ServiceManager(this);
			serviceManager.setNotificationIcon(R.drawable.notification);
			serviceManager.startService();

			Intent intent = new Intent();
			intent.setClass(this, AndroidPNUploadService.class);
			startService(intent);

		} else {
				
			try {
				// With no stored registration id, GCM registration is started and no upload is
				// made from here. With a stored id, that id is uploaded again for the current
				// user.
				if(dbHelper.GetC2DMRegId() == null || dbHelper.GetC2DMRegId().length() <= 0) {

					GCMRegistrar.register(this, SENDER_ID);
					
					Log.i("XXXToken", "YYYY 2 ");
					
				}else{
					
					// a network call: made off the main thread, which would refuse it
					new Thread(new Runnable() { public void run() {
					try {
					// upload token//
					String strResult = "";
					// The thread builds its own helper and reads the login user again, so it
					// uploads whoever is signed in when it runs.
					DatabaseHelper dbHelper = new DatabaseHelper(login.this);
					UserInfo userinfo = dbHelper.getLoginUserInfo();
					
					String METHOD_NAME = "UpdateToken";
					String NAMESPACE = "http://tempuri.org/";


					SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

					PropertyInfo uid = new PropertyInfo();
					uid.setName("id");
					uid.setValue(userinfo.getUserName());
					rpc.addProperty(uid);

					PropertyInfo pwd = new PropertyInfo();
					pwd.setName("password");
					pwd.setValue(userinfo.getUserPwd());
					rpc.addProperty(pwd);

					PropertyInfo token = new PropertyInfo();
					token.setName("token");
					token.setValue(dbHelper.GetC2DMRegId());
					rpc.addProperty(token);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					// dotNet makes ksoap2 encode the call in the way .NET web services expect. The
					// call sends the id, password and token properties to UpdateToken.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc);

					HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.example/WebService/AndroidDeviceToken.asmx");

					ht.call(NAMESPACE + METHOD_NAME, envelope);
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The service's answer is only logged. A failed upload, or an exception in the
					// thread, does not change anything in the login flow.
					strResult = result.getProperty("UpdateTokenResult").toString();
					
					Log.i("XXXToken", "YYYY 1 " + strResult);
					} catch (Exception e) {
						Log.i("XXXToken", "YYYY 3 " + e);
					}
					}}).start();
				}
				
				
			} catch (Exception e) {

				Log.i("XXXToken", "YYYY 3 ");
	          
			}
			
		}
		
	}

	/**
	 * 啟用服務取回會員基本資料
	 * 
	 */
	private void BaseDataService() {

		// The three services run at the same time and may finish in any order. Each one answers
		// with its own broadcast, which sets one of the flags CheckToMain tests.
		try {

			// 抓會員各項基礎資訊
			Intent intent = new Intent();
			intent.setClass(this, GetMemberPlanService.class);
			startService(intent);

			// 抓體重分析基礎設定
			Intent intent3 = new Intent();
			intent3.setClass(this, GetWgtBeginService.class);
			startService(intent3);

			// 查詢是否已加入團體
			Intent intentHasGroup = new Intent();
			intentHasGroup.setClass(this, GetUrgeCurrentGroupService.class);
			startService(intentHasGroup);

		} catch (Exception e) {

			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(e.getMessage() + "in BaseDataService (login)");
			b.show();

		}
	}

	/**
	 * 取消dialog以及跳轉至MyMainPage (當所有service都完成) 為解決服務完成速度的同步問題
	 * 
	 */
	private void CheckToMain() {

		// Example: plan reply first gives (false, true, false), then weight gives (true, true,
		// false), then group gives all true, and only that last call cancels the spinner and opens
		// the main page.
		if (blIsGetWgtBeginService && (blIsGetMemberPlan) && blIsCheckGroup) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			GoToMain();
		}
	}

	/**
	 * 跳轉畫面
	 * 
	 */
	public void GoToMain() {

		Intent i = new Intent();
		i.setClass(login.this, MyMainPage.class);
		// MyMainPage receives whether this session started from registration.
		i.putExtra("isRegisterResult", isRegister);
		startActivity(i);
		// Finishing removes the login screen from the back stack, so Back from the main page does
		// not return here.
		login.this.finish();

	}

	/**
	 * 以Server取回的會員資料更新本地的基礎體重紀錄、體重、身高及餐別限制
	 * 
	 * @param mp
	 * 
	 */
	public void updateLocalData(MemberPlan mp) {
		// The three try blocks are independent, so a failure in one update does not skip the
		// others. Their exceptions are dropped silently.
		UserInfo userinfo = dbHelper.getLoginUserInfo();
		try {
			dbHelper.addBasicWeightRecord(userinfo.getUserName(), String.valueOf(mp.getFtWeight()),
					String.valueOf(mp.getFtBodyFat()), String.valueOf(mp.getFtWaistline()),
					String.valueOf(mp.getFtButtocks()), "B");
		} catch (Exception e) {

		}

		try {
			dbHelper.updateUserWeight(userinfo.getUserName(), String.valueOf(mp.getCurWeight()));
			dbHelper.updateUserHeight(userinfo.getUserName(), String.valueOf(mp.getHeight()));
		} catch (Exception e) {

		}

		try {
			/* 餐別限制更新 */
			MealLimit mll[] = new MealLimit[5];
			// The five windows, in order: type "0" from 00:00 to ForbiddenET2's time, type "0"
			// from ForbiddenST1's time to 23:59, then type "1" for breakfast, "2" for lunch and
			// "3" for dinner.
			String strMealType = "0";
			String strBeginTime = "00:00";
			// Characters 11 to 15 hold the clock time, so a value laid out as yyyy-MM-ddTHH:mm:ss
			// gives "HH:mm". A shorter string throws here, the catch below takes it, and the
			// stored limits stay as they were.
			String strEndTime = mp.getForbiddenET2().substring(11, 16);
			mll[0] = new MealLimit(strMealType, strBeginTime, strEndTime);

			strMealType = "0";
			strBeginTime = mp.getForbiddenST1().substring(11, 16);
			strEndTime = "23:59";
			mll[1] = new MealLimit(strMealType, strBeginTime, strEndTime);

			strMealType = "1";
			strBeginTime = mp.getBreakfastST().substring(11, 16);
			strEndTime = mp.getBreakfastET().substring(11, 16);
			mll[2] = new MealLimit(strMealType, strBeginTime, strEndTime);

			strMealType = "2";
			strBeginTime = mp.getLunchST().substring(11, 16);
			strEndTime = mp.getLunchET().substring(11, 16);
			mll[3] = new MealLimit(strMealType, strBeginTime, strEndTime);

			strMealType = "3";
			strBeginTime = mp.getDinnerST().substring(11, 16);
			strEndTime = mp.getDinnerET().substring(11, 16);
			mll[4] = new MealLimit(strMealType, strBeginTime, strEndTime);

			// Written only when all five windows were built; otherwise nothing in the table is
			// replaced.
			dbHelper.updateMealLimit(mll);

		} catch (Exception e) {

		}

	}

	/**
	 * 設定基本資料中是否有加入團體
	 * 
	 * @param i
	 * 
	 */
	public void setIsGroupFlag(Intent i) {

		// Reloads the login user so the flag is written for the account that was just stored.
		userinfo = dbHelper.getLoginUserInfo();
		String strResult = "";
		// A missing "result" extra leaves the text empty, and the has-group value is then not
		// changed at all.
		if (i.hasExtra("result")) {
			strResult = i.getStringExtra("result").trim();
		}

		if (strResult.equals("0")) { // 代表已取回結果

			// The text "anyType{}" is taken to mean that no group was returned, and stores "N".
			// Any other group name stores "Y".
			if (i.getStringExtra("groupName").trim().equals("anyType{}")) { // 無加入團體
				dbHelper.updateHasGroup(userinfo.getUserName(), "N");
			} else {
				dbHelper.updateHasGroup(userinfo.getUserName(), "Y");
			}
		}
	}

	/* 切換帳號時的登入提示(是否重新登入)window */
	private AlertDialog getAlertDialog(String title, String message) {
		// Built for the case where a different account signs in. Confirm takes over the device for
		// the new user; cancel drops the login and clears the spinner.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		((TextView) msgView.findViewById(R.id.tvMessage)).setText(message);
		builder.setView(msgView);

		// 按下確認鍵(重新登入)
		builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Order: reset the meal limits, store the new credentials, clear the two "learned"
				// preferences, empty the device list, then register the push token and fetch base
				// data for the new user.
				try {

					// 重設餐別限制
					dbHelper.resetMealLimit();

					// 帳號密碼寫入資料庫
					dbHelper.insertUser(strName, strPwd, login.this);

					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(login.this);
					sp.edit().putBoolean("Smartband_manual_user_learned", false).apply();
					sp.edit().putBoolean("PREF_SCALE_LEARNED", false).apply();
					
					try {
						
						// openOrCreateDatabase creates the file if it is missing. If the
						// DEVICE_LIST table is absent, the DELETE fails and the empty catch
						// ignores it.
						SQLiteDatabase db = openOrCreateDatabase("bt_device.db", SQLiteDatabase.OPEN_READWRITE, null);
						String DEVICE_LIST_DELETE = "DELETE FROM DEVICE_LIST";
						db.execSQL(DEVICE_LIST_DELETE);
					    db.close();
		            	
					}catch(Exception e){
						
					}
					
					SetRegID();
					BaseDataService();

				} catch (Exception ex) {
					AlertDialog.Builder b = new AlertDialog.Builder(login.this);
					b.setMessage(ex.getMessage());
					b.show();
				}
			}
		});

		// 按下取消鍵(取消)
		builder.setNegativeButton(getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Clearing the flag lets the next login broadcast be handled, so the user can sign
				// in again after cancelling.
				blIsLogin = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}
		});

		return builder.create();
	}

	/**
	 * A one-button message dialog. The button's handler is empty because the dialog closes on its
	 * own when a button is pressed.
	 */
	private AlertDialog getAlertMessageDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		((TextView) msgView.findViewById(R.id.tvMessage)).setText(message);
		builder.setView(msgView);

		builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});

		return builder.create();
	}

	/**
	 * The keyboard is tied to the focused view's window token. With no focused view there is
	 * nothing to hide, so the method does nothing.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
		View focusView = activity.getCurrentFocus();
		if (focusView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

}
