/*
 * Tests how RenameActivity renames a shared image under Robolectric. An image arrives through
 * ACTION_SEND, and the name, barcode and temp-folder fields build a target path under Pictures.
 * The save icon then moves the image there, sends media-scan broadcasts and finishes the activity.
 * Before each activity is built, setUp stores accepted cookies and the "Shelf" folder and grants
 * storage and camera permissions, so every expected path starts at Pictures/Shelf. The type and
 * click helpers idle the main looper after each action, so listeners and posted work have run
 * before the asserts.
 */
package com.garrozo.inventoryphotosplus.activity

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.garrozo.inventoryphotosplus.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RenameActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val pictures get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

    /**
     * commit writes synchronously, so the values are in place before the activity reads them
     * during setup.
     */
    @Before fun setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("aceptedCookies", true).putString("folderSelected", "Shelf").commit()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /**
     * Four known bytes let later checks prove that the same content reached the target.
     */
    private fun image(name: String) = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }

    private fun share(uri: Uri): RenameActivity = Robolectric.buildActivity(RenameActivity::class.java,
        Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun RenameActivity.type(id: Int, s: String) { findViewById<EditText>(id).setText(s); idle() }
    private fun RenameActivity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    @Test fun sharedImageIsRenamedIntoBuiltPath() {
        val old = image("shared.jpg")
        val a = share(Uri.fromFile(old))
        val iv = a.findViewById<ImageView>(R.id.ivImage)
        // The preview may not be set right after setup, so this polls up to 50 times at 20 ms each
        // (about one second), idling the looper between tries.
        repeat(50) { if (iv.drawable == null) { Thread.sleep(20); idle() } }
        assertNotNull(iv.drawable)
        // tvViewImage toggles the preview: the first click hides it and the second shows it again.
        a.click(R.id.tvViewImage)
        assertEquals(View.GONE, iv.visibility)
        a.click(R.id.tvViewImage)
        assertEquals(View.VISIBLE, iv.visibility)

        a.type(R.id.etFileName1, "box")
        // Each scan button starts the SCAN intent for a result. A faked RESULT_OK carrying
        // SCAN_RESULT must land in its field with everything but letters and digits removed:
        // "12-3" becomes "123" and "B 7" becomes "B7".
        for ((button, field, code) in listOf(Triple(R.id.btnTakeCode, R.id.etCode, "12-3"), Triple(R.id.btnTakeCodeFolderTemp, R.id.etTempFolder, "B 7"))) {
            a.click(button)
            val scan = shadowOf(a).nextStartedActivityForResult
            assertEquals("com.google.zxing.client.android.SCAN", scan.intent.action)
            shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
            idle()
            assertEquals(code.filter { it.isLetterOrDigit() }, a.findViewById<EditText>(field).text.toString())
        }
        // Worked path: Shelf plus the temp folder B7 gives the folder. Name box, barcode 123 and
        // the number padded to 001 give box_123_001.jpg.
        val dir = File(pictures, "Shelf/B7")
        val name = "box_123_001.jpg"
        // tvPath shows the folder, a slash, a newline, then the file name.
        assertTrue(a.findViewById<TextView>(R.id.tvPath).text.endsWith("${dir.absolutePath}/\n$name"))

        a.click(R.id.ivSave)
        val new = File(dir, name)
        assertTrue(new.readBytes().contentEquals(byteArrayOf(1, 2, 3, 4)))
        assertFalse(old.exists())
        assertEquals("The new file has been created!", ShadowToast.getTextOfLatestToast())
        // One scan broadcast goes out for the new file, then one for the removed original, in that
        // order.
        assertEquals(listOf(Uri.fromFile(new), Uri.fromFile(old)),
            shadowOf(app).broadcastIntents.filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.map { it.data })
        assertTrue(a.isFinishing)
    }

    /**
     * gone.jpg is never written. The empty name and barcode are rejected first with a field error,
     * and only after a name is typed does the missing file cause a toast and keep the activity
     * open.
     */
    @Test fun saveNeedsNameOrBarcodeAndAFoundFile() {
        val a = share(Uri.fromFile(File(app.cacheDir, "gone.jpg")))
        a.click(R.id.ivSave)
        assertEquals("File name or barcode cannot be empty!", a.findViewById<EditText>(R.id.etFileName1).error)
        a.type(R.id.etFileName1, "box")
        a.click(R.id.ivSave)
        assertEquals("File not found! Use other image gallery to select the file!", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
    }

    /**
     * Minimal provider that serves read-only files from cacheDir by the URI's last path segment.
     * Writes through insert, delete and update change nothing.
     */
    class Photos : ContentProvider() {
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        // Like many providers, it has no MediaStore DATA column.
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME))
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, v: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test fun photosContentUriIsCopiedThenMoved() {
        val authority = "com.google.android.apps.photos.contentprovider"
        // Registers the provider under this authority, so the resolver routes the shared content
        // URI to it.
        Robolectric.buildContentProvider(Photos::class.java).create(ProviderInfo().apply { this.authority = authority })
        // This flag makes the temporary copy get deleted after the move, as checked below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("rename_delete_afterrename", true).commit()
        image("p.jpg")
        val a = share(Uri.parse("content://$authority/-1/1/p.jpg"))
        // The content URI gives no file path, so the activity copies the stream to
        // Pictures/tempPicture.jpg as soon as the image is shared.
        val copy = File(pictures, "tempPicture.jpg")
        assertTrue(copy.readBytes().contentEquals(byteArrayOf(1, 2, 3, 4)))
        a.type(R.id.etCode, "77")
        a.click(R.id.ivSave)
        // Barcode only, no name: the file is 77_001.jpg, with no leading separator.
        assertTrue(File(pictures, "Shelf/77_001.jpg").readBytes().contentEquals(byteArrayOf(1, 2, 3, 4)))
        assertFalse(copy.exists())
        assertTrue(a.isFinishing)
    }

    /**
     * box_001 already exists, so numbering starts at 2. Plus gives 3, and minus twice stops at 2
     * because 1 would collide. With overwrite on, minus reaches 1 and the path shows box_001.jpg.
     */
    @Test fun numberingStepsPastExistingFilesUnlessOverwrite() {
        File(pictures, "Shelf").mkdirs()
        File(pictures, "Shelf/box_001.jpg").writeText("x")
        val a = share(Uri.fromFile(image("n.jpg")))
        val num = a.findViewById<EditText>(R.id.etNum)
        a.type(R.id.etFileName1, "box")
        assertEquals("2", num.text.toString())
        a.click(R.id.btnNumPlus)
        assertEquals("3", num.text.toString())
        a.click(R.id.btnNumMinus)
        a.click(R.id.btnNumMinus)
        assertEquals("2", num.text.toString())
        a.click(R.id.swOverwrite)
        a.click(R.id.btnNumMinus)
        assertEquals("1", num.text.toString())
        assertTrue(a.findViewById<TextView>(R.id.tvPath).text.endsWith("box_001.jpg"))
    }

    @Test fun fileThatAppearsUnderTheShownNumberIsNotOverwritten() {
        val a = share(Uri.fromFile(image("o.jpg")))
        a.type(R.id.etFileName1, "box")
        // This file appears after the number 001 was shown. At save the number is checked again,
        // so the image goes to 002 and the "x" file is kept.
        File(pictures, "Shelf/box_001.jpg").apply { parentFile!!.mkdirs() }.writeText("x")
        a.click(R.id.ivSave)
        assertEquals("x", File(pictures, "Shelf/box_001.jpg").readText())
        assertTrue(File(pictures, "Shelf/box_002.jpg").readBytes().contentEquals(byteArrayOf(1, 2, 3, 4)))
    }

    /**
     * Two failures, each keeping the activity open. First, a directory under the target name makes
     * the rename fail, so the original survives even with the overwrite and delete flags set. Then
     * Shelf turns into a plain file, so the target folder cannot be created.
     */
    @Test fun failedSaveKeepsTheImageAndSaysWhy() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("file_overwrite", true).putBoolean("rename_delete_afterrename", true).commit()
        File(pictures, "Shelf/box_001.jpg").mkdirs() // a folder under the target name
        val old = image("f.jpg")
        val a = share(Uri.fromFile(old))
        a.type(R.id.etFileName1, "box")
        a.click(R.id.ivSave)
        assertEquals("There is a problem to rename the file!", ShadowToast.getTextOfLatestToast())
        assertTrue(old.exists())
        assertFalse(a.isFinishing)

        a.type(R.id.etFileName1, "cup")
        File(pictures, "Shelf").deleteRecursively(); File(pictures, "Shelf").writeText("x") // a file under the folder name
        a.click(R.id.ivSave)
        assertEquals("Error creating the file!", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
    }

    /**
     * Compares against string resources, so the test follows any text change. The help item sends
     * the same extras that BrowserActivityTest checks.
     */
    @Test fun menuItems() {
        val a = share(Uri.fromFile(image("m.jpg")))
        shadowOf(a).clickMenuItem(R.id.action_last_image)
        assertEquals(a.getString(R.string.toast_file_nottoshow), ShadowToast.getTextOfLatestToast())
        shadowOf(a).clickMenuItem(R.id.action_gallery)
        assertEquals(a.getString(R.string.toast_notimplemented), ShadowToast.getTextOfLatestToast())
        shadowOf(a).clickMenuItem(R.id.action_help)
        val help = shadowOf(a).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, help.component!!.className)
        assertEquals(a.getString(R.string.url_helper), help.getStringExtra("url"))
        assertEquals("HELP", help.getStringExtra("title"))
        shadowOf(a).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
