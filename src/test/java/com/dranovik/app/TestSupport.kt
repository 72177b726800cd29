/*
 * Gives the tests their fixtures. It places the two storage folders under Robolectric's external
 * storage and writes small files with chosen modification times. It grants storage permission and
 * provides helpers that launch MainActivity, switch tabs and read list cells, each running the
 * main looper afterwards.
 */
package com.dranovik.app

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.dranovik.app.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64

// Shared by the tests: the storage folders, files in them, and the main screen as a user runs it.

val statusesDir: File get() = File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses")
/**
 * A getter, so the path is rebuilt from the current external storage directory on every use.
 */
val savedDir: File get() = File(Environment.getExternalStorageDirectory(), "StatusSaver")

/**
 * The same bytes are written into every file makeFile creates, whatever its extension.
 */
private val onePixelPng = Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")

/**
 * The default time of 1,000,000 ms is older than any time the tests set explicitly. mkdirs creates
 * the folder on first use.
 */
fun makeFile(dir: File, name: String, modified: Long = 1_000_000L): File {
  dir.mkdirs()
  // The time is set after writing, since writing the bytes updates it.
  return File(dir, name).apply { writeBytes(onePixelPng); setLastModified(modified) }
}

fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Running the looper after setup lets posted work, such as loading the first tab, finish.
 */
fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun MainActivity.selectTab(id: Int) {
  findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = id
  // Running the looper lets the newly selected tab's list load.
  idle()
}

fun MainActivity.list(): RecyclerView = findViewById(R.id.rvList)

fun MainActivity.noDataShown() = findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE

/** The file name of each cell of the list, "ad" for an ad cell, each bound as the grid binds it. */
fun MainActivity.shownFiles(): List<String> {
  val adapter = list().adapter ?: return emptyList()
  return (0 until adapter.itemCount).map { position ->
    val holder = adapter.createViewHolder(list(), adapter.getItemViewType(position))
    adapter.bindViewHolder(holder, position)
    // Ad cells have no thumbnail, so they read as "ad". Item names come from the transition name,
    // which MediaAdapter sets to the file path.
    holder.itemView.findViewById<ImageView>(R.id.ivThumb)?.let { File(it.transitionName).name } ?: "ad"
  }
}

/** The view of the grid cell at an adapter position, once the grid is laid out. */
fun MainActivity.cell(position: Int): View {
  // Plain numbers used as measure specs carry the UNSPECIFIED mode. Laying the list out in 480 by
  // 1600 pixels creates the holders that findViewHolderForAdapterPosition reads.
  list().run { measure(480, 1600); layout(0, 0, 480, 1600) }
  // The !! throws if the position was not laid out.
  return list().findViewHolderForAdapterPosition(position)!!.itemView
}
