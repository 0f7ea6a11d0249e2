/*
 * Lists the user's group partners, shows the current group and lets the user leave it. onCreate
 * registers one receiver for the partner action and starts GetUrgePartnerService behind a progress
 * dialog. CallService then starts GetUrgeCurrentGroupService and adds the current-group action to
 * the same receiver. The receiver routes by action: a partner list fills the list view, and a
 * current-group reply goes to SetTitle. SetTitle writes the group text and stores Y or N as the
 * has-group flag in the local database, or handles the result codes for logout and the member
 * plan. Leaving the group calls the SOAP method QuitGroup on a worker thread with the stored
 * credentials, then shows the outcome through PopConfirmDialog on the main thread.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.service.GetUrgePartnerService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.UrgePartnerInfoAdapter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.wgh3h_SEE.R;

public class UrgePartnerListPage extends MainActivity{

	private ResponseReceiver receiver;
	private ListView mGridMain;
	/**
	 * Created only when loadPartnerData finds a connection.
	 */
	ProgressDialog myDialog;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.urge_partner);			
		
		initialTitlebar(customTitleSupported);
		
		IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeFriendService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		CommonFunction.registerAppReceiver(this, receiver, filter);
		
		loadPartnerData();
		
		CallService();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Closes a still-showing progress dialog when the page stops being visible.
		if(myDialog != null && myDialog.isShowing() )
			myDialog.cancel();
	}

	@Override
	public void onDestroy() {

		unregisterReceiver(receiver);

		// Go to the super method
		super.onDestroy();
	}

	private void initialTitlebar(boolean customTitleSupported){
		if(customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		TextView myTitleText = (TextView) findViewById(R.id.textView1);

		if( myTitleText != null)
			myTitleText.setText(R.string.strMyPartner);

		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);

		if(myTitleBtn != null)
		{
			myTitleBtn.setText(R.string.strOutUrge);
		}				

		ImageView myTitleImgView = (ImageView)findViewById(R.id.imgView_title);
		if(myTitleImgView != null)
			myTitleImgView.setVisibility(android.view.View.INVISIBLE);

	}
	
	/**
	 * The dialog stays up until the partner broadcast arrives and the receiver dismisses it.
	 */
	public void loadPartnerData() {       
        
		if(commonfun.haveInternet(this, true))
		{
			myDialog = ProgressDialog.show(this,"",getResources().getString(R.string.processing),true);
	
	        Intent i = new Intent();        
	      
	        i.setClass(this, GetUrgePartnerService.class);
	        	        
	        startService(i);
		}
    }
	
	public void onExitUrge(View v){
	
        try
        {
        	if(commonfun.haveInternet(this, true))
        	{
        	// the web call runs off the main thread; its answer is shown on it
        	new Thread(new Runnable() {
        	@Override
        	public void run() {
	        	// The request carries two properties, id and password, taken from the logged-in
	        	// user's stored name and password.
	        	SoapObject rpc = new SoapObject("http://tempuri.org/", "QuitGroup");        	       	
	
	        	PropertyInfo pi = new PropertyInfo();        	
	        	pi.setName("id");
	        	pi.setValue(userinfo.getUserName());
	
	        	rpc.addProperty(pi);
	
	        	PropertyInfo pi1 = new PropertyInfo();        	
	        	pi1.setName("password");
	        	pi1.setValue(userinfo.getUserPwd());
	
	        	rpc.addProperty(pi1);
	
	        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        	envelope.bodyOut = rpc;
	        	// dotNet makes ksoap2 encode the request in the form a .NET web service expects.
	        	envelope.dotNet = true;
	        	envelope.setOutputSoapObject(rpc);
	
	        	HttpTransportGolden ht = new HttpTransportGolden("https://service.example/WebService/Cheering.asmx");
 		
				try{
	        			ht.call("http://tempuri.org/QuitGroup", envelope);
	
	        			SoapObject retSoap = (SoapObject)envelope.bodyIn;
	
	        			// "0" means the user left: the has-group flag is set to N first, then the
	        			// success dialog with jumpPage 1 leads to the setting page.
	        			String strResult = retSoap.getProperty("QuitGroupResult").toString().trim();
	        			if(strResult.equals("0"))
	        			{
	        				dbHelper.updateHasGroup(userinfo.getUserName(),"N");
	        				runOnUiThread(new Runnable() {
	        					@Override
	        					public void run() {
	        				PopConfirmDialog(getResources().getString(R.string.success_out),1);
	        					}
	        				});
	        			}
	        			else
	        				showQuitFailed(R.string.unknow_error);
	        	}
	        	catch (Exception e)
	        	{
	        		showQuitFailed(R.string.internet_error);
	        	}
        	}
        	}).start();
        	}
        	
         }
         catch (Exception e)
         {
         }
        
	}	
	
	/** Tells, on the main thread, that leaving the group failed. */
	private void showQuitFailed(final int msg)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PopConfirmDialog(getResources().getString(msg),0);
			}
		});
	}

	public void onClickTitleBarButton(View v)
	{
		onExitUrge(v);
	}
	
	protected void CallService()
	{
		// With no connection a dialog is shown instead, and the current-group action is never
		// added to the receiver.
		if(commonfun.haveInternet(this, false))
		{
			Intent intent = new Intent();
			intent.setClass(this, GetUrgeCurrentGroupService.class);
			this.startService(intent);

			// the same receiver also listens for the current group, so onDestroy unregisters both
			IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeCurrentGroupService);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			CommonFunction.registerAppReceiver(this, receiver, filter);
		}
		else
		{
			PopConfirmDialog(getResources().getString(R.string.internet_unstable_cannot_load_cheer_group),0);
		}
	}
	
