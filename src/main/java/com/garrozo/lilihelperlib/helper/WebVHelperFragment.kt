/*
 * Loads pages into a WebView for an activity, falling back to a bundled help page when no URL is
 * given or the device is offline. Each extension function creates a new webVHelper per call, which
 * sets up the view and installs MyWebViewClient. That client sends mailto links to an email app
 * and every other link to an outside viewer, so tapped links are not loaded in the WebView.
 */
package com.garrozo.lilihelperlib.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garrozo.lilibrary.isConnected
import java.lang.ref.WeakReference

fun Activity.loadThisURL(url: String, wv: WebView) {
    webVHelper(this).loadUrlInWebView(url, wv)
}

fun WebView.loadThisURL(activity: Activity, url: String) {
    webVHelper(activity).loadUrlInWebView(url, this)
}

/**
 * Loads a URL in a WebView, falling back to a bundled help page
 * when the URL is missing or the device is offline.
 **/
class webVHelper(activity: Activity) {
    val a: Activity = activity

    fun loadUrlInWebView(url: String?, wv: WebView) {
        // An empty string is not null, so it is still loaded when online.
        val urlVerif = if (url != null && a.isConnected()) url
        else "file:///android_asset/txt/url_helper.html"
        wv.loadUrl(urlVerif)
        wv.setBackgroundColor(android.graphics.Color.WHITE)
        wv.isVerticalScrollBarEnabled = false
        wv.isHorizontalScrollBarEnabled = false
        wv.webChromeClient = WebChromeClient()
        wv.webViewClient = MyWebViewClient(a)
        wv.settings.useWideViewPort = true
        wv.settings.loadWithOverviewMode = true
        wv.settings.useWideViewPort = true
        // Pages are fetched from the network rather than the cache.
        wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        with(wv.settings) {
            displayZoomControls = true
            builtInZoomControls = true
        }
    }

    private inner class MyWebViewClient(activity: Activity) : WebViewClient() {
        private val mActivityRef = WeakReference(activity)

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            Log.e("TAG", "error code " + errorCode)
        }

        /**
         * Returning true stops the WebView from loading the URL itself. For mailto links, errors
         * from parsing or from starting the email app are ignored, and nothing is sent when the
         * activity has been collected.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("mailto:")) {
                mActivityRef.get()?.apply {
                    try {
                        val mt = MailTo.parse(url)
                        startActivity(
                            newEmailIntent(
                                this, mt.to, mt.subject, mt.body,
                                mt.cc
                            )
                        )
                        view.reload()
                    } catch (e: Exception) {
                    }
                    return true
                }
            } else {
                // Any non-mailto link, http or otherwise, is handed to whichever app handles
                // ACTION_VIEW for it.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                a.startActivity(intent)
            }
            return true
        }

        private fun newEmailIntent(
            context: Context,
            address: String,
            subject: String,
            body: String,
            cc: String
        ): Intent {
            val intent = Intent(Intent.ACTION_SEND)
            // The address and the cc each go in a one-element array, because the email extras take
            // arrays.
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            intent.putExtra(Intent.EXTRA_TEXT, body)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_CC, arrayOf(cc))
            intent.type = "message/rfc822"
            return intent
        }
    }

}
