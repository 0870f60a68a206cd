/*
 * Builds the folder and file name for a new photo from templates kept in Prefs, and checks whether
 * a saved image came out non-empty. folderPath expands placeholder tokens in the folder template
 * and collapses doubled slashes. fileName expands tokens in the file template through the tag,
 * barcode, date and number helpers, and fileRemoveDash then tidies the separators. The fullPath
 * methods join both parts, create the folder when asked, and write the chosen folder and name back
 * to Prefs. A top-level String extension wraps a value with the configured file separator.
 */
package com.garrozo.inventoryphotosplus.helper

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.garrozo.inventoryphotosplus.R
import com.garrozo.lilibrary.datenow

import java.io.File

/**
 * Keeps the context for string resources and toasts, plus one Prefs built from it that every
 * method reads and the fullPath methods write.
 */
class Paths(context: Context) {
    val c = context
    val prefs = Prefs(c)
    /**
     * Creates the folder if it is missing and builds the .jpg name. As a side effect it records
     * the folder and name in prefs, so each call overwrites what the previous call stored, whether
     * or not that file was ever written.
     */
    fun fullPath(): File {

        val fPath = File(folderPath())
        if (!fPath.exists()) {
            fPath.mkdirs()
        }

        val fName = fileName()

        val fFullName = "$fName.jpg"
        val image = File(fPath, fFullName)

        // Stored without a trailing slash here, while the overload below appends one, so code that
        // joins lastFolderPath and lastFilePath gets a different string depending on which
        // overload ran.
        prefs.lastFolderPath = fPath.absolutePath
        prefs.lastFilePath = fFullName
        return image
    }

    /**
     * With createFolder false the folder is not made, so the returned File may sit inside a
     * directory that does not exist yet.
     */
    fun fullPath(createFolder: Boolean = true): File {

        val fPath = File(folderPath())
        if (!fPath.exists() && createFolder) {
            fPath.mkdirs()
        }

        val fName = fileName()

        val fFullName = "$fName.jpg"

        // The trailing slash lets plain concatenation form the full path, e.g. "/x/Pics" + "/" +
        // "A_007.jpg".
        prefs.lastFolderPath = fPath.absolutePath + "/"
        prefs.lastFilePath = fFullName
        return File(fPath, fFullName)
    }

    /**
     * Returns only the folder, creating it unless createFolder is false, and leaves prefs
     * unchanged.
     */
    fun fullFolderPath(createFolder: Boolean = true): File {
        val fPath = File(folderPath())
        if (!fPath.exists() && createFolder) {
            fPath.mkdirs()
        }
        return fPath
    }

    fun folderPath(): String {

        val fOrder = prefs.folderOrder
        Log.i("PATH/", prefs.folderOrder)

        // Each token is matched case-sensitively together with its trailing slash and replaced by
        // its value plus a slash, so tokens can come in any order. A token written without its
        // slash stays as literal text. An empty setting leaves a doubled slash, e.g.
        // "PATH/CUSTOM_FOLDER/" with folderDefault "base" and an empty folderSelected gives
        // "base//", which then becomes "base/".
        var fPath = fOrder
            .replace("PATH/", "${prefs.folderDefault}/", false)
            .replace("CUSTOM_FOLDER/", "${prefs.folderSelected}/", false)
            .replace("TEMP_FOLDER/", "${prefs.folderSelectedTemp}/", false)
            .replace("FULL_DATE/", "${datenow(prefs.folder_date_full)}/", false)
            .replace("DAY/", "${datenow(prefs.folder_date_day)}/", false)
            .replace("MONTH/", "${datenow(prefs.folder_date_month)}/", false)
            .replace("YEAR/", "${datenow(prefs.folder_date_year)}/", false)

        fPath = removeDuplicates(fPath)
        Log.i("FOLDER", fPath)
        return fPath
    }

    /**
     * Loops because one replace pass leaves longer runs partly doubled: "///" becomes "//" and
     * only then "/".
     */
    private fun removeDuplicates(fPath: String): String {
        var fPath1 = fPath
        while (fPath1.contains("//")) {
            fPath1 = fPath1.replace("//", "/", false)
        }
        return fPath1
    }

