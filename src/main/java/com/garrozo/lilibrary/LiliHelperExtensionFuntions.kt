/*
 * Collects top-level Kotlin helpers for activities and views: toasts and snackbars, preference
 * access through MySharedPrefs, intent launching, date strings, HTML text, permission checks,
 * storage folders, lenient number parsing and decimal formatting, Glide image loading and a
 * rotating ad banner. Apart from the top-level constants, the only state these functions share is
 * the ad rotation's CountDownTimer, kept in the banner layout's tag. The ad path runs setAds, then
 * adsList, then loadCountDown, then createOfflineLayoutAds, and each timer finish starts the next
 * step. The other helpers are independent wrappers around single platform or library calls.
 */
package com.garrozo.lilibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.provider.Settings
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.garrozo.inventoryphotosplus.R
import com.garrozo.lilihelperlib.MySharedPrefs
import com.garrozo.lilihelperlib.extentesionfun.mylayoutParamsH
import com.garrozo.lilihelperlib.permission.DexPermission

import java.io.File
import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.jetbrains.anko.browse

//State
val key_list = "list"
val key_id = "id"

val key_cookies = "aceptedCookies"

/**
 * Top-level vals are initialized once, when this file's class is first loaded, so timeStamp holds
 * that moment's time rather than the time it is read.
 */
val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
val permission_storage_write = "android.permission.WRITE_EXTERNAL_STORAGE"

val lili_folder = "/GARROZO/"


fun Activity.toast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(applicationContext, message, duration).show()
}
/**
 * The extension already compiles to a static method taking the Activity first, so the distinct JVM
 * name avoids a signature clash with this wrapper.
 */
@JvmName("toastOf") fun toast(a: Activity, message: CharSequence, duration: Int = Toast.LENGTH_SHORT) = a.toast(message, duration)

fun Activity.toast(resourceId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(applicationContext, resourceId, duration).show()
}

fun Activity.snackBar(
    message: CharSequence,
    view: View? = findViewById(com.karumi.dexter.R.id.container),
    duration: Int = Snackbar.LENGTH_SHORT,
    action: String? = null,
    actionEvt: (View) -> Unit = {}
) {
    view?.let {
        Snackbar.make(it, message, duration).apply {
            if (!action.isNullOrEmpty()) {
                // The action button appears only when a non-empty label is given; the click
                // callback receives the clicked view.
                setAction(action, { actionEvt(it) })
            }

        }.show()
    }
}

//-----------------------------------------------------------------------------------------
fun Context.toastNotImplemented() {
    Toast.makeText(applicationContext, R.string.toast_notimplemented, Toast.LENGTH_SHORT).show()
}

///------------------------------------------------------------------------------------------


fun Activity.title(title: String) {
    this.title = title
}
//------------------------------Prefs------------------------------------------------------------------------------

fun Activity.getPrefs(key: String, defS: String = ""): String {
   // A new MySharedPrefs is built on each call; the non-null assertion throws if getPref returns
   // null for the key.
   return MySharedPrefs(this).getPref(key, defS)!!
}
fun Activity.getPrefs(key: String, defV: Boolean = false): Boolean {
    return MySharedPrefs(this).getPref(key, defV)
}

fun Activity.getPrefs(key: String, defI: Int = -1): Int {
    return MySharedPrefs(this).getPref(key, defI)
}

fun Activity.savePrefs(key: String, value: String) {
    MySharedPrefs(this).setPref(key, value)

}
fun Activity.savePrefs(key: String, value: Boolean) {
    MySharedPrefs(this).setPref(key, value)

}

fun Activity.savePrefs(key: String, value: Int) {
    MySharedPrefs(this).setPref(key, value)

}

fun Activity.goToActivityResult(action: String, requestCode: Int, init: (Intent.() -> Unit) = {}) {

    // The intent is resolved by its action string, so the system picks the handling activity, and
    // the result arrives later with the given requestCode.
    val intent = Intent(action)
    intent.init()
    startActivityForResult(intent, requestCode)

}

