/*
 * Listener for a Google Mobile Ads interstitial that shows the ad as soon as it finishes loading,
 * and logs opening and load failures with the error code.
 */
package com.dranovik.app.ui

import android.util.Log

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

class AdmobInterstitialListener(private val interstitial: InterstitialAd) : AdListener() {

    override fun onAdLoaded() {
        super.onAdLoaded()
        // Shows only when the ad reports itself loaded.
        if (interstitial.isLoaded)
            interstitial.show()
    }

    override fun onAdOpened() {
        Log.e("aaaaa", "aaaa")
        super.onAdOpened()
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        Log.e("aaaaa", "aaaa"+errorCode)
        super.onAdFailedToLoad(errorCode)
    }
}
