/*
 * Watches a fixed hidden statuses folder on external storage and posts a notification when a file
 * there is newer than a stored timestamp. onStartCommand publishes the service in instance and
 * starts a Handler loop. Each pass checks the storage permissions, lists the folder and compares
 * each file's lastModified with the value MediaFiles keeps, then reschedules itself after 5
 * seconds. A pass with no stored time only records a baseline, while later passes notify and
 * advance it. showNotification calls createChannel first so the channel it names exists.
 */
package com.dranovik.app.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat

import com.dranovik.app.R
import com.dranovik.app.ui.MainActivity
import com.dranovik.app.utils.MediaFiles

import java.io.File

class Observer : Service() {

  override fun onBind(intent: Intent?): IBinder? {
    return null
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    instance = this

    // Handler() binds to the calling thread's looper, and onStartCommand runs on the main thread,
    // so every polling pass runs there.
    val handler = Handler()
    // Polls the statuses folder every 5 seconds for files newer than the last seen one
    handler.post(object : Runnable {
      override fun run() {

        val permissionCheck = ContextCompat.checkSelfPermission(this@Observer,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val permissionCheck2 = ContextCompat.checkSelfPermission(this@Observer,
            Manifest.permission.READ_EXTERNAL_STORAGE)

        // Both storage permissions must be granted. Otherwise nothing is read and the check simply
        // retries 5 seconds later.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED &&
            permissionCheck2 == PackageManager.PERMISSION_GRANTED) {

          val rootDir = File(Environment.getExternalStorageDirectory().toString() + "/Whatsapp/Media/.Statuses")

          val latestModified = MediaFiles.getLastModified(this@Observer)

          // Creates the folder when it is missing, so later passes list an existing, possibly
          // empty, folder.
          if (!rootDir.exists()) {
            rootDir.mkdirs()
          }

          val files = rootDir.list()
          if (files != null) {
            var latestCreation: Long = 0
            // A stored value of 0 means there is no baseline yet. Example: with 250 stored and
            // files at 200 and 300, the 300 file's time is stored and one notification is shown.
            // The break keeps it to one notification per pass.
            if (latestModified != 0L) {
              for (fileName in files) {
                val f = File(rootDir.path + "/" + fileName)
                if (f.lastModified() > latestModified) {
                  MediaFiles.setLastModified(this@Observer, f.lastModified())
                  showNotification()
                  break
                }
              }
            } else {
              // Baseline pass: records the newest time without notifying. For example, files at
              // 100, 250 and 180 store 250. An empty folder stores 0, so the next pass is a
              // baseline pass again.
              for (fileName in files) {
                val f = File(rootDir.path + "/" + fileName)
                latestCreation = Math.max(f.lastModified(), latestCreation)
              }
              MediaFiles.setLastModified(this@Observer, latestCreation)
            }

            handler.postDelayed(this, 5000)
          }
        } else {
          handler.postDelayed(this, 5000)
        }
      }
    })

    return START_STICKY
  }

  /**
   * Used by both the builder and the channel. From Android O on, a notification is only shown on a
   * registered channel, so the two must match.
   */
  private val channelId = "miscelleneous"

  private fun showNotification() {
    createChannel()

    val notificationIntent = Intent(this@Observer, MainActivity::class.java)
    // Tapping the notification opens MainActivity. FLAG_UPDATE_CURRENT reuses the PendingIntent
    // with request code 101.
    val pendingIntent = PendingIntent.getActivity(this@Observer, 101, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

    val notification = NotificationCompat.Builder(this@Observer, channelId)
        .setSmallIcon(R.drawable.notification_icon)
        .setContentTitle(getString(R.string.new_image_video_available))
        .setContentText(getString(R.string.click_to_save_them))
        .setContentIntent(pendingIntent)
        .setPriority(Notification.PRIORITY_HIGH)
        .setAutoCancel(true)
        .build()

    val mNotificationManager = NotificationManagerCompat.from(this@Observer)
    // The fixed id 101 makes each new notification replace the previous one instead of stacking.
    mNotificationManager.notify(101, notification)
  }

  private fun createChannel() {
    // Channels exist only from API 26. Registering the same id again updates the channel rather
    // than adding one, so this runs before every notification.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      var name = getString(R.string.channel_name)
      val description = getString(R.string.channel_description)
      val importance = NotificationManager.IMPORTANCE_DEFAULT
      val mChannel = NotificationChannel(channelId, name, importance)
      mChannel.description = description
      val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.createNotificationChannel(mChannel)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    instance = null
  }

  companion object {
    /**
     * Set when the service is started and cleared in onDestroy. StartUpReceiver reads it to avoid
     * starting the service again. Only this class can write it.
     */
    var instance: Observer? = null
      private set
  }
}