//Launching an activity
inline fun <reified T : Activity> Activity.goToActivity(init: (Intent.() -> Unit) = {}) {

    val intent = Intent(this, T::class.java)
    intent.init()
    startActivity(intent)

}

//Launching an activity with extras
inline fun <reified T : Activity> Activity.goToActivityE(init: (Intent.() -> Unit) = {}, key: String, value: String) {

    val intent = Intent(this, T::class.java)
    intent.putExtra(key, value)
    // init runs after the extra is stored, so a putExtra with the same key inside init replaces
    // value.
    intent.init()
    startActivity(intent)

}

//Launching an activity with 2 extras
inline fun <reified T : Activity> Activity.goToActivityE(init: (Intent.() -> Unit) = {}, key: String, value: String, key1: String, value1: String) {

    val intent = Intent(this, T::class.java)
    intent.putExtra(key, value)
    intent.putExtra(key1, value1)

    // Both extras are set before init, so init can still overwrite either key.
    intent.init()
    startActivity(intent)

}

fun ViewGroup.inflate(layoutId: Int): View {
    // attachToRoot is false: the parent only supplies layout params, and the caller must add the
    // returned view itself.
    return LayoutInflater.from(context).inflate(layoutId, this, false)
}
//------------------------------------------------------------------------------------------------------
//Date
fun getDate(): String {
    // Uses the device default locale and time zone; for example, it gives "05-03-2024 14:07" style
    // output.
    return SimpleDateFormat("dd-MM-yyyy HH:mm").format(Date())
}
fun String.getDate(): String {
   return SimpleDateFormat("dd-MM-yyyy HH:mm").format(Date())
}
fun String.getDate(format: String): String {
    return SimpleDateFormat(format).format(Date())
}
val today: String get() {
    return SimpleDateFormat("dd-MM-yyyy").format(Date())
}


fun datenow(format: String): String {
    return SimpleDateFormat(format).format(Date())
}
fun Context.getDate(format: String): String {
    return SimpleDateFormat(format).format(Date())
}
//---------------------------------------------------------------------------------------------------------------

fun Context.getString(resourceId: Int): String {
    return this.getString(resourceId)
}

fun Context.string(resId: Int): String {
    return resources.getString(resId)
}
/*TextView extentions*/
fun TextView.setColorHTML (color: String, text: String): Spanned {
   // The color is given without the hash sign, e.g. "FF0000" becomes <font
   // color=#FF0000>text</font>; the result is returned and the TextView itself is not changed.
   return Html.fromHtml("<font color=#$color>$text</font>"  )

}
/*Transform a String to HTML in a TextView with a defined color*/
fun textHTML (color: String, text: String): String {
    return "<font color=#$color>$text</font>"

}

/*convertir a HTML en TextView una cadena simple */
fun fromHtml(html: String?): Spanned {
    val result: Spanned

    when{
        // A null input yields an empty Spanned instead of throwing.
        html == null -> result = SpannableString("")
    // From Android N on, the flag-taking overload is used with legacy mode, matching the
    // one-argument overload used on older versions.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    else -> result = Html.fromHtml(html)
    }
    return result
}

/*EditText extentions*/
fun EditText.text(): String {
    return this.text.toString()
}

/*-----------------PERMISSION---------------------------------*/

//Get permission or not
fun Context.getPermission (permission: String): Boolean {
    // Only a runtime check of the current grant state; it never asks the user.
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}
@JvmName("getPermissionOf") fun getPermission(c: Context, permission: String) = c.getPermission(permission)
//Get permission for external Storage or not
fun Context.getExternalStorage (): Boolean{
   return getPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

}

fun Activity.getPermissionSnackbar( rootView: View,permission: String,dTitle: String,dMsg: String,skMsg: String): Boolean {
  if ( getPermission(permission)   ) {
      return  true
  } else {
      // When the permission is missing, the request is handed to DexPermission with the snackbar
      // texts and false is returned at once, so the caller must check again later.
      DexPermission(this).setPermissionSnackbar(rootView,permission,dTitle,dMsg,skMsg)
      return   false
  }
}
/*-----------------------------------------------------*/

