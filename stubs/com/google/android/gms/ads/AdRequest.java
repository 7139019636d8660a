// Stand-in for the Google Mobile Ads SDK class AdRequest: the ad service is not rebuilt here;
// a request carries nothing and no ad ever loads.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
