/*
 * Compose screen that sends either a new post or a reply. With an empty messId extra, the send
 * button uploads through UgreUploadMyMsgService with the group id list; otherwise it uploads
 * through UgreUplaodMsgReplayService for that message. A progress dialog covers the upload, and
 * the registered receiver closes it when the broadcast arrives. Result "0" sets RESULT_OK and
 * closes the screen, which the reply page uses to refresh; any other result leaves the typed text
 * in place.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.service.UgreUplaodMsgReplayService;
import com.zendarel.service.UgreUploadMyMsgService;
import com.zendarel.utility.ActivityNoMenu;

import tw.com.wgh3h_SEE.R;

public class UrgeNewMessage extends ActivityNoMenu {

	private ResponseReceiver receiver;
	/**
	 * Empty means a new post; any other value is the id of the message being replied to.
	 */
	private String strMessid = "";
	private String strGroupIdF = "";
	private ProgressDialog   progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.urge_newmessage);
						
		strMessid = getIntent().getStringExtra("messId");
		strGroupIdF = getIntent().getStringExtra("GroupIdF");
		if(customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		TextView myTitleText = (TextView) findViewById(R.id.textView1);

		if( myTitleText != null)
			myTitleText.setText(R.string.strNewMessage);
		
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		
		if(myTitleBtn != null)
		{
			myTitleBtn.setText(R.string.strSend);
			myTitleBtn.setVisibility(android.view.View.VISIBLE);
		}		
		
		ImageView myTitleImgView = (ImageView)findViewById(R.id.imgView_title);
		if(myTitleImgView != null)
		 myTitleImgView.setVisibility(android.view.View.INVISIBLE);		
		
		
		//當按下EditText的back鍵，直接finish該Activiy。
		View.OnKeyListener onKeyListener = new View.OnKeyListener() {	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Back finishes the screen on both key down and key up, without setting a result, so
			// the caller gets the default RESULT_CANCELED; returning false lets the event pass on.
			if(event.getAction()  == KeyEvent.ACTION_DOWN)
			{
			switch(keyCode)            
			{
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			}
			
			}
			if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
			   finish();
			
			return false;
			}
		};
		
		TextView ReplyMsg = (TextView) findViewById(R.id.etMessage);
		ReplyMsg.setOnKeyListener(onKeyListener);
		
		IntentFilter filter = new IntentFilter(ResponseReceiver.UploadMsgReplyService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
		// the screen.
		registerReceiver(receiver, filter);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//將該Activity所註冊的事件取消
		unregisterReceiver(receiver);
	}
	
	public void onClickTitleBarButton(View v)
	{
		if(commonfun.haveInternet(this, true))
		{
			//取得留言內容
			TextView ReplyMsg = (TextView) findViewById(R.id.etMessage);
			String strValue = String.valueOf(ReplyMsg.getText());				
	
			// Text that is empty or only whitespace sends nothing and shows no dialog.
			if(strValue.trim().length() !=0)
			{
				progressDialog = ProgressDialog.show(this,"",getResources().getString(R.string.processing),true);
				
				Intent intent = new Intent();
				
				// A new post also carries the group id list; a reply carries only the message id
				// and the text.
				if(strMessid.equals(""))
				{
					//上傳我的新發文
					intent.setClass(this, UgreUploadMyMsgService.class);
					intent.putExtra("messId", strMessid);
					intent.putExtra("message", strValue);
					intent.putExtra("groupIdFList", strGroupIdF);				
				}
				else
				{
					//上傳訊息回應
					intent.setClass(this, UgreUplaodMsgReplayService.class);
					intent.putExtra("messId", strMessid);
					intent.putExtra("message", strValue);
				}
				this.startService(intent);
			}
		}			
	}
	
    private void finishActivity()  
	{  
		// RESULT_OK with no data is what the caller checks to count the reply and reload.
		setResult(RESULT_OK,null);  
		finish();  	
	}  
	
	public class ResponseReceiver extends BroadcastReceiver {

		public static final String UploadMsgReplyService = "iCare_UPLOAD_MSGREPLY_SERVICE";
      
		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog is closed whatever the result, so a failed upload leaves the screen open
			// for another try.
			if (progressDialog.isShowing())
				progressDialog.cancel();
			
			if("0".equals(intent.getStringExtra("result")))
			{
				//訊息回應成功
				finishActivity();
			}
		}
    }
}
