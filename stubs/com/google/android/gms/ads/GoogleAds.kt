// Stand-in for Google Mobile Ads (an ad service that is not rebuilt here): only the members this app
// calls. No network is touched: every loadAd() answers, after it returns, that no ad is available.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

/** Posts the "no fill" answer to whichever listener is set by the time the main looper runs it. */
private fun answerNoFill(listener: () -> AdListener?) {
    Handler(Looper.getMainLooper()).post { listener()?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
}

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var listener: AdListener? = null
    fun setAdListener(listener: AdListener) { this.listener = listener }
    fun loadAd(request: AdRequest) = answerNoFill { listener }
    fun destroy() { listener = null }
}

class InterstitialAd(context: Context) {
    private var listener: AdListener? = null
    /**
     * Always false here, whereas the library's isLoaded turns true once an interstitial has
     * loaded; show() likewise does nothing instead of displaying the ad.
     */
    val isLoaded = false
    fun setAdUnitId(adUnitId: String) {}
    fun setAdListener(listener: AdListener) { this.listener = listener }
    fun loadAd(request: AdRequest) = answerNoFill { listener }
    fun show() {}
}
