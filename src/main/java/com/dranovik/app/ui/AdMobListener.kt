/*
 * Listens to one AdMob interstitial and shows it as soon as it reports loaded, checking isLoaded
 * first; an opened ad and a load failure, with its error code, are only logged before the base
 * listener runs.
 */
package com.dranovik.app.ui

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

class AdMobListener(private val mInterstitialAd: InterstitialAd): AdListener() {
    override fun onAdLoaded() {
        super.onAdLoaded()
        if(mInterstitialAd.isLoaded){
            mInterstitialAd.show()
        }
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
