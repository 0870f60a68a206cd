/*
 * Lets the user rename and move an image shared to the app, building the new name from filename,
 * barcode, number, folder and temporary folder fields. Every field change runs getPath(false).
 * That call stores the fields in Prefs, asks a fresh Paths for the full path, shows it in tvPath
 * and, unless overwrite is on, advances etNum past files that already exist. Saving needs a
 * filename or barcode and storage permission. It then creates the target through getPath(true),
 * renames the shared file (filePathOld) onto it, broadcasts media scans and finishes. Barcode
 * scans started by initiateScanner come back through onActivityResult, where BTN_CODE_USED, set
 * before the scan, picks the field that receives the result.
 */
package com.garrozo.inventoryphotosplus.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.zxing.integration.android.IntentIntegrator
import com.garrozo.inventoryphotosplus.R
import com.garrozo.inventoryphotosplus.helper.Paths
import com.garrozo.inventoryphotosplus.helper.Prefs
import com.garrozo.inventoryphotosplus.helper.adload
import com.garrozo.inventoryphotosplus.helper.fileHelper
import com.garrozo.inventoryphotosplus.helper.folders.foldersHelper
import com.garrozo.inventoryphotosplus.helper.setTextFiltered
import com.garrozo.lilibrary.fromHtml
import com.garrozo.lilibrary.getPermission
import com.garrozo.lilibrary.textHTML
import com.garrozo.lilibrary.toInt
import com.garrozo.lilibrary.toast
import com.garrozo.lilibrary.toastNotImplemented
import com.garrozo.lilihelperlib.createFile
import com.garrozo.lilihelperlib.fileExist
import com.garrozo.lilihelperlib.getFilePath
import com.garrozo.lilihelperlib.openImageFile
import com.garrozo.lilihelperlib.permission.DexPermission

import java.io.File
import java.io.IOException

