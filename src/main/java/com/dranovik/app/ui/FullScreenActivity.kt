/*
 * Shows one media item full screen with save, delete and share actions, plus banner and
 * interstitial ads. onCreate reads the item from the IMAGE or VIDEO extra through MediaItem.parse.
 * It shows the item in an ImageView via Glide or in a VideoView, and reads SAVED to decide whether
 * the save action deletes instead. The options menu then uses isSaved for its icon and mediaItem
 * for the file that MediaFiles saves, deletes or shares. Each interstitial request shows itself as
 * soon as it loads.
 */
package com.dranovik.app.ui

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.dranovik.app.R
import com.dranovik.app.model.MediaItem
import com.dranovik.app.utils.GlideApp
import com.dranovik.app.utils.MediaFiles

import java.io.File

class FullScreenActivity : AppCompatActivity() {

  /**
   * Null when neither extra parses. onOptionsItemSelected then ignores every action.
   */
  private var mediaItem: MediaItem? = null
  /**
   * Comes from the SAVED extra. When true, the save action deletes the file instead.
   */
  private var isSaved = false

  // Shows the interstitial as soon as it is loaded
  class InterstitialAdListener(private val interstitial: InterstitialAd) : AdListener() {

    override fun onAdLoaded() {
      super.onAdLoaded()
      if (interstitial.isLoaded) {
        interstitial.show()
      }
    }

    override fun onAdOpened() {
      Log.e("aaaaa", "aaaa")
      super.onAdOpened()
    }

    /**
     * Failures are only logged and nothing retries.
     */
    override fun onAdFailedToLoad(errorCode: Int) {
      Log.e("aaaaa", "aaaa" + errorCode)
      super.onAdFailedToLoad(errorCode)
    }

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_full_screen)

    // An interstitial is requested every time this screen opens.
    loadInterstitialAd()

    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)

    supportActionBar?.let {
      it.setDisplayHomeAsUpEnabled(true)
    }

    findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        onBackPressed()
      }
    })
    mediaItem = MediaItem.parse(intent?.getStringExtra("IMAGE"))

    if (mediaItem == null) {
      // Falls back to the VIDEO extra when the IMAGE extra is missing or does not parse.
      mediaItem = MediaItem.parse(intent?.getStringExtra("VIDEO"))
    }

    // orEmpty keeps a null item from breaking the File constructor. The title is then empty.
    supportActionBar?.title = File(mediaItem?.path.orEmpty()).name

    // Uses the TNAME extra as the shared-element transition name, so an entering transition can
    // match a view carrying the same name.
    ViewCompat.setTransitionName(findViewById<ImageView>(R.id.ivImage), intent.getStringExtra("TNAME"))

    // Any type other than IMAGE is handled as video.
    if (MediaFiles.getMediaType(File(mediaItem?.path.orEmpty())) == GalleryFragment.Companion.MediaType.IMAGE) {
      GlideApp.with(this).load(mediaItem?.path)
          .into(findViewById<ImageView>(R.id.ivImage))
    } else {
      findViewById<ImageView>(R.id.ivImage).visibility = View.GONE
      findViewById<VideoView>(R.id.vb).visibility = View.VISIBLE
      // The raw path is prefixed into a file URI for the VideoView.
      findViewById<VideoView>(R.id.vb).setVideoURI(Uri.parse("file://" + mediaItem?.path))

      findViewById<VideoView>(R.id.vb).setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
        // The controls are attached and playback starts only after the player reports it is
        // prepared.
        override fun onPrepared(mediaPlayer: MediaPlayer) {
          // controls for the video view
          val vidControl = MediaController(this@FullScreenActivity)

          // add the videoView
          findViewById<VideoView>(R.id.vb).setMediaController(vidControl)

          // add controls to the videoView
          vidControl.setAnchorView(findViewById<VideoView>(R.id.vb))
          findViewById<VideoView>(R.id.vb).start()
        }
      })
    }

    isSaved = intent.getBooleanExtra("SAVED", false)

    val adRequest = AdRequest.Builder().build()
    findViewById<AdView>(R.id.adView).loadAd(adRequest)

    findViewById<AdView>(R.id.adView).setAdListener(object : AdListener() {
      override fun onAdFailedToLoad(errorCode: Int) {
        super.onAdFailedToLoad(errorCode)
        // Hides the banner when it fails to load so no empty space remains.
        findViewById<AdView>(R.id.adView).visibility = View.GONE
      }
    })
  }

  fun loadInterstitialAd() {
    // Creates a new InterstitialAd on each call. Its listener holds it and shows it once it has
    // loaded.
    InterstitialAd(this).apply {
      setAdUnitId(resources.getString(R.string.admob_interstitial_id))
      loadAd(AdRequest.Builder().build())
      setAdListener(InterstitialAdListener(this))
    }
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_full_screen, menu)

    // For a saved item, the first menu item's icon becomes a delete icon, matching the delete
    // branch taken when isSaved is true.
    if (isSaved && menu != null) {
      menu.getItem(0)?.let {
        it.setIcon(R.drawable.ic_delete_white_24dp)
      }
    }

    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {

    // Without an item, every action is ignored but still reported as handled.
    if (mediaItem == null) {
      return true
    }

    when (item?.itemId) {

      R.id.menu_save -> {
        if (!isSaved) {
          // Both branches request a new interstitial before acting on the file.
          loadInterstitialAd()
          MediaFiles.saveFile(this, File(mediaItem?.path))

          Toast.makeText(this, getString(R.string.saved_to), Toast.LENGTH_SHORT).show()
        } else {
          loadInterstitialAd()

          MediaFiles.deleteFile(this, File(mediaItem?.path))

          Toast.makeText(this, getString(R.string.deleted), Toast.LENGTH_SHORT).show()

          // RESULT_OK tells the launching screen that a delete happened before this screen closes.
          setResult(Activity.RESULT_OK)
          onBackPressed()
        }
      }

      R.id.menu_share -> {
        MediaFiles.shareFile(this, File(mediaItem?.path))
      }
    }
    // Reports every item as handled, including ones this method does not act on.
    return true
  }

}
