/*
 * Hosts a bar that slides left by openLength to open and slides back to close, toggled by a click
 * on either the bar or its status button. Each click flips status, then starts a 100 ms
 * TranslateAnimation. When the animation ends, the matching listener fixes the bar's translationX
 * at the end position and swaps the button's arrow image. Each animation moves from the bar's
 * current translation, so open and close must alternate, and the shared status flag keeps them
 * alternating.
 */
package org.selvotor.utility.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import tw.com.wgh3h_SEE.R;

public class MenuFragment extends Fragment{
	View v=null;
	RelativeLayout backtop_bar =null;
	Button backtop_status =null;
	/**
	 * True while the bar is open. It is flipped before each animation starts.
	 */
	boolean status = false;
	/**
	 * In pixels: onCreateView sets it to 80 dp at the screen's density.
	 */
	int openLength;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		v =inflater.inflate(R.layout.menufragment, container,false);
		backtop_bar = (RelativeLayout)v.findViewById(R.id.backtop_bar);
		// The bar and the button share one listener, so a click on either toggles the same status.
		backtop_bar.setOnClickListener(statusListener);
		backtop_status = (Button)v.findViewById(R.id.backtop_status);
		backtop_status.setOnClickListener(statusListener);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float logicalDensity = metrics.density;
		// For example, 80 dp at density 2.0 becomes 160 px. A new view starts at its home position.
		this.openLength = (int)(80 * logicalDensity);
		status = false;
		return v;
	}
	
	//左右選單
	View.OnClickListener statusListener = new Button.OnClickListener(){
		public void onClick(View v){
			status = !status;
			if(status){
				openMenuBtn();
			}else{
				closeMenuBtn();
			}
		}
	};
	
	public void openMenuBtn(){
		// Moves from the current position to openLength pixels left. A view animation only shifts
		// the drawing, so the end listener sets translationX to make the shift real. With
		// openLength 160, the bar ends at translationX -160.
		TranslateAnimation amOpen = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,-openLength,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
        amOpen.setDuration(100);
        amOpen.setRepeatCount(0);
        amOpen.setAnimationListener(openAnimationListener);
        backtop_bar.startAnimation(amOpen);
	}
	
	public void closeMenuBtn(){
		// Starts from the open translation and moves openLength to the right. For openLength 160
		// that is from -160 back to 0, after which the end listener resets translationX to 0.
		TranslateAnimation amClose = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,openLength,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
        amClose.setDuration(100);
        amClose.setRepeatCount(0);
        amClose.setAnimationListener(closeAnimationListener);
        backtop_bar.startAnimation(amClose);
	}
	
	
	private Animation.AnimationListener openAnimationListener = new Animation.AnimationListener()
    {
        public void onAnimationStart(Animation animation)
        {
        }

        public void onAnimationRepeat(Animation animation)
        {	
        }
        
        public void onAnimationEnd(Animation animation)
        {
            // The finished animation is replaced with a zero one, then the bar is translated by
            // openLength so it stays where the animation left it, through later layout passes of
            // the parent too.
            TranslateAnimation amNone = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
        	backtop_bar.setAnimation(amNone);
			backtop_bar.setTranslationX(-openLength);
            // backtop_right marks the open state. The close listener sets backtop_left for the
            // closed state.
            backtop_status.setBackgroundResource(R.drawable.backtop_right);
            backtop_status.setOnClickListener(statusListener);
        }
    };
    
    private Animation.AnimationListener closeAnimationListener = new Animation.AnimationListener()
    {
        public void onAnimationStart(Animation animation)
        {
        }

        public void onAnimationRepeat(Animation animation)
        {	
        }
        
        public void onAnimationEnd(Animation animation)
        {
            TranslateAnimation amNone = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
        	backtop_bar.setAnimation(amNone);
			backtop_bar.setTranslationX(0);
            backtop_status.setBackgroundResource(R.drawable.backtop_left);
            backtop_status.setOnClickListener(statusListener);
        }
    };
    

}
