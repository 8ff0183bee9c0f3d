/*
 * Stand-in for the ad service's banner view (the ad SDK and its network are not part of this
 * build): a View of the banner's size that shows a plain coloured bar once an ad is loaded.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(adSize.width * density),
                Math.round(adSize.height * density)));
    }

    /** Shows the placeholder banner. */
    public void loadAd(AdRequest adRequest) {
        // Only sets a colour; the SDK's loadAd fetches an ad from the network.
        setBackgroundColor(Color.rgb(255, 193, 7));
    }
}