    private fun fileName(): String {
        val fOrder = prefs.fileOrder
        Log.i("fName", fOrder)

        // Replacement is case-sensitive substring matching in this fixed order, so text inserted
        // by an earlier step can be matched by a later token; e.g. a tag containing "date" gets
        // that part swapped for the date string.
        var fName = fOrder
            .replace("TAG", fileTag(), false)
            .replace("filename", prefs.file_filename, false)
            .replace("barcode", fileBarcode(), false)
            .replace("date", fileDate(), false)
            .replace("#", fileNum(), false)
        Log.i("filename", fName)

        // Worked example: template "TAG_filename_barcode_date_#" with tag "INV", filename "box",
        // no barcode, date off, num "7", separator "_" and padding on becomes "INV_box_____007",
        // which is collapsed here to "INV_box_007".
        fName = fileRemoveDash(fName)

        return fName
    }

    /**
     * Gives the tag only when tagging is on and the tag is not the HIDE_TAG marker; otherwise it
     * gives an empty string, so the TAG token vanishes.
     */
    private fun fileTag(): String {
        return when {
            prefs.file_add_file_tag -> {
                if (prefs.file_filename_tag != HIDE_TAG) {
                    prefs.file_filename_tag
                } else {
                    ""
                }
            }
            !prefs.file_add_file_tag -> ""
            else -> {
                ""
            }
        }
    }

    /**
     * Puts the chosen separator in front of the barcode. "+" maps to a space, "[" and "(" wrap the
     * value, e.g. "(" and 123 give "(123)", and any unknown separator falls back to an underscore.
     */
    private fun fileBarcode(): String {
        return if (prefs.file_barcode.isEmpty()) {
            ""
        } else {
            when (prefs.barcode_separator) {
                "-" -> "-" + prefs.file_barcode
                "+" -> " " + prefs.file_barcode
                "[" -> "[" + prefs.file_barcode + "]"
                "(" -> "(" + prefs.file_barcode + ")"
                "_" -> "_" + prefs.file_barcode
                else -> {
                    "_" + prefs.file_barcode
                }
            }
        }
    }

    /**
     * Gives the datenow string for the user's date pattern only when adding the date is enabled,
     * and empty otherwise.
     */
    private fun fileDate(): String {
        return when {
            prefs.file_add_file_date -> {
                Log.i("date", datenow(prefs.file_file_date_format))
                datenow(prefs.file_file_date_format)
            }
            !prefs.file_add_file_date -> ""
            else -> {
                ""
            }
        }
    }

    /**
     * Puts an extra underscore before the separated number, e.g. separator "-" and num "5" with
     * padding give "_-005", which fileRemoveDash later turns into "-005".
     */
    private fun fileNum(): String {
        return if (prefs.file_num.isEmpty()) {
            ""
        } else {
            "_" + fileNumSeparator(prefs.file_num)
        }
    }

    /**
     * Uses the same separator mapping as fileBarcode, applied to the padded number.
     */
    private fun fileNumSeparator(num: String): String {
        return when (prefs.file_num_separator) {
            "-" -> "-" + fileNumFormat(num)
            "+" -> " " + fileNumFormat(num)
            "[" -> "[" + fileNumFormat(num) + "]"
            "(" -> "(" + fileNumFormat(num) + ")"
            "_" -> "_" + fileNumFormat(num)
            else -> {
                "_" + fileNumFormat(num)
            }
        }
    }

    /**
     * With padding on, only one- or two-character values are padded to three: "7" becomes "007",
     * "42" becomes "042", and "1234" stays as it is. Empty input never reaches here, because
     * fileNum filters it out.
     */
    private fun fileNumFormat(num: String): String {
        var number = num
        return if (prefs.file_file_numeration_format) {
            if (number.length == 1) {
                number = "00$number"
            } else if (number.length == 2) {
                number = "0$number"
            }
            number
        } else if (!prefs.file_file_numeration_format) {
            number
        } else {
            number
        }
    }

