/*
 * Shows a not-available message, either as a long Snackbar on a view or as a long toast.
 */
package com.garrozo.lilihelperlib.extentesionfun

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.garrozo.inventoryphotosplus.R
import com.garrozo.lilibrary.snackBar
import com.garrozo.lilibrary.toast

fun Activity.snackBarNotAvailable(view: View) {
    this.snackBar(getString(R.string.msg_not_available), view, Snackbar.LENGTH_LONG)
}

fun Activity.notAvailable() {
    this.toast(R.string.msg_not_available, Toast.LENGTH_LONG)
}
