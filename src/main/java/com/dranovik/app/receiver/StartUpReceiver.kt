/*
 * Starts the Observer service after the device finishes booting, but only when no Observer
 * instance is already set and MediaFiles reports that notifications are enabled.
 */
package com.dranovik.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dranovik.app.service.Observer
import com.dranovik.app.utils.MediaFiles

class StartUpReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent?) {
    if (intent?.action != null && intent.action == Intent.ACTION_BOOT_COMPLETED) {
      if (Observer.instance == null) {
        if (MediaFiles.isNotificationEnabled(context)) {
          context.startService(Intent(context, Observer::class.java))
        }
      }
    }
  }
}
