package com.garrozo.inventoryphotosplus.lilihelperlib.adblokerdetector

import android.app.Activity

import java.io.File

/**
 * Looks for an ad blocker on the device: ad hosts redirected in the system hosts file, which a
 * stock device lists only localhost in. The result reaches the listener on the main thread.
 */
class AdBlockersDetector(private val activity: Activity) {
    private val adHosts = listOf("doubleclick.net", "googleadservices.com", "googlesyndication.com", "admob.com")

    /**
     * info names the blocked ad hosts, one per line; empty when nothing was detected.
     */
    fun interface AdBlockerListener {
        fun onResult(detected: Boolean, info: String)
    }

    fun detectAdBlockers(listener: AdBlockerListener) {
        Thread {
            // Each line is "address host [host...]"; a missing or unreadable file means no blocker.
            val blocked = try {
                File("/system/etc/hosts").readLines()
                    .flatMap { it.substringBefore('#').trim().split(Regex("\\s+")).drop(1) }
                    .filter { host -> adHosts.any { host.endsWith(it) } }.distinct()
            } catch (e: Exception) {
                emptyList<String>()
            }
            activity.runOnUiThread { listener.onResult(blocked.isNotEmpty(), blocked.joinToString("\n")) }
        }.start()
    }
}
