/*
 * Shows a web page, whose address comes from the webapkurl string resource, in a
 * JavaScript-enabled WebView. A top banner ad loads at once, and a bottom banner's visibility is
 * decided after each page load. onPageFinished hides the bottom banner on the home page and
 * otherwise posts message 0 to handler, which compares the measured heights of the scroll view,
 * the web view and the top ad. The WebViewClient keeps links on the home host inside the view and
 * sends non-http links to other apps. Back walks the WebView history first and, once none is left,
 * asks before ending the process.
 */
package best.robert.phoneSoft.snowSpeed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.ads.AdRequest;
import com.xl.util.GenUtil;

public class MoreApk extends Activity {
	
	 private WebView wv_Page;
	 private final String TAG="MoreApk";

	 /**
	  * Scroll view whose height is compared with the page height plus the top banner height.
	  */
	 private ScrollView sv;
	 /**
	  * Home address after the scheme is added. Loaded URLs are compared with it, ignoring case, to
	  * hide the bottom banner.
	  */
	 private String strURL="";
	 private LinearLayout adLayout;
	 private LinearLayout adLayout_bottom;
	 private com.google.ads.AdView adView_bottom;
	

     //---- for Ads--
     @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
         
         // Handles message 0, posted by onPageFinished. The heights are read when the message is
         // handled, and the WebView's current URL is checked again at that moment.
         @Override
         public void handleMessage(Message msg) {
             super.handleMessage(msg);
             switch (msg.what) {
             case 0:
             	
             	if (wv_Page.getUrl().equalsIgnoreCase(strURL)) {
             		adLayout_bottom.setVisibility(View.GONE);
             		break;
             	}
             	int sheight=sv.getHeight();
             	int webheight = wv_Page.getHeight();
             	int adheight = adLayout.getHeight();
             	Log.i(TAG, "SV=" + sheight);
             	Log.i(TAG, "WEB=" + webheight);
             	Log.i(TAG, "adview=" + adheight);
             	// A top banner with no measured height yet brings up the bottom banner without the
             	// size test.
             	if(adheight==0){
             		adLayout_bottom.setVisibility(View.VISIBLE);			
             		adView_bottom.loadAd(new AdRequest());
             		break;
             	}
             	// If the page and the top banner together are shorter than the scroll view, the
             	// page fits without scrolling and the bottom banner stays hidden. For example, 300
             	// + 50 < 480 hides it, while 500 + 50 shows and loads it.
             	if (webheight + adheight < sheight) {
             		adLayout_bottom.setVisibility(View.GONE);
             	} else {
             			adLayout_bottom.setVisibility(View.VISIBLE);			
             			adView_bottom.loadAd(new AdRequest());
             	}
             	break;
             default:
             	break;
             }
         }
     };
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	    
	     setContentView(R.layout.file_web_view);
	     
	     sv = (ScrollView) findViewById(R.id.scrollview);
	     com.google.ads.AdView adView_top = new com.google.ads.AdView(this, com.google.ads.AdSize.BANNER, "a14ebc98874ce74");
			
	     adLayout = (LinearLayout)findViewById(R.id.adlayout_top);
	     adLayout.addView(adView_top);
	     adView_top.loadAd(new AdRequest());
	     
	     adLayout_bottom = (LinearLayout) findViewById(R.id.adlayout_bottom);
	      
	     // 广告条
	     adView_bottom = new com.google.ads.AdView(this, com.google.ads.AdSize.BANNER, "a14ebc9a169de0a");
			
	     adLayout_bottom.addView(adView_bottom);
	     // The bottom banner starts hidden and is only loaded through handler.
	     adLayout_bottom.setVisibility(View.GONE);
	        
	     /*****
	      * 显示网络信息
	      */

	     strURL = getResources().getString(R.string.webapkurl);
	     GenUtil.systemPrintln("FileWebView strURL = "+strURL);
	     // The scheme is added only when neither "http:" nor "https:" appears in the string,
	     // case-insensitively.
	     if (strURL.toLowerCase().indexOf("http:") < 0 && strURL.toLowerCase().indexOf("https:") < 0)
	     	strURL = "http://"+strURL;
	     wv_Page = (WebView) findViewById(R.id.wv_page);
	  

	     WebSettings webSettings = wv_Page.getSettings(); 
	     webSettings.setJavaScriptEnabled(true); 
	     // Clearing the cache, disk files included, makes each start fetch the page anew.
	     wv_Page.clearCache(true);
	     wv_Page.setBackgroundColor(Color.BLACK);
	     wv_Page.setWebViewClient(new WebViewClient(){
	            
	         // Returns true when this code handled the link itself. If no app can open a non-http
	         // link, b stays false and the WebView tries to load it.
	         @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            
		         GenUtil.systemPrintln("url = "+url);
	             boolean b= false;
	             
	             // A web page on another host falls through to the default handling. The host
	             // comparison ignores case.
	             Uri uriCurrent=Uri.parse(url);
	             Uri uriHome=Uri.parse(strURL);
	             
	             // links on the home host stay inside this WebView
	             if(uriCurrent.getHost()!=null && uriCurrent.getHost().equalsIgnoreCase(uriHome.getHost()))
	             {
	             	view.loadUrl(url);
	             	b=true;
	             }
	             // store and other non-web links go to the app that handles them
	             else if(!url.toLowerCase().startsWith("http")){
	             	try{
	             		startActivity(new Intent(Intent.ACTION_VIEW, uriCurrent));
	             		b=true;
	             	}catch(ActivityNotFoundException e){
	             		e.printStackTrace();
	             	}
	             }
	             else{
	             	 b= super.shouldOverrideUrlLoading(view, url);
	             }
	             
	             return b;
	            
	         }
	         
	        
	         //-- find the width and height 
	         @Override
	         public void onPageFinished(WebView view ,String url){
	        	
	         	super.onPageFinished(view,url);
	         	
	         	// The home page never shows the bottom banner; any other page has its heights
	         	// checked through the handler.
	         	if(url.equalsIgnoreCase(strURL)){
	         		adLayout_bottom.setVisibility(View.GONE);
	         	}
	         	else{
	                 handler.sendEmptyMessage(0);
	         	}
	        	
	         }
	    });
	     GenUtil.systemPrintln("strURL = "+strURL);
	     wv_Page.loadUrl(strURL);
	     
	 }
	 
	 /**
	  * Back is always consumed. The quit dialog appears only when the WebView has no earlier page
	  * to return to.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        boolean bReturn = true;

	        switch (keyCode)
	        {
	            case KeyEvent.KEYCODE_BACK:
	            	
	            	if(wv_Page.canGoBack())
	            		wv_Page.goBack();
	            	else{
	            		
	    			String strRateYes = getResources().getString(R.string.b_crate_on);
	    			// The resource is upper-cased first, so "y" and "Y" both pick the dialog with
	    			// the rate option.
	    			if (strRateYes.toUpperCase().equals("Y"))
	    		    	quitSystem();
	            	else
	            		quitSystemNoRate();
            	}
            	
	                break;
	            default:
	                bReturn = super.onKeyDown(keyCode, event);
	                break;
	        }

	        return bReturn;

	    }

	    /**
	     * Both buttons finish the activity and then end the process with System.exit(0). The
	     * negative button first opens this app's package page on Google Play so the user can rate
	     * it.
	     */
	    public void quitSystem()
	    {
			final String packagename = getPackageName();
			
	    	new AlertDialog.Builder(this)
	    		.setTitle(getResources().getString(R.string.txt_cquit_title))
	    		.setMessage(getResources().getString(R.string.txt_crate))
	    		.setIcon(R.drawable.icon)
	    		.setPositiveButton(getResources().getString(R.string.btn_crate_quit),
	    			new DialogInterface.OnClickListener()
	    			{
	    				public void onClick(DialogInterface dialog, int whichButton)
	    				{
	    					MoreApk.this.finish();
	    					System.exit(0);
	    				}
	    		}).setNegativeButton(getResources().getString(R.string.btn_crate),
					new DialogInterface.OnClickListener()
			    	{
			    		public void onClick(DialogInterface dialog, int whichButton)
			    		{
			    			// rate on Google Play
			    			Intent localIntent = new Intent(
			    					"android.intent.action.VIEW", Uri
			    							.parse("http://market.android.com/details?id="
			    									+ packagename
			    									+ "&feature=search_result"));
			    			startActivity(localIntent);
			    			// quit
							MoreApk.this.finish();
							System.exit(0);
			    		}
			    	})
	    	.show();
	    }
	    /**
	     * The positive button finishes the activity and ends the process. The negative one only
	     * lets the dialog close, so the page stays open.
	     */
	    public void quitSystemNoRate()
	    {
	    	new AlertDialog.Builder(this)
	    		.setTitle(getResources().getString(R.string.txt_cquit_title))
	    		.setMessage(getResources().getString(R.string.txt_cquit_body))
	    		.setIcon(R.drawable.icon)
	    		.setPositiveButton(getResources().getString(R.string.txt_yes),
	    			new DialogInterface.OnClickListener()
	    			{
	    				public void onClick(DialogInterface dialog, int whichButton)
	    				{
	    					MoreApk.this.finish();
	    					System.exit(0);
	    				}
	    		}).setNegativeButton(getResources().getString(R.string.txt_no),
					new DialogInterface.OnClickListener()
			    	{
			    		public void onClick(DialogInterface dialog, int whichButton)
			    		{
			    		}
			    	})
	    	.show();
	    }

	    @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	   		MenuInflater inflater = getMenuInflater();
	   		inflater.inflate(R.menu.apk_menu, menu);
	        
	        return super.onCreateOptionsMenu(menu);
	 }
	    
	    /**
	     * Refresh reloads the current page. True is returned for every item.
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item)
	    {

	        super.onOptionsItemSelected(item);
	        switch (item.getItemId())
	        {
	            case R.id.refresh:
	            	
	            	wv_Page.reload();
	            	                    
	            	break;
	                              
	            default:
	                break;
	        }

	        return true;
	    }
}
