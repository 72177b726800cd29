/*
 * Callback the media grids call with an action code, the item, the tapped view and its position.
 */
package com.dranovik.app.utils

import android.view.View

/**
 * Action codes: 1 opens full screen, 2 saves, 3 shares, 4 deletes. position is the item's position
 * in the list.
 */
abstract class MediaClickListener<T> {
  abstract fun onClick(action: Int, item: T, view: View, position: Int)
}
