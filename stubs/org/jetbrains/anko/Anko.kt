// Stand-in for the unserved org.jetbrains.anko library: only what the app calls (alert builder with
// a custom view made of a vertical layout, text and horizontal progress bar; dip; browse), over the Android SDK.
package org.jetbrains.anko

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/** Collects the dialog's parts; show() builds an AppCompat AlertDialog from them and shows it. */
class AlertBuilder<D : DialogInterface>(val ctx: Context) {
    var title: String? = null
    var message: String? = null
    var isCancelable = true
    internal var view: View? = null
    private val buttons = mutableListOf<AlertDialog.Builder.() -> Unit>()

    fun positiveButton(textResource: Int, onClicked: (DialogInterface) -> Unit) { buttons += { setPositiveButton(textResource) { d, _ -> onClicked(d) } } }
    fun negativeButton(textResource: Int, onClicked: (DialogInterface) -> Unit) { buttons += { setNegativeButton(textResource) { d, _ -> onClicked(d) } } }
    fun neutralPressed(textResource: Int, onClicked: (DialogInterface) -> Unit) { buttons += { setNeutralButton(textResource) { d, _ -> onClicked(d) } } }

    @Suppress("UNCHECKED_CAST")
    fun show(): D = AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(isCancelable)
        .setView(view).apply { buttons.forEach { it() } }.show() as D
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply(init)

/** The views made in init go into a frame that becomes the dialog's content. */
fun AlertBuilder<*>.customView(init: ViewGroup.() -> Unit) {
    view = FrameLayout(ctx).apply(init)
}

private fun <V : View> ViewGroup.add(v: V, init: V.() -> Unit): V = v.apply(init).also { addView(it) }

fun ViewGroup.verticalLayout(init: LinearLayout.() -> Unit): LinearLayout =
    add(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }, init)

fun ViewGroup.textView(init: TextView.() -> Unit): TextView = add(TextView(context), init)

fun ViewGroup.horizontalProgressBar(init: ProgressBar.() -> Unit): ProgressBar =
    add(ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal), init)

/** dp to whole pixels at the display density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/** Opens url in a browser; false when no app can show it. */
fun Context.browse(url: String): Boolean = try {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    true
} catch (e: ActivityNotFoundException) {
    false
}
