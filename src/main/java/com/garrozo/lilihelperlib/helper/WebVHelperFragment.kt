package com.garrozo.lilihelperlib.helper

import android.app.Activity
import android.webkit.WebView

/**
 * Both overloads hand the activity, URL and view to webVHelper.
 */
fun Activity.loadThisURL(url: String, wv: WebView) {
    webVHelper(this).loadUrlInWebView(url, wv)
}

fun WebView.loadThisURL(activity: Activity, url: String) {
    webVHelper(activity).loadUrlInWebView(url, this)
}
