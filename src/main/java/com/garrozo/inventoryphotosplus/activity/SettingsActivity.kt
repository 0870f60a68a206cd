package com.garrozo.inventoryphotosplus.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat

import com.garrozo.inventoryphotosplus.R
import com.garrozo.inventoryphotosplus.helper.Prefs

/**
 * Shared by the nested fragments below; set in onCreate before super.onCreate so fragments
 * restored there can already read it.
 */
private lateinit var prefs : Prefs
private const val TITLE_TAG = "settingsActivityTitle"
private const val REQUEST_DIRECTORY = 201
class SettingsActivity : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback{
    override
    fun onCreate(savedInstanceState: Bundle?) {
        prefs = Prefs(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // On first creation the header list is added; after recreation the fragment manager
        // restores the current screen, so only the saved title is reapplied.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings, HeaderFragment())
                .commit()
        } else {
            title = savedInstanceState.getCharSequence(TITLE_TAG)
        }
        // Back at the root screen, the sub-screen title is replaced by the settings title.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                setTitle(R.string.string_Settings)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save current activity title so we can set it again after a configuration change
        outState.putCharSequence(TITLE_TAG, title)
    }

    /**
     * Up first pops a sub-screen; only with an empty back stack does it fall back to default up
     * navigation.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (supportFragmentManager.popBackStackImmediate()) {
            return true
        }
        return super.onSupportNavigateUp()
    }

    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        // Instantiate the new Fragment
        val args = pref.extras
        // The fragment class comes from the preference's fragment attribute, and its extras become
        // the fragment arguments.
        val fragment = supportFragmentManager.fragmentFactory.instantiate(
            classLoader,
            pref.fragment).apply {
            arguments = args
            setTargetFragment(caller, 0)
        }
        // Replace the existing Fragment with the new Fragment
        supportFragmentManager.beginTransaction()
            .replace(com.garrozo.inventoryphotosplus.R.id.settings, fragment)
            .addToBackStack(null)
            .commit()
        // The title follows the opened screen and is kept across configuration changes by
        // onSaveInstanceState.
        title = pref.title
        return true
    }

    class HeaderFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.header_preferences, rootKey)
        }
    }

    class MessagesFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.messages_preferences, rootKey)
        }
    }
    class LinksFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.links_preferences, rootKey)
            val linksCategory = findPreference<PreferenceCategory>("links_category")
            // One entry per website_N key, N starting at 1; with a count of 3 this builds
            // website_1 and website_2, keyed link_0 and link_1.
            for(i in 0 until prefs.getLinksCount()-1){
                val keyname = "website_${i+1}"
                val items1: Map<String, String?> = prefs.getWebsitesMap()
                val item: String? = items1[keyname]
                // Entries are stored as title|url. Without a separator the whole text becomes both
                // title and URL; a missing key gives the text null for both.
                val linkTitle = item.toString().substringBefore("|")
                val linkURL = item.toString().substringAfter("|")
                val v:Preference = Preference(context)
                v.key= "link_$i"
                v.summary = linkTitle
                v.setOnPreferenceClickListener {
                    val intent = Intent(context, BrowserActivity::class.java)
                    intent.putExtra("url", linkURL)
                    intent.putExtra("title", linkTitle)
                    goToActivity(intent)
                    startActivity(intent)
                    false
                }
                linksCategory?.addPreference(v)
            }
        }
    }

    class FilesFolderFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.files_folder_preferences, rootKey)
            settings_refresh(this)
            val folderPathPref = findPreference<Preference>("folderPath")
            folderPathPref?.setOnPreferenceClickListener {
                // The user picks a folder in the system document tree picker; the result returns
                // with request code REQUEST_DIRECTORY.
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                startActivityForResult(intent, REQUEST_DIRECTORY)
                true
            }
            val selectLink = findPreference<Preference>("selectLink")
            selectLink?.summary = showLinkSummary()
            // newValue is the link number N; the summary shows the URL part of website_N, and
            // returning true stores the new value.
            selectLink?.setOnPreferenceChangeListener  { preference, newValue ->


                val llinkNumber = newValue.toString()
                val items1: Map<String, String?> = prefs.getWebsitesMap()
                val lltem: String? = items1["website_$llinkNumber"]
                val selectLinkURL: String = lltem.toString().substringAfter("|")
                findPreference<Preference>("selectLink")?.summary = selectLinkURL
                true

            }

        }
    }
    class FilesFileFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.files_file_preferences, rootKey)

            val rename_file = findPreference<CheckBoxPreference>("rename_files")
            // A toggle in either direction flags the folder map to be rebuilt; returning true
            // keeps the change.
            rename_file?.setOnPreferenceChangeListener { _, _ ->
                prefs.setRecreateFolderMap(true)
                true
            }
        }
    }
    class HelpFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.help_preferences, rootKey)
            val qrcode_scan = findPreference<Preference>("qrcode_scan")
            qrcode_scan?.setOnPreferenceClickListener {
                startScanner(AppCompatActivity())
                true
            }
            val help = findPreference<Preference>("help")
            help?.summary = "Version ${getString(R.string.versionNumber)}"
            val infoPreference =
                findPreference(getString(R.string.about)) as Preference?
            infoPreference?.title = (prefs?.getTitle()).toString()
            infoPreference?.summary = (prefs?.getSummary()).toString()
        }
    }
}
