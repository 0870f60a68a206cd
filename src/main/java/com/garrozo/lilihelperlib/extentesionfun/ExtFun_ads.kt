/*
 * Creates a Cookies helper, gives it the ad layout and three integer arguments, then opens its
 * dialog in a dark style.
 */
package com.garrozo.lilihelperlib.extentesionfun

import android.app.Activity
import android.widget.LinearLayout
import com.garrozo.inventoryphotosplus.R
import com.garrozo.lilihelperlib.helper.Cookies

fun Activity.loadAds(layout_ad: LinearLayout, app_banner: Int, app_id: Int, url_consent: Int) {
    val cookies = Cookies(this)
    cookies.setBasicVars(layout_ad, app_banner, app_id, url_consent)
    cookies.dialogCookies(R.style.DialogDark01)
}
