/*
 * Lists the current user's sport records in a grid, grouped under date headers. Tapping a record
 * opens it for editing, and the screen offers to upload records that have not been uploaded yet.
 * On create and on restart it rebuilds the grid and checks how many records are still waiting.
 * Confirming the prompt starts SportRecordUploadService and shows a progress dialog. The receiver
 * registered in onCreate and removed in onDestroy closes that dialog when the result broadcast
 * arrives, then sends the user back to SportMainPage, with a message on failure.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.SportRecord;
import com.zendarel.service.SportRecordUploadService;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.MySportBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.com.wgh3h_SEE.R;

public class ViewSportRecord extends ActivityNoMenu{
	private GridView grid;
	private IntentFilter ifUploadSportRecordService;
	/**
	 * Action string used by the filter below; upload results are expected as broadcasts carrying
	 * this action.
	 */
	public static final String UploadSportRecordService="iCare_UPLOAD_SPORT_RECORD_SERVICE";
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The window feature has to be requested before setContentView, while setFeatureInt below
        // only takes effect after it; if the request is refused, the default title stays.
        boolean titlebar=requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.sport_allview);
        if (titlebar == true ) {
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);	//自訂titlebar
        }
        /* Set Title*/
        TextView myTitleText = (TextView)findViewById(R.id.textView1);
        if( myTitleText != null )
           myTitleText.setText(R.string.str30DaysSportRecord);
        
        Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
        if( myTitleBtn != null )
        {
        	myTitleBtn.setText(R.string.strSave);
        	myTitleBtn.setVisibility(View.INVISIBLE);
        }
        
        ImageView myTitleImgView = (ImageView)findViewById(R.id.imgView_title);
        if( myTitleImgView != null )
        {
            myTitleImgView.setVisibility(View.INVISIBLE);
        }
        
        ifUploadSportRecordService = new IntentFilter(UploadSportRecordService);
		ifUploadSportRecordService.addCategory(Intent.CATEGORY_DEFAULT); 
		// The receiver stays registered for the whole life of the activity, so a result that
		// arrives while the progress dialog is up is not missed; onDestroy pairs this with
		// unregisterReceiver.
		registerReceiver(onUploadSportRecordService, ifUploadSportRecordService);
        
        // Built once here and reused by checkNotUploadData on every create and restart.
        alertDialog = getAlertDialog(getResources().getString(R.string.upload_confirm), "");
        
        grid=(GridView)findViewById(R.id.gvSportRecord);
        
        try{
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 
            public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
            	try{
            		SportRecord spt=(SportRecord)parent.getItemAtPosition(position);
            		Intent intent=new Intent();
                	Bundle bData=new Bundle();
                	// The chosen record goes as the sptData extra with NewOrEdit set to false;
                	// finishing afterwards means leaving the edit screen does not return to this
                	// grid.
                	bData.putBoolean("NewOrEdit", false);
                	intent.putExtra("sptData",spt);
					intent.putExtras(bData);
					intent.setClass(ViewSportRecord.this,NewOrEditSportRecord.class );
					startActivity(intent);
					finish();
            	}catch(Exception ex){
            		AlertDialog.Builder b=new AlertDialog.Builder(ViewSportRecord.this);
            		b.setMessage(ex.toString());
            		b.show();
            	}
            }
        });      
        }catch(Exception ex){
    		AlertDialog.Builder b=new AlertDialog.Builder(ViewSportRecord.this);
    		b.setMessage(ex.toString());
    		b.show();
    	}
        
        LoadGrid();
        
        checkNotUploadData();
    }
	
	/**
	 * Returning from another screen reloads the grid so edits show, and repeats the upload check.
	 */
	public void onRestart() {
		super.onRestart();
		
		LoadGrid();
		
		checkNotUploadData();
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onUploadSportRecordService);
    }
	
	public void checkNotUploadData(){
		// Any non-zero count of records not yet uploaded for this user name brings up the confirm
		// dialog; zero shows nothing.
		int count = dbHelper.getNotUploadSportRecordCountByUserName(userinfo.getUserName());
        if(count != 0){
        	alertDialog.show();
        }
	}
	
	public void LoadGrid(){
		try{
			// Records are fetched by user id, which is itself resolved from the logged-in user
			// name.
			SportRecord[] srs =dbHelper.getSportRecordByUserName(dbHelper.getUserIdByUserName(userinfo.getUserName()));
	        int count=srs.length;
	        List listData=new ArrayList();
	        List<Integer> listType=new ArrayList<Integer>();
	        // Builds two parallel lists where each date string, the text before the first space of
	        // the record time, gets one header entry with type -1 before its records, and each
	        // record follows with its index in srs. For times "A 08:00", "A 09:00", "B 07:00" this
	        // gives [A, r0, r1, B, r2] and types [-1, 0, 1, -1, 2].
	        for(int i=0;i<count;i++){
	        	SportRecord sr=srs[i];
	        	String[] date=sr.getRecordTime().split(" ");
	        	// The contains check scans the whole list, so a date already seen gets no second
	        	// header, even when records of that date are not adjacent.
	        	if(!listData.contains(date[0])){
	        		listData.add(date[0]);//Date
	        		listType.add(-1);
	        	}
	            listData.add(sr);
	            listType.add(i);
	        }
	        MySportBaseAdapter mba = new MySportBaseAdapter(this, listData, listType);
	        grid.setAdapter(mba);
		}catch(Exception ex){
			AlertDialog.Builder b=new AlertDialog.Builder(ViewSportRecord.this);
    		b.setMessage(ex.toString());
    		b.show();
		}
        
        
	}
	
	private AlertDialog getAlertDialog(String title, String message) {
	    AlertDialog.Builder builder = new AlertDialog.Builder( this );
	    builder.setTitle(title);
	    builder.setPositiveButton( R.string.submit, new DialogInterface.OnClickListener( ) { 
	        public void onClick( DialogInterface dialog, int which ) {
	             
	             // Connectivity is checked first; without a network the user is sent back with the
	             // unstable-network message and nothing is read or uploaded.
	             if(commonfun.haveInternet(ViewSportRecord.this, false)){
	            	 SportRecord[] uploadSpt = dbHelper.getNotUploadSportRecordByUserName(userinfo.getUserName(), null, "N");
	            	 uploadSportRecordService(uploadSpt); 
	             }else{
	            	 Back(getResources().getString(R.string.network_not_stable_try_again_later));
	             }
	        } } );
	    builder.setNegativeButton( R.string.strCancel, new DialogInterface.OnClickListener( ) { 
	        public void onClick( DialogInterface dialog, int which ) {
	
	        } } );
	    return builder.create( );
	}
	
	public void uploadSportRecordService(SportRecord[] spt){
    	Intent intent=new Intent();
    	intent.setClass(ViewSportRecord.this, SportRecordUploadService.class);
    	intent.putExtra("FromActivity", ViewSportRecord.class.toString());
    	intent.putExtra("SptDatas", spt); 
    	startService(intent); 
    	// Indeterminate and not cancelable, so the dialog stays up until the receiver cancels it.
    	progressDialog=ProgressDialog.show(this, "", getResources().getString(R.string.processing),true,false);
    }
	
	BroadcastReceiver onUploadSportRecordService = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
			if(progressDialog.isShowing()){
				progressDialog.cancel();
			}
			// Only the boolean result extra is read: true goes back without a message, false
			// passes the upload-failed text as upload_msg.
			boolean result=intent.getExtras().getBoolean("result");
			if(result){
				Back();
			}else{
				Back(getResources().getString(R.string.upload_exercise_data_failed));
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// The back key always goes to SportMainPage rather than to the previous screen.
		Back();
	}
	
	public void Back(){
		Intent i = new Intent();
		i.setClass(ViewSportRecord.this, SportMainPage.class);
		startActivity(i);
		finish();    	
		
	}
	public void Back(String msg){
		Intent i = new Intent();
		i.setClass(ViewSportRecord.this, SportMainPage.class);
		i.putExtra("upload_msg", msg);
		startActivity(i);
		finish();    	
		
	}
}
