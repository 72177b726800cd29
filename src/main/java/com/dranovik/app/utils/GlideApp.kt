/*
 * Returns Glide's RequestManager for an activity. A null activity throws NullPointerException at
 * the !! operator.
 */
package com.dranovik.app.utils

import android.support.v4.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The image loader of the lists and the full-screen view, over Glide.
 */
object GlideApp {
  fun with(activity: FragmentActivity?): RequestManager = Glide.with(activity!!)
}
