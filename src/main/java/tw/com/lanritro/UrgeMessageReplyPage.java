/*
 * Shows one message's header (avatar, sender, relative time, text, and mark and reply counts) from
 * the parcelable passed in the starting intent, then asks a background service for that message's
 * replies. onCreate registers the receiver before loadMessageReplyData starts the service, so the
 * broadcast for the receiver's action is not missed. The service gets the message id and the
 * last-updated stamp stored locally for it. On result "0" the receiver writes any returned replies
 * to the local database and refills the list from the database, filtered by the group id from the
 * intent. The title-bar button opens the compose screen, and a successful return raises the reply
 * count and reloads both header and list.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.entity.UrgeMessageReplyInfo;
import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.service.GetUrgeMsgReplyService;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.UrgeMessageReplyInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.com.wgh3h_SEE.R;

public class UrgeMessageReplyPage extends ActivityNoMenu{

	private ResponseReceiver receiver;
	private List<UrgeRecentlyMsgInfo>listUrgeRecentlyMsgInfo = new ArrayList<UrgeRecentlyMsgInfo>();
	/**
	 * Static, so every instance of this page shares it; the receiver looks it up again on each
	 * broadcast before setting its adapter.
	 */
	public static ListView mGridMain = null;
	ProgressDialog myDialog;
	UrgeRecentlyMsgInfo msgdata;
	/**
	 * Group id used to filter the replies read back from the database; onCreate overwrites it with
	 * the intent extra, which is null when that extra is absent.
	 */
	String mGroupIdF = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, so the custom title is requested
		// first and its layout applied only after the content is set.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.urge_msgreply);						
		msgdata = getIntent().getParcelableExtra("msgData");
		mGroupIdF = getIntent().getStringExtra("GroupIdF");
		if(customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		TextView myTitleText = (TextView) findViewById(R.id.textView1);

		if( myTitleText != null)
			myTitleText.setText(R.string.strMessageReply);
		
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		
		if(myTitleBtn != null)
		{
			myTitleBtn.setText(R.string.strReply);
			myTitleBtn.setVisibility(android.view.View.VISIBLE);
		}		
		
		ImageView myTitleImgView = (ImageView)findViewById(R.id.imgView_title);
		if(myTitleImgView != null)
			myTitleImgView.setVisibility(android.view.View.INVISIBLE);
		
		IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeMessageReplyService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		// The receiver is registered before loadMessageReplyData starts the service, so the
		// service's broadcast always has a listener.
		registerReceiver(receiver, filter);
		
		SetData();
		loadMessageReplyData(msgdata);
	}
	
	public void SetData()
	{
		UrgeRecentlyMsgInfo entry1 = msgdata;

		ImageView ivAvatar = (ImageView)findViewById(R.id.ivAvatar);
		ivAvatar.setImageResource(R.drawable.pic_mug_shot2);
		try
		{
			String profileimgurl = entry1.getProfileImgUrl();
			String picName = "";
			// A null or empty URL falls back to the default name, which keeps the default avatar;
			// otherwise the text after the last slash is the file name, e.g. "a/b/c.jpg" gives
			// "c.jpg".
			if (profileimgurl != null && !profileimgurl.isEmpty()) {
				picName = profileimgurl.substring(profileimgurl.lastIndexOf("/")+1,profileimgurl.length());
			}
			else {
				picName = "pic_mug_shot";
			}
			if(!picName.contains("pic_mug_shot"))
			{
				// A null bitmap leaves the default drawable set just above; any exception is
				// printed and the rest of the header is still filled.
				Bitmap bm = commonfun.loadBitmap(this,picName, 80);
				if (bm != null)
					ivAvatar.setImageBitmap(bm);
			}
		}
		catch (Exception e) {
			e.printStackTrace();							
		}
		
		TextView tvName = (TextView)findViewById(R.id.tvName);
		tvName.setText(entry1.getSenderName());
		TextView tvMinuteAgo = (TextView)findViewById(R.id.tvMinutesAgo);
		String strDate = entry1.getCreateDate();
		GetDateTimeUtil gdtu = new GetDateTimeUtil();
		// The stored create date is replaced by the text compareCurrentTime returns, which is
		// shown in parentheses.
		strDate = gdtu.compareCurrentTime(strDate,this);
		tvMinuteAgo.setText("("+strDate+")");
		TextView tvContent = (TextView)findViewById(R.id.tvContent);
		tvContent.setText(entry1.getMessage());
		tvContent.setMovementMethod(new ScrollingMovementMethod());
		
		ImageView ivGood = (ImageView)findViewById(R.id.ivGood);
		// Each icon takes its _g drawable when its count is above zero and its _f drawable
		// otherwise, e.g. a Mark1Count of 0 shows icon_hand_good_f.
		if(entry1.getMark1Count() > 0 )			
			ivGood.setImageResource(R.drawable.icon_hand_good_g);
		else
			ivGood.setImageResource(R.drawable.icon_hand_good_f);
		
		// Any click handler is removed, so on this page the icons only display state.
		ivGood.setOnClickListener(null);
		
		ImageView ivBad = (ImageView)findViewById(R.id.ivBad);
		if(entry1.getMark3Count() > 0 )			
			ivBad.setImageResource(R.drawable.icon_hand_bad_g);
		else
			ivBad.setImageResource(R.drawable.icon_hand_bad_f);
		
		ivBad.setOnClickListener(null);
		
		ImageView ivReply = (ImageView)findViewById(R.id.ivReply);
		if(entry1.getRelayCount() > 0 )			
			ivReply.setImageResource(R.drawable.icon_message_g);
		else
			ivReply.setImageResource(R.drawable.icon_message_f);
		
		ivReply.setOnClickListener(null);
		
		TextView tvGoodCount = (TextView)findViewById(R.id.tvGoodCount);
		tvGoodCount.setText(String.valueOf(entry1.getMark1Count()));
		TextView tvBadCount = (TextView)findViewById(R.id.tvBadCount);
		tvBadCount.setText(String.valueOf(entry1.getMark3Count()));
		TextView tvReplyCount = (TextView)findViewById(R.id.tvReplyCount);
		tvReplyCount.setText(String.valueOf(entry1.getRelayCount()));				
	}
	
	public void loadMessageReplyData(UrgeRecentlyMsgInfo msgdata) {
        
		if(commonfun.haveInternet(this, true))
		{
			myDialog = ProgressDialog.show(this,"",getResources().getString(R.string.processing),true);
	
			// The message is appended on every load, including each reload after a reply is sent.
			listUrgeRecentlyMsgInfo.add(msgdata);
			
	        Intent i = new Intent();
	        
			//call get message reply service
	        String msid = String.valueOf(msgdata.getMessId());
	        i.putExtra("msid", msid);       
	        
			//取得履歷回應LastUpdated
			String urgeMessageReplyLastUpdated =dbHelper.getUrgeMessageReplyLastUpdated(msid);	       
			i.putExtra("LastUpdated", urgeMessageReplyLastUpdated); 
	              
	        i.setClass(this, GetUrgeMsgReplyService.class);       
	        
	        this.startService(i);
		}
    }
	
	public void onClickTitleBarButton(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("messId", String.valueOf(msgdata.getMessId()));
		intent.setClass(this, UrgeNewMessage.class);
		// Request code 1 is the one onActivityResult checks before reloading.
		startActivityForResult(intent, 1);
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The count is raised locally rather than fetched, e.g. 3 becomes 4, so SetData can
			// redraw the header before the reply list is reloaded.
			msgdata.setRelayCount(msgdata.getRelayCount()+1);
			SetData();
			loadMessageReplyData(msgdata);
		}
	}

	@Override	
    public void onDestroy() {

        unregisterReceiver(receiver);
		
        // Go to the super method
        super.onDestroy();
    }
	
	public class ResponseReceiver extends BroadcastReceiver {

		public static final String GetUrgeMessageReplyService = "iCare_GET_URGEMESSAGEREPLY_SERVICE";
		UrgeMessageReplyInfoAdapter adapter = null;
      
		@Override
		public void onReceive(Context context, Intent intent) {
			mGridMain = (ListView) findViewById(R.id.gvMsgReply);
			// Only result "0" touches the database and the list; any other result just closes the
			// progress dialog.
			if(intent.getStringExtra("result").trim().equals("0"))
			{
				String LastUpdate=intent.getStringExtra("LastUpdate");
				List<UrgeMessageReplyInfo> list = intent.getParcelableArrayListExtra("info");
				
				//update data to SQLiteDB
				if( list != null ) {
					for (int i = 0; i < list.size(); i++) { 						
						UrgeMessageReplyInfo info = list.get(i);	
						// Each reply is stored under this message id with the broadcast's
						// LastUpdate, which becomes the stamp sent on the next load.
						dbHelper.updateUrgeMessageReplyInfo(msgdata.getMessId()+"", info, LastUpdate);
					}
				}
			
				//update listview			
				list = dbHelper.getUrgeMessageReplyInfos(msgdata.getMessId()+"",mGroupIdF);
							
				// The adapter is built from the database rows, not from the broadcast, so the list
				// also shows replies stored earlier.
				adapter = new UrgeMessageReplyInfoAdapter(UrgeMessageReplyPage.this, new ArrayList<Parcelable>(list));
				mGridMain.setAdapter(adapter);	
			}
			
			myDialog.dismiss();		
		}

    }
}
