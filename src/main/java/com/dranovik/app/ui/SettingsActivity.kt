/*
 * Settings screen that edits the notification switch and shows a native ad. Save stores the switch
 * through MediaFiles, then stops the running Observer if notifications are off or starts it if
 * they are on and no instance exists, and closes the screen. The native ad loads asynchronously;
 * when it arrives, renderNativeAd styles it and puts it first in native_ad_container.
 */
package com.dranovik.app.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.facebook.ads.NativeAdViewAttributes
import com.dranovik.app.R
import com.dranovik.app.service.Observer
import com.dranovik.app.utils.MediaFiles

class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in loadNativeAd before the ad request starts, so renderNativeAd finds it set.
     */
    private var nativeAdContainer: LinearLayout? = null
    private val adType = NativeAdView.Type.HEIGHT_300
    private val adAttributes = NativeAdViewAttributes()
    private var adPlaceholder: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        supportActionBar?.setTitle(getString(R.string.settings))

        // The switch starts from the stored setting; a change takes effect only on Save, so
        // leaving any other way discards it.
        findViewById<Switch>(R.id.switch_notification).setChecked(MediaFiles.isNotificationEnabled(this))
        findViewById<Button>(R.id.btnSave).setOnClickListener({
            MediaFiles.setNotificationEnabled(this, findViewById<Switch>(R.id.switch_notification).isChecked)
            if (!findViewById<Switch>(R.id.switch_notification).isChecked) {
                // stopSelf is called only on an existing instance; a null instance means there is
                // nothing to stop.
                Observer.instance?.stopSelf()
            } else if (Observer.instance == null)
                startService(Intent(this, Observer::class.java))
            onBackPressed()
        })
        loadNativeAd()
    }

    override fun onResume() {
        super.onResume()
    }

    protected fun loadNativeAd() {
        nativeAdContainer = findViewById<LinearLayout>(R.id.native_ad_container)
        val nativeAd = NativeAd(this, getString(R.string.native_facebook))
        nativeAd.loadAd()
        nativeAd.setAdListener(object : NativeAdListener {
            // Failures are only logged with message and code, and the container keeps whatever it
            // already held.
            override fun onError(ad: Ad, adError: AdError) {
                Log.e("abc", "error ========== " + adError.getErrorMessage())
                Log.e("abc", "error ========== " + adError.getErrorCode())
            }

            override fun onAdLoaded(ad: Ad) {
                renderNativeAd(nativeAd)
            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onLoggingImpression(ad: Ad) {

            }

            override fun onMediaDownloaded(ad: Ad) {

            }
        })
    }

    /**
     * Called from onAdLoaded; the isAdLoaded check skips rendering for an ad that is not ready.
     */
    private fun renderNativeAd(ad: NativeAd?) {
        if (ad == null) {
            return
        }
        if (ad.isAdLoaded()) {
            // Clears the container first, so a second render does not stack another ad view.
            nativeAdContainer!!.removeAllViews()
            val colorGreyDark = Color.argb(0xff, 0x4e, 0x56, 0x65)
            val colorBlueDark = Color.argb(0xff, 0x3b, 0x59, 0x98)
            val colorLink = Color.argb(0xff, 0x4e, 0x56, 0x65)
            adAttributes.setBackgroundColor(Color.WHITE)
            adAttributes.setTitleTextColor(colorGreyDark)
            adAttributes.setDescriptionTextColor(colorLink)
            adAttributes.setButtonBorderColor(colorBlueDark)
            adAttributes.setButtonTextColor(colorBlueDark)


            // Renders a 300dp-high template with the colors set above; index 0 places it before
            // any other children.
            val adView = NativeAdView.render(this, ad, adType, adAttributes)
            nativeAdContainer!!.addView(adView, 0)

            nativeAdContainer!!.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
