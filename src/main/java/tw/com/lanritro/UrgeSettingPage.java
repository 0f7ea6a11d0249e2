/*
 * Manages the member's cheering group. onCreate sets up the title bar, registers one
 * ResponseReceiver for the group, message-update, newest-message and step-rank broadcasts, and
 * CallService asks GetUrgeCurrentGroupService for the group. SetGroup handles that reply: it
 * switches between the join panel and the group panel, records the has-group flag through
 * dbHelper, and for a group keeps its id in mGroupIdF, shows the stored wall and requests updates.
 * mGroupIdF is the state shared by every later request. Joining or creating a group runs a SOAP
 * call on a worker thread and hands its result string back to the UI thread, where "0" starts
 * CallService again.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.StepRank;
import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.service.GetMessageListByGroupIdService;
import com.zendarel.service.GetStepRankService;
import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.service.GetUrgeRecentlyMsgService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.UrgeRecentlyMsgInfoAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.wgh3h_SEE.R;

/**
 * Cheering groups (main page menu). Shows the member's group (GetUrgeCurrentGroupService). Without a
 * group the member joins one by its id and password (JoinGroupV2) or creates one (CreateGroupV2). With
 * a group it opens the partner list and shows the group's message wall: the stored messages, brought up
 * to date by GetMessageListByGroupIdService from their LastUpdated, or the newest messages as the server
 * has them (GetUrgeRecentlyMsgService). A message opens its replies; the title button posts a new one;
 * this week's step ranking comes from GetStepRankService.
 */
public class UrgeSettingPage extends MainActivity {

