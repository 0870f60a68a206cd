package com.garrozo.lilihelperlib.helper

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.garrozo.inventoryphotosplus.R
import com.garrozo.lilibrary.createOfflineLayout

/**
 * Open so that subclasses can replace how the banner is loaded.
 */
open class GoogleAdmob (activity: Activity) {
    var a: Activity = activity

    /**
     * banner_id is a string resource holding the ad unit id. A non-null bundle is attached as
     * AdMob network extras. Each call creates a new AdView and appends it, so repeated calls stack
     * banners.
     */
    open fun loadBannerId(layout: LinearLayout, app_id: Int, banner_id:Int=R.string.admob_def_banner_ad, bundle:  Bundle? = null) {

        // Initialization runs on every call with an empty callback, and loading does not wait for
        // it.
        MobileAds.initialize(a) {}
        val mAdView = AdView(a)
        mAdView.adUnitId =  a.resources.getString(banner_id)
        mAdView.setAdSize(AdSize.BANNER)
        var adRequest : AdRequest? = null

        if(bundle == null){

            adRequest = AdRequest.Builder()
                .build()
        }else {
            adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
                .build()
        }

        Log.i("adRequest", if(adRequest == null) "null" else "not null")

        // Start loading the ad
        mAdView.loadAd(adRequest)

        // The view is added before the load result is known.
        layout.addView(mAdView)

        mAdView.setAdListener(object: AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.i("GoogleAdmob_banner", "onAdLoaded")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
                Log.i("GoogleAdmob_banner", "onAdFailedToLoad")
                // A failed load replaces this layout's content with the offline layout.
                createOfflineLayout(a, layout)
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.i("GoogleAdmob_banner", "onAdOpened")
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.i("GoogleAdmob_banner", "onAdClicked")

            }

            fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("GoogleAdmob_banner", "onAdLeftApplication")
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.i("GoogleAdmob_banner", "onAdClosed")
            }
        })

    }

}
