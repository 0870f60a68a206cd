/*
 * Wraps a context to check the network state and to read bundled asset files as text.
 */
package com.garrozo.lilihelperlib.helper

import android.content.Context
import android.net.ConnectivityManager

/******************************************************************
 * Main helper, input must be application context or activity context
 *****************************************************************/
class LHelper(val c: Context) {

    fun isOnline(): Boolean {
        val connectivityManager =
            c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo = connectivityManager.activeNetworkInfo
        // When there is no active network the info is null, which yields false rather than an
        // error.
        return activeNetInfo != null && activeNetInfo.isConnected
    }

    fun loadAssetString(assetFile: String?): String {
        // A null or empty name returns an empty string without opening anything; otherwise use
        // closes the reader after reading, even when the read throws.
        return if (assetFile.isNullOrEmpty()) ""
        else c.assets.open(assetFile).bufferedReader().use{it.readText()}
    }
}
