// Stand-in for the unserved org.jetbrains.anko support-fragment helpers: email() from a Fragment.
package org.jetbrains.anko.support.v4

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/** Opens a mail app with a new message to email with subject; false when no mail app is there. */
fun Fragment.email(email: String, subject: String): Boolean = try {
    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")).putExtra(Intent.EXTRA_SUBJECT, subject))
    true
} catch (e: ActivityNotFoundException) {
    false
}
