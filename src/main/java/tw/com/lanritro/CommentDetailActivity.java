/*
 * Shows one comment entry: the name, date and HTML body come from the launching Intent, and when
 * no body is supplied it is fetched through GetCommentsService. onCreate registers
 * onGetCommentsService for the GetCommentsServiceCode action before any request can be started.
 * getCommentsService shows a progress dialog that the receiver or onStop cancels. The receiver
 * parses the XML reply, shows the first Comment element's text in the WebView and saves it through
 * DatabaseHelper under intServerId. onDestroy unregisters the receiver, pairing with the
 * registration in onCreate.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.service.GetCommentsService;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import tw.com.wgh3h_SEE.R;

public class CommentDetailActivity extends Activity {
	/**
	 * Intent action the receiver is registered for in onCreate; broadcasts carrying any other
	 * action never reach onGetCommentsService.
	 */
	public static final String GetCommentsServiceCode="iCare_GET_COMMENTS_SERVICE";
	TextView tvName,tvDate;
	WebView webView;
	CommonFunction commonfun = new CommonFunction();
	ProgressDialog progressDialog;
	/**
	 * Server id from the "ServerId" extra, -1 when absent; it is used both as the fetch request id
	 * and as the key when the fetched text is saved.
	 */
	int intServerId;
	BroadcastReceiver onGetCommentsService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closed first so the dialog goes away whatever the result, including a reply that
			// later fails to parse.
			if(progressDialog!=null&&progressDialog.isShowing())
				progressDialog.cancel();
			// Only a "result" extra equal to "0" is parsed; any other value just closes the dialog
			// and leaves the view as it was.
			if(intent.getStringExtra("result").equals("0")){
				String str=intent.getStringExtra("comments");
				try {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					// refuse DOCTYPE declarations where the parser supports it, and never expand entities
					try {
						dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					dbFactory.setExpandEntityReferences(false);
				    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				    InputSource is = new InputSource(new StringReader(str));
				    Document doc = dBuilder.parse(is);
				    doc.getDocumentElement().normalize();
				    
				    // Takes the first Comments element and the text of its first Comment child; if
				    // either is missing, item(0) yields null, the resulting exception is caught
				    // below, and nothing is shown or saved.
				    Node node = doc.getElementsByTagName("Comments").item(0);
		      	    Element element = (Element) node;
		      	    str=element.getElementsByTagName("Comment").item(0).getTextContent();
				    // Shown before saving, so a database failure still leaves the text on screen.
				    webView.loadData(str,"text/html; charset=UTF-8", null);  
				    DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
				    dbHelper.updateCommentData(intServerId, str);
				}	catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 	// request re-define title bar
		setContentView(R.layout.meal_history_comment_view);												// re-define Main UI
		
		if (customTitleSupported) { 														// check re-define title
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);		// re-define an user title bar layout
		}
		
		TextView myTitleText = (TextView) findViewById(R.id.textView1);  					// find title view in titlebar layout
		if (myTitleText != null) {															// check title view, and set title message by views ID
			myTitleText.setText(R.string.meal_history_comment);							// set page title as string resource defined at strings.xml
		}
		
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);			  				// find button in titlebar layout
		if (myTitleBtn != null) {															// check button view, and set button message by views ID
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);			// find imageview in titlebar layout
		if (myTitleImgView != null) {														// check imageview view, and set imageview message by views ID
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		tvName=(TextView) findViewById(R.id.tvName);
		tvDate=(TextView) findViewById(R.id.tvDate);
		webView=(WebView) findViewById(R.id.webview);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float  density = dm.density;
		float  width = dm.widthPixels / density;   	// 螢幕寬度
		float  height = dm.heightPixels/density ; 	// 螢幕高度
		// Screen height in dp less 175 dp, converted back to pixels. For example, density 2.0 and
		// 1600 px gives 800 dp, and (800-175)*2 = 1250 px, so the top margin is 125 px and the
		// bottom margin 83 px (1250/15, truncated).
		double HeightRemain = (height-175) * density;
		RelativeLayout.LayoutParams  linearParams =(RelativeLayout.LayoutParams)webView.getLayoutParams();
		linearParams.setMargins(
				linearParams.leftMargin,
				(int)(HeightRemain/10),
				linearParams.rightMargin,
				(int)(HeightRemain/15));
		webView.setLayoutParams(linearParams); 
		
		Intent intent=getIntent();
		intServerId=intent.getIntExtra("ServerId", -1);
		String strName =intent.getStringExtra("DisplayName");
		String strDate =intent.getStringExtra("CommentDate");
		String strComment =intent.getStringExtra("Comment");
		String strContent =intent.getStringExtra("Content");
		
		IntentFilter ifGetCommentsService = new IntentFilter(GetCommentsServiceCode);
		ifGetCommentsService.addCategory(Intent.CATEGORY_DEFAULT);
		// only the app's own GetCommentsService may answer
		CommonFunction.registerAppReceiver(this, onGetCommentsService, ifGetCommentsService);
		
		// keep only the date part, dropping the time
		int index=0;
	 	// With no space, indexOf returns -1 and the string is kept whole; a space at position 0
	 	// also keeps it whole. Every hyphen then becomes a slash, so "Y-M-D hh:mm" shows as
	 	// "Y/M/D".
	 	index=strDate.indexOf(' ');
    	if(index>0)strDate=strDate.substring(0,index);
    	strDate=strDate.replace('-', '/');
    	
		tvName.setText(strName);
		tvDate.setText(strDate);
		// A body passed in the Intent is shown directly with no network call; only a missing
		// "Content" extra triggers a fetch.
		if(strContent==null){
			getCommentsService(intServerId);
		}else{
			webView.loadData(strContent,"text/html; charset=UTF-8", null);  
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Cancels a dialog still waiting for a reply, so it is not left showing once the activity
		// has stopped.
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.cancel();
	}
	
	@Override
	public void onDestroy() {
	  unregisterReceiver(onGetCommentsService);
		super.onDestroy();
	}
	
	public void getCommentsService(int commentId){
		// When haveInternet returns false, no request is sent and no dialog is shown, so the
		// WebView stays empty.
		if(commonfun.haveInternet(this,true)){
				// The indeterminate dialog stays until onGetCommentsService or onStop cancels it.
				progressDialog = ProgressDialog.show(
						this, "", getResources().getString(R.string.processing), true);
			Intent intent = new Intent();
			intent.setClass(this, GetCommentsService.class);
			// The id travels as "commentId"; the receiver registered in onCreate handles the
			// reply.
			intent.putExtra("commentId", commentId);
			startService(intent);
		}
	}
}
