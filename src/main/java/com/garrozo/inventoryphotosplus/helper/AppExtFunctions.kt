/*
 * Small helpers for text input, files and path display. Two filtering styles exist:
 * setTextFiltered and removeInvalids strip disallowed characters from a string, while
 * inputFiltersTextNumber rejects a whole insertion into an EditText. The @JvmName wrappers expose
 * the extensions as plain functions.
 */
package com.garrozo.inventoryphotosplus.helper

import android.app.Activity
import android.text.InputFilter
import android.util.Log
import android.widget.EditText

import com.garrozo.inventoryphotosplus.R
import com.garrozo.lilibrary.textHTML

import java.io.File

/**
 * Removes every character outside permitedText's set; "ab-c" becomes "abc" and the field error is
 * set, while text with nothing removed is set with no error.
 */
fun EditText.setTextFiltered(t: String) {
    var newT: String = t
    var errorAdded = false
    for (it in t) {
        if (!permitedText(it.toString())) {
            errorAdded = true
            newT = newT.replace("$it", "")
        }
    }
    if (errorAdded) error = "Only acept letters and numbers!"
    setText(newT)
}
@JvmName("setTextFilteredOf") fun setTextFiltered(et: EditText, t: String) = et.setTextFiltered(t)

/**
 * Returns true only when letter is one character among the ASCII letters, the digits, ñ and Ñ; a
 * string of several characters never matches.
 */
fun permitedText(letter: String): Boolean {
    val characters = arrayListOf<String>()
    for (i in "abcdefghijklmnñopqrstuvwxyz0123456789ABCDEFGHIJKLMNÑOPQRSTUVWXYZ") {
        characters.add(i.toString())
    }
    return characters.contains(letter)
}

/**
 * Gives the size in MiB with two decimals, so 1,572,864 bytes gives "1.50"; the decimal separator
 * follows the default locale.
 */
fun File.fileSize(): String {
    var d: Float = length().toFloat() / (1024 * 1024)
    return String.format("%.02f", d)
}
@JvmName("fileSizeOf") fun fileSize(file: File) = file.fileSize()

/**
 * Deletes the file only when it exists and is zero bytes long, so an empty file is removed and one
 * with content is kept.
 */
fun File.deleteIfCanceled() {
    if (this.exists() && this.length() == 0L) {
        this.delete()
        Log.i("deleteIfCanceled", "deleted: ${this.absolutePath}")
    } else {
        Log.i("deleteIfCanceled", "not deleted: ${this.absolutePath} | size: ${this.length()}")
    }
}
@JvmName("deleteIfCanceledOf") fun deleteIfCanceled(file: File) = file.deleteIfCanceled()

/**
 * Builds HTML text. With file_view_filename off, the folder and file paths each go through
 * textHTML with their colour; with it on, only the file path appears under the filename label.
 */
fun Activity.showFilePath(): String {
    val prefs = Prefs(this)
    return if (!prefs.getFile_view_filename()) {
        this.getString(R.string.string_filepath) + textHTML(
            "BABAD5", prefs.getLastFolderPath()
        ) + "<br>" + textHTML("6485CF", prefs.getLastFilePath())
    } else {
        this.getString(R.string.string_filepath_name) + "<br>" + textHTML(
            "6485CF", prefs.getLastFilePath()
        )
    }
}
@JvmName("showFilePathOf") fun showFilePath(a: Activity) = a.showFilePath()
val storage_sdcard = "sdcard"
val storage_phone = "phone"

// Rejects any input that contains a character outside R.string.inputfilter_textnumber
fun EditText.inputFiltersTextNumber(){
    // Appends to the existing filters rather than replacing them. Returning null keeps the input
    // as typed, so clean text passes unchanged, while pasting "ab!" inserts nothing at all.
    this.filters = this.filters.plus(InputFilter { source, start, end, dest, dstart, dend ->
        val allowsCharacters = context.getString(R.string.inputfilter_textnumber)
        (start until end).forEach { type ->
            val char = source[type]
            if (!allowsCharacters.contains(char)) {
                return@InputFilter ""
            }
        }
        null
    })
}
/**
 * The allowed set for removeInvalids: letters, digits, ñ and Ñ, space, underscore and dash.
 */
fun charList():List<String>{
    val chars = arrayListOf<String>()
    for (c in "abcdefghijklmnñopqrstuvwxyz0123456789ABCDEFGHIJKLMNÑOPQRSTUVWXYZ _-".toCharArray()) {
        chars.add(c.toString())
        Log.i("charlist", c.toString())

    }
    return chars
}
/**
 * Keeps only the characters found in charList, so "a/b c" becomes "ab c"; the result can be empty.
 */
fun String.removeInvalids():String{
    val chars = charList()
    var result = ""
    for (c in this.toCharArray()){
        if (chars.contains(c.toString())){
            result += c
            Log.i("result", result)
        }
    }
    return result
}
