/*
 * Checks the full-screen viewer opened from a tab's first thumbnail. Images load and can be saved
 * and shared, and videos start once prepared. Deleting a saved file finishes the screen with
 * RESULT_OK and empties the saved list, and an intent with no item gives an empty title. Each test
 * starts with storage granted and one PNG and one MP4 status.
 */
package com.dranovik.app

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.dranovik.app.ui.FullScreenActivity
import com.dranovik.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FullScreenTest {

  @Before
  fun statuses() {
    grantStorage()
    makeFile(statusesDir, "a.png")
    makeFile(statusesDir, "d.mp4")
  }

  /** Taps the first thumbnail of the tab and opens the screen it starts. */
  private fun open(main: MainActivity, tab: Int): Pair<Intent, FullScreenActivity> {
    main.selectTab(tab)
    // Cell 0 is the tab's newest file, since ad cells only follow items.
    main.cell(0).findViewById<View>(R.id.ivThumb).performClick()
    // Robolectric records the intent without starting the activity, so the test builds
    // FullScreenActivity from that same intent.
    val intent = shadowOf(main).nextStartedActivity
    return intent to Robolectric.buildActivity(FullScreenActivity::class.java, intent).setup().get()
  }

  @Test
  fun imageShowsThroughTheLoaderAndSavesAndShares() {
    val (_, view) = open(launchMain(), R.id.bottom_nav_image)
    assertEquals("a.png", view.findViewById<Toolbar>(R.id.toolbar).title)
    assertEquals(View.GONE, view.findViewById<View>(R.id.vb).visibility)
    val image = view.findViewById<ImageView>(R.id.ivImage)
    // The image loads off the main thread. The test polls up to 40 times, every 50 ms (2 s in
    // all), running the main looper each time.
    repeat(40) { if (image.drawable == null) { Thread.sleep(50); idle() } }
    assertNotNull(image.drawable)

    shadowOf(view).clickMenuItem(R.id.menu_save)
    assertTrue(File(savedDir, "a.png").exists())
    assertEquals(view.getString(R.string.saved_to), ShadowToast.getTextOfLatestToast())

    shadowOf(view).clickMenuItem(R.id.menu_share)
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(view).nextStartedActivity.action)
  }

  @Test
  fun videoPlaysWithControlsOncePrepared() {
    val (_, view) = open(launchMain(), R.id.bottom_nav_video)
    assertEquals("d.mp4", view.findViewById<Toolbar>(R.id.toolbar).title)
    assertEquals(View.GONE, view.findViewById<View>(R.id.ivImage).visibility)
    val video = view.findViewById<VideoView>(R.id.vb)
    assertEquals(View.VISIBLE, video.visibility)

    // Robolectric never prepares a video by itself, so the test calls the prepared listener,
    // expecting playback to start.
    shadowOf(video).onPreparedListener.onPrepared(MediaPlayer())
    assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
  }

  @Test
  fun deleteFromASavedItemClosesAndRebuildsTheSavedList() {
    makeFile(savedDir, "a.png")
    val main = launchMain()
    val (intent, view) = open(main, R.id.bottom_nav_saved)
    // Opening from the saved tab marks the intent with SAVED = true.
    assertTrue(intent.getBooleanExtra("SAVED", false))

    // In a saved item's view, the same save menu item deletes.
    shadowOf(view).clickMenuItem(R.id.menu_save)
    assertFalse(File(savedDir, "a.png").exists())
    assertEquals(view.getString(R.string.deleted), ShadowToast.getTextOfLatestToast())
    assertEquals(Activity.RESULT_OK, shadowOf(view).resultCode)
    assertTrue(view.isFinishing)

    // The result is delivered to MainActivity by hand. With the only saved file gone, the rebuilt
    // list shows no data.
    shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
    assertTrue(main.noDataShown())
  }

  @Test
  fun withNoItemInTheIntentTheScreenOpensEmpty() {
    val view = Robolectric.buildActivity(FullScreenActivity::class.java, Intent()).setup().get()
    // With no item in the intent, the title is an empty string rather than a crash.
    assertEquals("", view.findViewById<Toolbar>(R.id.toolbar).title)
  }
}