// Picture & Documents storage
fun Context.StoragePictures(): File? {
   return  getExternalFilesDir(Environment.DIRECTORY_PICTURES)
}

fun Context.StorageDCIM(): File? {
    return  getExternalFilesDir(Environment.DIRECTORY_DCIM)
}
@Throws(IOException::class)
fun fileFolderPictures(folder: File,prefix: String, suffix: String): File {
    // createTempFile makes a new empty file whose name is prefix, then generated characters, then
    // suffix; Java requires a prefix of at least three characters and throws IOException if the
    // file can't be created.
    return File.createTempFile(prefix, suffix, folder)
}

//Documents
fun Context.StorageDownloads(): File? {
   return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
}
fun Context.StorageDocumments(): File? {
    return getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
}

//----------------------------------------------------------------------------
//DOCUMENMENTS
fun Context.StoragePDocumments(): File {
    // An empty child name leaves the path equal to the public documents directory itself.
    return File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "")
}

fun storagePublic(enviroment: String): File {
    return File (Environment.getExternalStoragePublicDirectory(enviroment), "")
}

//Create File in the Folder

fun cfile(folder: File, fname: String): File {
    // Only builds the path; nothing is created on disk.
    return File(folder, fname)
}

//Folder GARROZO
// The folder is created inside envFolder; null without storage write permission
fun Context.liliFolder(envFolder: File, folder: String): File?  {
    if (getPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    // For a folder of "Photos", this gives envFolder/GARROZO/Photos.
    val file = File(envFolder, lili_folder+folder)
            // mkdirs also creates any missing parent directories, such as the lili_folder level.
            if ( !file.exists() ) {
                file.mkdirs()
            }
            return  file
    } else {
        return  null
    }


    }

//-------------------------------------------------------------------------------------------
//Convert cadena String into Int, Long or Double with default value

fun String.toInt_0(def: Int): Int {
    // Any parse failure returns def: for example "12a", "" and " 5" all give def, because toInt
    // does not trim whitespace.
    return try {
        this.toInt()

    } catch (e: Exception) {def}
}
fun toInt(s: String, def: Int) = s.toInt_0(def)

fun String.toLong_0(def: Long): Long {
    return try {
        this.toLong()
    } catch (e: Exception) {def}

}

fun String.toDouble_0(def: Double): Double {
    return try {
        this.toDouble()
    } catch (e: Exception) {def}

}

// TO DEC

/* Convert Double to a String with the numbers of decimals needed*/
fun Double.toStringDec(def: Double, decimals: Int?, round: RoundingMode? = null): String {
    var df: DecimalFormat? = null
    when(decimals){
        // Each '#' after the point allows up to that many fraction digits, with trailing zeros
        // dropped: with 2 decimals, 2.5 becomes "2.5" and 3.14159 becomes "3.14".
        0 -> df = DecimalFormat("#");
        1 -> df = DecimalFormat("#.#");
        2 -> df = DecimalFormat("#.##");
        3 -> df = DecimalFormat("#.###");
        4 -> df = DecimalFormat("#.####");
    }
    // Without an explicit mode DecimalFormat rounds HALF_EVEN, so 2.345 at 2 decimals may differ
    // from HALF_UP; separators follow the default locale.
    if ( round != null && df != null)
    { df.roundingMode = round

    }
    // A decimals value that is null or outside 0..4 skips formatting, and def is returned as plain
    // text, e.g. "0.0".
    var result = df?.format(this) ?: def.toString()
        return try {
            result.toString()
    } catch (e: Exception) {def.toString()}

}

