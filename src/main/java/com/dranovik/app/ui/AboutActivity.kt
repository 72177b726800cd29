/*
 * Shows an about screen with a back-arrow toolbar, the app name with its installed version, and a
 * native ad. initNativeAd looks up the ad container and requests an ad. When the ad library
 * reports the ad as loaded, renderNativeAd styles a fixed-height native ad view and places it in
 * that container. Load errors are only logged, so the container keeps what the layout gave it.
 */
package com.dranovik.app.ui

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.facebook.ads.NativeAdViewAttributes
import com.dranovik.app.R

class AboutActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_about)

    // Must run after setContentView because it looks up native_ad_container, which renderNativeAd
    // later needs.
    initNativeAd()
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)

    supportActionBar?.let {
      it.setDisplayHomeAsUpEnabled(true)
    }

    // The navigation arrow behaves like the system back key.
    findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        onBackPressed()
      }
    })

    supportActionBar?.title = getString(R.string.about)

    try {
      // Reads this package's versionName and shows it after the app name with a " v" prefix. If
      // the lookup fails, the error is only printed and the layout's text stays.
      val pInfo = this@AboutActivity.packageManager.getPackageInfo(packageName, 0)
      val versionName = pInfo.versionName
      findViewById<TextView>(R.id.tv_app_version).text = getString(R.string.app_name) + " v" + versionName
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }
  }

  /**
   * Assigned in initNativeAd and dereferenced with !! in renderNativeAd. That method only runs
   * from the load callback, which is registered after the assignment.
   */
  private var nativeAdContainer: LinearLayout? = null //the layout where the ad will be placed
  private var appVersion = ""

  /**
   * A fixed-height template and a shared style object. renderNativeAd sets the style's colors
   * before each render.
   */
  private val adType = NativeAdView.Type.HEIGHT_300
  private val adAttributes = NativeAdViewAttributes()

  override fun onResume() {
    super.onResume()
  }

  protected fun initNativeAd() {

    nativeAdContainer = findViewById<LinearLayout>(R.id.native_ad_container)
    val nativeAd = NativeAd(this, getString(R.string.native_facebook)) //create a native ad request with your placement id
    nativeAd.loadAd() //send ad request
    nativeAd.setAdListener(object : NativeAdListener {
      override fun onMediaDownloaded(ad: Ad) {

      }

      override fun onError(ad: Ad, adError: AdError) {
        //in case of fails to retrieve an ad
        Log.e("abc", "error ========== " + adError.getErrorMessage())
        Log.e("abc", "error ========== " + adError.getErrorCode())
      }

      override fun onAdLoaded(ad: Ad) {
//render the ad into the container
        renderNativeAd(nativeAd)

      }

      override fun onAdClicked(ad: Ad) {
        //in case the visitor clicked the ad
      }

      override fun onLoggingImpression(ad: Ad) {
        //the user saw the ad
      }
    })
  }

  private fun renderNativeAd(ad: NativeAd?) {//this function will be called once the ads is loaded


    // Skips rendering when the ad is null or not loaded, leaving the container unchanged.
    if (ad != null && ad.isAdLoaded()) {
      // Clears earlier content so repeated loads do not stack ad views.
      nativeAdContainer!!.removeAllViews()

      val adTitleTextColor = Color.argb(0xff, 0x4e, 0x56, 0x65)
      val adCallToActionBorderColor = Color.argb(0xff, 0x3b, 0x59, 0x98)
      // The button text reuses the border color, and the title and description share one color.
      val adCallToActionTextColor = adCallToActionBorderColor
      val adDescriptionTextColor = Color.argb(0xff, 0x4e, 0x56, 0x65)

      adAttributes.setBackgroundColor(Color.WHITE)
      adAttributes.setTitleTextColor(adTitleTextColor)
      adAttributes.setDescriptionTextColor(adDescriptionTextColor)
      adAttributes.setButtonBorderColor(adCallToActionBorderColor)
      adAttributes.setButtonTextColor(adCallToActionTextColor)

      val adView = NativeAdView.render(
          this,
          ad, adType, adAttributes)

      // Index 0 puts the ad first. The container's background turns transparent only once an ad is
      // shown.
      nativeAdContainer!!.addView(adView, 0)
      nativeAdContainer!!.setBackgroundColor(Color.TRANSPARENT)
    }

  }
}
