/*
 * Home screen shown after login. onCreate checks for a stored login user and sends the user to
 * WelcomePage when there is none. Otherwise it asks for permissions once and, when online, starts
 * push-registration and member-plan services plus a cleanup thread. It then builds the title and
 * tab UI and registers three receivers that pick up the services' broadcast replies. Each button
 * handler opens another screen through the shared intent field and finishes this one. Logout
 * exports the databases, asks for confirmation and starts DeleteTokenService, whose reply clears
 * the login state and opens the login page.
 */
package tw.com.lanritro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AndroidPNUploadService;
import com.zendarel.service.C2DMUploadService;
import com.zendarel.service.DeleteTokenService;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetShopUrlService;
import com.zendarel.utility.MainActivity;
import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECGBoxStartup;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidpn.client.ServiceManager;

import tw.com.wgh3h_SEE.R;

/**
 * userinfo, dbHelper, commonfun, mLsBleManager and startRequest are used here but not declared, so
 * they come from MainActivity.
 */
public class MyMainPage extends MainActivity {

	/**
	 * These are the action names the receivers registered in onCreate filter on, so the string
	 * value must match what is broadcast. The fields share names with the service classes, but an
	 * expression like DeleteTokenService.class still resolves to the type, so both uses work
	 * together.
	 */
	public static final String DeleteTokenService = "iCare_DELETE_TOKEN_SERVICE";
	public static final String GetShopUrlService = "iCare_GetShopUrlService";
	private static String TAG = "MyMainPage";

	private CommonFunction commonfunction = new CommonFunction();
	/**
	 * The handlers reuse this intent and bData instead of making new ones, so extras added
	 * earlier, such as NewOrEdit or PageNumber, stay on it for any later launch from the same
	 * instance. Every handler calls finish(), so normally only one launch happens.
	 */
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();
	private AlertDialog alertDialog;
	/**
	 * Filled from the ShopUrl preference in onCreate or by onGetShopUrlService, and passed to
	 * ShopActivity by GoShop. It stays empty until one of those sets it.
	 */
	private String shopUrl = "";
	/**
	 * This is static, so the last value set in onCreate is still readable after this activity is
	 * gone and from other classes.
	 */
	public static boolean isHasGroup = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The permit-all policy is installed before super.onCreate, so it also covers the work
		// done there. Without it, StrictMode would not stop disk or network calls made on the main
		// thread in this method.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);
		Log.i("MyMainPage", "Home Page start");

