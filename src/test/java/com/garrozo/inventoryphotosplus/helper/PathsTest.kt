/*
 * Unit tests for path building in Paths and Prefs and for the EditText and File helpers the photo
 * flow uses. name() clears every default preference, then sets a base folder and fixed inputs and
 * applies the overrides. It returns the name Paths builds without creating folders, so each table
 * case is independent of the others. The other tests cover folder templates, joining of name rows,
 * filtering of scanned text, and cleanup after canceled or created photos.
 */
package com.garrozo.inventoryphotosplus.helper

import android.os.Looper
import android.widget.EditText
import androidx.preference.PreferenceManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PathsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sp = PreferenceManager.getDefaultSharedPreferences(app)
    private val dir = File(app.filesDir, "base")

    /** The file name Paths builds for name Shoe, barcode 123, number 7 and the given settings. */
    private fun name(vararg set: Pair<String, Any>): String {
        val e = sp.edit().clear().putString("folderDefault", dir.path)
            .putString("file_filename", "Shoe").putString("file_barcode", "123").putString("file_num", "7")
        // Booleans are stored as booleans and everything else is cast to String, so any other
        // value type throws here.
        for ((k, v) in set) if (v is Boolean) e.putBoolean(k, v) else e.putString(k, v as String)
        e.commit()
        // With false, fullPath only computes the file; the folder test shows that true also
        // creates its folders.
        return Paths(app).fullPath(false).name.removeSuffix(".jpg")
    }

    @Test fun fileTemplateSeparatorsPaddingAndTidying() {
        val year = SimpleDateFormat("yyyy").format(Date())
        // What the table shows: "+" becomes a space, while "[" and "(" wrap the barcode and an
        // unknown "?" falls back to "_". The number is padded to three digits unless the format is
        // off, and longer numbers are kept whole. Empty parts are dropped along with their
        // separators. The tag is prepended only when enabled and not "HIDE TAG". The date sits
        // before the number, and fileOrder reorders the parts, with "#" standing for the number.
        val cases = listOf(
            name() to "Shoe_123_007",
            name("barcode_separator" to "-") to "Shoe-123_007",
            name("barcode_separator" to "+") to "Shoe 123_007",
            name("barcode_separator" to "[") to "Shoe[123]007",
            name("barcode_separator" to "(") to "Shoe(123)007",
            name("barcode_separator" to "?") to "Shoe_123_007",
            name("file_num_separator" to "-") to "Shoe_123-007",
            name("file_num_separator" to "+") to "Shoe_123 007",
            name("file_num_separator" to "[") to "Shoe_123[007]",
            name("file_num_separator" to "(") to "Shoe_123(007)",
            name("file_num" to "42") to "Shoe_123_042",
            name("file_num" to "1234") to "Shoe_123_1234",
            name("file_file_numeration_format" to false) to "Shoe_123_7",
            name("file_num" to "", "file_barcode" to "") to "Shoe",
            name("file_filename" to "", "barcode_separator" to "-") to "123_007",
            name("file_add_file_tag" to true, "file_filename_tag" to "Red") to "Red_Shoe_123_007",
            name("file_add_file_tag" to true, "file_filename_tag" to "HIDE TAG") to "Shoe_123_007",
            name("file_filename_tag" to "Red") to "Shoe_123_007",
            name("file_add_file_date" to true, "file_file_date_format" to "yyyy") to "Shoe_123_${year}_007",
            name("fileOrder" to "#_barcode_filename") to "007_123_Shoe")
        assertEquals(cases.map { it.second }, cases.map { it.first })
    }

    @Test fun folderTemplateDatesAndDuplicateSlashes() {
        // The base ends in a slash and the custom folder is empty, so the expected path checks
        // that empty or doubled segments collapse to single slashes.
        sp.edit().putString("folderDefault", "$dir/").putString("folderSelected", "").putString("folderSelectedTemp", "T")
            .putString("file_filename", "Shoe").putString("file_num", "7")
            .putString("folderOrder", "PATH/CUSTOM_FOLDER/TEMP_FOLDER/YEAR/MONTH/DAY/FULL_DATE/")
            .putString("folder_date_full", "yyyyMMdd").commit()
        val now = Date()
        // Worked: base/T/yyyy/MM/dd/yyyyMMdd/, keeping the trailing slash that folderPath returns.
        val expected = listOf("yyyy", "MM", "dd", "yyyyMMdd").joinToString("/", "$dir/T/", "/") { SimpleDateFormat(it).format(now) }
        val paths = Paths(app)
        assertEquals(expected, paths.folderPath())
        // Computing the path alone leaves the dated folders missing. fullPath(true) creates them
        // and records lastFolderPath and lastFilePath.
        assertFalse(paths.fullPath(false).parentFile!!.exists())
        val file = paths.fullPath(true)
        assertEquals(File(expected, "Shoe_007.jpg"), file)
        assertTrue(file.parentFile!!.isDirectory)
        assertEquals(expected to file.name, sp.getString("lastFolderPath", null) to sp.getString("lastFilePath", null))
    }

    @Test fun nameRowsJoinWithFileSeparator() {
        // Empty rows are skipped: A, C and D join as A_C_D, or as A[C][D] when later rows are
        // wrapped. An unknown "?" falls back to "_".
        val rows = listOf("A", "", "C", "D", "").map { EditText(app).apply { setText(it) } }
        val joined = { sep: String -> sp.edit().putString("fileSeparator", sep).commit()
            Prefs(app).fileNameRows(rows[0], rows[1], rows[2], rows[3], rows[4]) }
        assertEquals(listOf("A_C_D", "A-C-D", "A C D", "A[C][D]", "A(C)(D)", "A_C_D"), listOf("_", "-", "+", "[", "(", "?").map(joined))
    }

    @Test fun scannedTextKeepsOnlyLettersAndDigits() {
        val et = EditText(app)
        // ñ and Ñ are kept with no error.
        et.setTextFiltered("abcXYZ019ñÑ")
        assertEquals("abcXYZ019ñÑ" to null, et.text.toString() to et.error)
        et.setTextFiltered("a b/c-d.é1")
        // Spaces, slash, dash, dot and é are removed, and the field gets an error.
        assertEquals("abcd1" to "Only acept letters and numbers!", et.text.toString() to et.error?.toString())
        assertFalse(permitedText("ab"))
    }

    @Test fun canceledShotDeletesOnlyAnEmptyFile() {
        dir.mkdirs()
        val empty = File(dir, "e.jpg").apply { createNewFile() }
        val full = File(dir, "f.jpg").apply { writeText("jpg") }
        // The missing file must not throw. Only the zero-length file is removed.
        listOf(empty, full, File(dir, "missing.jpg")).forEach { it.deleteIfCanceled() }
        assertEquals(listOf(false, true), listOf(empty, full).map { it.exists() })
    }

    @Test fun createdImageIsReportedOnlyWhenItHasBytes() {
        dir.mkdirs()
        val paths = Paths(app)
        // Reads the latest toast and then resets, so each check sees only new toasts, or null if
        // there were none.
        fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString().also { ShadowToast.reset() }
        // Null and empty paths return false and show no toast.
        assertEquals(listOf(false, false), listOf(null, "").map { paths.onImageCreated(it) })
        assertNull(toast())
        // 1572864 bytes is 1.5 × 1024 × 1024, shown as "1.50" with two decimals.
        val full = File(dir, "f.jpg").apply { writeBytes(ByteArray(1572864)) }
        assertTrue(paths.onImageCreated(full.path))
        assertEquals("Image created!\nSize: 1.50 MG", toast())
        val empty = File(dir, "e.jpg").apply { createNewFile() }
        // A zero-byte image is reported as failed and deleted. A missing file gives the same
        // toast.
        assertFalse(paths.onImageCreated(empty.path))
        assertFalse(empty.exists())
        assertEquals("The image could not be created!", toast())
        assertFalse(paths.onImageCreated(File(dir, "missing.jpg").path))
        assertEquals("The image could not be created!", toast())
    }
}
