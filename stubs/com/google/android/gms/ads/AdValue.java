// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdValue): the value of a paid event.
// No ad is ever shown here, so none is ever made.
package com.google.android.gms.ads;

public final class AdValue {
    private AdValue() {
    }
}
