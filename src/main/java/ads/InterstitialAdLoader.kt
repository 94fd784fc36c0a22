/*
 * Loads and shows one AdMob interstitial for an activity, keeping the loaded ad in a field between
 * the two steps. load reports each request to its listener. It then starts a request only when the
 * device is online, the user is not premium, ads are enabled, no ad is cached and no request is in
 * flight. On success it stores the ad. show attaches full-screen callbacks and displays the stored
 * ad. The field is cleared once the ad is shown or fails to show, which lets the next load fetch a
 * fresh one.
 */
package ads

import android.app.Activity
import app.pdf.callback.ResultCallback
import app.pdf.callback.StateCallback
import app.util.ConnectivityHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdLoader(private val activity: Activity) {

    private var interstitialAd: InterstitialAd? = null
    /**
     * Reassigned on every load call, even when that call returns early, so results of a request
     * already in flight go to the most recent listener.
     */
    private lateinit var interstitialOnLoadCallBack: ResultCallback
    private lateinit var interstitialOnShowCallBack: StateCallback
    private var adRequest: AdRequest = AdRequest.Builder().build()
    var isLoading = false

    fun load(
        admobInterstitialIds: String,
        isEnabled: Boolean,
        isPremium: Boolean,
        mListener: ResultCallback
    ) {
        interstitialOnLoadCallBack = mListener
        // Called before the guards below, so the listener hears about every request, including
        // ones that end without loading.
        interstitialOnLoadCallBack.onLoadRequested(ConnectivityHelper.isConnected(activity), isPremium)

        if (!ConnectivityHelper.isConnected(activity)) return
        // Together these keep at most one ad cached or being fetched at any time.
        if (isPremium || !isEnabled || interstitialAd != null || isLoading) return

        isLoading = true
        InterstitialAd.load(
            activity,
            admobInterstitialIds,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    isLoading = false
                    interstitialAd = null
                    interstitialOnLoadCallBack.onAdFailedToLoad(adError.toString())
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    isLoading = false
                    this@InterstitialAdLoader.interstitialAd = interstitialAd
                    interstitialOnLoadCallBack.onAdLoaded()
                }
            }
        )
    }

    fun show(mListener: StateCallback) {
        interstitialOnShowCallBack = mListener

        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitialOnShowCallBack.onAdDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                interstitialOnShowCallBack.onAdFailedToShow()
                interstitialAd = null
            }

            override fun onAdImpression() {
                interstitialOnShowCallBack.onAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                interstitialOnShowCallBack.onAdShowed()
                interstitialAd = null
            }
        })

        // With no loaded ad this does nothing, and none of the StateCallback methods fire.
        interstitialAd?.show(activity)
    }
}
