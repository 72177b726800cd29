/*
 * Binds one MediaItem to each grid cell. It loads the thumbnail through the given RequestManager,
 * shows a play badge only for videos, and turns taps into numbered actions for the
 * MediaClickListener. Each action carries the item, the tapped view and the position. The saved
 * flag, fixed for the adapter's life, makes the second button delete instead of save.
 */
package com.dranovik.app.adapter

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.dranovik.app.R
import com.dranovik.app.model.MediaItem
import com.dranovik.app.ui.GalleryFragment.Companion.MediaType
import com.dranovik.app.utils.MediaClickListener

/**
 * A grid cell per item: its thumbnail (tap: action 1), then save (2), or delete (4) when the items
 * are saved ones, and share (3).
 */
class MediaAdapter(
    private val context: Context,
    private val items: ArrayList<MediaItem>,
    private val listener: MediaClickListener<MediaItem>,
    private val saved: Boolean,
    private val imageLoader: RequestManager
) : RecyclerView.Adapter<MediaAdapter.Holder>() {

  class Holder(view: View) : RecyclerView.ViewHolder(view) {
    val ivThumb: ImageView = view.findViewById(R.id.ivThumb)
    val ivPlay: ImageView = view.findViewById(R.id.ivPlay)
    val btnSave: Button = view.findViewById(R.id.btnSave)
    val btnShare: Button = view.findViewById(R.id.btnShare)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
      Holder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false))

  override fun getItemCount() = items.size

  override fun onBindViewHolder(holder: Holder, position: Int) {
    val item = items[position]
    imageLoader.load(item.path).into(holder.ivThumb)
    // FullScreenActivity takes this name as TNAME for the shared-element transition.
    ViewCompat.setTransitionName(holder.ivThumb, item.path)
    // GONE rather than INVISIBLE, so the badge takes no room on image cells.
    holder.ivPlay.visibility = if (item.type == MediaType.VIDEO) View.VISIBLE else View.GONE
    // The same button and the same action slot serve both save and delete; only the label and the
    // code passed at the next line change.
    holder.btnSave.setText(if (saved) R.string.delete else R.string.save)

    // position is this adapter's own index. When NativeAdAdapter wraps it, that index has ad cells
    // already removed, so it still names the item in items.
    holder.ivThumb.setOnClickListener { listener.onClick(1, item, it, position) }
    holder.btnSave.setOnClickListener { listener.onClick(if (saved) 4 else 2, item, it, position) }
    holder.btnShare.setOnClickListener { listener.onClick(3, item, it, position) }
  }
}
