/*
 * Shows a two-page screen that pages between a pull-to-refresh list of weekly comments (page 0)
 * and a grid of service providers (page 1), with a custom title bar and two tab buttons. Each page
 * fragment starts a background service and registers a broadcast receiver for its reply. The
 * returned XML is parsed with dom4j on a new HandlerThread, and the filled list is handed back to
 * the UI thread to build an adapter. The provider parse also fills the static spstatus list. The
 * activity reads its first entry to show or hide the title button, through the OnFragmentListener
 * callbacks onLoadSPData and onTitleBtnVisible. The right tab button does not change pages: it
 * opens a web page through onClickActivityBtn.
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SPMainInfo;
import com.zendarel.entity.SPViewSuggestionInfo;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetSPService;
import com.zendarel.service.GetWeekCommentsService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyFragmentPageAdapter;
import com.zendarel.utility.SPMainInfoAdapter;
import com.zendarel.utility.SPTabSwitcher;
import com.zendarel.utility.SPViewSuggestionAdapter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.selvotor.utility.PullToRefreshView;

import tw.com.wgh3h_SEE.R;

/**
 * SPMainFragment casts its host to OnFragmentListener in onAttach, so this activity must keep
 * implementing it. The page-change callbacks keep the tab styling and the title button in step
 * with swipes.
 */
public class SPNewMainPage extends MainActivity implements ViewPager.OnPageChangeListener, OnFragmentListener{
	private SPTabSwitcher tabSwitcher;
	private ViewPager  mViewPager;
	private PagerAdapter  mPagerAdapter;	
	Button btnLeft;
	Button btnRight;
	public Button myTitleBtn;
	/**
	 * Index of the page last seen by onPageSelected, starting at 0. Restyling happens only when a
	 * newly selected page differs from it.
	 */
	private int new_point=0;
	private int old_point=0;
	private LayoutInflater mInflater;
	// selected, not selected color
	public final int focus_color = 0xffffffff;
	public final int nonfocus_color=0xff93845f;
	