	private ResponseReceiver receiver;
	private ProgressDialog myDialog;
	/**
	 * "" while no group is known; onActivityResult checks its length before reloading the wall.
	 */
	private String mGroupIdF = "";
	/**
	 * The range of the last ranking request; showStepRank reads the stored ranks for this same
	 * range.
	 */
	private String mRankStart = "";
	private String mRankEnd = "";
	/**
	 * Supplies the cheering service URL and the join and create method names.
	 */
	private SoHappyParameter par = new SoHappyParameter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; only when it succeeds is the custom title layout set.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.urge_setting);
		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null)
			myTitleText.setText(R.string.menu_cheering);
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setText(R.string.strNewMessage);
			// The text is set now, but the button stays hidden until SetGroup finds a group.
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null)
			myTitleImgView.setVisibility(View.INVISIBLE);

		((ListView) findViewById(R.id.gvMessage)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("msgData", (UrgeRecentlyMsgInfo) parent.getItemAtPosition(position));
				intent.putExtra("GroupIdF", mGroupIdF);
				intent.setClass(UrgeSettingPage.this, UrgeMessageReplyPage.class);
				// Request code 2; onActivityResult reloads the wall for any request code or
				// result.
				startActivityForResult(intent, 2);
			}
		});

		IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeCurrentGroupService);
		filter.addAction(ResponseReceiver.GetUrgeMessageService);
		filter.addAction(ResponseReceiver.GetUrgeRecentlyMsgService);
		filter.addAction(GetStepRankService.GetStepRank_Service);
		// A single receiver serves all four actions, and onReceive tells them apart by action.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		registerReceiver(receiver, filter);

		CallService();
	}

	@Override
	public void onDestroy() {
		// Unregistered first, so no broadcast reaches the receiver while the activity is being
		// torn down.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	protected void CallService() {
		// Without a network the group is not requested; only the info text changes and the panels
		// keep their layout defaults.
		if (commonfun.haveInternet(this, false)) {
			Intent intent = new Intent();
			intent.setClass(this, GetUrgeCurrentGroupService.class);
			startService(intent);
		} else {
			((TextView) findViewById(R.id.tvGroupInfo)).setText(R.string.internet_unstable_cannot_load_cheer_group);
		}
	}

	private void SetGroup(Intent intent) {
		String strResult = intent.getStringExtra("result");
		TextView tvGroupInfo = (TextView) findViewById(R.id.tvGroupInfo);
		// A reply with no result is shown as a network error and changes nothing else.
		if (strResult == null) {
			tvGroupInfo.setText(R.string.internet_error);
		} else if (strResult.trim().equals("0")) {
			// A groupName of "anyType{}" counts as having no group.
			boolean hasGroup = !intent.getStringExtra("groupName").trim().equals("anyType{}");
			dbHelper.updateHasGroup(userinfo.getUserName(), hasGroup ? "Y" : "N");
			findViewById(R.id.llJoin).setVisibility(hasGroup ? View.GONE : View.VISIBLE);
			findViewById(R.id.llGroup).setVisibility(hasGroup ? View.VISIBLE : View.GONE);
			findViewById(R.id.btnTitle).setVisibility(hasGroup ? View.VISIBLE : View.INVISIBLE);
			if (hasGroup) {
				mGroupIdF = intent.getStringExtra("groupIdF").trim();
				tvGroupInfo.setText(getString(R.string.you_have_join) + intent.getStringExtra("groupName").trim()
						+ getString(R.string.down_brackets));
				// The stored messages show at once; loadMessages then asks for changes, which come
				// back as a GetUrgeMessageService broadcast.
				showMessages(dbHelper.getUrgeRecentlyMsgInfos(mGroupIdF));
				loadMessages();
			} else {
				mGroupIdF = "";
				tvGroupInfo.setText(R.string.havenot_join_any_group);
			}
		} else if (strResult.trim().equals("2")) {
			// "2" logs the member out, "4" leads to the member plan setup, and any other code
			// shows an unknown error.
			commonfun.Logout(this, false);
		} else if (strResult.trim().equals("4")) {
			commonfun.goAndSetMemberPlan(this, true);
		} else {
			tvGroupInfo.setText(R.string.unknow_error);
		}
	}

	/** Brings the stored wall up to date: the server sends what changed after the stored LastUpdated. */
	public void loadMessages() {
		if (commonfun.haveInternet(this, false)) {
			Intent intent = new Intent();
			intent.putExtra("GroupIdF", mGroupIdF);
			// The update request carries the stored LastUpdated of this group's wall.
			intent.putExtra("LastUpdated", dbHelper.getUrgeRecentlyMsgLastUpdated(mGroupIdF));
			intent.setClass(this, GetMessageListByGroupIdService.class);
			startService(intent);
		}
	}

	private void showMessages(List<UrgeRecentlyMsgInfo> list) {
		((ListView) findViewById(R.id.gvMessage)).setAdapter(new UrgeRecentlyMsgInfoAdapter(this, list));
	}

	public void onRecentMessages(View v) {
		if (commonfun.haveInternet(this, true)) {
			Intent intent = new Intent();
			intent.setClass(this, GetUrgeRecentlyMsgService.class);
			startService(intent);
		}
	}

	/** This week's ranking, Monday to today. */
	public void onStepRank(View v) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		Calendar day = Calendar.getInstance();
		mRankEnd = sdf.format(day.getTime());
		// Days back to Monday: DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d + 5) % 7 is 0
		// on Monday and 6 on Sunday; a Wednesday (4) gives 9 % 7 = 2 days back.
		day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		mRankStart = sdf.format(day.getTime());
		if (commonfun.haveInternet(this, true)) {
			Intent intent = new Intent();
			intent.putExtra("groupIdF", mGroupIdF);
			intent.putExtra("startDate", mRankStart);
			intent.putExtra("endDate", mRankEnd);
			// The request carries the stored LastUpdated of this group's ranking for this exact
			// range.
			intent.putExtra("LastUpdated", dbHelper.getUrgeLastUpdated(mGroupIdF, DatabaseHelper.UrgeDataItem.UrgeStepRank, mRankStart, mRankEnd));
			intent.setClass(this, GetStepRankService.class);
			startService(intent);
		}
	}

	private void showStepRank() {
		StringBuilder text = new StringBuilder();
		int place = 0;
		for (StepRank rank : dbHelper.getUrgeStepRanks(mGroupIdF, mRankStart, mRankEnd)) {
			// Places count from 1 in the order the stored ranks come back, with a newline only
			// before the second line and each later one.
			text.append(place == 0 ? "" : "\n").append(++place).append(". ").append(rank.getUsername()).append(" ")
					.append(rank.getSteps()).append(getString(R.string.step));
		}
		((TextView) findViewById(R.id.tvStepRank)).setText(text.toString());
	}

	public void onOpenPartners(View v) {
		Intent intent = new Intent();
		intent.setClass(this, UrgePartnerListPage.class);
		startActivity(intent);
		// The partner list replaces this screen instead of stacking on it.
		finish();
	}

	/** The title button posts a new message to the group. */
	public void onClickTitleBarButton(View v) {
		Intent intent = new Intent();
		// An empty messId is sent for a new message.
		intent.putExtra("messId", "");
		intent.putExtra("GroupIdF", mGroupIdF);
		intent.setClass(this, UrgeNewMessage.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the new-message or reply screen reloads the wall while a group is known,
		// whatever the result code.
		if (mGroupIdF.length() > 0)
			loadMessages();
	}

	public void onJoinGroup(View v) {
		callGroup(par.CHEERING_JOINGROUP_METHOD, "groupIdF", ((EditText) findViewById(R.id.etGroupId)).getText().toString().trim());
	}

	public void onCreateGroup(View v) {
		callGroup(par.CHEERING_CREATEGROUP_METHOD, "groupName", ((EditText) findViewById(R.id.etGroupName)).getText().toString().trim());
	}

	/** Joins or creates a group (with the password typed) off the main thread; "0" shows the group. */
	private void callGroup(final String method, final String name, final String value) {
		if (!commonfun.haveInternet(this, true))
			return;
		myDialog = ProgressDialog.show(this, "", getString(R.string.processing), true);
		// Read on the UI thread before the worker starts, since the worker must not touch the
		// views.
		final String groupPwd = ((EditText) findViewById(R.id.etGroupPwd)).getText().toString().trim();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strResult = "";
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/", method);
					// Four properties in this order: the member's id and password, the name and
					// value pair of join or create, and the group password.
					String[][] properties = { { "id", userinfo.getUserName() }, { "password", userinfo.getUserPwd() },
							{ name, value }, { "groupPwd", groupPwd } };
					for (String[] property : properties) {
						PropertyInfo pi = new PropertyInfo();
						pi.setName(property[0]);
						pi.setValue(property[1]);
						rpc.addProperty(pi);
					}
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc);
					new HttpTransportGolden(par.CHEERING_URL).call("http://tempuri.org/" + method, envelope);
					// The answer is read from the "<method>Result" property; any failure leaves
					// strResult as "".
					strResult = ((SoapObject) envelope.bodyIn).getProperty(method + "Result").toString().trim();
				} catch (Exception e) {
					// Errors are only logged; the empty result then shows as a network error in
					// onGroupResult.
					Log.d("UrgeSettingPage", method + " : " + e);
				}
				final String result = strResult;
				// The dialog and the views may only be touched on the UI thread, so the result is
				// posted back there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onGroupResult(result);
					}
				});
			}
		}).start();
	}

	private void onGroupResult(String result) {
		if (myDialog != null && myDialog.isShowing())
			myDialog.dismiss();
		if (result.equals("0")) {
			// On success the flag is stored and the group is fetched again, so SetGroup switches
			// the screen to the group panel.
			dbHelper.updateHasGroup(userinfo.getUserName(), "Y");
			CallService();
		} else if (result.equals("2")) {
			commonfun.Logout(this, false);
		} else {
			// An empty result means the call failed and shows a network error; any other code
			// shows that the group was not joined.
			new AlertDialog.Builder(this).setMessage(result.length() == 0 ? R.string.internet_error : R.string.group_not_joined)
					.setPositiveButton(R.string.submit, null).show();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MyMainPage.class);
		startActivity(intent);
		finish();
	}

	public class ResponseReceiver extends BroadcastReceiver {

		public static final String GetUrgeCurrentGroupService = "iCare_GET_URGECURRENTGROUP_SERVICE";
		public static final String GetUrgeMessageService = "iCare_GET_URGEMESSAGE_SERVICE";
		public static final String GetUrgeRecentlyMsgService = "iCare_GET_URGERECENTLYMSG_SERVICE";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(GetUrgeCurrentGroupService)) {
				SetGroup(intent);
			} else if (intent.getAction().equals(GetUrgeMessageService)) {
				// Only a "0" result updates the wall; any other result leaves it as shown.
				if ("0".equals(intent.getStringExtra("result"))) {
					ArrayList<UrgeRecentlyMsgInfo> list = intent.getParcelableArrayListExtra("info");
					for (UrgeRecentlyMsgInfo info : list) {
						// Each message is stored for the group together with the broadcast's
						// LastUpdate value before the wall is read back.
						dbHelper.updateUrgeRecentlyMsgInfo(mGroupIdF, info, intent.getStringExtra("LastUpdate"));
					}
					showMessages(dbHelper.getUrgeRecentlyMsgInfos(mGroupIdF));
				}
			} else if (intent.getAction().equals(GetUrgeRecentlyMsgService)) {
				List<UrgeRecentlyMsgInfo> list = intent.getParcelableArrayListExtra("info");
				if (list == null) {
					// no list: the newest messages could not be had, the wall keeps what it shows
					new AlertDialog.Builder(UrgeSettingPage.this).setMessage(R.string.internet_error)
							.setPositiveButton(R.string.submit, null).show();
				} else {
					// The newest messages are shown as received, without being stored.
					showMessages(list);
				}
			} else {
				// The only other registered action is the step-rank one, whose data is read back
				// from the database.
				showStepRank();
			}
		}
	}
}
