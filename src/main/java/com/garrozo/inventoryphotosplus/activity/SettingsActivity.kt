/*
 * Hosts the app's settings as a stack of preference screens inside one activity. onCreate loads a
 * header screen into the R.id.settings container. A header entry that names a fragment class goes
 * through onPreferenceStartFragment, which builds that fragment, pushes it on the back stack and
 * copies the entry's title to the activity title; up navigation and the back-stack listener undo
 * this. Every nested fragment reads and writes the file-level prefs object, so onCreate must
 * assign it before any fragment runs. The folder, tag, hint and link screens open dialogs or
 * pickers that write straight to Prefs and then refresh their row summaries.
 */
package com.garrozo.inventoryphotosplus.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat

import com.developer.filepicker.model.DialogConfigs
import com.developer.filepicker.model.DialogProperties
import com.developer.filepicker.view.FilePickerDialog
import com.garrozo.inventoryphotosplus.R
import com.garrozo.inventoryphotosplus.helper.Prefs
import com.garrozo.inventoryphotosplus.helper.folders.foldersHelper
import com.garrozo.inventoryphotosplus.helper.storage_phone
import com.garrozo.inventoryphotosplus.helper.storage_sdcard
import com.garrozo.inventoryphotosplus.helper.tags.tagsHelper
import com.garrozo.lilibrary.openGooglePlayURL
import com.garrozo.lilibrary.text
import com.garrozo.lilihelperlib.helper.Cookies
import com.garrozo.lilihelperlib.helper.LHelper
import com.google.zxing.integration.android.IntentIntegrator

import java.io.File

import org.jetbrains.anko.alert
import org.jetbrains.anko.support.v4.email

/**
 * Shared by the activity and every nested fragment. It is lateinit, so reading it before
 * SettingsActivity.onCreate assigns it throws UninitializedPropertyAccessException, and each new
 * activity instance replaces it.
 */
private lateinit var prefs : Prefs
/**
 * Request code that ties the document-tree picker started in FilesFolderFragment to the check in
 * its onActivityResult.
 */
private const val REQUEST_DIRECTORY = 201
/** Rebinds the fragment's shown rows so their summaries show the current values. */
private fun settings_refresh(fragment: PreferenceFragmentCompat) = fragment.listView?.adapter?.notifyDataSetChanged()
/** Starts the QR/barcode scanner from the given (running) activity. */
private fun startScanner(activity: Activity) = IntentIntegrator(activity).initiateScan()
/**
 * Implementing this callback routes header entries that carry a fragment class to
 * onPreferenceStartFragment.
 */
