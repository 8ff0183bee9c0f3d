/*
 * Shows a web page whose address comes from a string resource, with a banner ad above it and a
 * second banner below that appears only on some pages. onCreate sets up both ads and the WebView.
 * Its WebViewClient keeps links to the home host inside the view and sends non-http links to other
 * apps. After each page other than the home page, onPageFinished posts message 0 to handler, which
 * decides on the bottom banner from measured heights. Back walks the web history and, at the first
 * page, asks whether to quit; confirming calls finish and then System.exit.
 */
package best.robert.phoneSoft.nfsCar;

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

    private final String TAG = "MoreApk";

    private WebView wv_Page;

    private LinearLayout adLayout;

    private LinearLayout adLayout_bottom;

    private AdView adView_bottom;

    private ScrollView sv;

    private String strURL = "";

    /**
     * Built when the activity object is created, so it runs on that thread's looper. Message 0
     * decides whether the bottom banner is shown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 0:// 不显示的网页为默认网页
                if (wv_Page.getUrl().equalsIgnoreCase(strURL)) {
                    adLayout_bottom.setVisibility(View.GONE);
                    return;
                }

                int sHeight = sv.getHeight();
                int wHeight = wv_Page.getHeight();
                int aHeight = adLayout.getHeight();
                Log.i(TAG, "SV=" + sHeight);
                Log.i(TAG, "WEB=" + wHeight);
                Log.i(TAG, "adview=" + aHeight);

                // If the top ad area has zero height the bottom banner is shown. If page plus top
                // banner fits in the scroll view it is hidden. Example: scroll view 800, page 600,
                // ad 50 gives 650<800, so it is hidden, while a 1200 px page shows it and loads an
                // ad.
                if (aHeight == 0) {
                    adLayout_bottom.setVisibility(View.VISIBLE);
                    adView_bottom.loadAd(new AdRequest());
                } else if (wHeight + aHeight < sHeight) {
                    adLayout_bottom.setVisibility(View.GONE);
                } else {
                    adLayout_bottom.setVisibility(View.VISIBLE);
                    adView_bottom.loadAd(new AdRequest());
                }
                break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_web_view);
        sv = (ScrollView) findViewById(R.id.scrollview);

        // Create the adView
        AdView adView_top = new AdView(this, AdSize.BANNER,
                "YOUR_ADMOB_TOP_AD_UNIT_ID");
        adLayout = (LinearLayout) findViewById(R.id.adlayout_top);
        adLayout.addView(adView_top);
        adView_top.loadAd(new AdRequest());

        adLayout_bottom = (LinearLayout) findViewById(R.id.adlayout_bottom);
        adView_bottom = new AdView(this, AdSize.BANNER,
                "YOUR_ADMOB_BOTTOM_AD_UNIT_ID");
        adLayout_bottom.addView(adView_bottom);
        // The bottom banner stays hidden until a page other than the home page finishes loading.
        adLayout_bottom.setVisibility(View.GONE);

        strURL = getResources().getString(R.string.webapkurl);
        GenUtil.systemPrintln("FileWebView strURL = " + strURL);

        if (strURL.toLowerCase().indexOf("http:") < 0
                && strURL.toLowerCase().indexOf("https:") < 0) {
            strURL = "http://" + strURL;
        }

        wv_Page = (WebView) findViewById(R.id.wv_page);
        wv_Page.getSettings().setJavaScriptEnabled(true);
        // Passing true also clears the disk cache, so each visit fetches fresh content.
        wv_Page.clearCache(true);
        wv_Page.setBackgroundColor(Color.BLACK);

        wv_Page.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GenUtil.systemPrintln("url = " + url);

                Uri uriCurrent = Uri.parse(url);
                Uri uriHome = Uri.parse(strURL);

                // links that are no web pages (market:, mailto:, ...) go to the app that handles
                // them, other web pages to the default handling
                if (uriCurrent.getHost() != null
                        && uriCurrent.getHost().equalsIgnoreCase(uriHome.getHost())) {
                    view.loadUrl(url);
                    return true;
                } else if (!url.toLowerCase().startsWith("http")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uriCurrent));
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    // Web pages on other hosts get the default handling, which lets the WebView
                    // load them itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Finishing on the home page hides the bottom banner directly. Any other page is
                // re-measured through the handler.
                if (url.equalsIgnoreCase(strURL)) {
                    adLayout_bottom.setVisibility(View.GONE);
                } else
                    handler.sendEmptyMessage(0);
            }

        });
        GenUtil.systemPrintln("strURL = " + strURL);
        wv_Page.loadUrl(strURL);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always reported as consumed, so the activity closes only through the quit
        // dialogs.
        boolean bExt = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (wv_Page.canGoBack()) {
                wv_Page.goBack();
            } else {
                String strRateYes = getResources().getString(R.string.b_crate_on);
                // The rating prompt is used when the flag resource equals "Y", ignoring case.
                if (strRateYes.toUpperCase().equals("Y")) {
                    quitSystem();
                }
                else {
                    quitSystemNoRate();
                }
            }

        } else {
            bExt = super.onKeyDown(keyCode, event);
        }

        return bExt;
    }

    /**
     * Both buttons end the process. The negative button first opens this app's page in the market,
     * found by package name.
     */
    public void quitSystem() {
        final String packagename = getPackageName();

        new AlertDialog.Builder(MoreApk.this).setTitle(
                getResources().getString(R.string.txt_cquit_title)).setMessage(
                getResources().getString(R.string.txt_crate)).setIcon(R.drawable.icon).setPositiveButton(
                getResources().getString(R.string.btn_crate_quit),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                        System.exit(0);
                    }}).setNegativeButton(getResources().getString(R.string.btn_crate),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent intent = new Intent(
                                "android.intent.action.VIEW",
                                Uri
                                        .parse("http://market.android.com/details?id="
                                                + packagename
                                                + "&feature=search_result"));
                        startActivity(intent);
                        finish();
                        System.exit(0);
                    }
                }).show();
    }

    public void quitSystemNoRate() {

        new AlertDialog.Builder(MoreApk.this).setTitle(
                getResources().getString(R.string.txt_cquit_title)).setMessage(
                getResources().getString(R.string.txt_cquit_body)).setIcon(
                R.drawable.icon).setPositiveButton(
                getResources().getString(R.string.txt_yes),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                        System.exit(0);
                    }
                }).setNegativeButton(
                getResources().getString(R.string.txt_no),
                new DialogInterface.OnClickListener() {
                    // Choosing "no" only closes the dialog, and the page stays open.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        MenuInflater localMenuInflater = getMenuInflater();
        localMenuInflater.inflate(R.menu.apk_menu, paramMenu);

        return super.onCreateOptionsMenu(paramMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        super.onOptionsItemSelected(paramMenuItem);
        switch (paramMenuItem.getItemId()) {

        case R.id.refresh:
            // Reloading fires onPageFinished again, so the bottom banner is checked again.
            wv_Page.reload();
            break;
        }

        return true;
    }
}
