// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization.InitializationStatus):
// the SDK's start result. No mediation adapter runs here, so it has nothing to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