class SettingsActivity : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback{
    override
    fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate because, on recreation, super.onCreate restores the
        // visible preference fragment. PreferenceFragmentCompat runs onCreatePreferences, which
        // reads prefs, during its own onCreate.
        prefs = Prefs(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Only a fresh start adds the header screen. After recreation the fragment manager has
        // already restored the screen that was showing, and adding another would stack a
        // duplicate, so only the saved title is put back.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings, HeaderFragment())
                .commit()
        } else {
            title = savedInstanceState.getCharSequence(TITLE_TAG)
        }
        // An empty back stack means the header screen is showing again, so the title set by
        // onPreferenceStartFragment is replaced with the generic settings title.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                setTitle(R.string.string_Settings)
            }
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save current activity title so we can set it again after a configuration change
        outState.putCharSequence(TITLE_TAG, title)
    }

    // Up first pops a nested screen, for example from Folders back to the header. Only when there
    // is nothing to pop does it fall back to the default up behaviour.
    override fun onSupportNavigateUp(): Boolean {
        if (supportFragmentManager.popBackStackImmediate()) {
            return true
        }
        return super.onSupportNavigateUp()
    }

    // Opens the screen named by the clicked entry. The entry's extras become the fragment's
    // arguments, the new fragment replaces the container content, and addToBackStack lets back or
    // up return to the caller. pref.fragment!! throws if the entry has no fragment class, and
    // returning true tells the preference library the click is handled.
    override fun onPreferenceStartFragment(
        caller: androidx.preference.PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        // Instantiate the new Fragment
        val args = pref.extras
        val fragment = supportFragmentManager.fragmentFactory.instantiate(
            classLoader,
            pref.fragment!!
        ).apply {
            arguments = args
            setTargetFragment(caller, 0)
        }
        // Replace the existing Fragment with the new Fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.settings, fragment)
            .addToBackStack(null)
            .commit()
        // onSaveInstanceState saves this title and onCreate restores it, so it survives a
        // configuration change.
        title = pref.title
        return true
    }

    // Root screen that onCreate places in R.id.settings on a fresh start.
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
    // Adds one clickable row per stored website to links_category; each row opens BrowserActivity
    // with that site's URL and title.
    class LinksFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.links_preferences, rootKey)
            val linksCategory = findPreference<PreferenceCategory>("links_category")
            // The loop runs from 0 to getLinksCount()-2. A count of 3 gives i = 0 and 1, which
            // read website_1 and website_2; a count of 1 or less adds no rows.
            for(i in 0 until prefs.getLinksCount()-1){
                val keyname = "website_${i+1}"
                val items1: Map<String, String?> = prefs.getWebsitesMap()
                val item: String? = items1[keyname]
                // Entries are stored as "title|url", so "Home|home-url" gives summary "Home" and
                // URL "home-url". Without a '|' both calls return the whole text, and a missing
                // key becomes the text "null" through toString().
                val linkTitle = item.toString().substringBefore("|")
                val linkURL = item.toString().substringAfter("|")
                val v:Preference = Preference(context)
                // Each row gets a distinct key, link_0, link_1 and so on.
                v.key= "link_$i"
                v.summary = linkTitle
                v.setOnPreferenceClickListener {
                    val intent = Intent(context, BrowserActivity::class.java)
                    intent.putExtra("url", linkURL)
                    intent.putExtra("title", linkTitle)
                    startActivity(intent)
                    false
                }
                // If links_category is not found, the ?. call skips adding, so the built row never
                // appears.
                linksCategory?.addPreference(v)
            }
        }
    }

    // Picks the default folder through the system document-tree picker. It also shows, as the
    // selectLink summary, the URL part of the stored website that selectLink points at.
    class FilesFolderFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.files_folder_preferences, rootKey)
            settings_refresh(this)
            val folderPathPref = findPreference<Preference>("folderPath")
            folderPathPref?.setOnPreferenceClickListener {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                // The picker returns a tree URI; onActivityResult turns that URI's document id
                // into a filesystem path.
                startActivityForResult(intent, REQUEST_DIRECTORY)
                true
            }
            val selectLink = findPreference<Preference>("selectLink")
            // The first summary comes from the stored value; the change listener below keeps it
            // current after edits.
            selectLink?.summary = showLinkSummary()
            // newValue is the value about to be stored, so "2" looks up website_2 and shows its
            // URL part. Returning true lets the preference store it. The summary is set on the
            // selectLink row itself.
            selectLink?.setOnPreferenceChangeListener  { preference, newValue ->


                val linkNumber = newValue.toString()
                val items1: Map<String, String?> = prefs.getWebsitesMap()
                val item: String? = items1["website_$linkNumber"]
                val selectLinkURL: String = item.toString().substringAfter("|")
                findPreference<Preference>("selectLink")?.summary = selectLinkURL
                true

            }

        }

        /**
         * The picked tree becomes the default folder that the paths start from: the tree id
         * "primary:DCIM/x" is DCIM/x on the primary storage, another volume's id its folder in /storage.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            val tree = data?.data
            // All three checks matter: another request code, a cancelled picker or a missing URI
            // each leave folderDefault unchanged.
            if (requestCode == REQUEST_DIRECTORY && resultCode == Activity.RESULT_OK && tree != null) {
                val id = DocumentsContract.getTreeDocumentId(tree)
                val volume = id.substringBefore(":")
                val root = if (volume == "primary") Environment.getExternalStorageDirectory() else File("/storage", volume)
                // An id with no ':' has an empty path part, so the result is the volume root
                // itself; for example "ABCD-1234:Photos" becomes /storage/ABCD-1234/Photos.
                prefs.folderDefault = File(root, id.substringAfter(":", "")).absolutePath
            }
        }

        /** The URL part of the stored selectLink's website_N, as the change listener shows it. */
        private fun showLinkSummary() = prefs.getWebsitesMap()["website_${preferenceManager.sharedPreferences?.getString("selectLink", null)}"]?.substringAfter("|")
    }
    class FilesFileFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.files_file_preferences, rootKey)

            val rename_file = findPreference<CheckBoxPreference>("rename_files")
            // Toggling rename_files flags Prefs to rebuild the folder map. Returning true lets the
            // checkbox store its new value.
            rename_file?.setOnPreferenceChangeListener { _, _ ->
                prefs.setRecreateFolderMap(true)
                true
            }
        }
    }
    class HelpFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.help_preferences, rootKey)
            // The scanner is started on the host activity, so the scan result goes to that
            // activity and not to this fragment.
            val qrcode_scan = findPreference<Preference>("qrcode_scan")
            qrcode_scan?.setOnPreferenceClickListener {
                startScanner(requireActivity())
                true
            }
            val help = findPreference<Preference>("help")
            // The version summary is built from the versionNumber string resource.
            help?.summary = "Version ${getString(R.string.versionNumber)}"
            val infoPreference =
                findPreference<Preference>(getString(R.string.about))
            infoPreference?.title = prefs.getTitle()
            infoPreference?.summary = prefs.getSummary()
        }
    }

    class MoreFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.more_preferences, rootKey)
        }
    }

    class KeyboardFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.keyboard_preferences, rootKey)
        }
    }





    // Manages the default photo folder: choosing it with a file-picker dialog, previewing and
    // creating a subfolder under it, and switching to that subfolder. The three lateinit rows are
    // bound in onCreatePreferences before any click can reach the helpers.
    class FoldersFragment : PreferenceFragmentCompat() {
        lateinit var btnDirChooser : Preference
        lateinit var btnFoldersCreator : Preference
        lateinit var btnFolderPathCreator : Preference

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.folders_preferences, rootKey)

            // The !! throws if the key is missing from folders_preferences, so each key must
            // match the XML.
            btnDirChooser = findPreference<Preference>("key_folders_default")!!
            btnDirChooser.setOnPreferenceClickListener {
                launchFolderSelector()
                return@setOnPreferenceClickListener true
            }
            // Installs the summary provider once, so the row shows the current folder the first
            // time it is drawn.
            setSummaryProvider_btnDirChooser()

            btnFolderPathCreator = findPreference<Preference>("key_folders_path_creator")!!
            btnFolderPathCreator.setOnPreferenceClickListener {

                dialogCreateFolder()

                return@setOnPreferenceClickListener true
            }

            btnFoldersCreator = findPreference<Preference>("key_folders_create")!!
            btnFoldersCreator.setOnPreferenceClickListener {

                // Editing the folder list is handed to foldersHelper, built with the host
                // activity.
                foldersHelper(requireActivity()).dialogFoldersEdit()

                return@setOnPreferenceClickListener true
            }




        }


        /**
         * Shows a single-selection directory picker rooted at external storage, with no extension
         * filter. Only folder[0] is used, which fits single mode, and its path becomes
         * folderDefault.
         */
        @SuppressLint("RestrictedApi")
        fun launchFolderSelector(){
            var properties = DialogProperties()
            properties.selection_mode = DialogConfigs.SINGLE_MODE
            properties.selection_type = DialogConfigs.DIR_SELECT
            properties.extensions = null
            properties.root = Environment.getExternalStorageDirectory()

            val dialog = FilePickerDialog(requireActivity(), properties).apply {
                this.setTitle("SELECT A FOLDER")

                this.setDialogSelectionListener{ folder : Array<String> ->

                    prefs.folderDefault = folder[0]
                    Log.i("folderSelected", prefs.folderDefault)

                    // Setting a summary provider makes the row redraw, so assigning it again shows
                    // the new path at once.
                    setSummaryProvider_btnDirChooser()
                }
            }
            dialog.show()

        }

        /**
         * Maps folderStorage to a root directory. storage_phone and any unknown value give
         * external storage, while storage_sdcard gives null, so a caller must handle null.
         */
        private fun getStorageRoot () :File?{
            var path : File? = null
            var folderStorage = prefs.folderStorage

            when(folderStorage){
                storage_phone ->{ path = Environment.getExternalStorageDirectory() }
                storage_sdcard -> { path = null}
                else -> { path = Environment.getExternalStorageDirectory()}
            }

            return path
        }

        /**
         * Shows the not-set text when folderDefault is empty or still equals storageFolder; any
         * other value shows as "Path: " plus the folder. The lambda reads prefs each time the row
         * is drawn.
         */
        fun setSummaryProvider_btnDirChooser(){
            btnDirChooser.summaryProvider = Preference.SummaryProvider<Preference> {
                var curDir: String = prefs.folderDefault
                if(curDir == prefs.storageFolder || curDir.length == 0){
                    getString(R.string.spref_folders_folderpath_noset)
                }else {
                    "Path: " + curDir
                }

            }
    }

        /**
         * Opens a dialog for making a subfolder under folderDefault. Typing previews the full
         * path, Create makes the folder and keeps the dialog open, and SELECT PATH switches
         * folderDefault to the typed subfolder if that subfolder exists.
         */
        fun dialogCreateFolder(){

            val builder    = AlertDialog.Builder(requireActivity())
            val inflater   = requireActivity().layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_preference_createfolder, null)

            var tvPath: TextView = dialogView.findViewById<TextView>(R.id.tvNewFolderPath)
            tvPath.text = prefs.folderDefault

            var etFolder: EditText = dialogView.findViewById<EditText>(R.id.etFolder)
            etFolder.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) { }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                // The preview is rebuilt from folderDefault on every keystroke;
                // "/storage/emulated/0/DCIM" plus "Box1" shows "/storage/emulated/0/DCIM/Box1".
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val path = prefs.folderDefault
                    val folderName: String =etFolder.text()
                    tvPath.text = "" + path + "/" + folderName
                }
            })

            // A button inside the view does not dismiss the dialog, unlike the dialog's own
            // buttons, so several folders can be created in a row. An empty name only sets an
            // error on the field.
            dialogView.findViewById<Button>(R.id.btnCreate).setOnClickListener {
                var folderName: String =etFolder.text()
               if(folderName.length == 0){
                   etFolder.setError("Add a folder name!")
               }else{
                   createFolder(etFolder)

               }
            }


                // SELECT PATH passes the typed name to selectNewFolderPath and then closes the
                // dialog; CANCEL only closes it.
                builder.setTitle(R.string.spref_folders_folderpath_create_tit)
                        .setView(dialogView)
                        .setPositiveButton("SELECT PATH", DialogInterface.OnClickListener { dialogInterface, i ->

                            selectNewFolderPath(etFolder)
                            dialogInterface.dismiss()


                        })
                        .setNegativeButton("CANCEL", DialogInterface.OnClickListener { dialogInterface, i ->



                            dialogInterface.dismiss()
                        })

                builder.create().show()

        }

        /**
         * Moves folderDefault into the typed subfolder only if that subfolder already exists on
         * disk; "/x" plus "A" becomes "/x/A", and otherwise nothing changes. The summary provider
         * is reinstalled in both cases, which redraws the row.
         */
        fun selectNewFolderPath(et : EditText){
            var fullPath: String = prefs.folderDefault
            var folderName: String = et.text()
            var f = File(fullPath,folderName)
            if(f.exists()) {
                prefs.folderDefault = f.absolutePath
                var toast = Toast.makeText(requireActivity(), "New path selected!", Toast.LENGTH_SHORT)
                toast.show()
            }
                    setSummaryProvider_btnDirChooser()

        }

        /**
         * Returns true only for MEDIA_MOUNTED, the read-write state; read-only or removed storage
         * gives false. createFolder only logs the result.
         */
        fun isExternalStorageWritable() :Boolean{
            var state : String = Environment.getExternalStorageState()

            if(Environment.MEDIA_MOUNTED.equals(state)){
                return true
            }else{
                return false
            }
        }
        /**
         * Creates folderDefault plus the typed name, making missing parents through mkdirs.
         * Success is judged by exists() afterwards rather than by the mkdirs result, so true means
         * the folder was absent before and is present now. An existing folder sets a field error
         * and returns false, and an empty name does nothing and returns false.
         */
        fun createFolder(et: EditText) :Boolean{


            Log.i("isExternalWritable", isExternalStorageWritable().toString())
            var created : Boolean = false
            var path = File(prefs.folderDefault)
            var folder = et.text()
            Log.i("path", "FOLDER: "+path.absolutePath + "  || FOLDER: " +folder)
            if (folder.length != 0){
                var fileToCreate: File = File(path, folder)
                Log.i("fileToCreate", fileToCreate.absolutePath)
                if(!fileToCreate.exists()) {
                    Log.i("folder", "dont exist")
                    if (fileToCreate.mkdirs()) {
                        Log.i("folder is ", "created!")
                    }
                    if (fileToCreate.exists()) {
                        created = true
                        var toast = Toast.makeText(requireActivity(), "The folder ("+ folder+") has been created successfully!", Toast.LENGTH_SHORT)
                        toast.show()
                    }else{
                        var toast = Toast.makeText(requireActivity(),"There is a problem to create the folder: " + folder + "!", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } else{
                    Log.i("folder", "exist")
                    et.setError("This folder already exist!")
                }
            }

            return created
        }


        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
        }


    }



    // Edits values used in file names: the filename tag, five row hints, and the custom tag list
    // through tagsHelper.
    class FileFragment : PreferenceFragmentCompat() {
        lateinit var btnFileTag:  Preference

        lateinit var btnFileHint : Preference
        lateinit var btnFileTagCustom : Preference
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.files_preferences, rootKey)

            btnFileTag = findPreference<Preference>("key_file_tag")!!
            btnFileTag.setOnPreferenceClickListener {

                dialogFileTag()

                return@setOnPreferenceClickListener true
            }
            btnFileHint = findPreference<Preference>("key_file_row_hint")!!
            btnFileHint.setOnPreferenceClickListener {

                dialogFileHint()

                return@setOnPreferenceClickListener true
            }
            btnFileTagCustom = findPreference<Preference>("key_file_tag_custom")!!
            btnFileTagCustom.setOnPreferenceClickListener {

                tagsHelper(requireActivity()).dialogTagEdit()

                return@setOnPreferenceClickListener true
            }


            setSummaryProvider_btnFileTag()
        }

        /**
         * Fills five fields from fileRow1Hint to fileRow5Hint. SAVE writes all five back as typed,
         * empty text included, and CANCEL discards the edits.
         */
        fun dialogFileHint(){

            val builder  = AlertDialog.Builder(requireActivity())
            val inflater = requireActivity().layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_file_hint, null)
            var etHint1: EditText = dialogView.findViewById<EditText>(R.id.etHint1)
            etHint1.setText(prefs.fileRow1Hint)
            var etHint2: EditText = dialogView.findViewById<EditText>(R.id.etHint2)
            etHint2.setText(prefs.fileRow2Hint)
            var etHint3: EditText = dialogView.findViewById<EditText>(R.id.etHint3)
            etHint3.setText(prefs.fileRow3Hint)
            var etHint4: EditText = dialogView.findViewById<EditText>(R.id.etHint4)
            etHint4.setText(prefs.fileRow4Hint)
            var etHint5: EditText = dialogView.findViewById<EditText>(R.id.etHint5)
            etHint5.setText(prefs.fileRow5Hint)

                builder.setTitle(R.string.spref_file_row_hint_tit)
                        .setMessage(R.string.spref_file_row_hint_sum)
                        .setView(dialogView)
                        .setPositiveButton("SAVE", DialogInterface.OnClickListener { dialogInterface, i ->

                            prefs.fileRow1Hint = etHint1.text.toString()
                            prefs.fileRow2Hint = etHint2.text.toString()
                            prefs.fileRow3Hint = etHint3.text.toString()
                            prefs.fileRow4Hint = etHint4.text.toString()
                            prefs.fileRow5Hint = etHint5.text.toString()

                        })
                        .setNegativeButton("CANCEL", DialogInterface.OnClickListener { dialogInterface, i ->
                            dialogInterface.dismiss()
                        })

                        .create()
                        .show()


        }


        /**
         * SAVE stores the typed tag, even when it is empty, and reinstalls the summary provider so
         * the row shows the tag at once.
         */
        fun dialogFileTag(){

            val builder  = AlertDialog.Builder(requireActivity())
            val inflater = requireActivity().layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_preference_tag, null)
            var etTag: EditText = dialogView.findViewById<EditText>(R.id.etTag)
            etTag.setText(prefs.file_filename_tag)

            builder.setTitle(R.string.spref_file_tag_tit)
                    .setMessage(R.string.spref_file_tag_dialog_msg)
                    .setView(dialogView)
                    .setPositiveButton("SAVE", DialogInterface.OnClickListener { dialogInterface, i ->

                        prefs.file_filename_tag = etTag.text.toString()


                        setSummaryProvider_btnFileTag()
                        Log.i("Saved TAG", prefs.file_filename_tag)

                    })
                    .setNegativeButton("CANCEL", DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface.dismiss()
                    })

                    .create()
                    .show()



            }


        /**
         * Builds the tag row's summary: an empty tag shows "TAG: no set." and any other tag shows
         * "TAG: " plus the tag, read each time the row is drawn.
         */
        fun setSummaryProvider_btnFileTag(){
            btnFileTag.summaryProvider = Preference.SummaryProvider<Preference> {
                var tag = prefs.file_filename_tag

                if(tag.length == 0){
                    "TAG: no set."
                }else{
                    "TAG: " + tag
                }


            }
        }
    }

    class CodeFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.barcode_preferences, rootKey)
        }
    }



    class RenameFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.rename_preferences, rootKey)
        }
    }


    class WatermarkFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.watermark_preferences, rootKey)
        }
    }

    // Info rows for ad consent, store rating, licenses, app details and contact. Each key must
    // exist in info_preferences because of the !! lookups.
    class InfoFragment : PreferenceFragmentCompat() {
        lateinit var btnAdsConsent : Preference
        lateinit var btnRate : Preference
        lateinit var btnAbout : Preference
        lateinit var btnContact : Preference
        lateinit var btnLicenses : Preference

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.info_preferences, rootKey)

            btnAdsConsent = findPreference<Preference>("pref_admob_consent")!!
            btnAdsConsent.setOnPreferenceClickListener {

                // Passes the privacy-policy URL as a string resource id to
                // Cookies.settingsRequestConsent.
                Cookies(requireActivity()).settingsRequestConsent(R.string.consent_privacy_url)


                return@setOnPreferenceClickListener true
            }
            btnRate = findPreference<Preference>("key_info_rate")!!
            btnRate.setOnPreferenceClickListener {

                requireActivity().openGooglePlayURL()
                return@setOnPreferenceClickListener true
            }
            btnLicenses = findPreference<Preference>("key_info_licenses")!!
            btnLicenses.setOnPreferenceClickListener {

               loadLicenses()

                return@setOnPreferenceClickListener true
            }
            btnAbout = findPreference<Preference>("key_info_about")!!
            btnAbout.setOnPreferenceClickListener {

                openAndroidAppSettings()

                return@setOnPreferenceClickListener true
            }
            btnContact = findPreference<Preference>("key_info_contact")!!
            btnContact.setOnPreferenceClickListener {

                // Starts an email to a fixed feedback address with a fixed subject.
                email("feedback@mail.example", "INVPHOTOPLUS-SUGGESTION")
                return@setOnPreferenceClickListener true
            }



        }


        /**
         * Opens the system app-details screen for this package; the data URI is "package:" plus
         * the package name.
         */
        private fun openAndroidAppSettings(){
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", requireContext().packageName, null)

            intent.data = uri
            startActivity(intent)
        }
        /**
         * Reads txt/licenses.txt from assets and shows it in an alert whose only button, labelled
         * with the platform "no" string, dismisses it.
         */
        private fun loadLicenses(){
            val context = requireContext()

            val licenses_str : String = LHelper(context).loadAssetString("txt/licenses.txt")

            requireActivity().alert {
                title = "LICENSES"
                message = licenses_str
                negativeButton(android.R.string.no) {
                    it.dismiss()
                }
            }.show()

        }

    }
    // TITLE_TAG is the bundle key that onSaveInstanceState writes and onCreate reads for the
    // activity title.
    companion object {
        private const val TITLE_TAG = "settingsActivityTitle"
    }
}
