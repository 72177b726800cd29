/*
 * Exercises Observer and its settings. On its first pass, Observer records the newest status time
 * without notifying, then notifies of newer files. It waits until storage access is granted. The
 * settings switch, applied only by Save, stops or starts Observer and decides whether boot starts
 * it; Back leaves the stored setting unchanged.
 */
package com.dranovik.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.Switch
import com.dranovik.app.service.Observer
import com.dranovik.app.ui.MainActivity
import com.dranovik.app.ui.SettingsActivity
import com.dranovik.app.utils.MediaFiles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationTest {

  private val app = RuntimeEnvironment.getApplication()
  /**
   * One service controller per test. It is created inside each test and destroyed after it.
   */
  private val observer = Robolectric.buildService(Observer::class.java)

  @After
  fun stopObserver() {
    // Keeps a running Observer from carrying over into the next test.
    observer.destroy()
  }

  private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

  private fun bootStartsObserver(): Boolean {
    // The boot broadcast goes to the app's receivers. The check passes only if they started
    // Observer.
    app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
    idle()
    return shadowOf(app).nextStartedService?.component?.className == Observer::class.java.name
  }

  @Test
  fun observerNotifiesOfStatusesNewerThanItsFirstPass() {
    grantStorage()
    makeFile(statusesDir, "a.jpg", 5_000_000L)
    // Start flags 0 and start id 1, as the system would pass for a first start.
    observer.create().startCommand(0, 1)
    idle()
    val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    // The first pass only remembers a.jpg's time and posts nothing.
    assertEquals(5_000_000L, MediaFiles.getLastModified(app))
    assertTrue(notifications.allNotifications.isEmpty())

    makeFile(statusesDir, "b.jpg", 6_000_000L)
    // The test expects Observer to look again within five seconds of main-looper time and to find
    // b.jpg, which is newer.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    assertEquals(6_000_000L, MediaFiles.getLastModified(app))
    val notification = notifications.allNotifications.single()
    // "android.title" is the key under which a notification keeps its title.
    assertEquals(app.getString(R.string.new_image_video_available), notification.extras.getString("android.title"))
    // Tapping the notification opens MainActivity.
    val opens = shadowOf(notification.contentIntent).savedIntent
    assertEquals(MainActivity::class.java.name, opens.component!!.className)
  }

  @Test
  fun observerWaitsForStorageAccess() {
    makeFile(statusesDir, "a.jpg", 5_000_000L)
    observer.create().startCommand(0, 1)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    // Without storage access, nothing has been read, so the stored time is still the default 0.
    assertEquals(0L, MediaFiles.getLastModified(app))

    grantStorage()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    // Once access is granted, the next pass picks up a.jpg without a restart.
    assertEquals(5_000_000L, MediaFiles.getLastModified(app))
  }

  @Test
  fun settingsOffStopsObserverAndBootThenStartsNothing() {
    observer.create().startCommand(0, 1)
    val screen = settings()
    // The switch starts on, following the setting's default of true.
    assertTrue(screen.findViewById<Switch>(R.id.switch_notification).isChecked)
    screen.findViewById<Switch>(R.id.switch_notification).isChecked = false
    screen.findViewById<Button>(R.id.btnSave).performClick()

    assertFalse(MediaFiles.isNotificationEnabled(app))
    // Turning the setting off makes Observer stop itself.
    assertTrue(shadowOf(observer.get()).isStoppedBySelf)
    assertTrue(screen.isFinishing)
    observer.destroy()
    // Destroying Observer clears its instance.
    assertNull(Observer.instance)
    assertFalse(bootStartsObserver())
    // With the setting off, the main screen starts no Observer.
    assertNull(shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).nextStartedService)
  }

  @Test
  fun settingsOnStartsObserverAndBackKeepsTheSetting() {
    MediaFiles.setNotificationEnabled(app, false)
    val leftByBack = settings()
    assertFalse(leftByBack.findViewById<Switch>(R.id.switch_notification).isChecked)
    leftByBack.findViewById<Switch>(R.id.switch_notification).isChecked = true
    // Back discards the switch change, so the stored setting stays off.
    leftByBack.onBackPressed()
    assertFalse(MediaFiles.isNotificationEnabled(app))

    val screen = settings()
    screen.findViewById<Switch>(R.id.switch_notification).isChecked = true
    screen.findViewById<Button>(R.id.btnSave).performClick()
    assertTrue(MediaFiles.isNotificationEnabled(app))
    // Save with the switch on starts Observer right away, and after that boot starts it too.
    assertEquals(Observer::class.java.name, shadowOf(screen).nextStartedService.component!!.className)
    assertTrue(bootStartsObserver())
  }
}