fun Float.toStringDec(def: Float, decimals: Int?, round: RoundingMode? = null): String {
    var df: DecimalFormat? = null
    when(decimals){
        0 -> df = DecimalFormat("#");
        1 -> df = DecimalFormat("#.#");
        2 -> df = DecimalFormat("#.##");
        3 -> df = DecimalFormat("#.###");
        4 -> df = DecimalFormat("#.####");
    }
    if ( round != null && df != null)
        df.roundingMode = round

    // A decimals value that is null or outside 0..4 leaves df null, and def is given instead.
    var result = df?.format(this) ?: def.toString()
    return try {
        result.toString()
    } catch (e: Exception) {def.toString()}
}
/*Convertir a string 2 decimales*/
fun Double.toStrD(): String {
    // Always prints exactly two fraction digits, using the default locale's separator: 3.1 gives
    // "3.10", or "3,10" in a locale with a comma.
    return String.format("%.2f", this)
}
//-----------------------------------------------------------------------------------------------------------
//CHECK COLOR FUNCTION AS A DEPRECATED FUNCTION

fun TextView.setCColor(color: Int) {
    // color is a color resource id, not an ARGB value; below Android M the older
    // Resources.getColor without a theme is used.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.setTextColor(ContextCompat.getColor(this.context, color))
    } else {
        this.setTextColor(this.resources.getColor(color))
    }
}

fun EditText.setCColor(color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.setTextColor(ContextCompat.getColor(this.context, color))
    } else {
        this.setTextColor(this.resources.getColor(color))
    }
}


//-----------------------------------------------------------------------------------------------


fun Activity.openAppSettings() {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // The "package" scheme with this app's package name makes the settings screen open on this
    // app's details page.
    intent.data = Uri.fromParts("package", packageName, null)
    startActivity(intent)
}


fun Activity. packageInfo(): PackageInfo {
    return     packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
}

fun Activity.openGooglePlayURL() {
    // Anko's browse opens the store page for this app's own package in a browser or a matching
    // handler.
    browse("https://play.google.com/store/apps/details?id=${packageInfo().packageName}")

}


fun Activity.openApp(packageName: String) {
    // getLaunchIntentForPackage returns null when the package has no launcher activity or is not
    // visible to this app, and that case falls through to the toast.
    val intent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
    if (intent != null) {
        // We found the activity now start the activity
        startActivity(intent)
    } else {
        toast("This app is not installed in your device!")
    }
}

/*************GLIDE FUNCTIONS********************/
fun Activity.setGlidePath(imgPath: String, iv: ImageView){
    // Only local paths that exist are loaded; a missing file leaves the ImageView unchanged.
    if (File(imgPath).exists() ) {
        Glide.with(this)
                .load(imgPath)
                .into(iv)
    }
}

fun Activity.setGlidePath(imgFile: File, iv: ImageView){
  if (imgFile.exists() ) {
        Glide.with(this)
                .load(imgFile)
                .into(iv)
    }
}

fun Activity.setGlidePath(bitmap: Bitmap?, iv: ImageView){
    if (bitmap != null ) {
        Glide.with(this)
                .load(bitmap)
                .into(iv)
    }
}

//Set a imagegiven by a path,url or raw by Glide
fun View.setGlidePath(imgPath: String, iv: ImageView){
    if (File(imgPath).exists() ) {
        // Glide.with(view) ties the request to the lifecycle of the view's host, unlike the
        // Activity versions above.
        Glide.with(this)
                .load(imgPath)
                .into(iv)
    }
}

fun View.setGlideUrl(imgUrl: String, iv: ImageView){
    // isNetworkUrl accepts only http and https URLs; anything else is ignored silently.
    if (URLUtil.isNetworkUrl(imgUrl)) {
        Glide.with(this)
                .load(imgUrl)
                .into(iv)
    }
}

fun View.setGlideDrawable(imgDrawable: Int?, iv: ImageView){
    if (imgDrawable!= null ) {
        Glide.with(this)
                .load(imgDrawable)
                .into(iv)
    }
}





/**************GARROZO ADS*********************************************/


fun Context.isConnected(): Boolean {
    val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // activeNetworkInfo is null when there is no default network, which counts as not connected.
    val activeNetwork = cm.activeNetworkInfo
    return activeNetwork != null && activeNetwork.isConnected
}
@JvmName("isConnectedOf") fun isConnected(c: Context) = c.isConnected()

