/*
 * Checks under Robolectric that BrowserActivity takes its title from the "title" extra and loads
 * the "url" extra into its WebView. With no URL, or with no active network, it loads the bundled
 * help page instead. Each case builds a fresh activity through open, which returns the title and
 * the URL last handed to the WebView.
 */
package com.garrozo.inventoryphotosplus.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.webkit.WebView
import com.garrozo.inventoryphotosplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    private val helpPage = "file:///android_asset/txt/url_helper.html"

    /**
     * Pairs the activity title with the WebView shadow's last loaded URL, so one assertEquals
     * checks both.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        .let { it.title.toString() to shadowOf(it.findViewById<WebView>(R.id.webView)).lastLoadedUrl }

    @Test fun showsTitleAndLoadsUrl() {
        val intent = Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java)
            .putExtra("url", "https://example.com/help").putExtra("title", "HELP")
        assertEquals("HELP" to "https://example.com/help", open(intent))
    }

    @Test fun noUrlOrOfflineLoadsBundledHelpPage() {
        val app = RuntimeEnvironment.getApplication()
        // With no extras at all, the title falls back to "LOADING URL...".
        assertEquals("LOADING URL..." to helpPage, open(Intent(app, BrowserActivity::class.java)))
        // The shadow only records which URL was requested, so this checks separately that the help
        // asset exists and has text.
        assertTrue(app.assets.open("txt/url_helper.html").reader().readText().isNotBlank())
        // Clearing the active network info makes the next activity see itself offline, so even a
        // valid URL gives the help page.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(helpPage, open(Intent(app, BrowserActivity::class.java).putExtra("url", "https://example.com/help")).second)
    }
}
