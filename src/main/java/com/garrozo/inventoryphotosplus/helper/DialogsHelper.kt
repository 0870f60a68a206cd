/*
 * Guards the way into SettingsActivity with an optional passcode. goToSettings opens settings
 * directly unless the passcode flag is on. When it is on, showDialogPasscode asks for the code and
 * compares it with the stored one, then either opens settings or shows the stored wrong-code
 * message as a snackbar on root.
 */
package com.garrozo.inventoryphotosplus.helper

import android.app.Activity
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.google.android.material.snackbar.Snackbar

import com.garrozo.inventoryphotosplus.R
import com.garrozo.inventoryphotosplus.activity.SettingsActivity
import com.garrozo.lilibrary.goToActivity
import com.garrozo.lilibrary.snackBar

/**
 * Keeps the activity for dialogs and navigation, plus its own Prefs built from that activity.
 */
class DialogsHelper(a: Activity) {
    var a: Activity = a
    val prefs = Prefs(a)
    fun goToSettings(root: View) {

        if (prefs.getShow_passcode()) {
            showDialogPasscode(root)
        } else {
            a.goToActivity<SettingsActivity>()
        }
    }

    fun showDialogPasscode(root: View) {
        val builder = AlertDialog.Builder(a)
        val inflater = a.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_passcode, null)
        val et = dialogView.findViewById<EditText>(R.id.etPasscode)
        builder.setView(dialogView)
            .setTitle("SETTINGS PASSCODE")
            .setMessage("Add the passcode to enter.")
            .setPositiveButton("ACEPT") { dialog, id ->

                if (prefs.getKey_passcode().equals(et.text.toString())) {
                    a.goToActivity<SettingsActivity>()
                } else {
                    a.snackBar(prefs.getKey_passcode_wrong_msg(), root, Snackbar.LENGTH_LONG)
                }
                // The dialog closes on both a match and a mismatch, so another attempt needs a new
                // dialog.
                dialog.dismiss()
            }
            .setNegativeButton(
                "CLOSE"
            ) { dialog, id ->

                dialog.dismiss()
            }

        val dialog = builder.create()
        dialog.show()
    }


}