    /**
     * Removes separator clutter left by empty tokens. Each rule loops until nothing matches,
     * because one replace pass can leave a new match. The rules run in a fixed order, and
     * underscores are merged again at the end, after the bracket and trim rules.
     */
    private fun fileRemoveDash(fString: String): String {
        var filename = fString

        while (filename.contains("__")) {
            filename = filename.replace("__", "_")
        }
        while (filename.contains("_(")) {
            filename = filename.replace("_(", "(")
        }

        while (filename.contains(")_")) {
            filename = filename.replace(")_", ")")
        }
        while (filename.contains("_ ")) {
            filename = filename.replace("_ ", " ")
        }
        while (filename.contains("_-")) {
            filename = filename.replace("_-", "-")
        }
        while (filename.contains("([")) {
            filename = filename.replace("([", "[")
        }
        while (filename.contains("_[")) {
            filename = filename.replace("_[", "[")
        }
        while (filename.contains("[_")) {
            filename = filename.replace("[_", "[")
        }
        while (filename.contains("_]")) {
            filename = filename.replace("_]", "]")
        }
        while (filename.contains("]_")) {
            filename = filename.replace("]_", "]")
        }
        while (filename.contains("]]")) {
            filename = filename.replace("]]", "]")
        }
        while (filename.contains("[[")) {
            filename = filename.replace("[[", "[")
        }
        while (filename.contains("((")) {
            filename = filename.replace("((", "(")
        }
        while (filename.contains("))")) {
            filename = filename.replace("))", ")")
        }
        while (filename.contains("//")) {
            filename = filename.replace("//", "/")
        }
        // Leading characters are trimmed one kind after another, so "-_x" loses the dash but keeps
        // the underscore; at the end only trailing underscores are trimmed.
        while (filename.startsWith("_", true)) {
            filename = filename.substring(1, filename.length)
        }
        while (filename.startsWith("-", true)) {
            filename = filename.substring(1, filename.length)
        }
        while (filename.startsWith(" ", true)) {
            filename = filename.substring(1, filename.length)
        }
        while (filename.endsWith("_", true)) {
            filename = filename.substring(0, filename.length - 1)
        }
        while (filename.contains("__")) {
            filename = filename.replace("__", "_")
        }

        return filename
    }

    /**
     * Returns true only when the path names an existing non-empty file, and then shows a toast
     * with its size. An existing empty file is deleted and an error toast shown, and false is
     * returned either way. A missing file shows the error toast. A null or empty path returns
     * false with no toast.
     */
    fun onImageCreated(filePath: String?): Boolean {
        val filemsg: String
        var result = false

        if (filePath != null && filePath.isNotEmpty()) {
            val file = File(filePath)
            if (file.exists() && file.length() > 0) {
                filemsg = c.getString(R.string.toast_image_created)
                val toast =
                    Toast.makeText(c, filemsg + "\nSize: " + fileSize(file) + " MG", Toast.LENGTH_SHORT)
                toast.show()

                Log.i("onImageCreated", fileSize(file))
                result = true
            } else if (file.exists() && file.length() == 0L) {
                if (file.delete()) {
                    Log.i("File", "deleted")
                    val toast =
                        Toast.makeText(c, c.getString(R.string.string_error_tocreatethefile), Toast.LENGTH_SHORT)
                    toast.show()
                    result = false
                }
            } else {
                val toast = Toast.makeText(c, c.getString(R.string.string_error_tocreatethefile), Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        return result
    }



}

/**
 * Wraps the receiver with Prefs.fileSeparator using the same mapping as the barcode helper, e.g.
 * "abc" with "[" gives "[abc]". An empty receiver stays empty, so no stray separator is added.
 */
fun String.fileSeparator(c: Context): String {

    return if (this.isNotEmpty()) {
        val separator = Prefs(c).fileSeparator
        when (separator) {
            "-" -> "-" + this
            "+" -> " " + this
            "[" -> "[" + this + "]"
            "(" -> "(" + this + ")"
            "_" -> "_" + this
            else -> {
                "_" + this
            }
        }
    } else {
        ""
    }

}
