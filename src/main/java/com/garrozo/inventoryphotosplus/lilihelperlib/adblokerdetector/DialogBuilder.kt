package com.garrozo.inventoryphotosplus.lilihelperlib.adblokerdetector

import android.app.Activity
import android.app.AlertDialog

/**
 * Tells the user that ads are blocked on the device and names what blocks them.
 */
class DialogBuilder(private val activity: Activity) {
    private var info = ""

    fun setAdBlockerInfo(info: String): DialogBuilder {
        this.info = info
        return this
    }

    fun show(): AlertDialog = AlertDialog.Builder(activity)
        .setTitle("AD BLOCKER DETECTED")
        .setMessage("The hosts file of this device blocks these ad hosts:\n$info")
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
