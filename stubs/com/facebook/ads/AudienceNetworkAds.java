// Stand-in for Facebook Audience Network (com.facebook.ads.AudienceNetworkAds): the SDK start. It
// serves no ads here, so there is nothing to start.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
