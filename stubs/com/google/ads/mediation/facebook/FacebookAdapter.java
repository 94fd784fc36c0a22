// Stand-in for the Facebook mediation adapter of Google Mobile Ads
// (com.google.ads.mediation.facebook.FacebookAdapter). Only its class is used: as the key of the
// network extras in an AdRequest. No mediation runs here.
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
