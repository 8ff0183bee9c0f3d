/*
 * Shows the web page at R.string.webapkurl in a WebView, with a banner ad above and a second
 * banner below. Links on the home host load in the view, and links without an http prefix are
 * passed to other apps. When a page other than the home page finishes, onPageFinished posts
 * message 0 to the handler, which compares view heights to decide on the bottom banner. Back walks
 * the WebView history, then asks to quit, with an optional rating step.
 */
package best.robert.phoneSoft.highway;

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
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.xl.util.GenUtil;

public class MoreApk extends Activity {
	
	private final String TAG = "MoreApk";
	
	private WebView wv_Page;
	/**
	 * Home address after a scheme is added; both the client and the handler compare against it.
	 */
	private String strURL = "";
	private ScrollView sv;
	private LinearLayout adLayout, adLayout_bottom;
	private AdView adView_bottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.file_web_view);
		
		sv = (ScrollView)findViewById(R.id.scrollview);
		
		// The top banner loads at once; the bottom banner is created hidden and loads only when
		// the handler shows it.
		AdView adView_top = new AdView(this, AdSize.BANNER, "YOUR_TOP_AD_UNIT_ID");
		adLayout = (LinearLayout)findViewById(R.id.adlayout_top);
		adLayout.addView(adView_top);		
		adView_top.loadAd(new AdRequest());

		adLayout_bottom = (LinearLayout)findViewById(R.id.adlayout_bottom);
		adView_bottom = new AdView(this, AdSize.BANNER, "YOUR_BOTTOM_AD_UNIT_ID"); 
		adLayout_bottom.addView(adView_bottom);		
		adLayout_bottom.setVisibility(View.GONE);
		
		strURL = getResources().getString(R.string.webapkurl);
		
		GenUtil.systemPrintln("FileWebView strURL = " + strURL);

		// Adds a scheme only when neither "http:" nor "https:" appears in the configured address.
		if ( strURL.toLowerCase().indexOf("http:") < 0 && strURL.toLowerCase().indexOf("https:") < 0){
			strURL = "http://" + strURL;
		}
    	
    	wv_Page = (WebView)findViewById(R.id.wv_page);
    	
    	WebSettings webSettings = wv_Page.getSettings();
    	webSettings.setJavaScriptEnabled(true);
    	
    	// Clearing the cache, disk files included, makes each opening fetch the page afresh.
    	wv_Page.clearCache(true);
    	wv_Page.setBackgroundColor(Color.BLACK);
    	wv_Page.setWebViewClient(new WebViewClient(){
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			boolean bResult = false;
    			
    			GenUtil.systemPrintln("url = " + url);
    			
    			Uri uriCurrent = Uri.parse(url);
    			Uri uriHome    = Uri.parse(strURL);
    			
    			// Links on the home host stay inside this WebView
    			if (uriHome.getHost().equalsIgnoreCase(uriCurrent.getHost())) {
    				view.loadUrl(url);
    				bResult = true;
    			} else if (!url.toLowerCase().startsWith("http")) {
    				// Store and other non-web links go to the app that handles them
    				try {
    					startActivity(new Intent(Intent.ACTION_VIEW, uriCurrent));
    					bResult = true;
    				} catch (ActivityNotFoundException e) {
    					e.printStackTrace();
    				}
    			} else {
    				// The default returns false, so the WebView loads other web links itself.
    				bResult = super.shouldOverrideUrlLoading(view, url);
    			}
    			
    			return bResult;
    		}
    		
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    			
    			if (url.equalsIgnoreCase(strURL)) {
    				adLayout_bottom.setVisibility(View.GONE);
    			} else {
    				// Posting a message defers the height checks to a later pass of the main
    				// thread's message loop.
    				handler.sendEmptyMessage(0);
    			}
    		}
    	});
    	
    	GenUtil.systemPrintln("strURL = " + strURL);
    	wv_Page.loadUrl(strURL);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and never reaches super, so leaving happens only through
		// the dialogs.
		boolean bResult = true;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				if (wv_Page.canGoBack()) {
					wv_Page.goBack();
				}
				else
				{
					String strRateYes = getResources().getString(R.string.b_crate_on);
					// The rate dialog is offered only when the resource holds "Y" in either case.
					if(strRateYes.toUpperCase().equals("Y"))
						quitSystem();
					else
						quitSystemNoRate();				
				}
				break;
			}
			default: {
				bResult = super.onKeyDown(keyCode, event);
			}
		}
		
		return bResult;
	}
	
	public void quitSystem()
	{
		// Both buttons finish the activity and end the process with System.exit(0); the rate
		// button first opens the app's store page by package name.
		final String packagename = getPackageName();
		
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.txt_cquit_title))
		.setMessage(getResources().getString(R.string.txt_crate))
		.setIcon(R.drawable.icon)
		.setPositiveButton(getResources().getString(R.string.btn_crate_quit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MoreApk.this.finish();
					System.exit(0);
				}
			})
		.setNegativeButton(getResources().getString(R.string.btn_crate), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					Intent localIntent = new Intent("android.intent.action.VIEW", 
						Uri.parse("http://market.android.com/details?id=" + packagename + "&feature=search_result"));
					startActivity(localIntent);
						
					MoreApk.this.finish();
					System.exit(0);
				}
			})
		.show();
	}
	
	public void quitSystemNoRate()
	{
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.txt_cquit_title))
		.setMessage(getResources().getString(R.string.txt_cquit_body))
		.setIcon(R.drawable.icon)
		.setPositiveButton(getResources().getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MoreApk.this.finish();
					System.exit(0);
				}
			})
		.setNegativeButton(getResources().getString(R.string.txt_no), new DialogInterface.OnClickListener() {
				// Choosing no just closes the dialog and the page stays open.
				public void onClick(DialogInterface dialog, int which) {}
			})    
		.show();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu)
    {
      getMenuInflater().inflate(R.menu.apk_menu, paramMenu);
      return super.onCreateOptionsMenu(paramMenu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
      super.onOptionsItemSelected(paramMenuItem);
      switch (paramMenuItem.getItemId())
      {
        case R.id.refresh: 
          // Reloads whichever page is current, not the home page.
          wv_Page.reload();
          break;
      }
      return true;
    }
    
    // Shows the bottom banner only when the page is not the home page and fills the screen
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		switch (msg.what) {
    			case 0: {
    				
    				if (!wv_Page.getUrl().equalsIgnoreCase(strURL)) {
    				
    				int viewHeight = sv.getHeight();
    				int webHeight = wv_Page.getHeight();
    				int adHeight = adLayout.getHeight();
    				Log.i(TAG, "SV=" + viewHeight);
    				Log.i(TAG, "WEB=" + webHeight);
    				Log.i(TAG, "adview=" + adHeight);
    				
    				// A zero top-banner height means it has no size yet, so the bottom banner is
    				// shown without checking the page.
    				if (adHeight == 0) {
    					adLayout_bottom.setVisibility(View.VISIBLE);
						adView_bottom.loadAd(new AdRequest());
    				} else {
        				// Example: scroll view 800, page 600, banner 50 gives 650 < 800, so the
        				// bottom banner stays hidden; a 900 px page shows it.
        				if (webHeight + adHeight < viewHeight) {
        					adLayout_bottom.setVisibility(View.GONE);
        				} else {
        					adLayout_bottom.setVisibility(View.VISIBLE);
    						adView_bottom.loadAd(new AdRequest());
        				}
    				}
    				} else {
    					adLayout_bottom.setVisibility(View.GONE);    					
    				}
    				
    				break;
    			}
    		}
    	}
    };
}
