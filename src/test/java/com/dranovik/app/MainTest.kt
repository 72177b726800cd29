/*
 * Checks the main screen's frame: its title, default image tab, banner slot and the Observer
 * service started at launch. It also checks the navigation drawer and its four items, the options
 * menu's help dialog and rate link, and the About screen's name and version. These tests grant no
 * storage, so the lists play no part.
 */
package com.dranovik.app

import android.app.Dialog
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.dranovik.app.service.Observer
import com.dranovik.app.ui.AboutActivity
import com.dranovik.app.ui.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainTest {

  @Test
  fun startShowsImagesTabAndBannersAndStartsObserver() {
    val main = launchMain()

    assertEquals("Status Saver", main.findViewById<Toolbar>(R.id.toolbar).title)
    assertEquals(R.id.bottom_nav_image, main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId)
    // The banner container holds exactly one child view.
    assertEquals(1, main.findViewById<LinearLayout>(R.id.banner_container).childCount)
    // The AdMob stand-in has no ad, so the banner is hidden.
    assertEquals(View.GONE, main.findViewById<View>(R.id.adView).visibility)
    // Launching the main screen starts Observer.
    assertEquals(Observer::class.java.name, shadowOf(main).nextStartedService.component!!.className)
  }

  @Test
  fun menuIconOpensDrawer() {
    val main = launchMain()
    val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
    (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
    // The drawer slides in as frames are drawn.
    val canvas = Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))
    // Twenty steps of 50 ms give the drawer one second of frames to finish sliding.
    repeat(20) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
      main.window.decorView.draw(canvas)
    }
    // The drawer opens from the start edge.
    assertTrue(main.findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(GravityCompat.START))
  }

  @Test
  fun drawerItemsShareRateAndOpenAboutAndSettings() {
    val main = launchMain()
    val menu = main.findViewById<NavigationView>(R.id.sideNav).menu
    val started = shadowOf(main)

    // performIdentifierAction runs the item's handler as a tap would. Each nextStartedActivity
    // consumes one recorded start, so the order of items below matters.
    menu.performIdentifierAction(R.id.side_nav_share, 0)
    val chooser = started.nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    // The shared text carries a store details link with the app's package id.
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.dranovik.app"))

    menu.performIdentifierAction(R.id.side_nav_rate, 0)
    // Both rate entries open the same market: URI for the package.
    assertEquals("market://details?id=com.dranovik.app", started.nextStartedActivity.dataString)

    menu.performIdentifierAction(R.id.side_nav_about, 0)
    assertEquals(AboutActivity::class.java.name, started.nextStartedActivity.component!!.className)

    menu.performIdentifierAction(R.id.side_nav_settings, 0)
    assertEquals(SettingsActivity::class.java.name, started.nextStartedActivity.component!!.className)
  }

  @Test
  fun optionsMenuHelpShowsInstructionsAndRateOpensMarket() {
    val main = launchMain()

    shadowOf(main).clickMenuItem(R.id.menu_help)
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    assertTrue(dialog.isShowing)
    // The help dialog's message is the instruction string.
    assertEquals(main.getString(R.string.instruction), dialog.findViewById<TextView>(android.R.id.message).text.toString())

    shadowOf(main).clickMenuItem(R.id.menu_rate)
    assertEquals("market://details?id=com.dranovik.app", shadowOf(main).nextStartedActivity.dataString)
  }

  @Test
  fun aboutShowsNameAndVersion() {
    val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
    // Running the looper lets any posted work set the version text before it is read.
    idle()
    assertEquals("Status Saver v1.0", about.findViewById<TextView>(R.id.tv_app_version).text.toString())
    assertEquals("About", about.findViewById<Toolbar>(R.id.toolbar).title)
  }
}
