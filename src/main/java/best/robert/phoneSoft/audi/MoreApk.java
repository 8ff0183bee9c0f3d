package best.robert.phoneSoft.audi;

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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.xl.util.GenUtil;

public class MoreApk extends Activity {

    /**
     * Home address, also the reference for same-host links and for hiding the bottom banner on the
     * home page.
     */
    private String strURL = "";
    private WebView wv_Page;
    private LinearLayout adLayout_bottom, adLayout;
    private AdView adView_bottom;
    private final String TAG = "MoreApk";
    /**
     * Its height is what the handler compares the page and top banner against.
     */
    private ScrollView sv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_web_view);
        sv = (ScrollView) findViewById(R.id.scrollview);
        AdView adView_top = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID_TOP");
        adLayout = (LinearLayout) findViewById(R.id.adlayout_top);
        adLayout.addView(adView_top);
        adView_top.loadAd(new AdRequest());

        // 讓廣告在最下面
        adLayout_bottom = (LinearLayout) findViewById(R.id.adlayout_bottom);
        // Create the ad
        adView_bottom = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID_BOTTOM");
        adLayout_bottom.addView(adView_bottom);
        // The bottom banner starts hidden; its ad is requested only when the handler shows it.
        adLayout_bottom.setVisibility(View.GONE);
        strURL = getResources().getString(R.string.webapkurl);
        GenUtil.systemPrintln("FileWebView strURL = " + strURL);
        if (strURL.toLowerCase().indexOf("http:") < 0 && strURL.toLowerCase().indexOf("https:") < 0) {
            strURL = "http://" + strURL;
        }

        wv_Page = (WebView) findViewById(R.id.wv_page);
        wv_Page.getSettings().setJavaScriptEnabled(true);
        // Passing true drops disk-cached files too, so the page is fetched anew each time this
        // screen opens.
        wv_Page.clearCache(true);
        wv_Page.setBackgroundColor(Color.BLACK);

        wv_Page.setWebViewClient(new WebViewClient() {
            // Returning true means this code took charge of the URL: same-host pages load into
            // this view and non-http schemes go to an ACTION_VIEW intent; if no app takes it, the
            // error is printed and false is returned.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean bOverriding = false;
                GenUtil.systemPrintln("url = " + url);
                Uri uriCurrent = Uri.parse(url);
                Uri uriHome = Uri.parse(strURL);
                String strHost = uriCurrent.getHost();
                String strHomeHost = uriHome.getHost();
                // 同站連結留在 WebView 內載入
                if (strHost != null && strHost.equalsIgnoreCase(strHomeHost)) {
                    view.loadUrl(url);
                    bOverriding = true;
                } else if (!url.toLowerCase().startsWith("http")) {
                    // Store and other non-web links go to the app that handles them.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uriCurrent));
                        bOverriding = true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other web hosts get the default answer, false, so the WebView loads them
                    // itself.
                    bOverriding = super.shouldOverrideUrlLoading(view, url);
                }
                return bOverriding;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On the home page the bottom banner is hidden at once; anywhere else the handler
                // decides its placement.
                if (url.equalsIgnoreCase(strURL)) {
                    adLayout_bottom.setVisibility(View.GONE);
                } else {
                    handler.sendEmptyMessage(0);
                }

            }
        });
        GenUtil.systemPrintln("strURL = " + strURL);

        wv_Page.loadUrl(strURL);
    }

    /**
     * Message 0 places the bottom banner: with a top banner of height 0 it shows at once;
     * otherwise only when page plus top banner reach the scroll view's height. Example: view 800,
     * page 600, banner 50 gives 650 < 800, so it stays hidden.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    /*
                     * 如果首頁是此站,隱藏廣告 如不是此站,廣告與底部有重疊,讓廣告在最上面,否則在內容最下面
                     */
                    if (wv_Page.getUrl().equalsIgnoreCase(strURL)) {
                        // Compared with the URL the WebView reports when the message runs.
                        adLayout_bottom.setVisibility(View.GONE);
                    } else {
                        int viewHeight=sv.getHeight();
                        int webHeight = wv_Page.getHeight();
                        int adHeight = adLayout.getHeight();
                        Log.i(TAG, "SV="+viewHeight);
                        Log.i(TAG, "WEB="+webHeight);
                        Log.i(TAG, "adview="+adHeight);
                        if (adHeight==0) {
                            adLayout_bottom.setVisibility(View.VISIBLE);
                            adView_bottom.loadAd(new AdRequest());                            
                        } else {
                            if (webHeight + adHeight < viewHeight) {
                                /*
                                 * 如目前畫面的顯示高度(含廣告)小於模擬器高度 表示沒到底部
                                 */
                                adLayout_bottom.setVisibility(View.GONE);

                            } else {
                                /*
                                 * 到底部顯示廣告
                                 */
                                adLayout_bottom.setVisibility(View.VISIBLE);
                                adView_bottom.loadAd(new AdRequest());
                            }    
                        }                        
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Back always returns true, so the system does not close the screen by itself; leaving goes
     * through the dialogs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bKeyDown = true;
        String strRateYes;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (wv_Page.canGoBack() == true) {
                    wv_Page.goBack();
                } else {
                    strRateYes = getResources().getString(R.string.b_crate_on);
                    // The flag counts as on only when the resource is "Y" in any case.
                    if (strRateYes.toUpperCase().equals("Y")) {
                        quitSystem();
                    } else {
                        quitSystemNoRate();
                    }
                }
                break;
            }

            default:
                bKeyDown = super.onKeyDown(keyCode, event);
                break;
        }

        return bKeyDown;
    }

    /**
     * Both buttons end the process with finish() and System.exit(0); the rating button first opens
     * the store's page for this package name.
     */
    public void quitSystem() {
        final String packagename = getPackageName();
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_cquit_title))
                .setMessage(getResources().getString(R.string.txt_crate))
                .setIcon(R.drawable.icon).setPositiveButton(getResources().getString(R.string.btn_crate_quit),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                        System.exit(0);
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_crate),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent localIntent = new Intent("android.intent.action.VIEW",
                                Uri.parse("http://market.android.com/details?id=" + packagename + "&feature=search_result"));
                        startActivity(localIntent);
                        finish();
                        System.exit(0);
                    }
                }).show();
    }

    /**
     * Yes exits as quitSystem does; No only closes the dialog.
     */
    public void quitSystemNoRate() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_cquit_title))
                .setMessage(getResources().getString(R.string.txt_cquit_body)).setIcon(R.drawable.icon)
                .setPositiveButton(getResources().getString(R.string.txt_yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                        System.exit(0);
                    }
                }).setNegativeButton(getResources().getString(R.string.txt_no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.apk_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only refresh acts, reloading the current page; true marks every item handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.refresh:
                wv_Page.reload();
                break;
            default:
                break;
        }
        return true;
    }
}
