/*
 * Shows a full-screen splash, then on a background thread vibrates for 300 ms, waits 2 seconds and
 * opens the login screen, finishing itself so that back does not return here.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Window;

import tw.com.wgh3h_SEE.R;

public class WelcomePage extends Activity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window. FEATURE_NO_TITLE);
       setContentView(R.layout. welcome); 
       
       new Thread(new Runnable(){
    	    @Override
    	        public void run()
    	    {
    	        Vibrator mVibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);
    	        mVibrator.vibrate( 300 ); 
    	        // Only the worker thread sleeps, so the UI thread stays free and the welcome
    	        // layout remains drawn.
    	        SystemClock.sleep(2000);

    	        Intent intent = new Intent(  );
    	        intent.setClass(WelcomePage.this,login.class );
    	        startActivity(intent);
    	        finish();
    	    }
    	}).start();
   }
}
