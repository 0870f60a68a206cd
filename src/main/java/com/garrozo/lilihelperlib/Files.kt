/*
 * Helpers for opening, checking, deleting and locating media files from an Activity. The
 * path-based opener checks the file on disk before firing an ACTION_VIEW intent and shows a toast
 * on failure, while the Uri-based openers start the intent directly. getFilePath turns a Uri into
 * an existing File by trying several string forms in turn, using getPathFromUri for the MediaStore
 * lookup and createFile to wrap each candidate. deleteFileIfExist removes a file and then
 * broadcasts a media scan for it.
 */
package com.garrozo.lilihelperlib

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.garrozo.inventoryphotosplus.R
import com.garrozo.lilibrary.toast
import java.io.File

fun Activity.openImageFile(path: String) {
    try {
        // Open file with user selected app
        if (fileExist(path)) {
            val intent = Intent().also{intent ->
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(Uri.parse(path), "image/*")
            }
            this.startActivity(intent)
        } else {
            // A non-empty path that has no file behind it shows the corrupt-file toast; an empty
            // path shows the missing-file toast.
            if (path.length > 0) {
                this.toast(getString(R.string.toast_file_is_corrupt))
            } else {
                this.toast(getString(R.string.toast_file_dont_exist))
            }
        }
    } catch (e: Exception) {
        // Any exception, including one thrown by startActivity when no app handles the intent,
        // ends in the missing-file toast.
        this.toast(getString(R.string.toast_file_dont_exist))
    }
}
/**
 * The extension already compiles to a static openImageFile(Activity, String), so this wrapper
 * needs a different JVM name to avoid a signature clash.
 */
@JvmName("openImageFileOf") fun openImageFile(a: Activity, path: String) = a.openImageFile(path)

/**
 * Unlike the String version, this does no existence check and catches nothing, so exceptions from
 * startActivity reach the caller.
 */
fun Activity.openImageFile(path: Uri) {
    val intent = Intent().also{intent ->
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(path, "image/*")
    }
    this.startActivity(intent)
}

fun Activity.openVideoFile(path: Uri) {
    val intent = Intent().also {intent ->
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(path, "video/*")
    }
    this.startActivity(intent)
}

/**
 * Returns false for null; otherwise reports whether anything exists at that path.
 */
fun fileExist(path: String?): Boolean {
    if (path != null) {
        val ff = File(path)
        Log.i("fileExist", "$ff -> ${ff.absolutePath}")
        return ff.exists()
    }
    return false
}

/**
 * Returns true whenever the file existed before the call, whatever delete returns; the broadcast
 * asks the media scanner to refresh that entry.
 */
fun Activity.deleteFileIfExist(path: String): Boolean {
    val photoFile = File(path)
    if (photoFile.exists()) {
        photoFile.delete()
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also{ i ->
            i.data = Uri.fromFile(photoFile)
        }
        sendBroadcast(intent)
        return true
    }
    return false
}

fun Activity.getFilePath(uri: Uri? = null): File? {
    val resultUriPath: String = uri!!.path.toString()
    val resultUriEncodedPath: String = uri.encodedPath.toString()
    val resultPathFromUri: String? = getPathFromUri(uri)
    Log.i("URI", "${uri}" + " - " + resultUriPath + " - " + resultUriEncodedPath + " - " + resultPathFromUri)
    // first try from uri path method
    createFile(getPathFromUri(uri))?.let {
        if (it.exists()) return it
    }

    // second try from url method
    createFile(uri.toString())?.let {
        if (it.exists()) return it
    }

    // third try from path method
    createFile(uri.path!!)?.let {
        if (it.exists()) return it
    }

    // forth try from encoded path method
    createFile(uri.encodedPath!!)?.let {
        // The encoded path differs from the plain path only for escaped characters, e.g. a space
        // appears as %20 here but not in uri.path.
        if (it.exists()) return it
    }

    // while nothing works
    return null
}

/**
 * Wraps the string in a File without touching the disk; null in gives null out.
 */
fun Activity.createFile(path: String?): File? {
    path?.let {
        return File(path)
    }

    return null
}

fun Activity.getPathFromUri(uri: Uri): String? {
    // Reads only the DATA column of the first row; null when the query gives no cursor, column or row.
    val cursor: Cursor? = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
    if (cursor == null) return null

    val columnIndex: Int = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
    val s: String? = if (columnIndex >= 0 && cursor.moveToFirst()) cursor.getString(columnIndex) else null
    cursor.close()
    Log.i("getPath", "path: " + s)
    return s
}