		// An empty or null user name counts as logged out. All the remaining setup, including
		// receiver registration, happens only in the else branch, so a redirected instance
		// registers no receivers.
		userinfo = dbHelper.getLoginUserInfo();
		if (userinfo.getUserName() == null
				|| userinfo.getUserName().length() == 0) {
			Intent intent = new Intent();
			intent.setClass(MyMainPage.this, WelcomePage.class);
			startActivity(intent);
			finish();

		} else {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyMainPage.this);
			// The flag is written before the request is made. If the user denies the permissions,
			// they are not asked again on later launches.
			if (!sp.getBoolean("initialPermissionCheck", false)) {
				// ask for permissions only once
				sp.edit().putBoolean("initialPermissionCheck", true).apply();
				String[] requestPermissionArray = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA };
				MyMainPage.super.startRequest(requestPermissionArray);
			}

			if (commonfun.haveInternet(this, false)) {

				Configuration conf = getResources().getConfiguration();
				int orient = conf.orientation;
				// Push registration is skipped when the activity is created in landscape. Only the
				// zh language with country CN picks the ServiceManager path. For example, zh with
				// country TW falls to the C2DMUploadService branch.
				if (orient != Configuration.ORIENTATION_LANDSCAPE) {
					// 判斷是否為中國大陸
					if (Locale.getDefault().getLanguage().equals("zh")
							&& Locale.getDefault().getCountry().equals("CN")) {
						// 訂閱 ANDRIOD PN
						ServiceManager serviceManager = new ServiceManager(this);
						serviceManager.setNotificationIcon(R.drawable.notification);
						serviceManager.startService();
						Log.i("Android PN", "MyMainPage ");

						// 上傳註冊 ANDRIOD PN id
						Intent intent = new Intent();
						intent.setClass(MyMainPage.this, AndroidPNUploadService.class);
						startService(intent);
					} else {
						// 上傳 C2DM 註冊
						Intent intent = new Intent();
						intent.setClass(MyMainPage.this, C2DMUploadService.class);
						startService(intent);
					}
				}

				// get member plan
				Intent intent = new Intent();
				intent.setClass(MyMainPage.this, GetMemberPlanService.class);
				startService(intent);

				// delete old data.
				new Thread(new Runnable() {
					@Override
					public void run() {
						dbHelper.deleteAgedMealRecord();
						dbHelper.deleteAgedCommentData();
						dbHelper.deleteAgedUrgeRecentlyMsgInfo();
						dbHelper.deleteAgedUrgeMessageReplyInfo();
						dbHelper.deleteAgedStepRank();
					}
				}).start();
			}

			// requestWindowFeature must be called before setContentView, and setFeatureInt after
			// it, or the custom title cannot be applied.
			boolean customTitleSupported = requestWindowFeature(
					Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.mymainpage);

			View tabview = findViewById(R.id.fragment_tab);
			CommonFunction.setFragmentTab(MyMainPage.this, tabview, 4);

			if (customTitleSupported) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.titlebar_main);
			}
			TextView myTitleText = (TextView) findViewById(R.id.textView1);
			if (myTitleText != null) {
				myTitleText.setText(R.string.strMainPagetitle);

			}
			if ("https://cloud.example".equals("https://203.0.113.10")) {
				myTitleText.setText("Test Server");
			}
			Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
			if (myTitleBtn != null) {
				myTitleBtn.setText(R.string.strLogout);

			}

			Button button_left = (Button) findViewById(R.id.button_left);
			if (button_left != null) {
				button_left.setText(R.string.strMemberSetting);
				button_left.setVisibility(View.VISIBLE);
			}

			// The presence of the msg extra triggers the dialog, and the item extra is placed into
			// the text. For example, item "Sport" yields the not-stable message, a line break,
			// "Sport，", the retry text and "！".
			if (getIntent().getStringExtra("msg") != null) {
				String item = getIntent().getStringExtra("item");
				alertDialog = getAlertNoNetworkDialog(
						"",
						getResources().getString(
								R.string.network_not_stable_can_not_get_data)
								+ "\r\n"
								+ item
								+ "，"
								+ getResources().getString(
										R.string.please_try_again) + "！");
				alertDialog.show();
			}

			if (getIntent().getStringExtra("memberplan") != null) {
				alertDialog = getAlertNoNetworkDialog("", "\r"
						+ getResources()
								.getString(R.string.save_plan_success));
				alertDialog.show();
			}

			// This local dbHelper hides the inherited field for the rest of onCreate. isHasGroup
			// becomes true only when getHasGroup returns exactly "Y", and both orientation
			// branches set it the same way.
			DatabaseHelper dbHelper = new DatabaseHelper(this);
			String strUserName = dbHelper.getLoginUserInfo().getUserName();
			String strHasGroup = dbHelper.getHasGroup(strUserName);
			Configuration conf = getResources().getConfiguration();
			int orient = conf.orientation;
			if (orient != Configuration.ORIENTATION_LANDSCAPE) {
				if (strHasGroup.equals("Y")) {
					Button mbtn = (Button) findViewById(R.id.button8);
					isHasGroup = true;

				} else {
					Button mbtn = (Button) findViewById(R.id.button8);
					isHasGroup = false;
				}
			} else {
				if (strHasGroup.equals("Y")) {
					Button mbtn = (Button) findViewById(R.id.button8);
					isHasGroup = true;

				} else {
					Button mbtn = (Button) findViewById(R.id.button8);
					isHasGroup = false;
				}
			}

			// The service replies are matched by action only. Adding CATEGORY_DEFAULT to the
			// filter still accepts broadcasts that carry no category.
			IntentFilter ifGetMemberPlanService = new IntentFilter("iCare_GET_MEMBER_PLAN_SERVICE");
			ifGetMemberPlanService.addCategory(Intent.CATEGORY_DEFAULT);
			registerAppReceiver(onGetMemberPlanService, ifGetMemberPlanService);

			IntentFilter ifGetShopUrlService = new IntentFilter(GetShopUrlService);
			ifGetShopUrlService.addCategory(Intent.CATEGORY_DEFAULT);
			registerAppReceiver(onGetShopUrlService, ifGetShopUrlService);

			// The shop button starts hidden and is shown only when a stored URL exists or a later
			// onGetShopUrlService reply supplies one. An empty stored URL triggers a fetch, but
			// only while online.
			Button shopBtn = (Button) findViewById(R.id.button11);
			shopBtn.setVisibility(View.GONE);

			sp = PreferenceManager.getDefaultSharedPreferences(this);
			String shop_url = sp.getString("ShopUrl", "");
			if (shop_url.equals("")) {
				if (commonfun.haveInternet(this, false)) {
					Intent intent2 = new Intent();
					intent2.setClass(MyMainPage.this, GetShopUrlService.class);
					startService(intent2);
				}
			} else {
				shopUrl = sp.getString("ShopUrl", "");
				if (shopBtn != null) {
					shopBtn.setVisibility(View.VISIBLE);
				}
			}

			IntentFilter ifDeleteTokenService = new IntentFilter(DeleteTokenService);
			ifDeleteTokenService.addCategory(Intent.CATEGORY_DEFAULT);
			registerAppReceiver(onDeleteTokenService, ifDeleteTokenService);
		}
	}

	/**
	 * From API 33 on, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; older
	 * versions use the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public void onClickLeftBtn(View v) {
		GoMemberSetting(v);
	}

	/**
	 * The temperature module is configured through the static BaseActivity.mTemperatureStartup, so
	 * the object outlives this activity, which finishes right after start. The return class string
	 * is how that module comes back here.
	 */
	public void onClickTemperature(View v) {
		// start thermometer
		BaseActivity.mTemperatureStartup = new TemperatureStartup(this);
		// 初始化參數
		BaseActivity.mTemperatureStartup.url = "https://cloud.example";
		BaseActivity.mTemperatureStartup.db_path = "temperatureDB.db";
		BaseActivity.mTemperatureStartup.username = userinfo.getUserName();
		BaseActivity.mTemperatureStartup.password = userinfo.getUserPwd();
		// 設置返回的 activity
		BaseActivity.mTemperatureStartup.setReturnClass("tw.com.lanritro.MyMainPage");
		// 設置 FileProviderAuthority
		BaseActivity.mTemperatureStartup.fileProviderAuthority = "tw.com.wgh3h_SEE.fileprovider";
		BaseActivity.mTemperatureStartup
				.start(BaseActivity.mTemperatureStartup.username,
						BaseActivity.mTemperatureStartup.password,
						BaseActivity.mTemperatureStartup.url,
						BaseActivity.mTemperatureStartup.db_path,
						BaseActivity.mTemperatureStartup.fileProviderAuthority);
		finish();
	}

	/**
	 * Both databases are exported to CrashLog before the confirmation dialog, so the export
	 * happens even if the user cancels. The files are named FILE_NAME plus "_1_" or "_2_" and a
	 * 14-digit yyyyMMddHHmmss stamp.
	 */
	public void onClickTitleBarButton(View v) {

		// Logout
		String PATH = getFilesDir().getPath() + "/CrashLog/"; // the app's own folder: no other app may read the databases
		String FILE_NAME = "iCare";
		File dir = new File(PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		long current = System.currentTimeMillis();
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(current));
		CommonFunction.exportDb(getApplicationContext(), "SoHappyDB.db",
				PATH, FILE_NAME + "_1_" + time + ".db");
		CommonFunction.exportDb(getApplicationContext(), "iHealthDB.db",
				PATH, FILE_NAME + "_2_" + time + ".db");

		LayoutInflater factory = LayoutInflater.from(
				MyMainPage.this);
		final View textEntryView = factory.inflate(
				R.layout.center_text_dialog, null);

		final TextView tvMessage = (TextView) textEntryView
				.findViewById(R.id.tvMessage);
		tvMessage.setText(getResources().getString(R.string.logout_confirm)
				+ "\n"
				+ getResources().getString(R.string.health_manager) + "?");

		// Confirming only starts DeleteTokenService. The actual logout happens later in
		// onDeleteTokenService. When offline, a toast is shown and the user stays logged in.
		new AlertDialog.Builder(this)
				.setView(textEntryView)
				.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (commonfun.haveInternet(
										MyMainPage.this, false)) {
									Intent mIntent = new Intent();
									mIntent.setClass(MyMainPage.this,
											DeleteTokenService.class);
									startService(mIntent);

								} else {
									Toast.makeText(
											MyMainPage.this,
											R.string.not_connet_internet_try_again,
											Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNegativeButton(R.string.strCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	public void GoMeMain(View v) {

		this.intent.setClass(MyMainPage.this, me_main.class);
		startActivity(this.intent);
		finish();
	}

	/**
	 * NewOrEdit set to true is the flag the target screen receives. The same flag is used by
	 * GoMeal, GoSport and the goToTab handlers.
	 */
	public void GoMeasure(View v) {

		bData.putBoolean("NewOrEdit", true);
		this.intent.putExtras(bData);

		this.intent.setClass(MyMainPage.this, wgt_add.class);
		startActivity(this.intent);
		finish();
	}

	public void GoMeal(View v) {

		bData.putBoolean("NewOrEdit", true);
		this.intent.putExtras(bData);

		this.intent.setClass(MyMainPage.this, NewOrEditMealRecord.class);
		startActivity(this.intent);
		finish();
	}

	public void GoSport(View v) {

		bData.putBoolean("NewOrEdit", true);
		this.intent.putExtras(bData);

		this.intent.setClass(MyMainPage.this, NewOrEditSportRecord.class);
		startActivity(this.intent);
		finish();
	}

	public void GoUrgemain(View v) {
		commonfunction.haveInternet(this, false);
		this.intent.setClass(MyMainPage.this, UrgeSettingPage.class);
		startActivity(this.intent);
		finish();
	}

	/**
	 * PageNumber is passed as the string "0", not as an int.
	 */
	public void GoSPmain(View v) {

		this.intent.setClass(MyMainPage.this, SPNewMainPage.class);
		this.intent.putExtra("PageNumber", "0");
		startActivity(this.intent);
		finish();
	}

	public void Gofoodkal(View v) {
		this.intent.setClass(MyMainPage.this, meal_kal.class);
		startActivity(this.intent);
		finish();
	}

	public void GoMemberSetting(View v) {

		this.intent.setClass(MyMainPage.this, MySetting.class);
		startActivity(this.intent);
		finish();
	}

	public void GoBPmain(View v) {

		this.intent.setClass(MyMainPage.this, NewOrEditBloodPressure.class);
		startActivity(this.intent);
		finish();
	}

	public void GoGLUmain(View v) {

		this.intent.setClass(MyMainPage.this, NewOrEditBloodglucose.class);
		startActivity(this.intent);
		finish();
	}

	public void GoSmartBand(View v) {

		this.intent.setClass(MyMainPage.this, NewSmartBandRecord.class);
		startActivity(this.intent);
		finish();
	}

	/**
	 * This local bData hides the field, so the shared bundle is not touched here. The URL sent is
	 * whatever shopUrl holds at the moment of the click.
	 */
	public void GoShop(View v) {

		if (commonfun.haveInternet(MyMainPage.this, false)) {
			Bundle bData = new Bundle();
			bData.putString("shopUrl", shopUrl);
			this.intent.putExtras(bData);
			this.intent.setClass(MyMainPage.this, ShopActivity.class);
			startActivity(this.intent);
			finish();

		} else {

			Toast.makeText(MyMainPage.this,
					R.string.internet_error_please_try_again, 1000).show();
		}
	}

	/**
	 * Fills in defaults before starting the ECG module. Height defaults to 170 when the stored
	 * value is "0" or empty. Weight defaults to 60 when it is empty, "0" or parses to 0 or less.
	 * Gender is true only for "1", so an empty value becomes "0" and therefore false.
	 */
	public void GoHeartRhythm(View v) {
		ECGBox mECG = new ECGBox(MyMainPage.this);

		float height;
		userinfo = dbHelper.getLoginUserInfo();
		if (dbHelper.getUserHeight(userinfo.getUserName()).equals("0")
				|| dbHelper.getUserHeight(userinfo.getUserName()).equals("")) {
			height = Float.valueOf("170");
		} else
			height = Float.valueOf(dbHelper.getUserHeight(userinfo
					.getUserName()));
		// Only the year part before the first "/" is kept, and "-1-1" is appended. With no stored
		// birthday, the year comes from ageToBirthday("30"). Ages under 16 or over 90 are clamped
		// to those ages, and otherwise a stored birthday such as "1980/05/20" becomes "1980-1-1".
		String birthday = commonfunction.ageToBirthday("30").split("/")[0]
				+ "-1-1";
		if (!dbHelper.getBirthdayInUserTable(userinfo.getUserName())
				.equals("")) {
			if (commonfunction.birthdayToAge(dbHelper
					.getBirthdayInUserTable(userinfo.getUserName())) < 16)
				birthday = commonfunction.ageToBirthday("16").split("/")[0]
						+ "-1-1";
			else if (commonfunction.birthdayToAge(dbHelper
					.getBirthdayInUserTable(userinfo.getUserName())) > 90)
				birthday = commonfunction.ageToBirthday("90").split("/")[0]
						+ "-1-1";
			else
				birthday = dbHelper
						.getBirthdayInUserTable(userinfo.getUserName()).split(
								"/")[0]
						+ "-1-1";
		}
		float weight = Float.valueOf("60");
		if (!dbHelper.getUserWeight(userinfo.getUserName()).equals("")
				&& !dbHelper.getUserWeight(userinfo.getUserName()).equals("0")) {
			weight = Float.valueOf(dbHelper.getUserWeight(userinfo
					.getUserName()));
			if (weight <= 0) {
				weight = Float.valueOf("60");
			}
		}

		String gender = "0";
		if (!dbHelper.getGenderInUserTable(userinfo.getUserName()).equals(""))
			gender = dbHelper.getGenderInUserTable(userinfo.getUserName());
		boolean genderFlag;

		if (gender.equals("1"))
			genderFlag = true;
		else
			genderFlag = false;

		Log.d(TAG, "UserName:" + userinfo.getUserName()
				+ " url:https://cloud.example height:"
				+ Math.round(height) + " birthday:" + birthday + " gender:"
				+ gender + " weight:" + Math.round(weight));

		ECGBoxStartup Startup = ECGBoxStartup.Fake(MyMainPage.this);
		Startup.url = "https://cloud.example";
		Startup.db_path = "iHealthDB.db";
		Startup.username = userinfo.getUserName();
		Startup.password = userinfo.getUserPwd();
		Startup.Age = birthday;
		// Weight and height are rounded to whole numbers for the module, so 172.6 becomes 173.
		Startup.Weight = Math.round(weight);
		Startup.Height = Math.round(height);
		Startup.gender = genderFlag;
		// Change the receiving Activity Class
		try {
			// If the class lookup fails, the error is only printed, and start is still called
			// without a return class being set.
			mECG.setReturnClass(Class.forName("tw.com.lanritro.MyMainPage"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		mECG.start(Startup.username, Startup.password, Startup.url,
				Startup.Height, Startup.Age, Startup.Weight, Startup.db_path,
				Startup.gender);

		finish();
	}

	/**
	 * Confirming sends a HOME intent, which moves to the launcher without finishing this activity.
	 * Cancel leaves the screen as it is.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.remind)
				.setMessage(
						getResources().getString(R.string.sure_exit_icare))
				.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {

								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addCategory(Intent.CATEGORY_HOME);
								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.strCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
	}

	/**
	 * The dialog is returned created but not shown, so callers must call show(). Its only button
	 * just dismisses it.
	 */
	private AlertDialog getAlertNoNetworkDialog(String title, String message) {

		LayoutInflater factory = LayoutInflater.from(
				MyMainPage.this);
		View textEntryView = factory.inflate(
				R.layout.center_text_dialog, null);

		final TextView tvMessage = (TextView) textEntryView
				.findViewById(R.id.tvMessage);
		tvMessage.setText(message);

		return new AlertDialog.Builder(this)
				.setView(textEntryView)
				.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}

						}).create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// unregisterReceiver throws for a receiver that was never registered, which happens when
		// onCreate took the WelcomePage branch. The catch absorbs that.
		try {
			unregisterReceiver(onGetMemberPlanService);
			unregisterReceiver(onGetShopUrlService);
			unregisterReceiver(onDeleteTokenService);
		} catch (Exception ex) {
		}
		;
	}

	/**
	 * An empty result is ignored. Codes 3 (plan expired) and 4 (no plan) send the user to set up a
	 * member plan and show a toast. Codes 0, 1, 2 and any other number are only logged or do
	 * nothing.
	 */
	BroadcastReceiver onGetMemberPlanService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {

			String result = intent.getStringExtra("result");
			if (result.length() > 0) {

				switch (Integer.valueOf(result)) {
				case 0:
					// success.
					break;
				case 1:
					Log.i("Golden-Debug", "MyMainPage BroadcastReceiver Exception!");
					break;
				case 2:
					// 賬號密碼錯誤
					Log.i("Golden-Debug", "帳號密碼錯誤！");
					break;
				case 3:
					// 合約過期
					commonfun.goAndSetMemberPlan(MyMainPage.this, true);
					Toast.makeText(MyMainPage.this, R.string.plan_expired, 2000)
							.show();
					break;
				case 4:
					// 未申请
					commonfun.goAndSetMemberPlan(MyMainPage.this, true);
					Toast.makeText(MyMainPage.this, R.string.no_plan, 2000)
							.show();
					break;
				default:
					Log.i("Golden-Debug", "MyMainPage BroadcastReceiver result = " + result);
					break;
				}
			}
		}
	};

	/**
	 * A reply counts only when result is "0" and ShopUrl is not empty. The URL is then saved to
	 * preferences, so the next onCreate skips the fetch, and the hidden shop button is shown.
	 */
	BroadcastReceiver onGetShopUrlService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {

			String result = intent.getStringExtra("result");
			if (result.length() > 0) {
				Log.d(TAG, "result=" + result);
				if (result.equals("0")) {
					shopUrl = intent.getStringExtra("ShopUrl");
					if (shopUrl.length() > 0) {
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(MyMainPage.this);
						sp.edit().putString("ShopUrl", shopUrl).apply();

						Button shopBtn = (Button) findViewById(R.id.button11);
						if (shopBtn != null) {
							shopBtn.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	};

	/**
	 * Only result "0" logs the user out. Any other or empty result shows the not-stable toast and
	 * keeps the session.
	 */
	BroadcastReceiver onDeleteTokenService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {

			String result = intent.getStringExtra("result");
			if (result.length() > 0) {
				if (result.equals("0")) {
					String userName;
					CommonFunction.stopBleDataReceiveService(MyMainPage.this,
							mLsBleManager); // disable service
					// The user name is read before logoutUser so it can still be passed to the
					// login page as the name extra.
					DatabaseHelper dbHelper = new DatabaseHelper(MyMainPage.this);
					UserInfo userinfo = dbHelper.getLoginUserInfo();
					userName = userinfo.getUserName();

					MyMainPage.this.dbHelper.logoutUser();

					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(MyMainPage.this);
					// The sleep hours go back to 21 and 9, the ECG battery level to -1, and both
					// history version flags to 0, and the temperature records are deleted, so the
					// next account starts from these defaults.
					sp.edit().putInt("PREF_SLEEP_START", 21).apply();
					sp.edit().putInt("PREF_SLEEP_END", 9).apply();
					sp.edit()
							.putInt("PREF_ECG_BATTERY_LEVEL", -1)
							.apply();
					sp.edit().putInt("PREF_ECG_HISTORY_ROW_VERSION_FLAG", 0)
							.apply();
					sp.edit()
							.putInt(BaseActivity.PREF_TEMPERATURE_ROW_VERSION_FLAG,
									0)
							.apply();
					new TemperatureRecordDataSource(MyMainPage.this).deleteAllData();
					sp.edit().putString("Cookie_ASPXANONYMOUS", "").apply();
					sp.edit().putString("Cookie_DOTNETNUKE", "").apply();
					// Clearing ShopUrl makes the next onCreate fetch the URL again and keeps the
					// shop button hidden until it arrives.
					sp.edit().putString("ShopUrl", "").apply();
					sp.edit().putBoolean("sport_target_downloaded", false).apply();

					Intent intent2 = new Intent();
					intent2.putExtra("name", userName);
					intent2.setClass(MyMainPage.this, login.class);
					startActivity(intent2);

					finish();

				} else {
					Toast.makeText(MyMainPage.this, R.string.network_not_stable, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MyMainPage.this, R.string.network_not_stable, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The tab handlers open the same screens, with the same NewOrEdit flag, as GoMeasure, GoSport,
	 * GoMeal and GoMeMain.
	 */
	public void goToTabMeasure(View view) {

		bData.putBoolean("NewOrEdit", true);
		this.intent.putExtras(bData);

		this.intent.setClass(MyMainPage.this, wgt_add.class);
		startActivity(this.intent);
		finish();
	}

	public void goToTabSport(View view) {

		bData.putBoolean("NewOrEdit", true);
		this.intent.putExtras(bData);

		this.intent.setClass(MyMainPage.this, NewOrEditSportRecord.class);
		startActivity(this.intent);
		finish();
	}

	public void goToTabMeal(View view) {

		bData.putBoolean("NewOrEdit", true);
		this.intent.putExtras(bData);

		this.intent.setClass(MyMainPage.this, NewOrEditMealRecord.class);
		startActivity(this.intent);
		finish();
	}

	public void goToTabMe(View view) {

		this.intent.setClass(MyMainPage.this, me_main.class);
		startActivity(this.intent);
		finish();
	}

	public void goToTabMenu(View view) {
	}

}
