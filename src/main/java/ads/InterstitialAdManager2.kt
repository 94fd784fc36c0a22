package ads

import android.app.Activity
import app.pdf.callback.ResultCallback
import app.pdf.callback.StateCallback
import app.util.ConnectivityHelper
import h5.a_2
import h5.b_2
import x4.f_2
import x4.l_2
import x4.m_2

/**
 * Callbacks are lateinit, so load or show must assign them before any ad callback can fire.
 */
class InterstitialAdManager2(private val activity: Activity) {

    private var interstitialAd: a_2? = null
    private lateinit var interstitialOnLoadCallBack: ResultCallback
    private lateinit var interstitialOnShowCallBack: StateCallback
    private var adRequest: f_2 = f_2.a_2().c()
    var isLoading = false

    fun load(
        admobInterstitialIds: String,
        isEnabled: Boolean,
        isPremium: Boolean,
        mListener: ResultCallback
    ) {
        interstitialOnLoadCallBack = mListener
        // The listener is told about every request, with connectivity and premium state, even when
        // no load follows.
        interstitialOnLoadCallBack.onLoadRequested(NetworkChecker.isConnected(activity), isPremium)

        if (!NetworkChecker.isConnected(activity)) return
        // Skips while an ad is held or a request is in flight, so at most one ad is loaded at a
        // time.
        if (isPremium || !isEnabled || interstitialAd != null || isLoading) return

        isLoading = true
        a_2.a(
            activity,
            admobInterstitialIds,
            adRequest,
            object : b_2() {
                override fun a(adError: m_2) {
                    isLoading = false
                    interstitialAd = null
                    interstitialOnLoadCallBack.onAdFailedToLoad(adError.toString())
                }

                override fun b(interstitialAd: a_2) {
                    isLoading = false
                    // Qualified because the parameter shadows the field.
                    this@InterstitialAdManager2.interstitialAd = interstitialAd
                    interstitialOnLoadCallBack.onAdLoaded()
                }
            }
        )
    }

    fun show(mListener: StateCallback) {
        interstitialOnShowCallBack = mListener

        interstitialAd?.b(object : l_2() {
            override fun b() {
                interstitialOnShowCallBack.onAdDismissed()
            }

            override fun c(adError: x4.a_2) {
                interstitialOnShowCallBack.onAdFailedToShow()
                interstitialAd = null
            }

            override fun d() {
                interstitialOnShowCallBack.onAdImpression()
            }

            override fun e() {
                interstitialOnShowCallBack.onAdShowed()
                // Cleared once shown, so the next load can fetch a fresh ad.
                interstitialAd = null
            }
        })

        // With no loaded ad nothing happens and the listener receives no callback.
        interstitialAd?.e(activity)
    }
}
