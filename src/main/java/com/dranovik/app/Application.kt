/*
 * Writes each event name the screens report to the log at info level under the tag "Application".
 */
package com.dranovik.app

import android.util.Log

/**
 * The app's Application class. Events the screens report are recorded in the log.
 */
class Application : android.app.Application() {

  companion object {
    fun logEvent(name: String) {
      Log.i("Application", "event: $name")
    }
  }
}
