/*
 * Stores consent state in MySharedPrefs through Context properties.
 */
package com.garrozo.lilihelperlib.extentesionfun

import android.content.Context
import com.garrozo.lilihelperlib.MySharedPrefs

// Consent
val consent_personalized = "PERSONALIZED"
val consent_non_personalized = "NON_PERSONALIZED"

var Context.consentLoadedToday: String get() {
    // Empty string until a value is first stored.
    return MySharedPrefs(this).getPref("consent_loaded_today", "")!!
}
// Set the consent has been loaded for today.
    set(value) {
    MySharedPrefs(this).setPref("consent_loaded_today", value)
}

var Context.consentLastLoadedConsent: String get() {
    // Reads non-personalized until another value is stored under this key.
    return MySharedPrefs(this).getPref("consent_loaded_last", consent_non_personalized)!!
}

    set(value) {
    MySharedPrefs(this).setPref("consent_loaded_last", value)
}
