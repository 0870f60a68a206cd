/*
 * Runs a cookie notice and an ad-consent flow that ends with a banner loaded into a layout or an
 * offline layout in its place. dialogCookies shows a notice until the user accepts it once, then
 * loadCheckForConsent checks connectivity and asks the consent SDK for the user's status. That
 * status, or the result of the consent form, chooses between the personalized and non-personalized
 * helpers, which both load the banner through GoogleAdmob. The day of the last form and its result
 * are stored on the activity, so an unknown status opens the form at most once per day.
 * setBasicVars has to run before any banner is shown, because the show helpers read its banner
 * layout and ids with non-null assertions.
 */
package com.garrozo.lilihelperlib.helper

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.garrozo.inventoryphotosplus.R
import com.garrozo.lilibrary.createOfflineLayout
import com.garrozo.lilibrary.isConnected
import com.garrozo.lilibrary.key_cookies
import com.garrozo.lilibrary.string
import com.garrozo.lilibrary.today
import com.garrozo.lilihelperlib.MySharedPrefs
import com.garrozo.lilihelperlib.extentesionfun.consentLastLoadedConsent
import com.garrozo.lilihelperlib.extentesionfun.consentLoadedToday
import com.garrozo.lilihelperlib.extentesionfun.consent_non_personalized
import com.garrozo.lilihelperlib.extentesionfun.consent_personalized
import org.jetbrains.anko.alert
import org.jetbrains.anko.browse
import java.net.MalformedURLException
import java.net.URL

class Cookies(activity: Activity){
    val a: Activity = activity
    /**
     * Preferences hold the flag that records whether the cookie notice was accepted.
     */
    val pref:MySharedPrefs = MySharedPrefs(a.applicationContext)
    val admob : GoogleAdmob = GoogleAdmob(activity)


    /**
     * While this is null, both show helpers build the offline layout instead of loading a banner.
     */
    var layout_banner: LinearLayout? = null
    var banner_id: Int? = null
    var app_id: Int? = null


    private val TAG = "ConsentForm"
    var form: ConsentForm? = null
    var privacyUrlstring: String? = null

    /**
     * The privacy resource is turned into text right away, so requestConsent can parse it later
     * without a Context lookup.
     */
    fun setBasicVars(layout_banner: LinearLayout, banner_id: Int, app_id: Int,privacyUrls: Int) {
        this.layout_banner = layout_banner
        this.banner_id = banner_id
        this.app_id = app_id
        privacyUrlstring = a.string(privacyUrls)
    }

    fun setPrivacyUrl(url: Int) {
        privacyUrlstring = a.string(url)
    }
    /**
     * Once key_cookies is true the notice is skipped and the consent check runs at once. The
     * neutral button calls this method again, so the notice reappears behind the browser because
     * the flag is still false. The negative button finishes the activity, and isCancelable is
     * false, so the user cannot dismiss the notice without choosing.
     */
    fun dialogCookies(style: Int? = R.style.DialogDark01){

        if(!pref.getPref(key_cookies, false)) {
            with(a) {
                alert {
                    setTheme(style!!)
                    title = string(R.string.dialog_cookies_title)
                    message = string(R.string.dialog_cookies_message)
                    positiveButton(R.string.dialog_cookies_message_ok) {
                        pref.setPref(key_cookies,true)
                        loadCheckForConsent()
                    }
                    neutralPressed(R.string.dialog_cookies_message_more) {
                        dialogCookies(style)
                        browse("https://www.google.com/policies/technologies/cookies/")
                    }
                    negativeButton(R.string.dialog_cookies_message_no) { finish() }
                    isCancelable = false
                }.show()
            }
        } else {

            loadCheckForConsent()

        }
    }

    /**
     * Without a connection no consent request is made, and the banner area shows the offline
     * layout.
     */
    internal fun loadCheckForConsent() {
        if(isConnected(a)) {

            checkForConsent()
        }else {
            createOfflineLayout(a, layout_banner)
        }
    }
    //region ads policy helper
    fun checkForConsent(){

        val consentInformation = ConsentInformation.getInstance(a.applicationContext)
        val publisherIds = arrayOf("pub-0000000000000000")

        // The reply arrives asynchronously, and the banner is only set up inside these callbacks.
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                // User's consent status successfully updated.
                when (consentStatus) {
                    ConsentStatus.PERSONALIZED -> {
                        Log.d(TAG, "Showing Personalized ads")
                        showPersonalizedAds()
                    }
                    ConsentStatus.NON_PERSONALIZED -> {
                        Log.d(TAG, "Showing Non-Personalized ads")
                        showNonPersonalizedAds()
                    }
                    ConsentStatus.UNKNOWN -> {
                        Log.d(TAG, "Requesting Consent UNKNOWN")

                        // Outside the EEA an unknown status is treated as consent for personalized
                        // ads.
                        val isEC = ConsentInformation.getInstance(a).isRequestLocationInEeaOrUnknown
                        if (isEC) {
                            // The consent form is requested at most once per day
                            if(a.consentLoadedToday != today ) {
                                Log.i("ConsentLoaded", a.consentLoadedToday + " | Today: " + today )
                                // The date is stamped before the form loads, so another unknown
                                // result on the same day reuses the stored choice even if the form
                                // never opened or failed.
                                a.consentLoadedToday = today
                                requestConsent()
                            } else {
                                // A second UNKNOWN result on the same day uses the last consent
                                // stored instead of asking again.
                                if (a.consentLastLoadedConsent == consent_personalized) showPersonalizedAds()
                                else showNonPersonalizedAds()
                            }
                        }
                        else {
                            showPersonalizedAds()
                        }
                    }
                    else -> {
                        // Any other status falls back to non-personalized ads.
                        showNonPersonalizedAds()
                    }
                }
            }

