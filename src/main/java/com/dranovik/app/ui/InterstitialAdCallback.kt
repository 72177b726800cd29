/*
 * Listens to one Facebook Audience Network interstitial and calls show on it as soon as it loads.
 * Errors are logged with a fixed message, and the display, dismissal, click and impression
 * callbacks do nothing.
 */
package com.dranovik.app.ui

import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class InterstitialAdCallback(private val interstitialAd: InterstitialAd) : InterstitialAdListener {
    override fun onInterstitialDisplayed(ad: Ad) {

    }

    override fun onAdLoaded(ad: Ad) {
        interstitialAd.show()
    }

    override fun onAdClicked(ad: Ad) {
    }

    override fun onInterstitialDismissed(ad: Ad) {
    }

    override fun onLoggingImpression(ad: Ad) {
    }

    override fun onError(ad: Ad, adError: AdError) {
        Log.e("Gallery","====ads are loded")
    }
}
