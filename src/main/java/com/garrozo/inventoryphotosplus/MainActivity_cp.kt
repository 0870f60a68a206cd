/*
 * Drives an inventory photo screen that names each photo from up to five filename rows, a barcode,
 * a running number, a folder and a temporary folder. Every edit to those fields goes through
 * getPath(false), which writes the fields to prefs, rebuilds the target path with Paths, shows it
 * in tvPath and, unless overwrite is on, moves the number forward past files that already exist. A
 * capture first creates an empty file at that path, then hands it to a camera app (or the EasyCam
 * activity) and remembers it in file_path. onActivityResult then registers the photo or deletes
 * the placeholder, and routes barcode scans into the barcode or temp-folder field. The lifecycle
 * callbacks sweep away zero-size files that never received a photo.
 */
package com.garrozo.inventoryphotosplus

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.zxing.integration.android.IntentIntegrator
import com.garrozo.inventoryphotosplus.activity.BrowserActivity
import com.garrozo.inventoryphotosplus.helper.DialogsHelper
import com.garrozo.inventoryphotosplus.helper.Paths
import com.garrozo.inventoryphotosplus.helper.Prefs
import com.garrozo.inventoryphotosplus.helper.adload
import com.garrozo.inventoryphotosplus.helper.fileHelper
import com.garrozo.inventoryphotosplus.helper.folders.foldersHelper
import com.garrozo.inventoryphotosplus.helper.tags.tagsHelper
import com.garrozo.inventoryphotosplus.helper.showFilePath
import com.garrozo.inventoryphotosplus.helper.fileSize
import com.garrozo.inventoryphotosplus.helper.setTextFiltered
import com.garrozo.inventoryphotosplus.helper.deleteIfCanceled
import com.garrozo.lilibrary.toInt_0
import com.garrozo.lilibrary.getPermission
import com.garrozo.lilibrary.openApp
import com.garrozo.lilibrary.fromHtml
import com.garrozo.lilihelperlib.fileExist
import com.garrozo.lilihelperlib.openImageFile
import com.garrozo.lilihelperlib.permission.DexPermission
import com.garrozo.lilihelperlib.variables.package_googlePhotos

import `in`.balakrishnan.easycam.CameraBundleBuilder
import `in`.balakrishnan.easycam.CameraControllerActivity
import `in`.balakrishnan.easycam.FileUtils
import `in`.balakrishnan.easycam.imageBadgeView.util.DensityUtils

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File
import java.io.IOException

class MainActivity_cp : AppCompatActivity() {

    /**
     * Number of the tutorial target now on screen, counted from 1; setLocationTapListener reads it
     * to decide which way to scroll.
     */
    private var actualTarget = 0
    lateinit var prefs: Prefs
    lateinit var paths: Paths
    /**
     * Absolute path of the file most recently handed to the camera; it is reused when the result
     * arrives and by the "last image" menu item.
     */
    private var file_path: String? = null
    private val dPermis = DexPermission(this)
    /**
     * Request code for the external camera; the EasyCam activity uses the literal 214 and the OCR
     * capture uses 50, so onActivityResult can tell the three apart.
     */
    private val REQUEST_IMAGE_CAPTURE = 1

    private val REQUEST_IMAGE_CAPTURE_OCR = 50
    private var list: Array<String>? = null

    /**
     * Remembers which scan button started the scanner, because the scan result itself does not say
     * where it should go; it starts equal to CODE_FILENAME.
     */
    private var BTN_CODE_USED = 101
    private val CODE_FILENAME = 101
    private val CODE_FOLDERNAME = 102

    //OCR TEXT
    private val DATA_PATH = (Environment.getExternalStorageDirectory()).toString() + "/Tess"
    private val TESS_DATA = "/tessdata"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shot's path outlives a recreation while the camera app is open.
        file_path = savedInstanceState?.getString("file_path")
        // prefs and paths are created right after the layout and before any listener is attached,
        // because every watcher ends in getPath, which uses prefs.
        setContentView(R.layout.activity_main)

        // Keeps the soft keyboard closed when the screen opens, even if a text field takes focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        prefs = Prefs(this)
        paths = Paths(this)