            // On failure only a log line is written, so neither a banner nor the offline layout is
            // added.
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                Log.i(TAG, "failedUpdated-> $errorDescription")
            }
        })
    }

    fun requestConsent() {
        // If the text is not a valid URL, privacyUrl stays null and is still passed to the form
        // builder.
        var privacyUrl: URL? = null

        try {
            privacyUrl = URL(privacyUrlstring)
        }
        catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        // The form is kept in a field because showForm runs later from the load callback and needs
        // to reach it.
        form = ConsentForm.Builder(a, privacyUrl)
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    Log.d(TAG, "Requesting Consent: onConsentFormLoaded")
                    showForm()
                }

                override fun onConsentFormOpened() {
                    Log.d(TAG, "Requesting Consent: onConsentFormOpened")
                }

                override fun onConsentFormClosed(
                    consentStatus: ConsentStatus?,
                    userPrefersAdFree: Boolean?
                ) {
                    Log.d(TAG, "Requesting Consent: onConsentFormClosed")
                    // A preference for no ads is served as non-personalized ads, because this
                    // class has no ad-free path.
                    if (userPrefersAdFree!!) {
                        Log.d(TAG, "Requesting Consent: User prefers AdFree")
                        showNonPersonalizedAds()
                    }
                    else {
                        Log.d(TAG, "Requesting Consent: Requesting consent again")
                        // Each result saves the choice and today's date, which the unknown-status
                        // branch in checkForConsent reads later that day. An unknown or null
                        // result is saved as non-personalized.
                        when (consentStatus) {
                            ConsentStatus.PERSONALIZED -> {
                                a.consentLastLoadedConsent = consent_personalized
                                a.consentLoadedToday = today
                                Log.i(TAG, "Saved: " + a.consentLastLoadedConsent + " -> " + a.consentLoadedToday )
                                showPersonalizedAds()
                            }
                            ConsentStatus.NON_PERSONALIZED -> {
                                a.consentLastLoadedConsent = consent_non_personalized
                                a.consentLoadedToday = today
                                Log.i(TAG, "Saved: " + a.consentLastLoadedConsent + " -> " + a.consentLoadedToday )
                                showNonPersonalizedAds()
                            }
                            ConsentStatus.UNKNOWN, null -> {
                                a.consentLastLoadedConsent = consent_non_personalized
                                a.consentLoadedToday = today
                                Log.i(TAG, "Saved: " + a.consentLastLoadedConsent + " -> " + a.consentLoadedToday )
                                showNonPersonalizedAds()
                            }
                        }
                    }
                }

                override fun onConsentFormError(errorDescription: String?) {
                    Log.d(TAG, "Requesting Consent: onConsentFormError. Error - ${errorDescription!!}")
                    // A form error falls back to non-personalized ads without saving a choice or a
                    // date.
                    showNonPersonalizedAds() //Request for non-personalized ads if consent failed to load
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()

        // Loading is asynchronous, and the form is shown only after onConsentFormLoaded calls
        // showForm.
        form!!.load()
    }

    /**
     * The SDK's consent status is set to match before the banner request, so later SDK reads see
     * the same choice the banner was loaded with.
     */
    private fun showPersonalizedAds() {
        if(layout_banner != null && isConnected(a)) {
            ConsentInformation.getInstance(a).consentStatus = ConsentStatus.PERSONALIZED
            admob.loadBannerId(layout_banner!!, app_id!!, banner_id!!)
        } else {
            createOfflineLayout(a, layout_banner)
        }

    }

    private fun showNonPersonalizedAds() {
        if(layout_banner != null && isConnected(a)) {
            ConsentInformation.getInstance(a).consentStatus = ConsentStatus.NON_PERSONALIZED
            // The extras bundle is the only difference from the personalized request.
            admob.loadBannerId(layout_banner!!, app_id!!, banner_id!!, getNonPersonalizedAdsBundle())
        }else {
            createOfflineLayout(a, layout_banner)
        }
    }

    /**
     * The "npa" extra set to "1" is the AdMob network extra that asks for non-personalized ads. A
     * new bundle is built on each call.
     */
    fun getNonPersonalizedAdsBundle(): Bundle {
        val extras = Bundle()
        extras.putString("npa", "1")
        return extras

    }

    /**
     * Every failure to display the form leaves the offline layout in the banner area, so the area
     * is never left empty.
     */
    private fun showForm() {
        // Consent form is null
        if (form == null)
        {
            Log.d(TAG, "Consent form is null")
            createOfflineLayout(a, layout_banner)
        }

        if (form != null) {
            Log.d(TAG, "Showing consent form")
            try {
                form?.show()
            } catch ( e :Exception) {
                createOfflineLayout(a, layout_banner)
            }

        }
        else {
            Log.d(TAG, "Not Showing consent form")
            createOfflineLayout(a, layout_banner)
        }
    }
    //endregion

    // create google consent from settings
    fun settingsRequestConsent(privacyUrls: Int){
        // This opens the form directly and skips the once-per-day check, but closing the form
        // still saves the choice and date as usual.
        privacyUrlstring = a.getString(privacyUrls)
        requestConsent()
    }
}