class RenameActivity : AppCompatActivity() {
    /**
     * Shows the permission snackbars for storage and camera when those permissions are missing.
     */
    private val dPermis = DexPermission(this)
    /**
     * Read by the last-image menu item and by the capture result in onActivityResult; set to an
     * empty string when a capture is canceled.
     */
    private var filePath: String? = null
    /**
     * Request code matched in onActivityResult to recognise an image-capture result.
     */
    private val REQUEST_IMAGE_CAPTURE = 1
    /**
     * Selects the field for the next scan result; it starts equal to CODE_FILENAME, so a scan goes
     * to the barcode field until initiateScanner changes it.
     */
    private var BTN_CODE_USED = 101
    private val CODE_FILENAME = 101
    private val CODE_FOLDERNAME = 102
    /**
     * Created in onCreate and used only by onImageCreated in onActivityResult; getPath and
     * getSimplePath build their own Paths instead.
     */
    lateinit var paths: Paths
    private var requestFileIntent: Intent? = null
    private var inputPFD: ParcelFileDescriptor? = null
    /**
     * Absolute path of the shared image, set in onCreate only when the resolved file exists; it is
     * the source for the preview click and for the rename, and stays null otherwise.
     */
    private var filePathOld: String? = null
    lateinit var prefs: Prefs


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rename)
        // Keeps the soft keyboard closed when the screen opens, even though the filename field can
        // take focus.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Prefs must exist before the listeners below, because every path rebuild reads and writes
        // it.
        prefs = Prefs(this)
        paths = Paths(this)

        val data = intent?.data
        when {
            // Only a single shared image is handled; any other intent just logs its data URI and
            // leaves filePathOld null, so saving later ends in the file-not-found toast.
            intent?.action == Intent.ACTION_SEND && intent?.type?.startsWith("image/") == true -> {
                val imageUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
                val path = imageUri!!.path
                val uriEncoded = imageUri.encodedPath
                // MediaStore lookup of the DATA column; here its result only goes to the log line.
                val imagePath: String? = getPath(imageUri)
                Log.i("URI", imageUri.toString() + " <-> " +path + " <-> " + uriEncoded + " <-> " + imagePath)

                // Google Photos content URIs are resolved through fileHelper's
                // getPathFromInputStreamUri, and all other URIs through getFilePath.
                if (imageUri.toString().startsWith("content://com.google.android.apps.photos.contentprovider")) {
                    if (imageUri != null) {
                        Log.i("URIPATH", "${fileHelper(this).getPathFromInputStreamUri(imageUri)} <-->")
                        val filePath = fileHelper(this).getPathFromInputStreamUri(imageUri)
                        val fileCheck = File(filePath)
                        if (fileCheck.exists()) {
                            // Glide loads the URI itself rather than the resolved file, and
                            // filePathOld is recorded only after the resolved file is confirmed to
                            // exist.
                            Glide.with(this)
                                .load(imageUri)
                                .into(findViewById<ImageView>(R.id.ivImage))
                            filePathOld = fileCheck.absolutePath
                        } else {
                            toast(this, "There is a problem to load the image!!\nImage: don't exist!")
                        }
                    }
                } else {
                    val fileCheck = getFilePath(imageUri)
                    if (fileCheck != null) {
                        if (fileCheck.exists()) {
                            Glide.with(this)
                                .load(imageUri)
                                .into(findViewById<ImageView>(R.id.ivImage))
                            filePathOld = fileCheck.absolutePath
                        } else {
                            toast(this, "There is a problem to load the image!!\nImage: don't exist!")
                        }
                    } else {
                        toast(this, "There is a problem to load the image!!\nImage: null.")
                    }
                }
            }
            else -> {
                Log.i("data", data.toString())
            }
        }



        // Toggles the preview and swaps the arrow icon on the label to match the new state.
        findViewById<TextView>(R.id.tvViewImage).setOnClickListener {
            if (findViewById<ImageView>(R.id.ivImage).visibility == View.VISIBLE){
                findViewById<ImageView>(R.id.ivImage).visibility = View.GONE
                findViewById<TextView>(R.id.tvViewImage).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0)
            } else if (findViewById<ImageView>(R.id.ivImage).visibility != View.VISIBLE){
                findViewById<ImageView>(R.id.ivImage).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvViewImage).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0)
            }
        }

        // Opens the full image in a viewer, but only when filePathOld points at an existing file.
        findViewById<ImageView>(R.id.ivImage).setOnClickListener {
            if (fileExist(filePathOld)){
                openImageFile(this, filePathOld!!)
            } else {
                toast(this, getString(R.string.toast_file_nottoshow))
            }
        }

        findViewById<ImageButton>(R.id.ivSave).setOnClickListener {
            onClickSaveButton()
        }

        // The folder dialog receives btnFolder; any change to the button text is picked up by the
        // onChangeFolder watcher, which rebuilds the path.
        findViewById<Button>(R.id.btnFolder).setOnClickListener {
            foldersHelper(this)
                .dialogFoldersSelect(findViewById<Button>(R.id.btnFolder))
        }

        // Repeated in onResume, so the switch is re-applied whenever the activity returns to the
        // foreground.
        prefs.setOverwritSwitcher(findViewById<Switch>(R.id.swOverwrite))


        // num is computed before checkIfExistInverse runs, so setText(num) replaces whatever the
        // loop wrote to etNum. That setText fires onChangeNum, and getPath(false) then moves the
        // number up again if its file exists. Example with etNum 5: num is 4, and if file 4 exists
        // the watcher advances to the next free number.
        findViewById<Button>(R.id.btnNumMinus).setOnClickListener {
            val num = toInt(findViewById<EditText>(R.id.etNum).text.toString(), 0) -1
            checkIfExistInverse(getPath(false))
            findViewById<EditText>(R.id.etNum).setText(num.toString())
        }
        // Example with etNum 5: num becomes 6, and setting it fires onChangeNum, whose
        // getPath(false) keeps increasing while files for 6, 7 and so on exist, unless overwrite
        // is on.
        findViewById<Button>(R.id.btnNumPlus).setOnClickListener {
            val num = toInt(findViewById<EditText>(R.id.etNum).text.toString(), 0) +1
            checkIfExist(getPath(false))
            findViewById<EditText>(R.id.etNum).setText(num.toString())
        }

        // Marks the barcode field as the target before scanning; the result is delivered in
        // onActivityResult.
        findViewById<ImageButton>(R.id.btnTakeCode).setOnClickListener {
            initiateScanner(findViewById<LinearLayout>(R.id.root), CODE_FILENAME)
        }

        // Same scan flow, but the result goes to the temporary folder field.
        findViewById<ImageButton>(R.id.btnTakeCodeFolderTemp).setOnClickListener {
            initiateScanner(findViewById<LinearLayout>(R.id.root), CODE_FOLDERNAME)
        }

        prefs.setKeyboardInput(findViewById<Button>(R.id.btnInputType), findViewById<EditText>(R.id.etFileName1))
        // Restores the last folder into btnFolder before the text watchers exist, so this restore
        // does not trigger a path rebuild.
        prefs.loadLastFolderUsed(findViewById<Button>(R.id.btnFolder))

        // Watchers are added last, after all fields have their start values.
        onChange()

        // Ad banner
        adload(this, findViewById(R.id.layout_ad)).loadAds()
    }

    /**
     * Adds one watcher to each of the five inputs; each change rebuilds the path. Calling it a
     * second time would add duplicate watchers, so every change would run twice.
     */
    fun onChange() {
        onChangeFilename()
        onChangeBarcode()
        onChangeNum()
        onChangeFolder()
        onChangeTempFolder()
    }

    /**
     * A new filename may reset etNum through Prefs before the path is rebuilt with the new name.
     */
    private fun onChangeFilename() {
        findViewById<EditText>(R.id.etFileName1).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                prefs.resetNumerationToNewFilename(findViewById<EditText>(R.id.etFileName1), findViewById<EditText>(R.id.etNum))
                getPath(false)
            }
            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) { }
            override fun afterTextChanged(arg0: Editable?) { }
        })
    }

    /**
     * Same as the filename watcher, but the numbering reset is keyed to the barcode field.
     */
    private fun onChangeBarcode() {
        findViewById<EditText>(R.id.etCode).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                prefs.resetNumerationToNewBarcode(findViewById<EditText>(R.id.etCode), findViewById<EditText>(R.id.etNum))
                getPath(false)
            }
            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) { }
            override fun afterTextChanged(arg0: Editable?) { }
        })
    }

    /**
     * Also fires for the setText calls made by the plus and minus buttons and by the collision
     * loops, so each of those changes re-enters getPath(false).
     */
    private fun onChangeNum() {
        findViewById<EditText>(R.id.etNum).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                getPath(false)
            }
            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) { }
            override fun afterTextChanged(arg0: Editable?) { }
        })
    }

    private fun onChangeFolder() {
        findViewById<Button>(R.id.btnFolder).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                getPath(false)
            }
            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) { }
            override fun afterTextChanged(arg0: Editable?) { }
        })
    }

    private fun onChangeTempFolder() {
        findViewById<EditText>(R.id.etTempFolder).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                getPath(false)
            }
            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) { }
            override fun afterTextChanged(arg0: Editable?) { }
        })
    }



    /**
     * Applies the numbering setting, stores the fields and builds the full target path.
     * createFolder is true only when saving, so typing never creates folders. Ends by bumping the
     * number past existing files, and gives the path of the number it stops at.
     */
    fun getPath(createFolder: Boolean) : String{
        // Runs before saveValues so that the number Prefs adjusts in etNum is the one stored and
        // used for the path.
        prefs.addFileNumeration(findViewById<EditText>(R.id.etNum))
        // Stores the current fields before the new Paths computes fullPath, so the path reflects
        // what is on screen.
        saveValues()
        val newPath = Paths(this).fullPath(createFolder)
        // Shows the folder and file parts in two colours, read from prefs after fullPath has run.
        findViewById<TextView>(R.id.tvPath).text = fromHtml(
            getString(R.string.string_filepath) +
                textHTML("BABAD5", prefs.lastFolderPath) +
                "<br>" +
                textHTML("6485CF", prefs.lastFilePath)
        )
        // The returned path may carry a higher number than the one passed in, because checkIfExist
        // can advance etNum first.
        return checkIfExist(newPath.absolutePath)
    }

    /**
     * Same as getPath but without addFileNumeration or checkIfExist, and with fullPath's default
     * argument; the collision loops call this to rebuild the path without starting a nested
     * collision loop of their own.
     */
    fun getSimplePath() : String{
        saveValues()
        val newPath = Paths(this).fullPath()
        findViewById<TextView>(R.id.tvPath).text = fromHtml(
            getString(R.string.string_filepath) +
                textHTML("BABAD5", prefs.lastFolderPath) +
                "<br>" +
                textHTML("6485CF", prefs.lastFilePath)
        )
        return newPath.absolutePath
    }

    /**
     * Copies the five inputs into Prefs; the folder is taken from the button label rather than
     * from an edit field.
     */
    fun saveValues(){
        prefs.file_filename = findViewById<EditText>(R.id.etFileName1).text.toString()
        prefs.file_barcode = findViewById<EditText>(R.id.etCode).text.toString()
        prefs.file_num = findViewById<EditText>(R.id.etNum).text.toString()
        prefs.folderSelected = findViewById<Button>(R.id.btnFolder).text.toString()
        prefs.folderSelectedTemp = findViewById<EditText>(R.id.etTempFolder).text.toString()
    }

    /**
     * At least one of filename or barcode is required; when both are empty the error is shown on
     * the filename field.
     */
    fun onClickSaveButton(){
        val fileNameEmpty = findViewById<EditText>(R.id.etFileName1).text.isEmpty()
        val fileCodeEmpty = findViewById<EditText>(R.id.etCode).text.isEmpty()

        if (fileNameEmpty && fileCodeEmpty){
            findViewById<EditText>(R.id.etFileName1).setError("File name or barcode cannot be empty!")
        } else {
            saveImageWithNewName(findViewById(R.id.root))
        }
    }
    /**
     * True only when both name fields are empty; the collision loops stop then.
     */
    private fun textIsEmpty() : Boolean{
        return findViewById<EditText>(R.id.etFileName1).text.isEmpty() &&
                findViewById<EditText>(R.id.etCode).text.isEmpty()
    }

    // prevent overwritten file; gives the path of the number it stops at
    private fun checkIfExist(pathStr: String): String {
        // With overwrite off, increments etNum and rebuilds the path until no file exists at it.
        // Example: if photo_3 exists and photo_4 does not, etNum goes from 3 to 4 and the path for
        // 4 is returned. With overwrite on, the input path comes back unchanged.
        if (!prefs.file_overwrite) {
            var path = pathStr
            while (fileExist(path) && !textIsEmpty()) {
                val num = toInt(findViewById<EditText>(R.id.etNum).text.toString(), 0) + 1
                // This setText also fires onChangeNum, which re-enters getPath(false) and this
                // method before the loop checks its own path again.
                findViewById<EditText>(R.id.etNum).setText(num.toString())
                Log.i("checkIfExist","++ $num")
                path = getSimplePath()
            }
            return path
        }
        return pathStr
    }

    // prevent overwritten file
    private fun checkIfExistInverse(oldPathStr: String) {
        // Mirror of checkIfExist that steps the number down while the file exists; it returns
        // nothing, and its only lasting effect is the text left in etNum.
        if (!prefs.file_overwrite) {
            var path = oldPathStr
            while (fileExist(path) && !textIsEmpty()) {
                val num = toInt(findViewById<EditText>(R.id.etNum).text.toString(), 0) - 1
                findViewById<EditText>(R.id.etNum).setText(num.toString())
                Log.i("checkIfExistInverse","-- $num")
                path = getSimplePath()
            }
        }
    }

    fun saveImageWithNewName(view: View) {
        // Without permission, only the explanatory snackbar is shown; the save is not retried from
        // here.
        if (getPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Create the File where the photo should go
            savePhotoToNewPath()
        } else {
            dPermis.setPermissionSnackbar(view, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "STORAGE PERMISSION",
                "This app use the storage permission to save the photos.",
                "You need storage permission to save the photos!")
        }
    }

    fun savePhotoToNewPath() {
        // A null result for filePathOld means no usable source image, which gives the long
        // not-found toast.
        val fileOldPath = createFile(filePathOld)
        if (fileOldPath != null) {
            var newFile: File? = null
            try {
                newFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                toast(this, getString(R.string.string_error_creatingthefile))
                return
            }
            // newFile is the target just created by createImageFile; createNewFile is reached only
            // when that file is present on disk.
            if (!newFile.exists()){
                toast(this, "This file exist!")
            } else {
                createNewFile(newFile)
            }
        } else {
            toast(this, "File not found! Use other image gallery to select the file!", Toast.LENGTH_LONG)
        }
    }


    /**
     * getPath(true) is the only call that allows folder creation; by this point the number has
     * already been advanced past existing files, unless overwrite is on.
     */
    fun createImageFile(): File {
        // Create an image file name
        val image = File(getPath(true))
        // The boolean result of createNewFile is not checked; the caller tests existence instead.
        image.createNewFile()
        return image
    }

    fun createNewFile(newFile: File){
        val oldFile = File(filePathOld)
        if (oldFile.exists()) {
            // Success is judged by the result of renameTo: newFile already exists as the empty
            // target that createImageFile made.
            if (oldFile.renameTo(newFile)){
                // The new file has been created!
                toast(this, "The new file has been created!")

                // Delete old file
                if (prefs.rename_delete_afterrename) {
                    // Runs only when the delete-after-rename setting is on; if the delete fails,
                    // nothing is reported beyond the missing log line.
                    val deleted = oldFile.delete()
                    if (deleted) Log.i("OLD FILE", "has been deleted!")
                }

                // Both locations are scanned, so the media store learns of the new file and
                // re-checks the old path.
                galleryAddPic(newFile.absolutePath)
                galleryAddPic(oldFile.absolutePath)
                // The activity closes only after a successful rename; a failed rename leaves the
                // screen open with a toast.
                finish()
            } else {
                toast(this, "There is a problem to rename the file!")
            }

        }
    }

    // function to initiate the scanning process using
    // the QR/Barcode scanner.
    fun initiateScanner(view: View, code_button: Int) {
        // Stored before the permission check, so the target field changes even when the scanner
        // does not start.
        BTN_CODE_USED = code_button
        if (getPermission(this, android.Manifest.permission.CAMERA)) {
            // Opens the camera and starts scanning the QR/Barcode.
            IntentIntegrator(this).initiateScan();
        } else {
            dPermis.setPermissionSnackbar(view, android.Manifest.permission.CAMERA,
            "CAMERA PERMISSION",
            "This app use the camera permission to use the QRCode /Barcode scanner",
            "You need camera permission to use the QRCode/Barcode scanner!")
        }
    }


    // Handles the result of the QR/Barcode scan and of the image capture.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns a result only for scanner requests; null contents mean the user backed out of
        // the scan.
        val result = IntentIntegrator.parseActivityResult(
            requestCode, resultCode, data);
        if (result != null) {
            if (result.contents == null) {
                toast(this, "Canceled!");
            } else {
                // Quando o codigo de barras é lido é exibido o resultado:
                when {
                    // Writing the field fires its text watcher, so the numbering and the shown
                    // path are rebuilt from the scanned value.
                    BTN_CODE_USED == CODE_FILENAME -> setTextFiltered(findViewById(R.id.etCode), result.contents)
                    BTN_CODE_USED == CODE_FOLDERNAME -> setTextFiltered(findViewById(R.id.etTempFolder), result.contents)
                }
            }
        }

        when {
            // A capture result: on success the fields are re-set to refresh the path, and
            // onImageCreated decides whether the photo is announced to the gallery.
            requestCode == REQUEST_IMAGE_CAPTURE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        reloadFileName()
                        try {
                            // Any exception here, including a null filePath hitting the non-null
                            // assertion, is caught and only printed.
                            if (paths.onImageCreated(filePath!!)) {
                                galleryAddPic(this.filePath!!)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        // Prefs decides, by its own settings, whether the barcode and filename are
                        // cleared after a photo.
                        prefs.deleteBarcodeAfterTakePhoto(findViewById<EditText>(R.id.etCode))
                        prefs.clearFilename(findViewById<EditText>(R.id.etFileName1), null, null)
                    }
                    Activity.RESULT_CANCELED -> {
                        this.filePath = "";
                        toast(this, "Canceled!");
                    }
                }
            }

        }
    }

    private fun reloadFileName(){
        // Setting the same text still fires the text watchers, which is what triggers the
        // numbering reset and path rebuild.
        findViewById<EditText>(R.id.etFileName1).setText(findViewById<EditText>(R.id.etFileName1).text.toString())
        findViewById<EditText>(R.id.etCode).setText(findViewById<EditText>(R.id.etCode).text.toString())
    }

    private fun galleryAddPic(currentPhotoPath: String) {
        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also { mediaScanIntent ->
            val f = File(currentPhotoPath)
            mediaScanIntent.data = Uri.fromFile(f)
            this.sendBroadcast(mediaScanIntent)
        }
    }


    // Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }
    /**
     * Each handled item returns true to consume the click; other ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_last_image -> {
                // Opens the last captured image only if filePath names an existing file; otherwise
                // a toast is shown.
                if (fileExist(filePath)){
                    openImageFile(this, filePath!!)
                } else {
                    toast(this, getString(R.string.toast_file_nottoshow))
                }
                true
            }
            R.id.action_help -> {
                // Opens the help page in BrowserActivity, passing the url and title as extras.
                val helpIntent = Intent(this, BrowserActivity::class.java)
                helpIntent.putExtra("url", getString(R.string.url_helper))
                helpIntent.putExtra("title", "HELP")
                startActivity(helpIntent)
                true
            }
            R.id.action_gallery -> {
                toastNotImplemented()
                true
            }
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Gets the Path out of a URI
    fun getPath(uri: Uri): String? {
        // retrieve the file path from the media store
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // Reads the MediaStore DATA column of the first row; null when the provider gives no
        // cursor, no such column or no row.
        val cursor = contentResolver.query(uri, projection, null, null, null) ?: return null
        val column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        val s = if (column_index >= 0 && cursor.moveToFirst()) cursor.getString(column_index) else null
        cursor.close()
        Log.i("getPath", "path: $s")

        return s
    }

    private fun handleSendImage(intent: Intent) {
        (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)?.let {
        }
    }

    /**
     * Re-applies the overwrite switch, keyboard mode and numbering after settings may have
     * changed; a change to etNum here fires its watcher and rebuilds the path.
     */
    override fun onResume() {
        super.onResume()

        prefs.setOverwritSwitcher(findViewById<Switch>(R.id.swOverwrite))
        prefs.setKeyboardInput(findViewById<Button>(R.id.btnInputType), findViewById<EditText>(R.id.etFileName1))
        prefs.addFileNumeration(findViewById<EditText>(R.id.etNum))
    }

}