	Fragment view1,view2;
	/**
	 * Static, so it is shared by every instance and outlives this activity within the process.
	 * SPMainFragment clears it and then appends one status per provider, in XML order. Only
	 * element 0 is ever read, to decide the title button.
	 */
	public static List<Integer> spstatus = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// requestWindowFeature has to run before setContentView, and setFeatureInt has to run
    	// after it, or the custom title cannot be installed.
    	boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);    	
    	setContentView(R.layout.spnewmainpage);
    	if ( customTitleSupported ) {
    		// Landscape gets the title bar layout that has a menu; every other orientation gets
    		// the plain one.
    		if( orient !=Configuration.ORIENTATION_LANDSCAPE )
    			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);    			
    		else
    			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarhavemenu);    			
    	}
         
        //set title
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if ( myTitleText != null )
        	myTitleText.setText(R.string.strSPmain);        
        
        myTitleBtn=(Button) findViewById(R.id.btnTitle);
        if ( myTitleBtn != null )
        {
        	myTitleBtn.setText(R.string.strspquestion);
        	// The button is hidden unless the list is non-empty and its first entry is 1201. The
        	// list stays empty until a provider response has been parsed in this process, so the
        	// button starts hidden on a first visit.
        	if(spstatus == null || spstatus.isEmpty() || (!spstatus.isEmpty() && spstatus.get(0) != 1201)){ //not member in spnewmainpage page
        		Log.d("robin 149", "我要提問 不顯示");
        		myTitleBtn.setVisibility(View.INVISIBLE);
        	}
        	else{
        		Log.d("robin 146", "我要提問 顯示");
        		myTitleBtn.setVisibility(View.VISIBLE);
        	}
        	
        }
        
        ImageView myTitleImgView=(ImageView)findViewById(R.id.imgView_title);
        if ( myTitleImgView != null )
        {
        	myTitleImgView.setVisibility(View.INVISIBLE);
        }
        
        
        btnLeft=(Button)findViewById(R.id.bt_left);
        btnRight=(Button)findViewById(R.id.bt_right);  
        
        // The right tab starts unhighlighted; setLeftButton and setRightButton swap the highlight
        // between the two buttons.
        btnRight.setBackgroundDrawable(null);
        
        
    	mViewPager = (ViewPager) findViewById(R.id.viewpager_sp);
    	//PagerAdapter  
        MyFragmentPageAdapter mFragmentPagerAdapter=new   MyFragmentPageAdapter(getSupportFragmentManager());
        ArrayList<Fragment> views=new ArrayList<Fragment>();      
        views.add(new SPSuggestionFragment());
        views.add(new SPMainFragment());
    	mFragmentPagerAdapter.setFragment(views);
    	mViewPager.setAdapter(mFragmentPagerAdapter);
        mViewPager.setOnPageChangeListener( this);  
        
        // Only the extra values "0" and "1" apply tab styling. For "1", setCurrentItem(1) also
        // fires onPageSelected(1), which restyles again and re-evaluates the title button. Any
        // other value, or no extra, leaves page 0 showing with the layout's default tab look.
        if("0".equals(getIntent().getStringExtra("PageNumber"))){
        	setLeftButton(); //set left button
        	mViewPager.setCurrentItem(0);// 0 or 1        
        	 
        }
                
        if("1".equals(getIntent().getStringExtra("PageNumber"))){
        	setRightButton();//set right button
        	mViewPager.setCurrentItem(1);// 0 or 1        
        	
        }
        
    }

    @Override
	public void onResume(){
    	super.onResume(); 
    }
    
    @Override
	public void onPause(){
    	super.onPause();    	
    	
    }
    
    @Override
	public void onStop(){
    	super.onStop();    	
    }
    
    @Override
	public void onStart(){
    	super.onStart();    	
    }
    
    /**
     * Requires connectivity, otherwise it only shows a toast. It sends the user name, whole
     * seconds since 2000-01-01T00:00:00 UTC, and a language code to a web page in
     * UrlWebViewActivity. For example, at 2000-01-02T00:00:00Z, s is 86400.
     */
    public void onClickActivityBtn(View v){
		if( commonfun.haveInternet(SPNewMainPage.this,true ) ){
			Date nowDate = new Date();
			String start = "2000-01-01T00:00:00";
			String strSeconds = "0";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss");
			// The start is parsed as GMT so the count runs from midnight UTC, not from the
			// device's local midnight.
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));;
			try {
				Date startDate = simpleDateFormat.parse(start);
				// If parsing fails, strSeconds keeps its initial value "0".
				strSeconds = String.valueOf((nowDate.getTime()-startDate.getTime())/1000);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			String strLanguage ="tc";
			// Only language zh together with country CN selects "sc". zh-TW, zh-HK and every
			// non-Chinese locale keep "tc".
			if( Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN") )
				strLanguage = "sc";
			
	    	String url = "https://www.vendor.example/mb/index_mb.aspx?i="+ userinfo.getUserName()+ "&s="+ strSeconds  +"&l="+ strLanguage;   
	    	Intent intent = new Intent();
			intent.setClass(SPNewMainPage.this, UrlWebViewActivity.class);
			intent.putExtra("URL", url);
			startActivity(intent);
			// This activity finishes, so backing out of the web view does not return to it.
			finish();
		}
	    
		else
			Toast.makeText(SPNewMainPage.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
		
	}
    
    //我要電子提問
	public void onClickTitleBarButton(View v) {
		Intent intent = new Intent();
		intent.setClass(SPNewMainPage.this, SPQuestion.class);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {	
		Intent intent = new Intent();	
		intent.setClass(SPNewMainPage.this, MyMainPage.class);
		startActivity(intent);
		finish();
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Both pages apply the same title-button rule, so every real page change re-checks
	 * spstatus[0]. A repeated selection of the current page does nothing except store the index.
	 */
	public void onPageSelected(int arg0) { 	 
		if( new_point!=arg0 ){
			switch (arg0)
	        {
		        case 0:	        	
		        	setLeftButton(); 
		        	if(spstatus!=null && !spstatus.isEmpty() && spstatus.get(0) == 1201){ // is member in spnewmainpage
		        		Log.d("robin 1295", "我要提問 顯示");
		        		myTitleBtn.setVisibility(View.VISIBLE);
	        		}
			        else{
			        	Log.d("robin 1298", "我要提問 不顯示");
			        	myTitleBtn.setVisibility(View.INVISIBLE);
			        }
		        	
		            break;	        	
		        	
		        case 1:
		        	setRightButton(); 
		        	if(spstatus!=null && !spstatus.isEmpty() && spstatus.get(0) == 1201){
		        		Log.d("robin 1306", "我要提問 顯示");
		            	myTitleBtn.setVisibility(View.VISIBLE);
		        	}
			        else{
			        	Log.d("robin 1309", "我要提問 顯示");
			        	myTitleBtn.setVisibility(View.INVISIBLE);
			        }
		        	
		            break;	
		            
		        default:
		        	break;
	        }
		}
		// Stored unconditionally, so the next call compares against the page now showing.
		new_point=arg0;
	}
	/**
	 * TabSwitcher
	 */
	public void onSwitchLeftContent(View v) {		
		// The tab is styled before the page is changed. If the page really changes,
		// onPageSelected(0) styles it again and also updates the title button.
		setLeftButton();
		mViewPager.setCurrentItem(0);
	}

	public void onSwitchRightContent(View v) {
		// The right tab opens the web page and finishes this activity. Page 1 is reached only by
		// swiping or with PageNumber "1".
		onClickActivityBtn( v );
		
	}
	
	SPTabSwitcher.OnItemClickListener onItemClickListener = new SPTabSwitcher.OnItemClickListener() {

		public void onItemClickListener(View v, int position) {
			switch (position)
            {
	            case 0:	            	
	            	new_point = 0;
	            	old_point = new_point;
                    mViewPager.setCurrentItem(0);
                    break;	            
	            case 1:
	            	new_point = 1;
	            	old_point = new_point;
                    mViewPager.setCurrentItem(1);
                    break;
            }
		}
	};	
	
	/**
	 * Highlights the left tab with the tab drawable and white text, and strips the right tab to no
	 * background and the muted color.
	 */
	private void setLeftButton(){		
		btnLeft.setBackgroundResource(R.drawable.tabswitcher_short);
		btnLeft.setTextColor(focus_color); // tab's font in white
		btnRight.setBackgroundDrawable(null);
		btnRight.setTextColor(nonfocus_color);	
	}
	
	/**
	 * Mirror of setLeftButton: the right tab gets the drawable and white text, and the left tab
	 * becomes plain and muted.
	 */
	private void setRightButton(){
		btnLeft.setBackgroundDrawable(null);
		btnLeft.setTextColor(nonfocus_color);
		btnRight.setBackgroundResource(R.drawable.tabswitcher_short);
		btnRight.setTextColor(focus_color);				
	}
	
	/**
	 * Shows the provider grid. It asks GetSPService for data, receives the reply broadcast, and
	 * parses the XML off the UI thread, loading provider images from a local cache or the network.
	 * It then fills the grid and tells the host to re-check the title button. A second receiver
	 * shows the apply or cancel result dialogs and then refreshes the list.
	 */
	public static class SPMainFragment extends Fragment {
		/**
		 * Same action string that onCreateView uses for the filter of onGetSPService.
		 */
		public static final String GetSPService = "iCare_GET_SP_SERVICE";
		private Document doc;
		private GridView mGridMain;
		private ProgressDialog progressDialog;
		private List<SPMainInfo> listSPMainInfo = new ArrayList<SPMainInfo>();
		private CommonFunction commonfun = new CommonFunction();
		private DatabaseHelper dbHelper;
		private HandlerThread handlerThread_url1 = null;
		private String handlerThread_url1_name = "HttpUrl1";
		private Handler handler_url1 = null;
		private OnFragmentListener mOnFragmentListener;
		/**
		 * Same action string that onCreateView uses for the filter of onSPNotification.
		 */
		public static final String SPNotification = "iCare_SP_NOTIFICATION";

		@Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Activity activity = (Activity) context;
            // The host must implement OnFragmentListener, otherwise this cast throws
            // ClassCastException at attach time.
            mOnFragmentListener= (OnFragmentListener)activity;
            // Used by runnable_url1 to record which profile image names have already been fetched.
            dbHelper = new DatabaseHelper(activity);
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View spMain = inflater.inflate(R.layout.sp_main, container, false);
            
            IntentFilter ifGetSPService =  new IntentFilter("iCare_GET_SP_SERVICE");
    		IntentFilter ifSPNotification =  new IntentFilter("iCare_SP_NOTIFICATION");
    		
    		// A filter that lists CATEGORY_DEFAULT still matches broadcasts whose intents carry
    		// that category.
    		ifGetSPService.addCategory( Intent.CATEGORY_DEFAULT );
    		ifSPNotification.addCategory( Intent.CATEGORY_DEFAULT );
    		
    		// Both receivers are registered on every onCreateView and unregistered in onDestroy.
    		CommonFunction.registerAppReceiver(getActivity(), onGetSPService, ifGetSPService);
    		CommonFunction.registerAppReceiver(getActivity(), onSPNotification, ifSPNotification);
    		
    		mGridMain = (GridView)spMain.findViewById(R.id.gvSPMain);
    		// Starts the first request as soon as the view exists. The reply arrives later through
    		// onGetSPService.
    		getSPInfoService();
    		
    		
            try{
        		mGridMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {        
        			@SuppressWarnings("unchecked")
        			public void onItemClick(AdapterView<?> parent, View v,
        					int position, long id) {			
        				try {
        					// The grid's adapter holds SPMainInfo items, and their fields are
        					// passed to SPApply as extras.
        					SPMainInfo selectedSP = (SPMainInfo) parent.getItemAtPosition(position);
                			
                			Intent intent = new Intent();
                			intent.setClass(getActivity(), SPApply.class);			
                			
                			intent.putExtra("url", selectedSP.getUrl() );
                			intent.putExtra("customerid", selectedSP.getCustomerID() );
                			intent.putExtra("spid", selectedSP.getSPID() );
                			intent.putExtra("status", selectedSP.getStatus() );
                			intent.putExtra("spname", selectedSP.getSPName() );
                			intent.putExtra("openreg", selectedSP.getOpenReg() );
            			
                			startActivity(intent);
        			    } catch (Exception ex) {
        				    // Any failure while building the intent is shown to the user as the
        				    // raw exception text.
        				    AlertDialog.Builder b =new AlertDialog.Builder( getActivity() );
        				    b.setMessage(ex.toString());
        				    b.show();			
        			    }			
        			}
        		});
            }catch( Exception ex) {
    			AlertDialog.Builder b =new AlertDialog.Builder( getActivity() );
    			b.setMessage(ex.toString());
    			b.show();			
    		}
            
            return spMain;
        }                
        
        /**
         * Dismisses the progress dialog from getSPInfoService first. A result of "4" goes to
         * goAndSetMemberPlan, "2" logs the user out, and any other result parses infoxml. A reply
         * without a result extra shows an error and returns to MyMainPage.
         */
        BroadcastReceiver onGetSPService = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context ctxt, Intent intent) {
		    	if(progressDialog.isShowing())	
					progressDialog.cancel(); 
		    	
		    	if(intent.hasExtra("result")){
                	if(intent.getStringExtra("result").equals("4"))
        			{
            			commonfun.goAndSetMemberPlan(getActivity(), true);
        			}
                	else if(intent.getStringExtra("result").equals("2")){
                	//登入逾時
                		commonfun.Logout(getActivity(), false);
                	}else{
            			setSPInfo(intent.getStringExtra("infoxml"));
            		}                     	
                }	          	
		    	else{
		    		Toast.makeText(getActivity(), R.string.unknow_error, 2000).show();		    	
			  		Intent i = new Intent();					
					i.setClass(getActivity(), MyMainPage.class);
					startActivity(i);
					getActivity().finish();
		    	}		    	
		    }
		};
		
		/**
		 * Expects the extras "spname" and "status" and forwards them to showSPResult.
		 */
		BroadcastReceiver onSPNotification = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context ctxt, Intent intent) {		    	
		    	String spname = intent.getExtras().getString("spname");
    	    	int status = intent.getExtras().getInt("status");	
		    	showSPResult( spname, status);
		    }
		};
		
		public void showSPResult(String spname, int status){
			// Status 1201 selects the cancellation dialog; every other status selects the
			// application dialog.
			if(status == 1201)			
				showCancelSPSuccessDialog(spname);			
			else
				showApplySPSuccessDialog(spname);			
		}
		
		private void showApplySPSuccessDialog(String spname) {			
        	View msgView = LayoutInflater.from(getActivity()).inflate(R.layout.center_titled_on_dialog, null); 
			TextView tvTitle = (TextView) msgView.findViewById(R.id.tvTitle);
        	// The dialog cannot be cancelled, so the user must press OK, and OK reloads the
        	// provider list.
        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getSPInfoService();
						}
					});

			AlertDialog alert = builder.create();
			tvTitle.setText(getResources().getString(R.string.apply_success));
			TextView tvMessage = (TextView) msgView.findViewById(R.id.tvLine2);
			tvMessage.setText(getResources().getString(R.string.up_brackets)+spname+getResources().getString(R.string.professional_team_be_your_best_helper));
			alert.setView(msgView);
			alert.show();
			// Shows the host's title button right away, before the refreshed list arrives.
			// onLoadSPData re-evaluates it from spstatus[0] once the reload is parsed.
			mOnFragmentListener.onTitleBtnVisible(true);
		}
		
		private void showCancelSPSuccessDialog(String spname) {
			// Same flow as the application dialog, but it uses the single-message layout and tells
			// the host to hide the title button.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("")
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getSPInfoService();
						}
					});

			AlertDialog alert = builder.create();
			View msgView = LayoutInflater.from(getActivity()).inflate(R.layout.center_text_dialog, null);
			TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);			
			tvMessage.setText( getResources().getString(R.string.you_have_canceled)+spname+getResources().getString(R.string.team_that_provides_service));
			alert.setView(msgView);
			alert.show();
			mOnFragmentListener.onTitleBtnVisible(false);
		}
		
		@Override
		public void onStop() {
			super.onStop();
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Mirrors the two registrations made in onCreateView.
			getActivity().unregisterReceiver(onGetSPService);
			getActivity().unregisterReceiver(onSPNotification);
		}
        
        /**
         * An empty string shows a "no connection" toast and leaves the grid as it is. Otherwise it
         * clears the list and spstatus, parses on the calling thread, and posts the element walk
         * to a new HandlerThread. Each call starts its own thread, and the doc field is how the
         * parsed tree reaches runnable_url1.
         */
        public void setSPInfo( String infoxml )
		{		
			try{
				
				if( !infoxml.equals("") )
				{			
					listSPMainInfo.clear();
					// Because parsing happens here, malformed XML reaches the catch below and is
					// shown as an alert.
					doc = DocumentHelper.parseText( infoxml );
					spstatus.clear();
					
					handlerThread_url1 = new HandlerThread( handlerThread_url1_name );
					handlerThread_url1.start();
					handler_url1 = new Handler( handlerThread_url1.getLooper() );
					handler_url1.post( runnable_url1 );
				}
				else
					Toast.makeText(getActivity(), 
	        				getResources().getString(R.string.no_internet_connection_right_now), 2000).show();	
			} catch (Exception ex) {
				AlertDialog.Builder b =new AlertDialog.Builder( getActivity() );
				b.setMessage(ex.toString());
				b.show();		
			}
		}
        
        /**
         * Walks every GetServiceProviders element, builds one SPMainInfo per element with its
         * image, and records each status in spstatus. It runs on the worker thread and hands the
         * finished list to loadSPData on the UI thread.
         */
        private Runnable runnable_url1 =  new Runnable() {
			public void run() {
				Element rootElm = doc.getRootElement();
				List nodes = rootElm.elements("GetServiceProviders");
				SPMainInfo sp;
				Bitmap bm = null;				
				// spstatus is appended in XML order, so index 0 always belongs to the first
				// provider element.
				spstatus.clear();
				for (Iterator it = nodes.iterator(); it.hasNext();) {
					
					Element elm = (Element) it.next();					
		          	String SPID  = elm.element("SPID").getText();
		          	String SPName = elm.element("SPName").getText();
		          	String SPServiceLevel;	
		          	if( Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW") )
		        	{		        		
		          		SPServiceLevel = elm.element("SPServiceLevel").getText();
		        	}
		        	else{
		        		SPServiceLevel = elm.element("SPServiceLevel").getText();
		        	}    		          	
		          	String SPDescription = elm.element("SPDescription").getText();
		          	String Phone = elm.element("Phone").getText();
		          	String CustomerID = elm.element("CustomerID").getText();
		          	String Status;
		          	// Only Status (defaulting to "1200") and OpenReg (defaulting to "false") may
		          	// be absent. The other child elements are read without null checks, so each of
		          	// them must be present.
		          	if(elm.element("Status") == null)
		          		Status = "1200";
		          	else          	 	
		          		Status = elm.element("Status").getText();
		          		
		          	String ProfileImgUrl = elm.element("ProfileImgUrl").getText();
		          	String OpenReg;
		          	if( elm.element("OpenReg")== null)
		          		OpenReg = "false";
		          	else          			 	
		          		OpenReg = elm.element("OpenReg").getText();
		          	
		          	String picName;
		          	if( ProfileImgUrl != null && !ProfileImgUrl.isEmpty() )
		          	{
		          		// Takes the last path segment as the cache file name. For example,
		          		// "a/b/p12.png" gives "p12.png".
		          		picName = ProfileImgUrl.substring( ProfileImgUrl.lastIndexOf("/")+1, ProfileImgUrl.length() );
		          	}
		          	else
		          		picName = "pic_mug_shot";        	
		          		
		          		          	
		          	// A missing URL, or any name containing pic_mug_shot, uses the bundled
		          	// portrait drawable instead of a downloaded image.
		          	if( picName.contains("pic_mug_shot")){
	          			//from resource folder	          			
	          			bm =  BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.pic_mug_shot2);
		          	}
		          	else{
		          		//from net or local data
		          		bm = null;
		          		// The name is recorded before the download happens. Once a name is
		          		// recorded, later passes skip the download and rely on the file saved
		          		// below.
		          		if( !dbHelper.CheckPicExist(picName) ){
		          			dbHelper.InsertPic( picName );
		          			bm = commonfun.getBitmapFromURL(ProfileImgUrl);
		          		}
		          		
		          		if( bm != null ){
		          			try {
								// Saved as PNG in app-private storage under picName, replacing any
								// earlier file with the same name.
								FileOutputStream fos = getActivity().openFileOutput(picName, Context.MODE_PRIVATE);
								bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.flush();
								fos.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
		          		}
		          		
			          	try {
						  	// Every non-default image is read back from the cached file and
						  	// decoded with decodeFile(bytes, 70). If the file is missing, the
						  	// exception is caught and bm keeps its value from above: the
						  	// downloaded bitmap, or null.
						  	FileInputStream foi = getActivity().openFileInput( picName );
		   	          		BufferedInputStream buf = new BufferedInputStream(foi);
			          		byte[] bytes = IOUtils.toByteArray(buf);
			          		//convert byte[] to bitmap
			          		bm = commonfun.decodeFile(bytes,70);
			          		if(foi != null)
			          			foi.close();
			          		if(buf != null)
			          			buf.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}		  	          		
		          	}		          	
		          	
		          	// SPID, CustomerID and Status must be numeric text, or Integer.valueOf throws
		          	// NumberFormatException. OpenReg becomes true only for "true", in any letter
		          	// case.
		          	sp = new SPMainInfo(Integer.valueOf(SPID), SPName, SPServiceLevel,
		          			SPDescription, Phone, Integer.valueOf(CustomerID), Integer.valueOf(Status),bm, Boolean.valueOf(OpenReg));
		          	// elementText returns null when there is no Url element.
		          	sp.setUrl(elm.elementText("Url"));
		          	Log.d("robin", "720 status = "+ Integer.valueOf(Status));
		          	spstatus.add(Integer.valueOf(Status));
		          	listSPMainInfo.add(sp);
	          	}
				
				// Views may only be touched on the main thread, so the grid is filled there.
				getActivity().runOnUiThread(new Runnable() {
    	    		public void run() {
    	    			loadSPData();
    	    		}
    	    	});				
			}
		};
		
		/**
		 * Without connectivity, nothing is started and no progress dialog appears. With it, the
		 * dialog shown here stays up until onGetSPService cancels it.
		 */
		public void getSPInfoService(){
			if(commonfun.haveInternet(getActivity(),true )){
				progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.processing), true);				
				Intent intent = new Intent();
				intent.setClass(getActivity(), GetSPService.class);
				getActivity().startService(intent);
			}
		}
		
		public void loadSPData(){
			// Notifies the host first, so the title button reflects the spstatus list just filled.
			// An empty list leaves any earlier adapter in place.
			mOnFragmentListener.onLoadSPData();
			if( listSPMainInfo.size() != 0 ){
				mGridMain.setAdapter(new SPMainInfoAdapter(getActivity(), listSPMainInfo));
			}	
		}
	}

	/**
	 * Called by the result dialogs in SPMainFragment: true after an application, false after a
	 * cancellation.
	 */
	public void onTitleBtnVisible(boolean flag){
			Log.d("robin 1343", String.valueOf(flag));
			myTitleBtn.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void onLoadSPData(){
		// title button visibility
		myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if ( myTitleBtn != null )
        {
        	myTitleBtn.setText(R.string.strspquestion);        	
        	if(spstatus == null || spstatus.isEmpty() || (!spstatus.isEmpty() && spstatus.get(0) != 1201)){ //not member in spmainpage
        		Log.d("robin 1355", "我要提問 不顯示");
        		myTitleBtn.setVisibility(View.INVISIBLE);
        		
        	}
        	else{
        		Log.d("robin 1352", "我要提問 顯示");
        		myTitleBtn.setVisibility(View.VISIBLE);
        	}
        	
        }
	}
	
	
	/**
	 * Shows the weekly comment list. It requests data from GetWeekCommentsService and, when the
	 * reply broadcast reports success, reads the XML from shared preferences. The XML is parsed on
	 * a worker thread and the list is filled on the UI thread. Pulling down the header repeats the
	 * request.
	 */
	public static class SPSuggestionFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener{
		private Document doc;
		private List<SPViewSuggestionInfo> listSPViewSuggestionInfo = new ArrayList<SPViewSuggestionInfo>();
		ListView spListView = null;
		private CommonFunction commonfun = new CommonFunction();
		private DatabaseHelper dbHelper;
		private String SETTINGS_PREF = "SETTINGS_PREF";
		/**
		 * Key in the SETTINGS_PREF preferences that ResponseReceiver reads when the result is "0".
		 */
		private String WEEK_COMMENTS_INFO_XML = "WEEK_COMMENTS_INFO_XML";
		private SharedPreferences settingsPref;
		private ProgressDialog progressDialog;
		
		private HandlerThread handlerThread_url2 = null;
		private String handlerThread_url2_name = "HttpUrl2";
		private Handler handler_url2 = null;
		PullToRefreshView mPullToRefreshView;
		private ResponseReceiver receiver;

		@Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Activity activity = (Activity) context;
            dbHelper = new DatabaseHelper(activity);
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View spSuggestion = inflater.inflate(R.layout.pull_to_refresh_sp, container, false);
            
            return spSuggestion;
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
        	super.onActivityCreated(savedInstanceState);
        	
        	mPullToRefreshView = (PullToRefreshView)getView().findViewById(R.id.main_pull_refresh_view);
        	mPullToRefreshView.setOnHeaderRefreshListener(this);
        	// Only the header, pull-down refresh is used; the footer refresh is turned off.
        	mPullToRefreshView.setOnfooterRefreshStatus(false);
        	spListView = (ListView)getView().findViewById(R.id.listview_sp_list);
        	
        	// This action matches ResponseReceiver.GetWeekCommentsService.
        	IntentFilter ifGetWeekCommentsService =  new IntentFilter("iCare_GET_WEEK_COMMENTS_SERVICE");
        	ifGetWeekCommentsService.addCategory( Intent.CATEGORY_DEFAULT );
        	receiver = new ResponseReceiver();      	
        	CommonFunction.registerAppReceiver(getActivity(), receiver, ifGetWeekCommentsService);
        	
        	// The dialog is shown only when online, and ResponseReceiver cancels it when any reply
        	// arrives.
        	if(commonfun.haveInternet(getActivity(),true ))
        		progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.processing), true);
        	
        	getSPCommentsService();       	
        }
        
        /**
         * A result of "0" loads the XML from preferences. "2" logs out and sends the user to
         * login, "4" goes to the member plan, and any other non-empty result shows a failure
         * toast. Every non-success branch ends the header refresh itself. A null or empty result
         * only dismisses the progress dialog.
         */
        public class ResponseReceiver extends BroadcastReceiver {
    		public static final String GetWeekCommentsService = "iCare_GET_WEEK_COMMENTS_SERVICE";

    		@Override
    		public void onReceive(Context context, Intent intent) {
    			if(intent.getStringExtra("result") != null && !intent.getStringExtra("result").equals("")){
    				if(intent.getStringExtra("result").equals("0")){
    					//資訊更新完成
    					settingsPref = getActivity().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
    	            	String infoXml = settingsPref.getString(WEEK_COMMENTS_INFO_XML, "");
    		    		setWeekCommentsInfo(infoXml);	
    		    		
    				}else if(intent.getStringExtra("result").equals("2")){//登入逾時
    					mPullToRefreshView.onHeaderRefreshComplete();
    					// The user info is read before logoutUser so the name is still available
    					// to prefill the login screen.
    					final UserInfo userinfo = dbHelper.getLoginUserInfo();
    					dbHelper.logoutUser();
    					
    					final Intent it = new Intent();
    					it.putExtra("name", userinfo.getUserName());
    					it.setClass(getActivity(), login.class);
    					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    					View msgView = LayoutInflater.from(getActivity()).inflate(R.layout.center_text_dialog, null);  						
    					TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
    					tvMessage.setText(getString(R.string.cert_error));
    					builder.setView(msgView);
    					builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {      									
    							startActivity(it);
    							getActivity().finish();
    						}
    					});
    					final AlertDialog dialog = builder.create();
    					dialog.setCanceledOnTouchOutside(false);
    					// The dialog cannot be cancelled, so leaving it always goes through OK,
    					// which opens login and finishes the activity.
    					dialog.setCancelable(false);
    					dialog.show();

    				}else if(intent.getStringExtra("result").equals("4"))
    				{
    					mPullToRefreshView.onHeaderRefreshComplete();
    					commonfun.goAndSetMemberPlan(getActivity(), true);
    				}else
    				{//其他例外狀況
    					mPullToRefreshView.onHeaderRefreshComplete();
    					Toast.makeText(getActivity(), getResources().getString(R.string.update_fail), 2000).show();
    				}
    			}
    			// Runs for every reply, including one with no result, so the dialog from
    			// onActivityCreated is always dismissed.
    			if(progressDialog != null && progressDialog.isShowing())
    				progressDialog.cancel();
    		}
    	}
        
        /**
         * Without connectivity, no request is made and no reply broadcast will arrive.
         */
        public void getSPCommentsService(){
        	if( commonfun.haveInternet(getActivity(),true )){				    		
				Intent intent = new Intent();
				intent.setClass(getActivity(), GetWeekCommentsService.class);				
				getActivity().startService(intent);
			}
		}
        
        @Override
		public void onDestroy() {	
			super.onDestroy();        		
			getActivity().unregisterReceiver(receiver);
		}
        
        public void loadComments(){        	
        	// Ends the header refresh first. A fresh adapter is set only when the list has items,
        	// so an empty result keeps the previous rows.
        	mPullToRefreshView.onHeaderRefreshCompleteOnLastUpdate();
      		if(listSPViewSuggestionInfo != null && listSPViewSuggestionInfo.size() != 0){    		
      			SPViewSuggestionAdapter spAdapter = new SPViewSuggestionAdapter(getActivity(), listSPViewSuggestionInfo);
      			if(spListView != null && spAdapter != null) {
      				spListView.setAdapter(spAdapter);
      				spListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {        
      					@SuppressWarnings("unchecked")
      					public void onItemClick(AdapterView<?> parent, View v,
      							int position, long id) {			
      						try {
      							// The item is taken straight from the list by position, because
      							// the adapter was built from this same list.
      							SPViewSuggestionInfo spvs = listSPViewSuggestionInfo.get(position);
      							Intent intent = new Intent();
      							intent.setClass(getActivity(), SPSuggestion.class);//SPSuggestionPage
      							
      							intent.putExtra("profileimgurl", spvs.getProfileImgUrl());
      							intent.putExtra("spname", spvs.getSPName());
	    			    		intent.putExtra("phone", spvs.getPhone());
	    			    		intent.putExtra("commentdate", spvs.getCommentDate());
	    			    		intent.putExtra("comment", spvs.getComment());	    			    		
	    			    		intent.putExtra("commentid", spvs.getCommentId());	    			    				    			    		
	    			    		intent.putExtra("txdate", spvs.getTxDate());
	    			    		intent.putExtra("isnews", spvs.getIsNews());
	    			    		intent.putExtra("isQA", spvs.getIsQA());
	    			    		intent.putExtra("NeedFeed", spvs.getNeedFeed());          			
	        			
      							startActivity(intent);
      						} catch (Exception ex) {
      							AlertDialog.Builder b =new AlertDialog.Builder( getActivity() );
      							b.setMessage(ex.toString());
      							b.show();			
      						}
      					}
      				});
        		}
      		}
        }
        
        public void onClickTitleBarRefreshButton(View v) {
        	if( commonfun.haveInternet(getActivity(),true )){				    		
				getSPCommentsService();
			}
        }
        
        /**
         * An empty string or "anyType{}" counts as no comments. A real payload clears the list,
         * parses here so malformed XML shows an alert, and posts runnable_url2 on a new
         * HandlerThread.
         */
        public  void setWeekCommentsInfo(String infoxml) {
    		try{   
    			if(!infoxml.equals("") && !infoxml.equals("anyType{}"))
    			{
    				listSPViewSuggestionInfo.clear();
    				doc = DocumentHelper.parseText(infoxml);  
    				
    				handlerThread_url2 = new HandlerThread(handlerThread_url2_name);
    				handlerThread_url2.start();
    				
					handler_url2 = new Handler(handlerThread_url2.getLooper());			 
					handler_url2.post(runnable_url2);
    			}
    			else	// no comments: the refresh is done all the same
    				mPullToRefreshView.onHeaderRefreshCompleteOnLastUpdate();
    		} catch (Exception ex) {
    			AlertDialog.Builder b =new AlertDialog.Builder( getActivity() );
    			b.setMessage(ex.toString());
    			b.show();			
    		}
    	}
        
        /**
         * Builds one SPViewSuggestionInfo per GetWeekComments element, every one using the bundled
         * default portrait. When done, it hands the list to loadComments on the UI thread.
         */
        private Runnable runnable_url2 =  new Runnable() {
			public void run() {
				String SPName, TxDate, CommentDate, ProfileImgUrl, Comment, Abstract, Phone, CommentId, IsNews, isQA, NeedFeed;
				Bitmap bm;
				Element rootElm = doc.getRootElement();
		          List nodes = rootElm.elements("GetWeekComments");
		          for (Iterator it = nodes.iterator(); it.hasNext();) {
		            Element elm = (Element) it.next();
		            
		            // DisplayName, TxDate, CommentDate, ProfileImgUrl, Comment, Abstract and
		            // CommentId must be present. Phone falls back to "", and isNews, isQA and
		            // NeedFeed fall back to "0".
		            SPName  = elm.element("DisplayName").getText();
		            TxDate  = elm.element("TxDate").getText();
		            CommentDate = elm.element("CommentDate").getText();
		            ProfileImgUrl = elm.element("ProfileImgUrl").getText();
		            Comment = elm.element("Comment").getText();
		            Abstract = elm.element("Abstract").getText();
		            
		            if(elm.element("Phone")== null)
		            	Phone = "";
	            	else
	            		Phone = elm.element("Phone").getText();
		            CommentId = elm.element("CommentId").getText();
		            
		            if(elm.element("isNews") == null)
		            	IsNews = "0";
	            	else
	            		IsNews = elm.element("isNews").getText();
		            
		            if(elm.element("isQA") == null)
		            	isQA = "0";
	            	else
	            		isQA  = elm.element("isQA").getText();		            
		            
		            if(elm.element("NeedFeed") == null)
		            	NeedFeed = "0";
	            	else
	            		NeedFeed  = elm.element("NeedFeed").getText();
		            
		            if( ProfileImgUrl != null && !ProfileImgUrl.isEmpty() )
		            {
			        	String picName = ProfileImgUrl.substring( ProfileImgUrl.lastIndexOf("/")+1, ProfileImgUrl.length() );
		            }
		            
		            // default portrait from resources
		            bm =  BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.pic_mug_shot2);
		            
		          	// CommentId must be numeric text, or Integer.valueOf throws
		          	// NumberFormatException.
		          	SPViewSuggestionInfo sp = new SPViewSuggestionInfo(bm, ProfileImgUrl, SPName, TxDate, CommentDate, Comment, Abstract, Phone, Integer.valueOf(CommentId), IsNews, isQA, NeedFeed);	            	
		          	listSPViewSuggestionInfo.add(sp);
		           
		        }
				
				// The list view may only be changed on the main thread.
				getActivity().runOnUiThread(new Runnable() {
		    		public void run() {
		    			loadComments();
		    		}
		    	});
			}
		};
		
		 /**
         * 下拉刷新监听
         * */
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
        	// A pull repeats the same request as the first load, and the reply flows through
        	// ResponseReceiver as before.
        	if( commonfun.haveInternet(getActivity(),true )){				    		
				getSPCommentsService();
			}
        }
        
	}
    
}
