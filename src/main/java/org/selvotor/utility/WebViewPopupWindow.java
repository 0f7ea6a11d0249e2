/*
 * Shows a full-screen dimming popup and, on top of it, a popup anchored to the bottom that holds a
 * WebView loading the given address with JavaScript on. The constructor does all the showing, so
 * building the object puts both windows on screen, and the close button dismisses both. setColor
 * then picks six table cell ids from age, gender, height and weight. It installs a WebViewClient
 * that passes each id, with green, to the page's setTableColor script whenever a load starts or
 * finishes. The ids are kept in fields, so the client always reads the values from the latest
 * setColor call.
 */
package org.selvotor.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import tw.com.wgh3h_SEE.R;

public class WebViewPopupWindow extends PopupWindow {
	private WebView wvpopwindows;
	private Context context;
	public PopupWindow AlphapopupWindow;
	private int alpha_color = 0x90000000;//背景透明
	private String table1Id="",table2Id="",table3Id="",table4Id="",table5Id="",table6Id="";
	
	public WebViewPopupWindow(final View showView,View view,View alpha_view,String sUri) throws InterruptedException {
		super(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,true);
		// The dimming window is shown first, over showView with FILL gravity, so it covers the
		// screen behind the content popup shown next.
		AlphapopupWindow = new PopupWindow(alpha_view, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
	    //背景設計位置與大小
	    AlphapopupWindow.showAtLocation(showView, Gravity.FILL, 0, 0);
	    //Button周圍可以被觸碰
	    AlphapopupWindow.setFocusable(true);
	    AlphapopupWindow.update();
	    
	    this.setOutsideTouchable(false);
	    this.setAnimationStyle(R.style.PopupAnimation);
	    
	    // The popup is anchored to the bottom of showView's window, at the full width and content
	    // height passed to the super call.
	    this.showAtLocation(showView, Gravity.BOTTOM, 0, 0);
	    this.update();
	    this.setTouchable(true);
	    this.setFocusable(true);
	    
	    // The inflated view must contain R.id.btn_close; otherwise findViewById returns null and
	    // setting the listener throws.
	    Button btn_close = (Button) view.findViewById(R.id.btn_close);
	    btn_close.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// Closing dismisses both windows, so the dimming layer never stays up after the
	    		// content popup is gone.
	    		WebViewPopupWindow.this.dismiss();
	    		WebViewPopupWindow.this.setFocusable(false);
	    		AlphapopupWindow.dismiss();
	    		AlphapopupWindow.setFocusable(false);
			}
	    });
	    
	    //Web View
    	wvpopwindows = (WebView) view.findViewById(R.id.wvpopwindows);
		if(wvpopwindows != null){
			// A plain WebViewClient keeps clicked links loading in this WebView instead of handing
			// them to another app. setColor later replaces it.
			wvpopwindows.setWebViewClient(new WebViewClient());
			wvpopwindows.setWebChromeClient(new WebChromeClient());
			//防止WebView被touch到產生互動狀態
			wvpopwindows.setClickable(false);
			//設定網頁瀏覽器支援JavaScript
			WebSettings websetting = wvpopwindows.getSettings();
			if (websetting != null) {
				websetting.setJavaScriptEnabled(true);//默认支持javascript
			}
			wvpopwindows.loadUrl(sUri);
		}
		
	}
	
	// Highlights the table cells that match the given age, gender, height and weight
	public void setColor(final int age,final String gender,final float height, final float weight){
		// table6Id is the same for every input.
		table6Id = "6_1_2";
		// Any gender other than "1" takes the female branch. A null gender throws. Example: a male
		// aged 45, 172 tall, weighing 70 gives 1_1_2, 2_2_1, 3_1_1, 4_1_3, 5_1_2, 6_1_2.
		if(gender.equals("1")){//male
			table3Id = "3_1_1";
			// Each boundary is an exclusive upper limit. Age 29 gives 1_1_1, age 30 gives 1_1_2,
			// and age 70 or more gives 1_1_4.
			if(  age < 30){ table1Id = "1_1_1";
			}else if(age < 50)                   table1Id = "1_1_2";
			else if(age < 70)                  table1Id = "1_1_3";
			else                                  table1Id = "1_1_4";
			
			if(  age < 30){ table2Id = "2_1_1";
			}else                                table2Id = "2_2_1";
						
			// A height of exactly 160 falls in the second band (4_1_2) and 170 in the third
			// (4_1_3). A weight of 75 likewise gives 5_1_3.
			if(  height < 160){ table4Id = "4_1_1";
			}else if(height < 170)               table4Id = "4_1_2";
			else                                 table4Id = "4_1_3";	
			
			if(  weight < 60){ table5Id = "5_1_1";
			}else if(weight < 75)                table5Id = "5_1_2";
			else                                 table5Id = "5_1_3";
			
		}else{//female
			table3Id = "3_1_2";
			if(  age < 30){ table1Id = "1_2_1";
			}else if(age < 50)                   table1Id = "1_2_2";
			else if(age < 70)                  table1Id = "1_2_3";
			else                                  table1Id = "1_2_4";
			
			if(  age < 30){ table2Id = "2_3_1";
			}else                                table2Id = "2_4_1";
			
			// The female cut-offs sit lower. A height from 150 up to under 160 gives 4_2_2, and a
			// weight from 45 up to under 60 gives 5_2_2.
			if(  height < 150){ table4Id = "4_2_1";
			}else if(height < 160)               table4Id = "4_2_2";
			else                                 table4Id = "4_2_3";	
			
			if(  weight < 45){ table5Id = "5_2_1";
			}else if(weight < 60)                table5Id = "5_2_2";
			else                                 table5Id = "5_2_3";	
		}
				
		// wvpopwindows must be non-null here, so setColor needs the inflated layout to have held
		// the WebView.
		wvpopwindows.getSettings().setJavaScriptEnabled(true);//可用JS     
		wvpopwindows.getSettings().setDomStorageEnabled(true);

		// This client replaces the one set in the constructor, and its callbacks fire only for
		// page loads that start or finish after this call.
		wvpopwindows.setWebViewClient(new WebViewClient(){//继承覆写WebViewClient父类  
            @Override  
            public void onPageFinished(WebView view, String url) {  
              	// Each call runs the page's setTableColor function with one id and green. At this
              	// point the page has finished loading, so its table elements exist.
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table1Id + "\",\"#00FF00\")");  
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table2Id + "\",\"#00FF00\")");  
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table3Id + "\",\"#00FF00\")");  
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table4Id + "\",\"#00FF00\")");  
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table5Id + "\",\"#00FF00\")");  
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table6Id + "\",\"#00FF00\")");
            }  
            
            @Override  
            public void onPageStarted(WebView view, String url, Bitmap favicon) {  
              	// The same six calls run at load start, when the new document may not yet define
              	// setTableColor. The onPageFinished calls repeat them once the page has loaded.
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table1Id + "\",\"#00FF00\")");  
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table2Id + "\",\"#00FF00\")");  
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table3Id + "\",\"#00FF00\")");  
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table4Id + "\",\"#00FF00\")");  
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table5Id + "\",\"#00FF00\")");  
              	wvpopwindows.loadUrl("javascript:setTableColor(\"" + table6Id + "\",\"#00FF00\")");
            }  
        });
	}
		
}
