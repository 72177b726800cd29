/*
 * Installs a StrictMode VM policy with no checks and no penalties when initialize is called.
 */
package com.dranovik.app.util

import android.content.Context
import android.os.StrictMode

object Setup {
  /**
   * MediaFiles.shareFile hands other apps a file:// Uri, which the default VM policy of an app
   * targeting API 24+ refuses. A plain VM policy lets it through.
   */
  fun initialize(context: Context) {
    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
  }
}
