// Stand-in for the unserved Google Mobile Ads library (com.google.android.gms.ads): no ad service
// here. AdView is a plain empty view whose loadAd always reports onAdFailedToLoad, so the app's
// own fallback runs.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

object MobileAds {
    /** Nothing to set up; reports completion at once. */
    fun initialize(context: Context, onComplete: () -> Unit) = onComplete()
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
    }
}

class LoadAdError(val message: String)

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = mutableMapOf<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle) = apply { extras[adapterClass] = networkExtras }
        fun build() = AdRequest(extras)
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    private var size: AdSize? = null
    private var listener: AdListener? = null

    fun setAdSize(adSize: AdSize) { size = adSize }
    fun setAdListener(adListener: AdListener) { listener = adListener }

    /** There is no ad server to ask: the failure is reported on the main thread. */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { listener?.onAdFailedToLoad(LoadAdError("No ad server")) }
    }
}
