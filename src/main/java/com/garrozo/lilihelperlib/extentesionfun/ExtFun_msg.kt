package com.garrozo.lilihelperlib.extentesionfun

import android.app.Activity
import android.view.View
import com.garrozo.inventoryphotosplus.R
import com.garrozo.lilibrary.snackBar
import com.garrozo.lilibrary.toast

/**
 * Shows the not-available message as a snackbar on the given view.
 */
fun Activity.snackBarNotAvailable(view: View) {
    this.snackBar(getString(R.string.msg_not_available), view, 0)
}

/**
 * Same message shown as a toast.
 */
fun Activity.notAvailable() {
    this.toast(R.string.msg_not_available, 1)
}
