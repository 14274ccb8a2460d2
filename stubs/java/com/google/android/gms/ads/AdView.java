// Stand-in for the ads SDK's banner: there is no ad network, so it only holds the banner's place in
// the layouts.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub ignores the request; the SDK's AdView loads and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
