/*
 * Finds status images and videos by extension in the messenger's statuses folder, newest first. It
 * also copies files into the saved folder, deletes and shares files, and keeps two settings in the
 * private "settings" preferences: the notification switch and the newest status time seen. Every
 * call recomputes the folders from the external storage path.
 */
package com.dranovik.app.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.dranovik.app.R
import com.dranovik.app.model.MediaItem
import com.dranovik.app.ui.GalleryFragment.Companion.MediaType
import java.io.File

/**
 * The status and saved files, and the app's settings.
 */
object MediaFiles {

  /**
   * Extensions are compared lowercased, so "A.JPG" matches. A file such as .nomedia matches
   * neither set and is never listed.
   */
  private val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "webp")
  private val videoExtensions = setOf("mp4", "3gp", "mkv", "webm")

  /** The folder the messenger keeps statuses in, the one Observer watches. */
  private fun statusesDir() = File(Environment.getExternalStorageDirectory().toString() + "/Whatsapp/Media/.Statuses")

  /** The folder GalleryFragment lists in the Saved tab. */
  private fun savedDir() = File(Environment.getExternalStorageDirectory().toString() + "/StatusSaver")

  fun getImages(context: Context) = statuses(imageExtensions, MediaType.IMAGE)

  fun getVideos(context: Context) = statuses(videoExtensions, MediaType.VIDEO)

  /** Newest first. */
  private fun statuses(extensions: Set<String>, type: MediaType): ArrayList<MediaItem> {
    // listFiles gives null when the folder is missing or unreadable. orEmpty turns that into an
    // empty list, and folders are skipped.
    val files = statusesDir().listFiles().orEmpty().filter { it.isFile && it.extension.lowercase() in extensions }
    // Modification times of 3,000,000, 1,000,000 and 2,000,000 give the order 3,000,000,
    // 2,000,000, 1,000,000.
    return ArrayList(files.sortedByDescending { it.lastModified() }.map { MediaItem(it.path, type) })
  }

  /**
   * Any extension that is not a video one counts as an image, including unknown ones.
   */
  fun getMediaType(file: File) =
      if (file.extension.lowercase() in videoExtensions) MediaType.VIDEO else MediaType.IMAGE

  fun saveFile(context: Context, file: File) {
    // Kotlin's copyTo creates the saved folder if needed. With overwrite true, it replaces a saved
    // copy of the same name. It throws if the source is missing.
    file.copyTo(File(savedDir(), file.name), true)
  }

  fun deleteFile(context: Context, file: File) {
    // The Boolean result of delete is dropped, so a failed delete goes unreported.
    file.delete()
  }

  fun shareFile(context: Context, file: File) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = if (getMediaType(file) == MediaType.VIDEO) "video/*" else "image/*"
    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)))
  }

  /**
   * One preferences file, "settings", backs all four setting calls below.
   */
  private fun prefs(context: Context) = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

  /** On until the user turns it off in Settings. */
  fun isNotificationEnabled(context: Context) = prefs(context).getBoolean("notification", true)

  fun setNotificationEnabled(context: Context, enabled: Boolean) {
    prefs(context).edit().putBoolean("notification", enabled).apply()
  }

  /** The newest status time Observer has seen; 0 while it has none. */
  fun getLastModified(context: Context) = prefs(context).getLong("last_modified", 0L)

  fun setLastModified(context: Context, time: Long) {
    prefs(context).edit().putLong("last_modified", time).apply()
  }
}
