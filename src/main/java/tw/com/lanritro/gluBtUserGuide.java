/*
 * Shows the glubtuserguide layout with a custom title bar that carries the guide title and hides
 * the title button and image. Leaving through Back opens wgt_add and finishes this activity.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

public class gluBtUserGuide extends MainActivity {
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	      super.onCreate(savedInstanceState);
	      
	      boolean titlebar=requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	      setContentView(R.layout.glubtuserguide);
	        
	      if (titlebar == true ) {
	    	  // The title bar layout depends on orient from MainActivity: landscape uses
	    	  // titlebarhavemenu, while portrait and any other value use titlebar.
	    	  if(orient != Configuration.ORIENTATION_LANDSCAPE)
	          	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);	//自訂titlebar 
	          else
	        	  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarhavemenu);	//自訂titlebar
	      }
	      /* Set Title*/
	       TextView myTitleText = (TextView)findViewById(R.id.textView1);
	       if( myTitleText != null )
	           myTitleText.setText(R.string.btUserGuide);
	       Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
	       if( myTitleBtn != null )
		   {
		      	  myTitleBtn.setVisibility(View.INVISIBLE);
		   }
	       ImageView myTitleImgView = (ImageView)findViewById(R.id.imgView_title);
	       if( myTitleImgView != null )
	       {
	    	   myTitleImgView.setVisibility(View.INVISIBLE);
	       }
	   }     
	
	 /**
	  * Navigates to wgt_add instead of returning to the caller; the finish call keeps this guide
	  * off the back stack.
	  */
	 public void Back(){
		    	  
	    	Intent intent = new Intent(  );
	    	intent.setClass( gluBtUserGuide.this, wgt_add.class );
	    	startActivity( intent );
	    	finish();
	    	
	 }
}