        //Initiate UI elements
        ivTake.setOnClickListener {
            onClickTakeButton()
            // The path view is scrolled after the tap so the newly computed path is visible.
            scrollToBotton()
        }

        //Set Folders (Button)
        btnFolder.setOnClickListener {
            // The folder button opens a chooser; the text it puts on btnFolder reaches getPath
            // through the watcher from onChangeFolder.
            foldersHelper(this).dialogFoldersSelect(btnFolder)
        }

        //Custom tags, refreshing the path after a tag is chosen
        tagsHelper(this).dialogGetTagsList(btnCustomTAG) { getPath(false) }

        //Overwrite
        prefs.setOverwritSwitcher(swOverwrite)//Set the switch if has value or not

        //Set numworker (-1 and +1)
        btnNumMinus.setOnClickListener {
            // The new number is computed from the field before the existence check, and that value
            // is what ends up in the field afterwards.
            val num: Int = etNum.text.toString().toInt_0(0) - 1
            checkIfExistInverse(getPath(false));
            etNum.setText(num.toString())
        }
        btnNumPlus.setOnClickListener {
            // The plus button first lets checkIfExist move past taken numbers for the current
            // path, then writes current + 1.
            val num: Int = etNum.text.toString().toInt_0(0) + 1
            checkIfExist(getPath(false));
            etNum.setText(num.toString())
        }

        //Scanner Button
        btnTakeCode.setOnClickListener {
            // Both scan buttons share the scanner and differ only in the code stored in
            // BTN_CODE_USED.
            initiateScanner(root, CODE_FILENAME)
        }
        //Scanner Button2
        btnTakeCodeFolderTemp.setOnClickListener {
            initiateScanner(root, CODE_FOLDERNAME)
        }
        //SCAN TEXT / OCR
        btnTakeText.setOnClickListener {
            Toast.makeText(this, "This function is not Implemented!", Toast.LENGTH_SHORT).show()
        }

        //Keyboard Info
        setKeyboardInput()

        //Save the input values in case of leave the activity
        //Paths
        prefs.loadLastFolderUsed(btnFolder)
        //Filename
        prefs.loadRows(etFileNameInput, etFileNameInput2, etFileNameInput3, etFileNameInput4, etFileNameInput5 )
        //Detect change on Filename
        onChange()

        //Ad
        adload(this,layout_ad).loadAds()

        //Tutorial
        loadTapViewUserHelper()

