/*
 * Builds loading dialogs tied to the held activity. dialogLoading returns an Anko builder whose
 * custom view stacks a message and a horizontal progress bar inside 16 dp padding. The other two
 * methods inflate the lili_dialog_loading layout and put the text into its liliDialogText view.
 * None of the methods shows its dialog, so the caller must call show() on the result and dismiss
 * it when the work is done.
 */
package com.garrozo.lilihelperlib.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.garrozo.inventoryphotosplus.R
import com.garrozo.lilibrary.setCColor
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * Holds the activity that the dialogs are tied to, and its application context.
 */
class LDialogs(activity: Activity) {
    val a: Activity = activity
    val c = activity.applicationContext
    /**
     * The builder is returned unbuilt, so the caller can add buttons before calling show(). Unlike
     * the other two methods, this dialog is not cancelable unless asked.
     */
    fun dialogLoading(
        tit: String = "",
        msg: String = "",
        theme: Int? = null,
        cancelable:Boolean=false
    ): AlertBuilder<DialogInterface> {
        return a.alert {
            isCancelable = cancelable
            title = tit
            customView {
                verticalLayout {
                    textView {
                        textSize = 16f
                        setCColor(R.color.lib_white)
                        text = msg
                        layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                                .apply {
                                    // dip converts density-independent units to pixels, so 5
                                    // becomes 10 px on a screen of density 2.0.
                                    topMargin = context.dip(5)
                                    bottomMargin = context.dip(5)
                                }
                    }
                    // setTheme is called on the activity itself, so a given theme changes the
                    // activity's theme, not only this dialog's. It is also set only after the text
                    // view already exists.
                    if (theme != null) {
                        a.setTheme(theme)
                    }
                    val p = context.dip(16)
                    setPadding(p, p, p, p)
                    horizontalProgressBar {
                        layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                                .apply {
                                    topMargin = context.dip(10)
                                    bottomMargin = context.dip(10)
                                }
                    }
                }
            }
        }
    }
    fun dialogLoadingInderminate(
        title: String = "",
        text: String,
        cancelable: Boolean = true
    ): AlertDialog {
        val mBuilder = AlertDialog.Builder(a)
        val inflater = a.layoutInflater
        // With a null parent, the root layout parameters of the inflated layout are not applied.
        val mView = inflater.inflate(R.layout.lili_dialog_loading, null)
        // The layout must hold a TextView with this id, otherwise the call fails here.
        mView.findViewById<TextView>(R.id.liliDialogText).text=text
        mBuilder.setCancelable(cancelable)
        // The title is set only when one is given, so the default empty title leaves the builder's
        // title unset.
        if (title.isNotEmpty())mBuilder.setTitle(title)
        mBuilder.setView(mView)
        return mBuilder.create()
    }
    fun dialogLoadingInderminateContext(
        title: String = "",
        text: String,
        cancelable: Boolean = true
    ): AlertDialog {
        // Same layout and rules as dialogLoadingInderminate, with the inflater got as a context
        // service. The dialog needs the activity's window, so it is built from the activity.
        val mBuilder = AlertDialog.Builder(a)
        val inflater = a.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mView = inflater.inflate(R.layout.lili_dialog_loading, null)
        mView.findViewById<TextView>(R.id.liliDialogText).text=text
        mBuilder.setCancelable(cancelable)
        if (title.isNotEmpty())mBuilder.setTitle(title)
        mBuilder.setView(mView)
        return mBuilder.create()
    }
}
