// Stand-in for the Facebook Audience Network SDK (an ad service that is not rebuilt here): only the
// members this app calls. No network is touched: every loadAd() answers, after it returns, that no ad
// is available.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout

interface Ad

class AdError(private val errorCode: Int, private val errorMessage: String) {
    fun getErrorCode() = errorCode
    fun getErrorMessage() = errorMessage
}

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

interface NativeAdListener : AdListener {
    fun onMediaDownloaded(ad: Ad)
}

/** Posts the "no fill" answer to whichever listener is set by the time the main looper runs it. */
private fun answerNoFill(ad: Ad, listener: () -> AdListener?) {
    Handler(Looper.getMainLooper()).post { listener()?.onError(ad, AdError(1001, "No fill")) }
}

enum class AdSize { BANNER_HEIGHT_50 }

class AdView(context: Context, placementId: String, adSize: AdSize) : FrameLayout(context), Ad {
    /** The app sets no listener on its banner, so no one hears the "no fill" answer. */
    fun loadAd() {}
}

class InterstitialAd(context: Context?, placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null
    fun setAdListener(listener: InterstitialAdListener) { this.listener = listener }
    fun loadAd() = answerNoFill(this) { listener }
    /**
     * Always false, since nothing ever loads. The SDK's show displays a loaded ad and returns
     * true.
     */
    fun show() = false
}

class NativeAd(context: Context, placementId: String) : Ad {
    private var listener: NativeAdListener? = null
    fun setAdListener(listener: NativeAdListener) { this.listener = listener }
    fun loadAd() = answerNoFill(this) { listener }
    fun isAdLoaded() = false
}

class NativeAdViewAttributes {
    fun setBackgroundColor(color: Int) = this
    fun setTitleTextColor(color: Int) = this
    fun setDescriptionTextColor(color: Int) = this
    fun setButtonBorderColor(color: Int) = this
    fun setButtonTextColor(color: Int) = this
}

object NativeAdView {
    enum class Type { HEIGHT_300 }

    /**
     * Returns a blank View, where the SDK's render builds a view showing the ad.
     */
    fun render(context: Context, ad: NativeAd, type: Type, attributes: NativeAdViewAttributes): View = View(context)
}
