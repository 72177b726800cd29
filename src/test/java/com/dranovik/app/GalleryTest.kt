/*
 * Drives the main screen's tabs over four statuses with set modification times, plus a .nomedia
 * file. It covers image order and ad rows, the video tab, saving and deleting through the saved
 * tab, and a saved folder that cannot be listed. It also checks the storage permission request and
 * the extras that a thumbnail tap puts into the full-screen intent.
 */
package com.dranovik.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.Button
import com.dranovik.app.ui.FullScreenActivity
import com.dranovik.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

  @Before
  fun statuses() {
    // The times make the newest-first order a.jpg, b.png, c.jpg. d.mp4 and .nomedia get the
    // default time.
    makeFile(statusesDir, "a.jpg", 3_000_000L)
    makeFile(statusesDir, "b.png", 2_000_000L)
    makeFile(statusesDir, "c.jpg", 1_000_000L)
    makeFile(statusesDir, "d.mp4")
    // .nomedia matches no extension, so no tab should show it.
    makeFile(statusesDir, ".nomedia")
  }

  /**
   * Unpacks the chooser to the wrapped ACTION_SEND intent and returns the last path segment of its
   * EXTRA_STREAM Uri, the shared file's name.
   */
  private fun sharedFile(main: MainActivity): String {
    val chooser = shadowOf(main).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment!!
  }

  @Test
  fun imagesTabGridsImagesWithAnAdRowAfterEveryTwo() {
    grantStorage()
    val main = launchMain()

    // One ad cell after every two images. Three images give four cells.
    assertEquals(listOf("a.jpg", "b.png", "ad", "c.jpg"), main.shownFiles())
    val spans = (main.list().layoutManager as GridLayoutManager).spanSizeLookup
    // The ad's span of 2 equals the grid's span count, so the ad fills a row of two columns.
    assertEquals(listOf(1, 1, 2, 1), (0..3).map { spans.getSpanSize(it) })
    // The cell after the ad reaches the listener as the third item: sharing it shares c.jpg.
    main.cell(3).findViewById<Button>(R.id.btnShare).performClick()
    assertEquals("c.jpg", sharedFile(main))
  }

  @Test
  fun videosTabListsVideosAndLogsTheEvent() {
    grantStorage()
    val main = launchMain()
    main.selectTab(R.id.bottom_nav_video)

    assertEquals(listOf("d.mp4"), main.shownFiles())
    // Only video cells show the play badge.
    assertEquals(View.VISIBLE, main.cell(0).findViewById<View>(R.id.ivPlay).visibility)
    // Opening the video tab logs an event whose name contains loadVideo, through
    // Application.logEvent.
    assertTrue(ShadowLog.getLogsForTag("Application").any { it.msg.contains("loadVideo") })
  }

  @Test
  fun savedTabListsSavedFilesAndDeleteRebuildsIt() {
    grantStorage()
    val main = launchMain()
    main.selectTab(R.id.bottom_nav_saved)
    assertTrue(main.noDataShown())
    // Opening the saved tab leaves the saved folder existing as a directory, even while it is
    // empty.
    assertTrue(savedDir.isDirectory)
    assertTrue(ShadowLog.getLogsForTag("Application").any { it.msg.contains("loadSaved") })

    main.selectTab(R.id.bottom_nav_image)
    // Cell 0 of the image tab is a.jpg, the newest status.
    main.cell(0).findViewById<Button>(R.id.btnSave).performClick()
    assertEquals(main.getString(R.string.saved_to), ShadowToast.getTextOfLatestToast())
    assertTrue(File(savedDir, "a.jpg").exists())

    main.selectTab(R.id.bottom_nav_saved)
    assertEquals(listOf("a.jpg"), main.shownFiles())
    val delete = main.cell(0).findViewById<Button>(R.id.btnSave)
    // In the saved tab, the second button reads delete.
    assertEquals(main.getString(R.string.delete), delete.text)
    delete.performClick()
    assertFalse(File(savedDir, "a.jpg").exists())
    // Deleting the only saved file rebuilds the list, which now shows the no-data text.
    assertTrue(main.noDataShown())
    assertEquals(main.getString(R.string.deleted), ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun savedTabShowsNoDataWhenItsFolderCannotBeListed() {
    grantStorage()
    // A plain file at the folder's path makes listing it fail. The tab must show no data instead
    // of crashing.
    savedDir.writeText("")
    val main = launchMain()
    main.selectTab(R.id.bottom_nav_saved)
    assertTrue(main.noDataShown())
  }

  @Test
  fun withoutStorageAccessAsksForItAndListsOnceGranted() {
    // Launched without grantStorage, so nothing can be listed yet.
    val main = launchMain()
    assertTrue(main.noDataShown())
    val request = shadowOf(main).lastRequestedPermission
    assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
    // Only the low 16 bits hold the code the app asked with. The support library uses the upper
    // bits when a fragment makes the request.
    assertEquals(101, request.requestCode and 0xffff)

    grantStorage()
    // Robolectric does not answer permission requests itself, so the grant is delivered by hand.
    // The looper is then run so the list can reload.
    main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
    idle()
    assertFalse(main.noDataShown())
    assertEquals(listOf("a.jpg", "b.png", "ad", "c.jpg"), main.shownFiles())
  }

  @Test
  fun thumbnailOpensFullScreenWithTheTransitionName() {
    grantStorage()
    val main = launchMain()
    // Cell 1 is b.png, the second-newest image.
    main.cell(1).findViewById<View>(R.id.ivThumb).performClick()

    val opened = shadowOf(main).nextStartedActivity
    assertEquals(FullScreenActivity::class.java.name, opened.component!!.className)
    assertEquals(File(statusesDir, "b.png").path, opened.getStringExtra("IMAGE"))
    // The transition name is the file path, matching what MediaAdapter sets on the thumbnail.
    assertEquals(opened.getStringExtra("IMAGE"), opened.getStringExtra("TNAME"))
    // Items opened outside the saved tab carry no SAVED extra at all.
    assertFalse(opened.hasExtra("SAVED"))
  }
}