fun Activity.createOfflineLayout(layout: LinearLayout?) {

    // A null layout is skipped here, so the non-null assertion in createOfflineLayoutAds is never
    // reached through this path.
    layout?.setAds(this)

}
@JvmName("createOfflineLayoutOf") fun createOfflineLayout(a: Activity, layout: LinearLayout?) = a.createOfflineLayout(layout)

fun Activity.createOfflineLayoutAds(layout: LinearLayout?, list: ArrayList<adsType>, pos: Int) {

    // Clears the previous ad before adding the new TextView, so each rotation shows exactly one
    // ad.
    layout!!.removeAllViews()

    val tv = TextView(this)
    tv.text = list[pos].adTitle
    tv.textSize = 20f
    tv.gravity = Gravity.CENTER_VERTICAL
    // The ad's icon is drawn to the left of the title; zeros mean no top, right or bottom
    // drawable.
    tv.setCompoundDrawablesWithIntrinsicBounds(list[pos].icon, 0, 0, 0)
    tv.compoundDrawablePadding = 20
    tv.setBackgroundColor(ContextCompat.getColor(this, R.color.lib_black))
    tv.setTextColor(ContextCompat.getColor(this, R.color.lib_white))
    tv.setPadding(20, 20, 20, 20)

    tv.layoutParams = mylayoutParamsH(100f)
    layout.addView(tv)


    // The click handler belongs to the whole layout and is replaced on each rotation, so it always
    // follows the ad at the current pos.
    layout.setOnClickListener {
        // "rate" opens this app's own store page, a URL containing "http" opens directly, and any
        // other value is appended to the url_gplay string, e.g. a package name.
        if (list[pos].adUrl.equals("rate")) {
            openGooglePlayURL()
        } else if (list[pos].adUrl.contains("http")) {

            browse(list[pos].adUrl)
        } else {

            browse(resources.getString(R.string.url_gplay) + list[pos].adUrl)
        }
    }
}

fun LinearLayout.setAds(a: Activity){
    // Rotation always starts with the first ad from a freshly built list.
    a.loadCountDown(this,adsList(a),0)
}

// Shows the ad at pos and moves on to the next one every 30 seconds, wrapping around, until the
// activity is destroyed. The layout's tag holds its timer, so a new rotation replaces the old one.
private fun Activity.loadCountDown(layout: LinearLayout, list: ArrayList<adsType>, pos: Int) {
    var newPos = pos
    createOfflineLayoutAds(layout, list, pos)
    (layout.tag as? CountDownTimer)?.cancel()
    // The tick interval equals the total duration, so onTick does nothing useful and only onFinish
    // advances the rotation.
    layout.tag = object : CountDownTimer(30000, 30000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            // With six ads, position 5 wraps to 0 and any other position moves up by one.
            newPos = if (newPos == list.size - 1)  0  else   newPos+1
            // After the activity is destroyed the chain ends, because no new timer is started.
            if (!isDestroyed) loadCountDown(layout, list, newPos)
        }
    }.start()
}

private fun adsList(a: Activity): ArrayList<adsType> {
    val list = ArrayList<adsType>()
    val listTitles = a.resources.getStringArray(R.array.ads_title)
    val listUrl = a.resources.getStringArray(R.array.ads_url)

    // Both string arrays must hold at least six entries, because indices 0 to 5 are read directly;
    // title, URL and icon at the same index form one ad.
    list.add(adsType(listTitles[0], listUrl[0], R.drawable.icon_star_yellow2))
    list.add(adsType(listTitles[1], listUrl[1], R.drawable.icon_invphoto))
    list.add(adsType(listTitles[2], listUrl[2],  R.drawable.icon_invphotoplus))
    list.add(adsType(listTitles[3], listUrl[3],  R.drawable.icon_listore))
    list.add(adsType(listTitles[4], listUrl[4], R.drawable.icon_multlyword))
    list.add(adsType(listTitles[5], listUrl[5],  R.drawable.icon_follow_face))

    return list
}