        // Registered last, once root and layout_ad exist from setContentView.
        keyboardVisibilityObserver()
    }

    /**
     * Links each input that takes part in the file name to a path refresh, so tvPath always
     * matches the fields.
     */
    private fun onChange() {
        onChangeFilename()
        onChangeBarcode()
        onChangeNum()
        onChangeFolder()
        onChangeTempFolder()
    }

    /**
     * Every row passes the first row's field and etNum to resetNumerationToNewFilename, so a
     * change in any row is judged against row one; after that the path is rebuilt.
     */
    private fun onChangeFilename() {
        etFileName1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //Detect the keyBackspace Is only used when delete the last row in case of exist the file add (1)
                prefs.resetNumerationToNewFilename(etFileName1, etNum)//Reset to 0 if is new and Backspace if its necesary, if is going down count is 0
                getPath(false)
            }

            override fun afterTextChanged(s: Editable) {}
        })
        etFileName2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                prefs.resetNumerationToNewFilename(etFileName1, etNum)
                getPath(false)
            }

            override fun afterTextChanged(s: Editable) {}
        })
        etFileName3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                prefs.resetNumerationToNewFilename(etFileName1, etNum)
                getPath(false)
            }
            override fun afterTextChanged(s: Editable) {}
        })
        etFileName4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                prefs.resetNumerationToNewFilename(etFileName1, etNum)
                getPath(false)
            }
            override fun afterTextChanged(s: Editable) {}
        })
        etFileName5.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                prefs.resetNumerationToNewFilename(etFileName1, etNum)
                getPath(false)
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun onChangeBarcode() {
        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A changed barcode may restart the numbering in the same way a changed filename
                // does, before the path is refreshed.
                prefs.resetNumerationToNewBarcode(etCode, etNum)//Reset to 0 if is new and Backspace if its necesary
                getPath(false)
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun onChangeNum() {
        // Besides manual edits, this watcher also fires on each setText made by checkIfExist and
        // checkIfExistInverse, so those loops run getPath again from inside.
        etNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                getPath(false)
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun onChangeFolder() {
        // btnFolder's text is the selected folder, so watching its text catches changes made by
        // the folder dialog and by loadLastFolderUsed after startup.
        btnFolder.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                getPath(false)
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun onChangeTempFolder() {
        etTempFolder.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                getPath(false)
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Steps run in a fixed order: numbering is applied to etNum, the fields are written to prefs,
     * and only then are Paths and showFilePath called, which get only the context and not the
     * fields. createFolder is true only when called from createImageFile, just before a file is
     * written.
     */
    fun getPath(createFolder: Boolean): String {
        prefs.addFileNumeration(etNum)//if is necesary add (X). This function have also a verification
        saveValues()
        var fullPath: File = Paths(this).fullPath(createFolder)
        tvPath.text = fromHtml(showFilePath(this)) //its global path
        //If overwrite is not enable. Add +1 if the file exist
        return checkIfExist(fullPath.absolutePath)
    }

    /**
     * Same as getPath without the numbering step or the existence check, so the check loops can
     * read the path for a new number without starting a check of their own.
     */
    fun getSimplePath(): String {
        saveValues()
        var fullPath: File = Paths(this).fullPath()
        tvPath.text = fromHtml(showFilePath(this)) //its global path
        return fullPath.absolutePath
    }

    fun saveValues(){
        // The five rows are merged by prefs.fileNameRows into a single stored filename.
        prefs.setFile_filename(prefs.fileNameRows(etFileName1,etFileName2,etFileName3,etFileName4,etFileName5))
        prefs.setFile_barcode(etCode.text.toString())
        prefs.setFile_num(etNum.text.toString())
        prefs.setFolderSelected(btnFolder.text.toString())
        prefs.setFolderSelectedTemp(etTempFolder.text.toString())
    }

    fun onClickTakeButton(){
        // A photo needs at least the first filename row or the barcode; otherwise the error
        // appears on row one and no camera starts.
        if (( etFileName1.text!!.isEmpty() ) && (etCode.text!!.isEmpty())) {
            etFileName1.error = "File name or barcode cannot be empty!"
        } else {
            //Internal camera
            if (prefs.getMore_internal_camera()){
                takeInternalCamera()
            }else{
                initiateCamera(root)
            }
        }
    }

    /**
     * The same emptiness test as onClickTakeButton, used to stop the numbering loops when no name
     * can be formed.
     */
    private fun textIsEmpty() :Boolean{
        if ((etFileName1.text!!.isEmpty()) && (etCode.text!!.isEmpty())) {
            return true
        }
        return false
    }

    /**
     * Returns path as it is when overwrite is on. Otherwise it raises etNum and reads the new path
     * until it finds a file that is missing or has zero length. A zero-length file, such as the
     * placeholder createImageFile makes, does not count as taken. Example: with etNum at 3 and a
     * non-empty photo already at number 3, the field becomes 4, and if number 4 is free that path
     * is returned.
     */
    private fun checkIfExist(path : String): String{
        //If overwrite is not enable. Add +1 if the file exist, and give the path it stops at
        if(!prefs.getFile_overwrite()) {
            var path2 = path
            while (fileExist(path2) && !textIsEmpty() && File(path2).length() != 0L) {
                var num: Int = etNum.text.toString().toInt_0(0) + 1
                etNum.setText(num.toString())
                Log.i("checkIfExist", "++ " + num)
                path2 = getSimplePath()//its global
            }
            return path2
        }
        return path
    }

    /**
     * Moves the number down while a file exists at the path; unlike checkIfExist it does not skip
     * zero-length files, and it returns nothing.
     */
    private fun checkIfExistInverse(path : String){
        //If overwrite is not enable. Subtract 1 while the file exist
        if(!prefs.getFile_overwrite()) {
            var path2 = path
            while (fileExist(path2) && !textIsEmpty()) {
                var num: Int = etNum.text.toString().toInt_0(0) - 1
                etNum.setText(num.toString())
                Log.i("checkIfExistInverse", "-- " + num)
                path2 = getSimplePath()//its global
            }
        }
    }

    fun initiateCamera(view: View) {
        // Camera permission is checked before storage permission; only the first one missing gets
        // a snackbar, and takePhotoIntent runs only when both are granted.
        if (getPermission(this, android.Manifest.permission.CAMERA)) {
            if(getPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                takePhotoIntent()
                Log.i("test", "initiateCamera")
            }else{
                dPermis.setPermissionSnackbar(view, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,"STORAGE PERMISSION","This app use the storage permission to save the photos.","You need storage permission to save the photos!")
            }
        } else {
            dPermis.setPermissionSnackbar(view, android.Manifest.permission.CAMERA,"CAMERA PERMISSION","This app use the camera permission to take photos.","You need camera permission to take photos!")
        }
    }

    private fun takePhotoIntent(){
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Nothing happens when no installed app can handle ACTION_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // When the file cannot be created, only a toast appears, photoFile stays null and
                // no camera starts.
                Toast.makeText(this, R.string.string_error_creatingthefile, Toast.LENGTH_SHORT).show()
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string has to match the FileProvider authority declared in the app
                // manifest, or getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(
                    this,
                    "com.garrozo.inventoryphotosplus.fileprovider",
                    photoFile
                )

                // Lets the camera app write into the content URI given in EXTRA_OUTPUT.
                takePictureIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                Log.i("takePhotoIntentEdit", "START")
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
                // Recorded so onActivityResult knows which file to register or delete;
                // onSaveInstanceState keeps it if the activity is recreated while the camera is
                // open.
                file_path = photoFile.absolutePath
            }
        }
    }

    @Throws(IOException::class)
    fun createImageFile(): File {
        // getPath(true) creates the folders and applies the numbering, so the empty file is
        // created at the next free number.
        val file = File(getPath(true))//Always create the directory
        // createNewFile returns false when the file already exists, and that result is ignored;
        // the existing file is reused.
        file.createNewFile()
        Log.i("Creating File", "created at " + file.getAbsolutePath()+", size: "+ fileSize(file))
        // The path is also stored in prefs, separately from file_path.
        prefs.setLast_file_path(file.getAbsolutePath())
        return file;
    }

    fun initiateScanner(view: View, code_button: Int) {
        // Set before scanning starts, so the result is written to the field that matches the
        // button.
        BTN_CODE_USED = code_button
        if (getPermission(this, android.Manifest.permission.CAMERA)) {
            val integrator = IntentIntegrator(this)
            // The scanner's answer arrives through onActivityResult and is read there with
            // IntentIntegrator.parseActivityResult.
            integrator.initiateScan()
        } else {
            dPermis.setPermissionSnackbar(view,android.Manifest.permission.CAMERA, "CAMERA PERMISSION","This app use the camera permission to use the QRCode /Barcode scanner","You need camera permission to use the QRCode/Barcode scanner!")
        }
    }
    
    private fun initiateOCRText(view: View) {
        // Camera, read-storage and write-storage permissions are checked in that order; the first
        // one missing gets a snackbar and stops the chain.
        if (getPermission(this, android.Manifest.permission.CAMERA)) {
            if(getPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if(getPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    dispatchTakePictureOCRTextIntent()
                }else{
                    dPermis.setPermissionSnackbar(view, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,"WRITE_EXTERNAL_STORAGE","This app use the WRITE_EXTERNAL_STORAGE permission to use the Text Reader scanner","You need WRITE_EXTERNAL_STORAGE permission to use the Text Reader scanner!")
                }
            }else{
                dPermis.setPermissionSnackbar(view, android.Manifest.permission.READ_EXTERNAL_STORAGE,"READ_EXTERNAL_STORAGE","This app use the READ_EXTERNAL_STORAGE permission to use the Text Reader scanner","You need READ_EXTERNAL_STORAGE permission to use the Text Reader scanner!")
            }
        } else {
            dPermis.setPermissionSnackbar(view, android.Manifest.permission.CAMERA,"CAMERA PERMISSION","This app use the camera permission to use the Text Reader scanner","You need camera permission to use the Text Reader scanner!")
        }
    }

    private fun dispatchTakePictureOCRTextIntent() {
        // No EXTRA_OUTPUT is given, so the camera app returns only a small bitmap in the "data"
        // extra, which the OCR branch of onActivityResult reads.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_OCR)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Paired with the restore at the start of onCreate.
        outState.putString("file_path", file_path)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("onActivityResult", "$requestCode, $resultCode, $data")
        // parseActivityResult returns null for request codes that do not belong to the scanner, so
        // the camera results below skip this branch.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Null contents means the scan was backed out of.
            if (result.contents == null) {
                Toast.makeText(this, "Canceled!", Toast.LENGTH_SHORT).show()
            } else {
                val allText = result.contents
                if (BTN_CODE_USED == CODE_FILENAME){
                    // The scanned text goes through setTextFiltered into the barcode field, and
                    // that field's watcher then refreshes the path.
                    setTextFiltered(etCode,allText)//remove forbidden characters
                }else if (BTN_CODE_USED == CODE_FOLDERNAME) {
                    setTextFiltered(etTempFolder,allText)//remove forbidden characters
                }
            }
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // Putting the same text back fires the watchers; the new photo now has a nonzero
                // size, so checkIfExist moves the number on for the next shot.
                reloadFileName()//add text changed
                try {
                    // The photo is passed to the media scanner only when paths.onImageCreated
                    // returns true; any exception, including a null file_path, is caught and
                    // logged so the clean-up below still runs.
                    if(paths.onImageCreated(file_path!!)){//Run if the image is create
                        galleryAddPic(file_path!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The barcode and the first three filename rows are cleared for the next item,
                // while rows four and five stay.
                prefs.deleteBarcodeAfterTakePhoto(etCode)//Delete barcode for next file name
                prefs.clearFilename(etFileName1,etFileName2,etFileName3)//Clear Filename Row (keep last row)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Canceled!", Toast.LENGTH_SHORT).show()
                // The empty placeholder made before launch is handed to deleteIfCanceled, and
                // file_path is cleared.
                deleteIfCanceled( File(file_path!!) )
                file_path=""
            }

            // Capture  Internal Camera Results
        } else if (requestCode == 214 && resultCode == Activity.RESULT_OK) {
            // EasyCam returns its result as a string array in "resultData"; it is stored in list
            // and logged.
            list = data!!.getStringArrayExtra("resultData")
            Log.i("result Internal", list.toString())
        }

        // OCR CODES FOR TEXT
        if (requestCode == REQUEST_IMAGE_CAPTURE_OCR && resultCode == Activity.RESULT_OK) {
            // The OCR branch reads the thumbnail from the "data" extra and does nothing more with
            // it.
            val extras = data?.extras
            val imageBitmap = extras?.get("data") as Bitmap
        }
    }

    private fun reloadFileName(){
        // Each setText fires that field's TextWatcher even when the text is unchanged, which is
        // what makes the path refresh.
        etFileName1.setText(etFileName1.text.toString())
        etCode.setText(etCode.text.toString())
    }
    private fun galleryAddPic(currentPhotoPath: String) {
        try {
            // Asks the media scanner to index the new file so it appears in gallery apps; a
            // failure only shows a toast.
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val contentUri = Uri.fromFile(File(currentPhotoPath))
            mediaScanIntent.data = contentUri
            this.sendBroadcast(mediaScanIntent)
        } catch (ex: Exception) {
            Toast.makeText(this, "Error adding the image to gallery!", Toast.LENGTH_SHORT).show()
        }
    }

    //USER TACVIEW
    private fun loadTapViewUserHelper() {
        // The tutorial starts by itself only until it has once been played to the end; cancelling
        // it leaves the flag unset.
        if (!prefs.getTutorial_loaded()){
            showTapViewUserHelperTutorial()
        }
    }

    private fun showTapViewUserHelperTutorial() {
        // Starts at 1 to match the first target; onSequenceStep moves it up as each target is
        // dismissed.
        actualTarget = 1
        TapTargetSequence(this)
            .targets(
                TapTarget.forView(etFileName1, getString(R.string.tutorial_01_title), getString(R.string.tutorial_01_msg)).cancelable(true).transparentTarget(true).targetRadius(70),
                TapTarget.forView(etFileName1, getString(R.string.tutorial_02_tit_filename),getString(R.string.tutorial_02_msg_filename)).cancelable(true).transparentTarget(true).targetRadius(70),
                TapTarget.forView(ivTake, getString(R.string.tutorial_03_tit_btn),getString(R.string.tutorial_03_msg_btn)).cancelable(true).transparentTarget(true).targetRadius(70),
                TapTarget.forView(btnInputType, getString(R.string.tutorial_04_tit_key), getString(R.string.tutorial_04_msg_key)).cancelable(true).transparentTarget(true).targetRadius(70),
                TapTarget.forView(btnTakeCode, getString(R.string.tutorial_05_tit_barcode), getString(R.string.tutorial_05_msg_barcode)).cancelable(true).transparentTarget(true).targetCircleColor(R.color.color_blue),
                TapTarget.forView(etNum, getString(R.string.tutorial_06_tit_filenumber), getString(R.string.tutorial_06_msg_filenumber)).cancelable(true).transparentTarget(true).targetRadius(70),
                TapTarget.forView(btnFolder, getString(R.string.tutorial_07_tit_folders), getString(R.string.tutorial_07_msg_folders)).cancelable(true).transparentTarget(true).targetRadius(70),
                TapTarget.forView(btnTakeCodeFolderTemp, getString(R.string.tutorial_08_tit_tempfolders), getString(R.string.tutorial_08_msg_tempfolders)).cancelable(true).transparentTarget(true).targetRadius(70),
                TapTarget.forView(tvPath, getString(R.string.tutorial_09_tit_filepath), getString(R.string.tutorial_09_msg_filepath)).cancelable(true).transparentTarget(true).targetRadius(70),
                TapTarget.forView(tvPath, getString(R.string.tutorial_tit_information), getString(R.string.tutorial_msg_information)).cancelable(true).transparentTarget(true).targetRadius(70)
            )
            .listener(object : TapTargetSequence.Listener {
                override fun onSequenceFinish() {
                    Toast.makeText(this@MainActivity_cp, getString(R.string.tutorial_toast_congrats), Toast.LENGTH_LONG).show()
                    // Only finishing the whole sequence records that the tutorial was seen.
                    prefs.setTutorial_loaded( true )
                }
                override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
                    // After step n finishes, actualTarget becomes n + 1, the number of the target
                    // about to be shown, and the layout is scrolled for it.
                    actualTarget++; Log.i("Target", actualTarget.toString())
                    setLocationTapListener()
                }
                override fun onSequenceCanceled(lastTarget: TapTarget) {
                    Toast.makeText(this@MainActivity_cp, getString(R.string.tutorial_toast_cancel), Toast.LENGTH_LONG).show()

                }
            })
            .start()
    }

    private fun setLocationTapListener() {
        // Targets 6 to 8 (etNum, btnFolder, btnTakeCodeFolderTemp) get the layout scrolled down;
        // every other target gets it scrolled up.
        if (actualTarget == 6 || actualTarget == 7 || actualTarget == 8){
            scrollToBottonLayout()
        }else{
            scrollToTopLayout()
        }
    }

    private fun setKeyboardInput() {
        // Called in onCreate and again in onResume, so a keyboard type changed on another screen
        // is applied when the user returns.
        prefs.setKeyboardInputMultiple(btnInputType, etFileName1,etFileName2,etFileName3)
    }

    private fun scrollToBotton() {
        // post defers the scroll until the pending layout pass has run, so fullScroll sees the
        // final content height.
        scrollPath.post(Runnable { scrollPath.fullScroll(ScrollView.FOCUS_DOWN) })
    }
    private fun scrollToBottonLayout() {
        scrollRoot.post(Runnable { scrollRoot.fullScroll(ScrollView.FOCUS_DOWN) })
    }
    private fun scrollToTopLayout() {
        scrollRoot.post(Runnable { scrollRoot.fullScroll(ScrollView.FOCUS_UP) })
    }
    private fun inputFilters() {
    }
    //Write to internal storage and TAKE information from internal camera application
    private fun takeInternalCamera(){
        // Opens EasyCam in single-photo mode. Its photos go into a bucket named after this class,
        // which onDestroy empties through FileUtils.clearAllFiles with the same name. The result
        // returns under request code 214.
        val intent = Intent(this, CameraControllerActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val builder = CameraBundleBuilder()
            .setFullscreenMode(false)
            .setDoneButtonString("Add")
            .setSinglePhotoMode(true)
            .setMax_photo(1)
            .setManualFocus(true)
            .setBucketName(javaClass.name)
            .setPreviewEnableCount(false)
            .setPreviewIconVisiblity(false)
            .setPreviewPageRedirection(true)
            .setEnableDone(false)
            .setClearBucket(true)
        val bundle = builder.createCameraBundle()
        intent.putExtra("inputData", bundle)
        startActivityForResult(intent, 214)
    }

    private fun keyboardVisibilityObserver() {
        // Runs on every layout pass of root to track whether the soft keyboard is open.
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (null != root) {
                    // The space the window's root view has beyond root is taken as the keyboard's
                    // height. Example: root view 2000 px and root 1300 px give a difference of 700
                    // px; at 3 px per dp the 200 dp limit is 600 px, so the ad is hidden.
                    val heightDiff = root.getRootView().height - root.height
                    if (heightDiff > DensityUtils.dpToPx(200F)) {
                        // Keyboard shown: hide the ad
                        layout_ad.visibility = View.GONE
                    } else {
                        layout_ad.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        // Returning true makes the menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Each handled item returns true; any other id goes to the superclass.
            R.id.action_settings -> {
                DialogsHelper(this).goToSettings(root)
                true
            }
            R.id.action_help -> {
                val intent = Intent(this, BrowserActivity::class.java)
                intent.putExtra("url", getString(R.string.url_helper))
                intent.putExtra("title", "HELP")
                startActivity(intent)
                true
            }
            R.id.action_tutorial -> {
                showTapViewUserHelperTutorial()
                true
            }
            R.id.action_last_image -> {
                // Opens the file from the last capture only if it still exists; a cancelled
                // capture has cleared file_path.
                if (fileExist(file_path)) {
                    openImageFile(this, file_path!!)
                } else {
                    Toast.makeText(this, getString(R.string.toast_file_nottoshow), Toast.LENGTH_SHORT).show()
                }
                true
            }
            R.id.action_gallery -> {
                // Launches the app whose package is package_googlePhotos instead of an in-app
                // gallery.
                openApp(package_googlePhotos)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        // Settings can change on other screens, so switches, keyboard type, numbering, rows,
        // barcode hint and section visibility are read from prefs again each time the screen
        // returns.
        prefs.setOverwritSwitcher(swOverwrite)//On resume is refresh
        setKeyboardInput()//On resume is refresh
        prefs.addFileNumeration(etNum)//if is necesary add (X). This function have also a verification

        //LAYOUTS
        prefs.loadRows(etFileNameInput, etFileNameInput2, etFileNameInput3, etFileNameInput4, etFileNameInput5 )

        //Hint Barcode
        etCodeInput.setHint(prefs.getBarcode_hint())
        //Tags
        prefs.showLayouts(layoutPath,layoutFileName,layoutBarcode,layoutNumeration,layoutMoreOptions,layoutFolders,btnCustomTAG)
    }

    override fun onDestroy() {
        // Removes zero-size files such as placeholders the camera never wrote to, then clears the
        // EasyCam bucket that takeInternalCamera filled.
        fileHelper(this).destroy0SizeFiles()
        FileUtils.clearAllFiles(this,javaClass.name)//Remove the photos was not use (onBackPress - not save)
        super.onDestroy()
    }

    override fun onPause() {
        // The same sweep runs on pause and on stop, so a placeholder is removed even if the
        // activity is never destroyed.
        fileHelper(this).destroy0SizeFiles()
        super.onPause()
    }

    override fun onStop() {
        fileHelper(this).destroy0SizeFiles()
        super.onStop()
    }

}
