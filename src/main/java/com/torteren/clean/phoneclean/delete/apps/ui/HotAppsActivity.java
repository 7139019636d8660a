/*
 * Shows the hot apps layout and loads a native express ad into its ad view with a plain ad
 * request.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.torteren.clean.phoneclean.delete.apps.R;

import java.util.ArrayList;

public class HotAppsActivity extends AppCompatActivity {

    private ListView notices;
    ArrayList<NativeExpressAdView> expressions;
    private NativeExpressAdView nativeExpressAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_apps);

        nativeExpressAdView = findViewById(R.id.mNativeExpressAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts as soon as the view is found, with an AdRequest that carries no
        // targeting.
        nativeExpressAdView.loadAd(adRequest);
    }
}
