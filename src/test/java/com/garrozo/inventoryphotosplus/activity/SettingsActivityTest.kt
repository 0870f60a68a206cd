/*
 * Drives SettingsActivity through Robolectric. A header screen lists entries whose fragment class
 * names open sub-screens in R.id.settings. Each test opens a screen, clicks preferences, answers
 * the dialogs they show, and checks what lands in Prefs or the default SharedPreferences. JUnit
 * creates a new test instance per method, so the field initializers build a fresh activity that
 * starts on the header each time. The click helpers idle the main looper so dialogs and fragment
 * transactions are done before the asserts.
 */
package com.garrozo.inventoryphotosplus.activity

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.garrozo.inventoryphotosplus.MainActivity
import com.garrozo.inventoryphotosplus.R
import com.garrozo.inventoryphotosplus.helper.Prefs
import com.garrozo.lilibrary.today
import com.garrozo.lilihelperlib.extentesionfun.consentLastLoadedConsent
import com.garrozo.lilihelperlib.extentesionfun.consentLoadedToday
import com.garrozo.lilihelperlib.extentesionfun.consent_personalized
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.zxing.integration.android.IntentIntegrator
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sp = PreferenceManager.getDefaultSharedPreferences(app)
    private val controller = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup()
    /**
     * A getter, so after controller.recreate it returns the new activity rather than the destroyed
     * one.
     */
    private val activity get() = controller.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The cast fails if the container holds anything other than a preference screen.
     */
    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat

    /** Taps the header entry whose fragment is SettingsActivity$[name] and returns the screen it opens. */
    private fun open(name: String): PreferenceFragmentCompat {
        // first throws when no entry matches, so a renamed screen class fails here rather than
        // later.
        val header = current().preferenceScreen
        (0 until header.preferenceCount).map { header.getPreference(it) }.first { it.fragment!!.endsWith("$$name") }.performClick()
        idle()
        return current()
    }

    /**
     * The !! makes a missing key fail at once with the key at hand.
     */
    private fun click(f: PreferenceFragmentCompat, key: String) { f.findPreference<Preference>(key)!!.performClick(); idle() }
    /**
     * Each dialog must be an androidx AlertDialog; this returns the most recent one Robolectric
     * recorded.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun <V : android.view.View> Dialog.view(id: Int) = findViewById<V>(id)!!
    private fun AlertDialog.press(which: Int) { getButton(which).performClick(); idle() }
    /**
     * Simulates a tap on row i of the dialog's list, as used by single-choice pickers.
     */
    private fun AlertDialog.pick(i: Int) { listView.performItemClick(null, i, 0); idle() }

    /**
     * All 13 header entries must open their own fragment class and set the title to the entry's
     * title.
     */
    @Test fun headerOpensEveryScreenWithItsTitleAndBackOrUpReturns() {
        assertEquals("Settings", activity.title)
        val header = current().preferenceScreen
        assertEquals(13, header.preferenceCount)
        for (i in 0 until header.preferenceCount) {
            val entry = header.getPreference(i)
            entry.performClick(); idle()
            assertEquals(entry.fragment, current().javaClass.name)
            assertEquals(entry.title, activity.title)
            // Even indices return with Up and odd ones with Back, so both ways home are covered.
            if (i % 2 == 0) activity.onSupportNavigateUp() else activity.onBackPressed()
            idle()
            assertTrue(current() is SettingsActivity.HeaderFragment)
            assertEquals("Settings", activity.title)
        }
        open("HelpFragment")
        // Recreating must restore the open HelpFragment and its title, not fall back to the
        // header.
        controller.recreate(); idle()
        assertTrue(current() is SettingsActivity.HelpFragment)
        assertEquals("Help", activity.title)
    }

    /**
     * Creates Stock under external storage so the chooser has it to list. Row 0 is expected to be
     * that folder.
     */
    @Test fun defaultFolderChooserSetsTheFolderAndItsSummary() {
        val dir = File(Environment.getExternalStorageDirectory(), "Stock").apply { mkdirs() }
        val f = open("FoldersFragment")
        click(f, "key_folders_default")
        dialog().pick(0)
        assertEquals(dir.path, Prefs(app).folderDefault)
        assertEquals("Path: ${dir.path}", f.findPreference<Preference>("key_folders_default")!!.summary)
    }

    /**
     * Covers, in order: the empty-name error, the live path preview, the success toast, and the
     * error on creating it again. The positive button then makes the new folder the default, and
     * the summary follows.
     */
    @Test fun createFolderChecksTheNameCreatesItAndSelectsItAsPath() {
        val root = Prefs(app).folderDefault
        val f = open("FoldersFragment")
        click(f, "key_folders_path_creator")
        val d = dialog()
        val et = d.view<EditText>(R.id.etFolder)
        val create = d.view<Button>(R.id.btnCreate)
        create.performClick()
        assertEquals("Add a folder name!", et.error)
        et.setText("Boxes")
        assertEquals("$root/Boxes", d.view<TextView>(R.id.tvNewFolderPath).text.toString())
        create.performClick()
        assertTrue(File(root, "Boxes").isDirectory)
        assertEquals("The folder (Boxes) has been created successfully!", ShadowToast.getTextOfLatestToast())
        create.performClick()
        assertEquals("This folder already exist!", et.error)
        d.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("$root/Boxes", Prefs(app).folderDefault)
        assertEquals("Path: $root/Boxes", f.findPreference<Preference>("key_folders_default")!!.summary)
    }

    @Test fun editFolderListSavesTheList() {
        click(open("FoldersFragment"), "key_folders_create")
        val d = dialog()
        d.view<EditText>(R.id.foldlist_folder).setText("Shelf")
        d.view<Button>(R.id.foldlist_btn_create).performClick()
        d.press(DialogInterface.BUTTON_POSITIVE)
        // A single entry is stored as the bare string, with no separator.
        assertEquals("Shelf", Prefs(app).foldersList)
    }

    /**
     * Covers three dialogs: the tag dialog saves the tag and shows it as "TAG: T1", the row-hint
     * dialog shows "Name 1" for row 1 and saves row 2, and the tag-list dialog appends Red.
     */
    @Test fun fileScreenTagHintsAndTagListDialogsSave() {
        val f = open("FileFragment")
        click(f, "key_file_tag")
        dialog().view<EditText>(R.id.etTag).setText("T1")
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("T1", Prefs(app).file_filename_tag)
        assertEquals("TAG: T1", f.findPreference<Preference>("key_file_tag")!!.summary)

        click(f, "key_file_row_hint")
        assertEquals("Name 1", dialog().view<EditText>(R.id.etHint1).text.toString())
        dialog().view<EditText>(R.id.etHint2).setText("Colour")
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Colour", Prefs(app).fileRow2Hint)

        click(f, "key_file_tag_custom")
        dialog().view<EditText>(R.id.taglist_et).setText("Red")
        dialog().view<Button>(R.id.taglist_btn).performClick()
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        // The list is stored slash-joined, with the "HIDE TAG" entry first and the added tag after
        // it.
        assertEquals("HIDE TAG/Red", Prefs(app).file_filename_tag_list)
    }

    /**
     * Accepting stores PERSONALIZED in the ads consent library and records the choice and today's
     * date through the activity extension properties.
     */
    @Test fun consentFormStoresTheChoice() {
        click(open("InfoFragment"), "pref_admob_consent")
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)
        assertEquals(consent_personalized, activity.consentLastLoadedConsent)
        assertEquals(today, activity.consentLoadedToday)
    }

    /**
     * nextStartedActivity removes each intent it returns, so the checks must follow the click
     * order. Rate opens the store page for this package, About opens the app details settings, and
     * Contact opens a SENDTO mail intent. Licences shows assets/txt/licenses.txt word for word in
     * a dialog.
     */
    @Test fun infoScreenOpensStoreAppSettingsMailAndLicences() {
        val f = open("InfoFragment")
        val a = shadowOf(activity)
        click(f, "key_info_rate")
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", a.nextStartedActivity.dataString)
        click(f, "key_info_about")
        a.nextStartedActivity.let {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action)
            assertEquals("package:${app.packageName}", it.dataString)
        }
        click(f, "key_info_contact")
        a.nextStartedActivity.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("mailto:feedback@mail.example", it.dataString)
        }
        click(f, "key_info_licenses")
        val licences = app.assets.open("txt/licenses.txt").bufferedReader().readText()
        assertEquals(licences, dialog().view<TextView>(android.R.id.message).text.toString())
    }

    @Test fun linkOpensBrowserOnceWithUrlAndTitle() {
        val f = open("LinksFragment")
        assertEquals("Barcode", f.findPreference<Preference>("link_1")!!.summary)
        click(f, "link_1")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, started.component!!.className)
        assertEquals("https://en.wikipedia.org/wiki/Barcode", started.getStringExtra("url"))
        assertEquals("Barcode", started.getStringExtra("title"))
        // Null here shows that one click started exactly one activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test fun folderTreePickerAndLinkSelection() {
        val f = open("FilesFolderFragment")
        click(f, "folderPath")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.action)
        // A request started from a fragment carries extra bits above the low 16, so only those low
        // bits are compared with 201.
        assertEquals(201, request.requestCode and 0xffff)
        // The "primary" volume maps to the external storage root, so this tree becomes
        // <root>/DCIM/Stock in Prefs.
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:DCIM/Stock")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(tree))
        assertEquals("${Environment.getExternalStorageDirectory()}/DCIM/Stock", Prefs(app).folderDefault)

        val link = f.findPreference<Preference>("selectLink")!!
        assertEquals("https://example.com/help", link.summary)
        click(f, "selectLink")
        // Row index 2 stores "3", so the stored values count from 1. The summary switches to the
        // chosen entry's URL.
        dialog().pick(2)
        assertEquals("3", sp.getString("selectLink", null))
        assertEquals("https://en.wikipedia.org/wiki/QR_code", link.summary)
    }

    /**
     * Turning rename_files on also raises recreate_folder_map.
     */
    @Test fun renameToggleFlagsTheFolderMap() {
        click(open("FilesFileFragment"), "rename_files")
        assertTrue(sp.getBoolean("rename_files", false))
        assertTrue(sp.getBoolean("recreate_folder_map", false))
    }

    @Test fun helpScreenScansFromTheSettingsActivityAndShowsVersionAndAbout() {
        val f = open("HelpFragment")
        assertEquals("Version 1.0", f.findPreference<Preference>("help")!!.summary)
        f.findPreference<Preference>("help_about")!!.let {
            assertEquals("Photo Naming", it.title)
            assertEquals(app.packageName, it.summary)
        }
        click(f, "qrcode_scan")
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.action)
        // The request code comes back unmasked, unlike the tree picker's, which shows the activity
        // itself started the scan, not the fragment.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode)
    }

    /**
     * A setting saved here must change the name MainActivity builds. Row 1 gives "-", so box and
     * 123 join as box-123.
     */
    @Test fun barcodeSeparatorChosenHereIsUsedByMainActivity() {
        val f = open("FileFragment")
        click(f, "barcode_separator")
        dialog().pick(1)
        // These two flags let MainActivity go straight to its form.
        sp.edit().putBoolean("aceptedCookies", true).putBoolean("tutorial_loaded", true).apply()
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)).setup().get()
        main.findViewById<EditText>(R.id.etFileName1).setText("box")
        main.findViewById<EditText>(R.id.etCode).setText("123")
        assertTrue(main.findViewById<TextView>(R.id.tvPath).text.contains("box-123"))
    }
}
