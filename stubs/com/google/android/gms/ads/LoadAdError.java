// Stand-in for Google Mobile Ads (com.google.android.gms.ads.LoadAdError): why a load failed.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The failure every load reports here: no ad is ever served. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill: ads never load here", "com.google.android.gms.ads");
    }

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
