/*
 * Wraps an item adapter and inserts an ad cell after every adInterval items. It maps each grid
 * position either to an ad or to the wrapped adapter's position, and forwards view types, creation
 * and binding accordingly. With a GridLayoutManager, ad cells span the whole row. adInterval must
 * be at least 1, since getItemCount divides by it.
 */
package com.dranovik.app.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.facebook.ads.NativeAdViewAttributes

/**
 * Shows the wrapped adapter's cells with a Facebook native ad cell, one whole grid row wide, after
 * every adInterval of them. The wrapped adapter binds and reports its own positions.
 */
@Suppress("UNCHECKED_CAST")
class NativeAdAdapter private constructor(
    private val placementId: String,
    adapter: RecyclerView.Adapter<*>,
    private val adInterval: Int,
    layoutManager: GridLayoutManager?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Unchecked cast so holders created by the wrapped adapter can be handed back to it for binding.
   */
  private val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

  /**
   * The constructor is private, so a Builder is only reached through with. Without adInterval, the
   * interval stays 1, giving an ad after every item.
   */
  class Builder private constructor(private val placementId: String, private val adapter: RecyclerView.Adapter<*>) {
    private var adInterval = 1
    private var layoutManager: GridLayoutManager? = null

    fun adInterval(adInterval: Int) = apply { this.adInterval = adInterval }

    fun gridLayoutManager(layoutManager: GridLayoutManager?) = apply { this.layoutManager = layoutManager }

    fun build() = NativeAdAdapter(placementId, adapter, adInterval, layoutManager)

    companion object {
      fun with(placementId: String, adapter: RecyclerView.Adapter<*>) = Builder(placementId, adapter)
    }
  }

  private class AdHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container)

  init {
    /**
     * Without a grid manager, no lookup is set and each ad takes a single cell.
     */
    layoutManager?.let { grid ->
      grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int) = if (isAd(position)) grid.spanCount else 1
      }
    }
    /**
     * Only a full change of the wrapped adapter is passed on. It makes this adapter recompute its
     * count and positions.
     */
    this.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
      override fun onChanged() = notifyDataSetChanged()
    })
  }

  /**
   * With adInterval 2, positions 2, 5, 8… are ads. (2+1) % 3 == 0, while (3+1) % 3 == 1.
   */
  private fun isAd(position: Int) = (position + 1) % (adInterval + 1) == 0

  /**
   * Subtracts the ads before this position. With adInterval 2, position 3 maps to 3 − 3/3 = 2, the
   * third item.
   */
  private fun itemPosition(position: Int) = position - position / (adInterval + 1)

  /**
   * With 3 items and adInterval 2, this gives 3 + 3/2 = 4 cells: item, item, ad, item. With 2
   * items, it gives 3, ending on an ad.
   */
  override fun getItemCount() = adapter.itemCount + adapter.itemCount / adInterval

  override fun getItemViewType(position: Int) =
      if (isAd(position)) AD_VIEW_TYPE else adapter.getItemViewType(itemPosition(position))

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // AD_VIEW_TYPE is −1, so the wrapped adapter's own view types must never be −1.
    if (viewType != AD_VIEW_TYPE) return adapter.onCreateViewHolder(parent, viewType)
    val container = FrameLayout(parent.context)
    container.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    return AdHolder(container)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Every bind of an ad cell starts a new NativeAd load, including rebinds of a recycled holder.
    if (holder is AdHolder) loadAd(holder.container) else adapter.onBindViewHolder(holder, itemPosition(position))
  }

  /** The cell stays empty, taking no room, unless an ad loads. */
  private fun loadAd(container: FrameLayout) {
    // A recycled container may still hold the previous ad's view.
    container.removeAllViews()
    val context: Context = container.context
    val nativeAd = NativeAd(context, placementId)
    nativeAd.setAdListener(object : NativeAdListener {
      override fun onAdLoaded(ad: Ad) {
        // The ad is rendered at HEIGHT_300 with default attributes into the container the load
        // began with.
        container.addView(NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300, NativeAdViewAttributes()))
      }

      override fun onError(ad: Ad, adError: AdError) {}
      override fun onAdClicked(ad: Ad) {}
      override fun onLoggingImpression(ad: Ad) {}
      override fun onMediaDownloaded(ad: Ad) {}
    })
    nativeAd.loadAd()
  }

  companion object {
    /**
     * Negative, so it stays apart from the usual zero-or-positive view types of the wrapped
     * adapter.
     */
    private const val AD_VIEW_TYPE = -1
  }
}
