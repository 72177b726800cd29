/*
 * Pairs a file path with its image or video type. parse derives the type from the extension and
 * returns null for a null path.
 */
package com.dranovik.app.model

import com.dranovik.app.ui.GalleryFragment.Companion.MediaType
import com.dranovik.app.utils.MediaFiles
import java.io.File

/**
 * One status or saved file. path and filePath are the same value.
 */
class MediaItem(val path: String, val type: MediaType) {
  val filePath: String
    get() = path

  companion object {
    fun parse(path: String?): MediaItem? = path?.let { MediaItem(it, MediaFiles.getMediaType(File(it))) }
  }
}
