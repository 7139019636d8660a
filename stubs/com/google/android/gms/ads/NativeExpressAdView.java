// Stand-in for the Google Mobile Ads SDK class NativeExpressAdView: the ad service is not rebuilt
// here; the view stays empty and no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View in this stub, whereas the SDK class is a ViewGroup.
 */
public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // Nothing loads.
    }
}
