/*
 * Builds a photo file path from up to five name rows, a barcode, a number, a folder and a
 * temporary folder, shows it in tvPath, and has a camera save the shot at that path. Every edit to
 * those inputs runs getPath(false): saveValues stores the inputs in Prefs, Paths builds the path,
 * tvPath is refreshed, and, unless overwrite is on, checkIfExist raises the number until the path
 * is free. A photo is taken either with the easycam activity or with the system camera, which
 * writes into an empty placeholder made by createImageFile through a FileProvider URI.
 * onActivityResult then either hands the file to Paths and the media scanner or deletes the
 * placeholder on cancel. ZXing scans fill the barcode or temp-folder field, chosen by
 * BTN_CODE_USED. file_path is the state shared across the launch and the result, and it is kept
 * through recreation.
 */
package com.garrozo.inventoryphotosplus

import android.Manifest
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
import com.garrozo.inventoryphotosplus.helper.fileSize
import com.garrozo.inventoryphotosplus.helper.showFilePath
import com.garrozo.inventoryphotosplus.helper.setTextFiltered
import com.garrozo.inventoryphotosplus.helper.deleteIfCanceled
import com.garrozo.inventoryphotosplus.helper.folders.foldersHelper
import com.garrozo.inventoryphotosplus.helper.tags.tagsHelper
import com.garrozo.lilibrary.fromHtml
import com.garrozo.lilibrary.getPermission
import com.garrozo.lilibrary.openApp
import com.garrozo.lilibrary.toInt_0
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