public void SetTitle(Intent intent){
		
		try{
			// A missing result or group extra throws here or below and lands in the catch, which
			// shows the internet_error dialog.
			String strResult = intent.getStringExtra("result").trim();
			TextView txTitle = (TextView)findViewById(R.id.tvUrgeSetInfo);
			TextView txTitle2 = (TextView)findViewById(R.id.tvUrgeSetInfo2);
			if(strResult.equals("0")) 
			{
				// A group name equal to the text anyType{} is treated as no group: the flag is set
				// to N and only the first line changes.
				if(intent.getStringExtra("groupName").trim().equals("anyType{}"))
				{
					String strMsg = getResources().getString(R.string.havenot_join_any_group);
					dbHelper.updateHasGroup(this.userinfo.getUserName(),"N");
					txTitle.setText(strMsg);
				}
				else
				{

					String s = getResources().getString(R.string.you_have_join) + 
					intent.getStringExtra("groupName").trim() +getResources().getString(R.string.groupID) +
					intent.getStringExtra("groupIdF").trim() + getResources().getString(R.string.group_password) +
					intent.getStringExtra("pwd").trim() + getResources().getString(R.string.down_brackets);
					// For a joined group the flag is set to Y; the first line shows the group name
					// closed with 」, and the second shows the group id, the password and the
					// closing text.
					dbHelper.updateHasGroup(this.userinfo.getUserName(),"Y");
					txTitle.setText(getResources().getString(R.string.you_have_join) +intent.getStringExtra("groupName").trim()+"」");
					txTitle2.setText(getResources().getString(R.string.groupID) +intent.getStringExtra("groupIdF").trim() + getResources().getString(R.string.group_password) +
							intent.getStringExtra("pwd").trim() + getResources().getString(R.string.down_brackets));
				}
			}
			else if(strResult.equals("2")) //jump to log in page and logout 
			{
				// The user's name is read before logoutUser so the login page can be given it.
				UserInfo userinfo = dbHelper.getLoginUserInfo();
				dbHelper.logoutUser();
				final Intent it = new Intent() ;
				it.putExtra("name", userinfo.getUserName());            
				it.setClass(this, login.class);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);			
				LayoutInflater inflater = LayoutInflater.from(this);			
				View msgView = inflater.inflate(R.layout.center_text_dialog, null);			
				TextView tvMsg = (TextView)msgView.findViewById(R.id.tvMessage); 	
			
				tvMsg.setText(getString(R.string.cert_error)); 
				
				builder.setView(msgView);
				builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
									
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The login page is started and this page finished only when the button is
						// pressed.
						startActivity(it);
						finish();
					}
				});
			
				//點其它地方不會散掉
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();			
			}
			else if(strResult.equals("4")) //jump to member plan page
			{
				// Result "4" hands over to goAndSetMemberPlan instead of updating the title.
				commonfun.goAndSetMemberPlan(this, true);
			}
			else
			{

				// Any other result code shows unknow_error in the first title line.
				txTitle.setText(R.string.unknow_error);
			}
		}
		catch (Exception e)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);					
			if(builder != null )
			{
				builder.setMessage(R.string.internet_error);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {          
					@Override
					public void onClick(DialogInterface dialog, int which)
					{	              
					}
				});
				builder.show();
			}	
		}
	}
	
	private void PopConfirmDialog(String msg,int jumpPage) 
	{       
		View addView = LayoutInflater.from(this).inflate(R.layout.urge_groupconfirm, null);
        TextView tvMsg = (TextView) (addView.findViewById(R.id.cfmMsg));
		tvMsg.setText(msg);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// jumpPage 1 opens UrgeSettingPage after the button is pressed; any other value only
		// closes the dialog, and neither form can be cancelled with the back key.
		if(jumpPage ==1)
		{
			builder.setCancelable(false).setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
	               @Override
				public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	                    
	                    Intent intent = new Intent();
	    				intent.setClass(UrgePartnerListPage.this, UrgeSettingPage.class);	    				
	    	        	startActivity(intent);	
	               }
	        	});
		}
		else
		{
			builder.setCancelable(false).setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
	               @Override
				public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	        	});
		}
		
        AlertDialog alert = builder.create();
       
        // The message view is set on the built dialog before it is shown.
        alert.setView(addView);
        alert.show();				
	}
	
	@Override
	public void onBackPressed() {
	
		// Back always opens MyMainPage and finishes this page, rather than returning to whatever
		// screen opened it.
		Intent intent = new Intent(this, MyMainPage.class);
		startActivity(intent);
		finish();
	}

	public class ResponseReceiver extends BroadcastReceiver {

		public static final String GetUrgeFriendService = "iCare_GET_URGEFRIEDN_SERVICE";
		public static final String GetUrgeCurrentGroupService = "iCare_GET_URGECURRENTGROUP_SERVICE";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The two checks are separate, and an action matches at most one of them.
			if(intent.getAction().equals(GetUrgeFriendService))
			{
				// A null list means no partners were received, and an error dialog is shown in
				// place of the list.
				if(intent.getParcelableArrayListExtra("info") == null)
				{
					// no list: the partners could not be had
					new AlertDialog.Builder(UrgePartnerListPage.this).setMessage(R.string.internet_error)
							.setPositiveButton("OK", null).show();
				}
				else
				{
					mGridMain = (ListView) findViewById(R.id.gvPartner);
					mGridMain.setAdapter(new UrgePartnerInfoAdapter(UrgePartnerListPage.this, intent.getParcelableArrayListExtra("info")));
				}
				
				// The progress dialog is dismissed after either branch of a partner broadcast.
				myDialog.dismiss();
			}
			
			if(intent.getAction().equals(GetUrgeCurrentGroupService))			
			{
				SetTitle(intent);	
			}			
		}

    }
}
