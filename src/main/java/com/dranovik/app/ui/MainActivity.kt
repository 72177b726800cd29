/*
 * Main screen with a toolbar that opens a side drawer, a bottom bar that swaps a GalleryFragment
 * between image, video and saved media, and two banner ads. Most tab and drawer actions first
 * start loading a new interstitial, which its listener shows later, and then switch tab or start
 * another activity. currentTab keeps reselecting a tab from rebuilding its fragment. onCreate also
 * starts the Observer service when no instance exists and notifications are enabled.
 */
package com.dranovik.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dranovik.app.Application
import com.dranovik.app.R
import com.dranovik.app.service.Observer
import com.dranovik.app.utils.MediaFiles
import com.dranovik.app.util.Setup

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Null until onCreate shows the image tab; the show*Tab methods compare against it to skip
     * redundant replacements.
     */
    private var currentTab: GalleryFragment.Companion.MediaType? = null

    /**
     * Returning true shows the tapped item as selected; unknown ids return false, so the previous
     * selection stays.
     */
    private val bottomNavListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when(item.itemId) {
            R.id.bottom_nav_image -> {
                // The interstitial loads asynchronously and pops up over the new tab only once its
                // listener sees it loaded.
                openAdmobInterstitial()
                showImageTab()
            }
            R.id.bottom_nav_video -> {
                openFacebookInterstitial()
                showVideoTab()
            }
            R.id.bottom_nav_saved -> {
                openAdmobInterstitial()
                showSavedTab()
            }
            else -> return@OnNavigationItemSelectedListener false
        }
        return@OnNavigationItemSelectedListener true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run after setContentView, because it looks up banner_container in the inflated
        // layout.
        loadBannerAd()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_menu_white_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).openDrawer(GravityCompat.START)
        }

        findViewById<BottomNavigationView>(R.id.bottomNav).setOnNavigationItemSelectedListener(bottomNavListener)
        findViewById<NavigationView>(R.id.sideNav).setNavigationItemSelectedListener(this)

        Setup.initialize(this)
        // Adds the first fragment without an interstitial; currentTab is still null here, so the
        // replace always happens.
        showImageTab()

        // The service starts only when Observer.instance is null and the notification setting is
        // on, so an existing instance is not started twice.
        if (Observer.instance == null && MediaFiles.isNotificationEnabled(this))
            startService(Intent(this, Observer::class.java))
        Log.e("abc", "==========android_id===========" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
        // On load failure the AdMob banner is set to GONE, so its space collapses.
        findViewById<AdView>(R.id.adView).setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                findViewById<AdView>(R.id.adView).setVisibility(View.GONE)
            }
        })
    }

    /**
     * Every branch, and any unknown id, returns true, so the tapped drawer item is shown as
     * selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.side_nav_share -> {
                // Shares a plain-text recommendation that includes the store page for packageName;
                // any exception is caught and ignored.
                try {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    val shareMessage = ("\nLet me recommend you this application\n\n"
                            + "https://play.google.com/store/apps/details?id=" + packageName + "\n")
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                    startActivity(Intent.createChooser(intent, "choose one"))
                } catch (e: Exception) {
                }
            }
            R.id.side_nav_rate -> {
                try {
                    // A market URI needs an app that handles it; if there is none, startActivity
                    // throws and the catch ignores it after the interstitial has already started
                    // loading.
                    openAdmobInterstitial()
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
                } catch (e: Exception) {
                }
            }
            R.id.side_nav_about -> {
                openAdmobInterstitial()
                startActivity(Intent(this, AboutActivity::class.java))
            }
            R.id.side_nav_settings -> {
                openFacebookInterstitial()
                startActivity(Intent(this, SettingsActivity::class.java))
            }
        }

        return true
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * item may be null; a null or unmatched id falls through and still returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            R.id.menu_help -> AlertDialog.Builder(this)
                    .setTitle(getString(R.string.instructions))
                    .setMessage(R.string.instruction)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ok_caps), null)
                    .show()
            R.id.menu_rate -> {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
                } catch (ex: Exception) {
                }
            }
        }

        return true
    }

    /**
     * All three show*Tab methods return early when currentTab already matches, else record the tab
     * and replace the container with a new GalleryFragment of that type.
     */
    private fun showImageTab() {
        if (currentTab == GalleryFragment.Companion.MediaType.IMAGE)
            return
        currentTab = GalleryFragment.Companion.MediaType.IMAGE
        supportFragmentManager.beginTransaction().replace(R.id.container, GalleryFragment.newInstance(GalleryFragment.Companion.MediaType.IMAGE)).commit()
    }

    private fun showVideoTab() {
        // The event is logged before the early return, so reselecting the video tab still logs it.
        Application.logEvent("loadVideo")
        if (currentTab == GalleryFragment.Companion.MediaType.VIDEO)
            return
        currentTab = GalleryFragment.Companion.MediaType.VIDEO
        supportFragmentManager.beginTransaction().replace(R.id.container, GalleryFragment.newInstance(GalleryFragment.Companion.MediaType.VIDEO)).commit()
    }

    private fun showSavedTab() {
        // As with video, the event is logged even when the saved tab is already shown.
        Application.logEvent("loadSaved")
        if (currentTab == GalleryFragment.Companion.MediaType.SAVED)
            return
        currentTab = GalleryFragment.Companion.MediaType.SAVED
        supportFragmentManager.beginTransaction().replace(R.id.container, GalleryFragment.newInstance(GalleryFragment.Companion.MediaType.SAVED)).commit()
    }

    /**
     * Each call builds a fresh interstitial that the activity keeps no reference to, and the
     * listener shows it once loaded.
     */
    fun openAdmobInterstitial() {
        val mInterstitialAd = com.google.android.gms.ads.InterstitialAd(this)
        mInterstitialAd.setAdUnitId(resources.getString(R.string.admob_interstitial_id))
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.setAdListener(AdmobInterstitialListener(mInterstitialAd))
    }

    fun openFacebookInterstitial() {
        val facebookInterstitial = InterstitialAd(this, getString(R.string.facebook_interstial))
        facebookInterstitial.loadAd()
        facebookInterstitial.setAdListener(FacebookInterstitialListener(facebookInterstitial))
    }

    fun loadBannerAd() {
        // Audience Network banner 50dp high, added in code next to the AdMob adView from the
        // layout.
        val adView = com.facebook.ads.AdView(this, resources.getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50)
        val adContainer = findViewById<LinearLayout>(R.id.banner_container)
        adContainer.addView(adView)
        adView.loadAd()
    }

    override fun onDestroy() {
        // findViewById returns null when the layout has no R.id.adView, so the call is guarded.
        if (findViewById<AdView>(R.id.adView) != null) {
            findViewById<AdView>(R.id.adView).destroy()
        }
        super.onDestroy()
    }
}