/**
 * The text fields hold the working values. Prefs receives a copy on every change, and each
 * Paths.fullPath call comes after saveValues, so the path is built only after the current field
 * contents are stored.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Tutorial step counter. showTapViewUserHelperTutorial sets it to 1, each onSequenceStep adds
     * one, and setLocationTapListener scrolls according to it.
     */
    private var actualTarget                                     = 0

    /**
     * Absolute path of the placeholder handed to the system camera. takePhotoIntent sets it,
     * onActivityResult and the "last image" menu item read it, and a cancel resets it to "". It
     * stays null until the first shot.
     */
    private var file_path: String?     = null
    /**
     * String array the easycam activity returns under "resultData". It is only logged.
     */
    private var list: Array<String>?   = null

    /**
     * Both lateinit fields are assigned near the top of onCreate, before any listener that uses
     * them is attached. Touching them earlier would throw UninitializedPropertyAccessException.
     */
    lateinit var prefs:Prefs
    lateinit var paths:Paths
    /**
     * Built at field initialisation with the activity as argument, before onCreate runs. The
     * permission snackbars use it.
     */
    private val dPermis                = DexPermission(this)
    /**
     * Request code for the system-camera shot, matched in onActivityResult. 65 is kept apart for
     * the thumbnail-only capture.
     */
    private val REQUEST_IMAGE_CAPTURE      = 1
    private val REQUEST_IMAGE_CAPTURE_OCR  = 50
    /**
     * The scanner result does not say which button started it, so initiateScanner stores the
     * button's code here and onActivityResult reads it. It starts at 101, which is CODE_FILENAME.
     */
    private var BTN_CODE_USED              = 101
    private val CODE_FILENAME              = 101  // Scanned code goes to the barcode field
    private val CODE_FOLDERNAME            = 102  // Scanned code goes to the temp folder field
    private val DATA_PATH                  = Environment.getExternalStorageDirectory().toString() + "/Tess"
    private val TESS_DATA                  = "/tessdata"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shot's path outlives a recreation while the camera app is open.
        file_path = savedInstanceState?.getString("file_path")
        // Must come before any use of the synthetic view properties below, since they look views
        // up in this layout.
        setContentView(R.layout.activity_main)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Prefs and Paths are created before the listeners and loads below, all of which call into
        // them.
        prefs = Prefs(this)
        paths = Paths(this)

        // After the take action, the path scroll view is moved to its end.
        ivTake.setOnClickListener {
            onClickTakeButton()
            scrollToBotton()
        }

        btnFolder.setOnClickListener {
            foldersHelper(this).dialogFoldersSelect(btnFolder)
        }

        // The callback refreshes the path once a tag has been chosen.
        tagsHelper(this).dialogGetTagsList(btnCustomTAG){ getPath(false) }
        prefs.setOverwritSwitcher(swOverwrite)

        // The new number is read from etNum through toInt_0(0). checkIfExistInverse runs on the
        // current path first, and only then is the decremented value set. That setText fires the
        // etNum watcher and getPath(false), so checkIfExist can raise the number again if the path
        // for the lower number holds a non-empty file.
        btnNumMinus.setOnClickListener {
            val new_num = etNum.text.toString().toInt_0(0).minus(1)
            checkIfExistInverse(getPath(false))
            etNum.setText(new_num.toString())
        }
        // Same order as minus: checkIfExist on the current path, then setText with the incremented
        // value, which fires the etNum watcher and rebuilds the path.
        btnNumPlus.setOnClickListener {
            val new_num = etNum.text.toString().toInt_0(0).plus(1)
            checkIfExist(getPath(false))
            etNum.setText(new_num.toString())
        }
        // Both scan buttons share one scanner. The second argument decides which field gets the
        // result.
        btnTakeCode.setOnClickListener { initiateScanner(root, CODE_FILENAME) }
        btnTakeCodeFolderTemp.setOnClickListener { initiateScanner(root, CODE_FOLDERNAME) }
        btnTakeText.setOnClickListener { Toast.makeText(this, "This function is not Implemented!", Toast.LENGTH_SHORT).show() }

        // The stored folder and rows are loaded before onChange attaches the watchers, so text set
        // by these loads does not itself run getPath.
        setKeyboardInput()
        prefs.loadLastFolderUsed(btnFolder)
        prefs.loadRows(etFileNameInput, etFileNameInput2, etFileNameInput3, etFileNameInput4, etFileNameInput5)

        onChange()

        // The ad layout loaded here is also hidden and shown by keyboardVisibilityObserver.
        adload(this, layout_ad).loadAds()
        loadTapViewUserHelper()
        keyboardVisibilityObserver()
    }


    /**
     * Attaches a watcher to every input. Each watcher ends in getPath(false), so tvPath and the
     * number follow every keystroke.
     */
    private fun onChange() {
        onChangeFilename()
        onChangeBarcode()
        onChangeNum()
        onChangeFolder()
        onChangeTempFolder()
    }

    /**
     * All five rows pass etFileName1 and etNum to resetNumerationToNewFilename before rebuilding
     * the path. That way any numbering change is in place when getPath reads etNum.
     */
    private fun onChangeFilename() {
        etFileName1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // reset the number if needed
                prefs.resetNumerationToNewFilename(etFileName1, etNum)
                getPath(false)
            }
        })
        etFileName2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // reset the number if needed
                prefs.resetNumerationToNewFilename(etFileName1, etNum)
                getPath(false)
            }
        })
        etFileName3.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // reset the number if needed
                prefs.resetNumerationToNewFilename(etFileName1, etNum)
                getPath(false)
            }
        })
        etFileName4.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // reset the number if needed
                prefs.resetNumerationToNewFilename(etFileName1, etNum)
                getPath(false)
            }
        })
        etFileName5.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // reset the number if needed
                prefs.resetNumerationToNewFilename(etFileName1, etNum)
                getPath(false)
            }
        })
    }

    private fun onChangeBarcode() {
        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // reset the number if needed
                prefs.resetNumerationToNewBarcode(etCode, etNum)
                getPath(false)
            }
        })
    }

    private fun onChangeNum() {
        etNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Main re-entry point. Any setText on etNum, including those in checkIfExist, the plus
            // and minus buttons and the reset calls, rebuilds the path through here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { getPath(false) }
        })
    }

    private fun onChangeFolder() {
        // btnFolder's text is set by the folder dialog, so a chosen folder reaches the path
        // through this watcher.
        btnFolder.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { getPath(false) }
        })
    }

    private fun onChangeTempFolder() {
        etTempFolder.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { getPath(false) }
        })
    }

    /**
     * First applies the numbering rule to etNum, then stores the inputs, then builds the path.
     * createFolder is true only from createImageFile, where the folder must exist before the file
     * is made. The returned path comes from checkIfExist and may carry a higher number than the
     * one first built.
     */
    fun getPath(createFolder:Boolean) : String {
        prefs.addFileNumeration(etNum)
        saveValues()
        // A new Paths is made on each call. Its fullPath result is a File, whose absolute path
        // goes on.
        val path = Paths(this).fullPath(createFolder)

        tvPath.text = fromHtml(showFilePath())
        return checkIfExist(path.absolutePath)
    }

    /**
     * Like getPath but without the numbering rule, folder creation or existence check. The loops
     * in checkIfExist and checkIfExistInverse use it to read the path for the number they just
     * set.
     */
    fun getSimplePath() : String {
        saveValues()
        val path = Paths(this).fullPath()

        tvPath.text = fromHtml(showFilePath())
        return path.absolutePath
    }

    /**
     * Copies all inputs into Prefs. The name rows are first joined by fileNameRows. It must run
     * before Paths.fullPath so the path reflects what is on screen.
     */
    fun saveValues(){
        prefs.setFile_filename( prefs.fileNameRows( etFileName1 , etFileName2 , etFileName3 , etFileName4 , etFileName5))
        prefs.setFile_barcode(etCode.text.toString())
        prefs.setFile_num(etNum.text.toString())
        prefs.setFolderSelected(btnFolder.text.toString())
        prefs.setFolderSelectedTemp(etTempFolder.text.toString())
    }

    /**
     * At least name row one or the barcode must hold text. Otherwise the error shows on
     * etFileName1 and no camera starts. The internal-camera preference picks easycam or the system
     * camera.
     */
    fun onClickTakeButton(){
        if(etFileName1.text!!.isEmpty() && etCode.text!!.isEmpty()){
            etFileName1.setError("File name or barcode cannot be empty!")
            return
        }

        if(prefs.getMore_internal_camera()){
            takeInternalCamera()
        } else {
            initiateCamera(root)
        }
    }

    /**
     * Same test as the guard in onClickTakeButton. The numbering loops stop on it, so with both
     * fields empty the number is not moved.
     */
    private fun textIsEmpty():Boolean{
        if(etFileName1.text!!.isEmpty() && etCode.text!!.isEmpty()){
            return true
        }
        return false
    }

    /**
     * With overwrite on, the path comes back unchanged and the number is left alone. Example with
     * overwrite off, for paths that differ only by number: etNum 1, where the files for 1 and 2
     * exist with content. The loop sets 2 and then 3, and the path for 3 is returned.
     */
    private fun checkIfExist(path:String): String{
        if(!prefs.getFile_overwrite()) {
            var start_path = path
            // Steps the number up until the path is free, and gives the path it stops at. An
            // existing zero-length file is not counted as taken, so the empty placeholder from
            // createImageFile does not push the number on. Each etNum.setText fires the etNum
            // watcher, which runs getPath and so this check again before the loop continues.
            while (fileExist(start_path) && !textIsEmpty() && File(start_path).length() != 0L) {
                val new_num = etNum.text.toString().toInt_0(0).plus(1)
                etNum.setText(new_num.toString())
                Log.i("checkIfExist", "++ $new_num")
                start_path = getSimplePath()
            }
            return start_path
        }
        return path
    }

    /**
     * Mirror of checkIfExist for the minus button. It lowers the number while the path exists and
     * the text fields are not both empty, and returns nothing. Unlike checkIfExist, a zero-length
     * file still counts as taken here.
     */
    private fun checkIfExistInverse(path:String){
        if(!prefs.getFile_overwrite()) {
            var start_path = path
            while (fileExist(start_path) && !textIsEmpty()) {
                val new_num = etNum.text.toString().toInt_0(0).minus(1)
                etNum.setText(new_num.toString())
                Log.i("checkIfExistInverse", "-- $new_num")
                start_path = getSimplePath()
            }
        }
    }

    /**
     * Camera permission is checked before storage. When getPermission is false for either one, the
     * matching snackbar shows and no intent starts.
     */
    fun initiateCamera(view: View) {
        if( getPermission(Manifest.permission.CAMERA) ) {
            if( getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                takePhotoIntent()
                Log.i("test", "initiateCamera")
            } else dPermis.setPermissionSnackbar(view, Manifest.permission.WRITE_EXTERNAL_STORAGE, "STORAGE PERMISSION" ,"This app use the storage permission to save the photos." , "You need storage permission to save the photos!")
        } else dPermis.setPermissionSnackbar(view, Manifest.permission.CAMERA, "CAMERA PERMISSION" ,"This app use the camera permission to take photos." , "You need camera permission to take photos!")
    }

    /**
     * resolveActivity guards the launch, so with no camera app nothing happens. If createImageFile
     * throws, a toast shows and photoFile stays null, which skips the launch.
     */
    private fun takePhotoIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                Toast.makeText(this, R.string.string_error_creatingthefile, Toast.LENGTH_SHORT).show()
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws IllegalArgumentException.
                val photoURI = FileProvider.getUriForFile(this, "com.garrozo.inventoryphotosplus.fileprovider", photoFile)
                // Assigning flags replaces any set before. The write grant lets the camera app
                // write into the URI.
                takePictureIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                Log.i("takePhotoIntentEdit", "START")
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)

                // Stored after the launch call. This still comes before the result, since
                // onActivityResult is delivered only after this method has returned.
                file_path = photoFile.absolutePath
            }
        }
    }

    /**
     * getPath(true) creates the folder and picks a free number. createNewFile then leaves a
     * zero-length placeholder for the camera to fill, and returns false without error if the file
     * already exists. checkIfExist does not count such a zero-length file as taken, and the
     * lifecycle methods below call destroy0SizeFiles.
     */
    @Throws(IOException::class)
    fun createImageFile(): File {
        val imageFile = File(getPath(true))
        imageFile.createNewFile()
        Log.i("Creating File", "created at " + imageFile.absolutePath + ", size: " + fileSize(imageFile))

        prefs.setLast_file_path(imageFile.absolutePath)
        return imageFile
    }


    /**
     * The button's code is stored before the scan starts, because only the request code comes
     * back. initiateScan starts the ZXing scan activity, and its result returns through
     * onActivityResult.
     */
    fun initiateScanner(view: View, code_button:Int) {
        BTN_CODE_USED = code_button
        if( getPermission(Manifest.permission.CAMERA) ) IntentIntegrator(this).initiateScan()
        else dPermis.setPermissionSnackbar(view, Manifest.permission.CAMERA, "CAMERA PERMISSION" ,"This app use the camera permission to use the QRCode /Barcode scanner" , "You need camera permission to use the QRCode/Barcode scanner!")
    }

    /**
     * Requires camera, then read, then write storage permission, in that order. The first one
     * missing gets a snackbar.
     */
    private fun initiateOCRText(view: View) {
        if( getPermission(Manifest.permission.CAMERA) ) {
            if( getPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if( getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    dispatchTakePictureOCRTextIntent()
                } else dPermis.setPermissionSnackbar(view, Manifest.permission.WRITE_EXTERNAL_STORAGE , "WRITE_EXTERNAL_STORAGE" , "This app use the WRITE_EXTERNAL_STORAGE permission to use the Text Reader scanner" , "You need WRITE_EXTERNAL_STORAGE permission to use the Text Reader scanner!")
            } else dPermis.setPermissionSnackbar(view, Manifest.permission.READ_EXTERNAL_STORAGE , "READ_EXTERNAL_STORAGE" , "This app use the READ_EXTERNAL_STORAGE permission to use the Text Reader scanner" , "You need READ_EXTERNAL_STORAGE permission to use the Text Reader scanner!")
        } else dPermis.setPermissionSnackbar(view, Manifest.permission.CAMERA , "CAMERA PERMISSION" , "This app use the camera permission to use the Text Reader scanner" , "You need camera permission to use the Text Reader scanner!")
    }

    /**
     * No EXTRA_OUTPUT is given, so the camera app returns only a small bitmap under the "data"
     * extra, which onActivityResult reads.
     */
    private fun dispatchTakePictureOCRTextIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_OCR)
    }


    // Get the results: for the Image and the QRCode/Barcode
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read back in onCreate.
        outState.putString("file_path", file_path)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("onActivityResult", "$requestCode, $resultCode, $data")
        //QRCode/Barcode
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) Toast.makeText(this, "Canceled!", Toast.LENGTH_SHORT).show()
            else {
                val contentQRCode = result.contents
                // setTextFiltered changes the field's text, which fires its watcher and rebuilds
                // the path.
                if(BTN_CODE_USED == CODE_FILENAME) etCode.setTextFiltered(contentQRCode)
                else if(BTN_CODE_USED == CODE_FOLDERNAME) etTempFolder.setTextFiltered(contentQRCode)
            }
        }

        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // Setting the same text again fires the watchers. Now that the shot file has
                // content, getPath's checkIfExist moves the number past it.
                reloadFileName()

                try {
                    // A null file_path throws here. The catch prints the error, and the clean-up
                    // lines after the try still run.
                    val oldFile = file_path!!
                    // The gallery broadcast runs only when paths.onImageCreated returns true for
                    // the shot's path.
                    if(paths.onImageCreated(oldFile)){
                        galleryAddPic(file_path!!)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
                // Prefs decides whether the barcode and the first three name rows are cleared for
                // the next shot.
                prefs.deleteBarcodeAfterTakePhoto(etCode)
                prefs.clearFilename(etFileName1 , etFileName2 , etFileName3)
            }
            else if (resultCode == RESULT_CANCELED){
                Toast.makeText(this, "Canceled!", Toast.LENGTH_SHORT).show()
                // Removes the placeholder made by createImageFile, then clears file_path so the
                // "last image" item no longer points at it.
                deleteIfCanceled(File(file_path!!))
                file_path = ""
            }
        }
        else if (requestCode == 214) {
            if (resultCode == RESULT_OK) {
                list = data!!.getStringArrayExtra("resultData")
                Log.i("result Internal", list.toString())
            }
        }

        //OCR photo result
        if ( requestCode == REQUEST_IMAGE_CAPTURE_OCR && resultCode == Activity.RESULT_OK ) {
            // The thumbnail comes from the "data" extra of the OCR capture.
            val extras = data?.extras
            val imageBitmap = extras?.get("data") as Bitmap
        }
    }

    /**
     * TextWatcher.onTextChanged fires even when setText gets the same text, so this re-runs the
     * barcode and name-row watchers and so getPath.
     */
    private fun reloadFileName(){
        etFileName1.setText(etFileName1.text.toString())
        etCode.setText(etCode.text.toString())
    }

    /**
     * ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to index the image.
     * Any exception becomes a toast.
     */
    private fun galleryAddPic(currentPhotoPath: String) {
        try {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val f = File(currentPhotoPath)
            val contentUri = Uri.fromFile(f)
            mediaScanIntent.data = contentUri
            sendBroadcast(mediaScanIntent)
        } catch (e: Exception) { Toast.makeText(this, "Error adding the image to gallery!", Toast.LENGTH_SHORT).show() }
    }


    //region TapViewUserHelper
    private fun loadTapViewUserHelper(){
        // The flag is set only in onSequenceFinish, so a cancelled tutorial shows again on the
        // next onCreate.
        if(!prefs.getTutorial_loaded()) showTapViewUserHelperTutorial()
    }

    private fun showTapViewUserHelperTutorial(){
        // Counts the ten targets from 1. After each step the counter holds the 1-based number of
        // the next target, because onSequenceStep adds one before scrolling. The tutorial menu
        // item calls this again, which resets the counter.
        actualTarget = 1
        TapTargetSequence(this)
            .targets(
//                Filename
                TapTarget.forView(etFileName1, getString(R.string.tutorial_01_title), getString(R.string.tutorial_01_msg))
                    .cancelable(true)
                    .transparentTarget(true)
                    .targetRadius(70),
                TapTarget.forView(etFileName1, getString(R.string.tutorial_02_tit_filename), getString(R.string.tutorial_02_msg_filename))
                    .cancelable(true)
                    .transparentTarget(true)
                    .targetRadius(70),
                TapTarget.forView(ivTake, getString(R.string.tutorial_03_tit_btn), getString(R.string.tutorial_03_msg_btn))
                    .cancelable(true)
                    .transparentTarget(true)
                    .targetRadius(70),
//                Keyboard Input
                TapTarget.forView(btnInputType, getString(R.string.tutorial_04_tit_key), getString(R.string.tutorial_04_msg_key))
                    .cancelable(true)
                    .transparentTarget(true)
                    .targetRadius(70),
//                Barcode
                TapTarget.forView(btnTakeCode, getString(R.string.tutorial_05_tit_barcode), getString(R.string.tutorial_05_msg_barcode))
                    .cancelable(true)
                    .transparentTarget(true)
                    .targetCircleColor(R.color.color_blue),
//                Name number
                TapTarget.forView(etNum, getString(R.string.tutorial_06_tit_filenumber), getString(R.string.tutorial_06_msg_filenumber))
                    .cancelable(true)
                    .transparentTarget(true)
                    .targetRadius(70),
//                Folders
                TapTarget.forView(btnFolder, getString(R.string.tutorial_07_tit_folders), getString(R.string.tutorial_07_msg_folders))
                    .cancelable(true)
                    .transparentTarget(true)
                    .targetRadius(70),
//                Folders Temp
                TapTarget.forView(btnTakeCodeFolderTemp, getString(R.string.tutorial_08_tit_tempfolders), getString(R.string.tutorial_08_msg_tempfolders))
                    .cancelable(true)
                    .transparentTarget(true)
                    .targetRadius(70),
//                File path
                TapTarget.forView(tvPath, getString(R.string.tutorial_09_tit_filepath), getString(R.string.tutorial_09_msg_filepath))
                    .cancelable(true)
                    .transparentTarget(true)
                    .targetRadius(70),
//                Information of file
                TapTarget.forView(tvPath, getString(R.string.tutorial_tit_information), getString(R.string.tutorial_msg_information))
                    .cancelable(true)
                    .transparentTarget(true)
                    .targetRadius(70)


            )
            .listener(object : TapTargetSequence.Listener {
                // This listener will tell us when interesting(tm) events happen in regards
                // to the sequence
                override fun onSequenceFinish() {
                    Toast.makeText(this@MainActivity, getString(R.string.tutorial_toast_congrats), Toast.LENGTH_LONG).show()
                    prefs.setTutorial_loaded(true)
                }

                override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
                    actualTarget ++
                    Log.i("Target", actualTarget.toString())
                    setLocationTapListener()
                }

                override fun onSequenceCanceled(lastTarget: TapTarget) {
                    Toast.makeText(this@MainActivity, getString(R.string.tutorial_toast_cancel), Toast.LENGTH_LONG).show()
                }
            })
            .start()
    }

    private fun setLocationTapListener(){
        // Targets 6, 7 and 8 are etNum, btnFolder and btnTakeCodeFolderTemp, which need the root
        // scrolled down. Every other step scrolls to the top. Example: after the fifth step the
        // counter is 6 and etNum is shown.
        if(actualTarget == 6 || actualTarget == 7 || actualTarget == 8) scrollToBottonLayout()
        else scrollToTopLayout()
    }

    private fun setKeyboardInput(){
        // Only the first three name rows are passed for the keyboard input type.
        prefs.setKeyboardInputMultiple(btnInputType, etFileName1, etFileName2, etFileName3)
    }

    //endregion


    //region Helper
    //Scrolls
    private fun scrollToBotton(){
        // post defers the scroll until after the pending layout pass, so fullScroll sees the final
        // content height.
        scrollPath.post { scrollPath.fullScroll(ScrollView.FOCUS_DOWN) } }
    private fun scrollToBottonLayout() {
        scrollRoot.post { scrollRoot.fullScroll(ScrollView.FOCUS_DOWN) } }
    private fun scrollToTopLayout() {
        scrollRoot.post { scrollRoot.fullScroll(ScrollView.FOCUS_UP) } }

    //Internal camera
    private fun takeInternalCamera() {
        // Starts the easycam activity for one photo with manual focus. Its result comes back under
        // request code 214.
        val intent = Intent(this, CameraControllerActivity::class.java)
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val mBundle = CameraBundleBuilder()
            .setFullscreenMode(false)
            .setDoneButtonString("Add")
            .setSinglePhotoMode(true)
            .setMax_photo(1)
            .setManualFocus(true)
            .setBucketName(this::class.java.name)
            .setPreviewEnableCount(false)
            .setPreviewIconVisiblity(false)
            .setPreviewPageRedirection(true)
            .setEnableDone(false)
            .setClearBucket(true)
            .createCameraBundle()
        intent.putExtra("inputData", mBundle)
        startActivityForResult(intent, 214)
    }

    //Hide Layout when the keyboard is shown
    private fun keyboardVisibilityObserver() {
        // Runs on every layout pass. A height gap above 200 dp between the root view and the
        // window is taken as a visible keyboard. Example: window 2000 px and root 1200 px give 800
        // px, which exceeds 200 dp at 3x density (600 px), so the ad layout is hidden.
        root.viewTreeObserver.addOnGlobalLayoutListener {
            if (root != null) {
                if ((root.rootView.height - root.height) > DensityUtils.dpToPx(200f)){
                    layout_ad.visibility = View.GONE
                } else {
                    layout_ad.visibility = View.VISIBLE
                }
            }
        }
    }


    //endregion

    private fun inputFilters(){
    }

    //region Menu itemActions
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId


        // Each handled item returns true. Unmatched ids go to the superclass.
        if (id == R.id.action_settings) {
            DialogsHelper(this).goToSettings(root)
            return true
        }
        if (id == R.id.action_help) {
            val intent = Intent(this, BrowserActivity::class.java)
            intent.putExtra("url", getString(R.string.url_helper))
            intent.putExtra("title", "HELP")
            startActivity(intent)
            return true
        }
        if (id == R.id.action_last_image) {
            // file_path is null before the first shot and "" after a cancel. The image opens only
            // when fileExist accepts the path.
            if (fileExist(file_path)) openImageFile(file_path!!)
            else Toast.makeText(this, getString(R.string.toast_file_nottoshow), Toast.LENGTH_SHORT).show()
            return true
        }
        if (id == R.id.action_gallery) {
            openApp(package_googlePhotos)
            return true
        }
        if (id == R.id.action_tutorial) {
            showTapViewUserHelperTutorial()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion


    override fun onResume() {
        // Re-applies the settings on every return, since a settings screen reached from the menu
        // may have changed them. This covers the overwrite switch, the keyboard type, numbering,
        // rows, barcode hint and which layouts show.
        super.onResume()
        prefs.setOverwritSwitcher(swOverwrite)
        setKeyboardInput()
        prefs.addFileNumeration(etNum)
        prefs.loadRows(etFileNameInput, etFileNameInput2, etFileNameInput3, etFileNameInput4, etFileNameInput5)
        etCodeInput.hint = prefs.getBarcode_hint()
        prefs.showLayouts(layoutPath, layoutFileName, layoutBarcode, layoutNumeration, layoutMoreOptions, layoutFolders, btnCustomTAG)
    }

    override fun onDestroy() {
        //Clear internal buckets
        fileHelper(this).destroy0SizeFiles()
        FileUtils.clearAllFiles(this, this::class.java.name)
        super.onDestroy()
    }

    override fun onPause() {
        // onPause and onStop make the same destroy0SizeFiles call as onDestroy, each before the
        // superclass call.
        fileHelper(this).destroy0SizeFiles()
        super.onPause()
    }
    override fun onStop() {
        fileHelper(this).destroy0SizeFiles()
        super.onStop()
    }
}
