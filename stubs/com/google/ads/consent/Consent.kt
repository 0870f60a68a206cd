// Stand-in for the unserved Google consent library (com.google.ads.consent): no consent service
// here; it keeps the status the app sets on this device and answers from it, and its form is a
// plain dialog offering personalized or non-personalized ads.
package com.google.ads.consent

import android.content.Context
import androidx.appcompat.app.AlertDialog
import java.net.URL

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

class ConsentInformation private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("consent_standin", Context.MODE_PRIVATE)

    /** The status last set on this device; UNKNOWN until one is set. */
    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(prefs.getString("status", null) ?: ConsentStatus.UNKNOWN.name)
        set(value) = prefs.edit().putString("status", value.name).apply()

    /** The device's location is not known here, so this is always true. */
    val isRequestLocationInEeaOrUnknown: Boolean get() = true

    /** With no service to ask, answers at once with the stored status. */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) =
        listener.onConsentInfoUpdated(consentStatus)

    companion object {
        fun getInstance(context: Context) = ConsentInformation(context.applicationContext)
    }
}

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}
    open fun onConsentFormOpened() {}
    open fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {}
    open fun onConsentFormError(errorDescription: String?) {}
}

class ConsentForm private constructor(private val b: Builder) {
    /** Nothing to fetch: reports the form loaded, or an error when there is no privacy policy URL. */
    fun load() {
        if (b.url == null) b.listener?.onConsentFormError("No privacy policy URL") else b.listener?.onConsentFormLoaded()
    }

    /** Asks with a dialog; the choice is stored and handed to onConsentFormClosed. */
    fun show() {
        val choose = { s: ConsentStatus ->
            ConsentInformation.getInstance(b.context).consentStatus = s
            b.listener?.onConsentFormClosed(s, false)
        }
        AlertDialog.Builder(b.context).setTitle("Ads")
            .setMessage("Show ads chosen for you (personalized) or general ones?\nPrivacy policy: ${b.url}")
            .setCancelable(false)
            .apply { if (b.personalized) setPositiveButton("Personalized") { _, _ -> choose(ConsentStatus.PERSONALIZED) } }
            .apply { if (b.nonPersonalized) setNegativeButton("Non-personalized") { _, _ -> choose(ConsentStatus.NON_PERSONALIZED) } }
            .show()
        b.listener?.onConsentFormOpened()
    }

    class Builder(internal val context: Context, internal val url: URL?) {
        internal var listener: ConsentFormListener? = null
        internal var personalized = false
        internal var nonPersonalized = false
        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }
        fun withPersonalizedAdsOption() = apply { personalized = true }
        fun withNonPersonalizedAdsOption() = apply { nonPersonalized = true }
        fun build() = ConsentForm(this)
    }
}
