/*
 * Listener for an Audience Network interstitial that shows the ad it was built with as soon as
 * loading succeeds; every other callback, errors included, does nothing.
 */
package com.dranovik.app.ui

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class FacebookInterstitialListener(private val interstitial: InterstitialAd) : InterstitialAdListener {

    override fun onInterstitialDisplayed(ad: Ad) {
    }

    override fun onInterstitialDismissed(ad: Ad) {
    }

    override fun onError(ad: Ad, error: AdError) {
    }

    override fun onAdLoaded(ad: Ad) {
        // Ad is ready to be shown
        interstitial.show()
    }

    override fun onAdClicked(ad: Ad) {
    }

    override fun onLoggingImpression(ad: Ad) {
    }
}
