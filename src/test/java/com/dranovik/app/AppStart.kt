/*
 * Launches the main screen and prints its toolbar title and selected bottom tab. It prints the
 * no-data text only when that text is visible, then one line per list cell, in the order the list
 * binds them.
 */
package com.dranovik.app

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app's start (README): opens MainActivity in Robolectric as a user opens it, with storage
 * access allowed, and prints what the screen shows. -Dstatuses=DIR copies DIR's files into the
 * statuses folder first. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
  @Test
  fun start() {
    grantStorage()
    // An unset property gives an empty string, which skips the copy.
    val statuses = System.getProperty("statuses").orEmpty()
    if (statuses.isNotEmpty())
      // With overwrite true, files of the same name already in the statuses folder are replaced.
      File(statuses).copyRecursively(statusesDir, true)

    // launchMain runs the main looper after setup, so the tab's list is loaded before it is read.
    val activity = launchMain()

    val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
    val screen = StringBuilder()
    screen.append("toolbar: ").append(activity.findViewById<Toolbar>(R.id.toolbar).title).append('\n')
    screen.append("tab: ").append(bottomNav.menu.findItem(bottomNav.selectedItemId).title).append('\n')
    val noData = activity.findViewById<TextView>(R.id.tvNoData)
    if (noData.visibility == View.VISIBLE) screen.append("list: ").append(noData.text).append('\n')
    for (name in activity.shownFiles()) screen.append("  ").append(name).append('\n')
    println(screen)
  }
}
