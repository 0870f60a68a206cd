/*
 * Prepares the banner ad area through the Cookies helper and offers two ad-blocking checks.
 * loadAds hands the layout and the ad and consent resource ids to Cookies, then asks it for its
 * consent dialog in a dark style, in that order. checkADBlocker runs AdBlockersDetector and shows
 * a DialogBuilder dialog when a blocker is reported. adblockcheck pings a host to report whether
 * it is reachable.
 */
package com.garrozo.inventoryphotosplus.helper

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.widget.LinearLayout

import com.garrozo.inventoryphotosplus.R
import com.garrozo.inventoryphotosplus.lilihelperlib.adblokerdetector.AdBlockersDetector
import com.garrozo.inventoryphotosplus.lilihelperlib.adblokerdetector.DialogBuilder
import com.garrozo.lilihelperlib.helper.Cookies

import java.io.IOException

/**
 * The activity serves as the context for Cookies, the detector and the dialog, and the layout is
 * where the banner goes.
 */
class adload (private val activity: Activity, private val layout_ad: LinearLayout) {

    fun loadAds() {

        val cookies = Cookies(activity)

        cookies.setBasicVars(
            layout_ad,
            R.string.admob_app_banner_activity, R.string.admob_app_id, R.string.consent_privacy_url
        )

        cookies.dialogCookies(R.style.DialogDark01)

    }

    private fun checkADBlocker() {
        Log.i("adblocker", "checking...")
        val adBlockersDetector = AdBlockersDetector(activity)
        // The result arrives in this callback, so the dialog appears only after detection reports
        // back; nothing is returned to the caller.
        val listener = AdBlockersDetector.AdBlockerListener { detected, detectedAdBlockerInfo ->
            if (detected){
                Log.i("adblocker", "detect!")
                DialogBuilder(activity).setAdBlockerInfo(detectedAdBlockerInfo).show()
            }
            else
            {
                Log.i("adblocker", "no detect!")
            }
        }

        adBlockersDetector.detectAdBlockers(listener)
    }

    /**
     * Returns true when no connected network is active, so being offline does not count as a
     * failure. When connected, it returns true only if one ping to link exits with status 0, and
     * false on interruption or an I/O error. waitFor blocks the calling thread until ping
     * finishes.
     */
    fun adblockcheck(con: Context, link: String): Boolean {

        val rtn: Boolean
        val conMgr = con.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = conMgr.activeNetworkInfo

        if (info != null && info.isConnected) {
            val runTime = Runtime.getRuntime()

            rtn = try {
                // The host is passed as a single argument so it cannot add options to ping
                val pingTest = runTime.exec(arrayOf("ping", "-c", "1", link))
                val mExitValue = pingTest.waitFor()
                pingTest.destroy()
                mExitValue == 0

            } catch (ex: InterruptedException) {
                ex.printStackTrace()
                false
            } catch (ex: IOException) {
                ex.printStackTrace()
                false
            }

        } else {
            rtn = true
        }
        return rtn
    }

}
