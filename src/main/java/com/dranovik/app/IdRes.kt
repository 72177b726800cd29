package com.dranovik.app

/**
 * The view ids the screens look up, the same values as R.id.
 */
object IdRes {
  object Id {
    const val adView = R.id.adView
    const val bottomNav = R.id.bottomNav
    const val btnSave = R.id.btnSave
    const val drawer = R.id.drawer
    const val ivImage = R.id.ivImage
    const val sideNav = R.id.sideNav
    const val switch_notification = R.id.switch_notification
    const val toolbar = R.id.toolbar
    const val tv_app_version = R.id.tv_app_version
    const val vb = R.id.vb
  }
}
