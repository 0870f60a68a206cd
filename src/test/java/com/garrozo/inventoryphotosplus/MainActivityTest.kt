/*
 * Robolectric tests that drive MainActivity through its views, menus, dialogs and activity
 * results. They check what reaches the path text, the preferences, toasts, broadcasts and started
 * intents. Each test writes preferences with commit before building the activity, because the
 * screen reads them while starting. setUp points the public Pictures folder into external storage,
 * marks cookies accepted and the tutorial as seen, grants camera and storage permissions and
 * clears FileProvider's cached roots. controller builds the activity to resumed and drains the
 * main looper, with no active network unless online is asked; photos are then checked as files
 * under pics.
 */
package com.garrozo.inventoryphotosplus

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import com.garrozo.inventoryphotosplus.activity.BrowserActivity
import com.garrozo.inventoryphotosplus.activity.SettingsActivity
import com.garrozo.lilibrary.createOfflineLayout
import com.garrozo.lilibrary.today
import com.garrozo.lilihelperlib.extentesionfun.consentLoadedToday
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.zxing.integration.android.IntentIntegrator
import `in`.balakrishnan.easycam.CameraControllerActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same default preferences Prefs reads, so values put here are what the screen sees.
     */
    private val sp = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * A getter rather than a stored value, so each use reads the current test's external storage
     * folder.
     */
    private val pics get() = File(Environment.getExternalStorageDirectory(), "Pictures")

    @Before fun setUp() {
        // As on a device: the public Pictures folder lies in external storage, which file_paths.xml serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Cookies accepted and the tutorial marked seen keep both out of the way. The cookie and
        // tutorial tests undo one of these flags before starting.
        sp.edit().putBoolean("aceptedCookies", true).putBoolean("tutorial_loaded", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // FileProvider keeps its roots in a static map across Robolectric's per-test storage folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun controller(online: Boolean = false): ActivityController<MainActivity> {
        // A null active network makes the connectivity manager report no connection.
        if (!online) shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        return Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().also { idle() }
    }
    private fun start(online: Boolean = false) = controller(online).get()
    /**
     * idle runs only tasks due now; delayed work such as ad rotation and tutorial animation needs
     * idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun path(a: MainActivity) = a.tvPath.text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun click(d: AlertDialog, which: Int) { d.getButton(which).performClick(); idle() }
    private fun menu(a: Activity, id: Int) { shadowOf(a).clickMenuItem(id); idle() }
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * Collects text depth-first in child order, and non-text views add nothing.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /** Name "Shoe", a camera app that answers ACTION_IMAGE_CAPTURE, and a tap on the take button. */
    private fun shoot(a: MainActivity): Intent {
        val cam = ComponentName("com.example.camera", "com.example.camera.Capture")
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so the take button finds a handler
        // to start.
        shadowOf(app.packageManager).addActivityIfNotPresent(cam)
        shadowOf(app.packageManager).addIntentFilterForActivity(cam,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        a.etFileName1.setText("Shoe")
        a.ivTake.performClick(); idle()
        // The intent the screen started for result; the !! on nothing-started is implicit, as a
        // null here throws.
        return shadowOf(a).nextStartedActivityForResult.intent
    }

    @Test fun fieldsBuildThePathShownInTvPath() {
        val a = start()
        a.etFileName1.setText("Shoe"); a.etCode.setText("123"); a.etNum.setText("7"); a.btnFolder.text = "Box"
        a.etTempFolder.setText("Shelf")
        // Number 7 is padded to 007, and the folder button and temp folder become two segments
        // under Pictures.
        assertEquals("File path:\n$pics/Box/Shelf/\nShoe_123_007.jpg", path(a))
    }

    // A value stored the way the settings screen's ListPreference stores it reaches tvPath.
    @Test fun separatorSetInSettingsReachesTvPath() {
        sp.edit().putString("barcode_separator", "-").commit()
        val a = start()
        a.etFileName1.setText("Shoe"); a.etCode.setText("123")
        // The barcode separator "-" lands before 123, while the number keeps the default "_".
        assertTrue(path(a), path(a).endsWith("\nShoe-123_001.jpg"))
    }

    @Test fun systemCameraShotKeptOrDeleted() {
        val a = start()
        a.ivTake.performClick(); idle()
        // With neither name nor barcode, the field gets an error and no camera is started.
        assertEquals("File name or barcode cannot be empty!", a.etFileName1.error)
        assertNull(shadowOf(a).nextStartedActivityForResult)

        // Both clear flags are on and reset is off, so after a kept shot the number advances
        // instead of restarting at 1.
        sp.edit().putBoolean("barcode_clear_after_photo", true).putBoolean("file_clear_after_photo", true)
            .putBoolean("file_numeration_reset", false).commit()
        a.etCode.setText("123")
        val shot = shoot(a)
        val file = File(pics, "Shoe_123_001.jpg")
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        // The provider path external/Pictures points the camera at the placeholder file.
        assertEquals(Uri.parse("content://com.garrozo.inventoryphotosplus.fileprovider/external/Pictures/Shoe_123_001.jpg"),
            shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        // An empty placeholder exists before the camera writes anything.
        assertTrue(file.exists() && file.length() == 0L)

        // 1024 times 1024 bytes is reported below as 1.00 MG.
        file.writeBytes(ByteArray(1024 * 1024))
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null); idle()
        assertEquals("Image created!\nSize: 1.00 MG", ShadowToast.getTextOfLatestToast())
        val scan = shadowOf(app).broadcastIntents.last()
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE" to Uri.fromFile(file), scan.action to scan.data)
        // After the kept shot the number goes from 1 to 2, and the barcode and name are cleared.
        assertEquals(listOf("2", "", ""), listOf(a.etNum, a.etCode, a.etFileName1).map { it.text.toString() })

        a.etCode.setText("9")
        val again = shoot(a)
        // Cancelling removes the new placeholder but leaves the earlier photo.
        shadowOf(a).receiveResult(again, Activity.RESULT_CANCELED, null); idle()
        assertEquals("Canceled!", ShadowToast.getTextOfLatestToast())
        assertFalse(File(pics, "Shoe_9_002.jpg").exists())
        assertTrue(file.exists())

        // A photo that appeared under the shown number is not handed to the camera to overwrite.
        File(pics, "Shoe_9_002.jpg").writeText("old")
        // Shoe_9_002.jpg now has content, so the take button moves on instead of reusing that
        // number.
        a.ivTake.performClick(); idle()
        val next = shadowOf(a).nextStartedActivityForResult.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        // The camera gets 003, and the existing 002 keeps its text.
        assertEquals("Shoe_9_003.jpg" to "old", next!!.lastPathSegment to File(pics, "Shoe_9_002.jpg").readText())
    }

    @Test fun shotCanceledAfterTheScreenWasRecreated() {
        val c = controller()
        shoot(c.get())
        c.recreate(); idle()
        // The camera result is delivered with request code 1 to the rebuilt instance, which must
        // toast and stay open.
        shadowOf(c.get()).callOnActivityResult(1, Activity.RESULT_CANCELED, null); idle()
        assertEquals("Canceled!", ShadowToast.getTextOfLatestToast())
        assertFalse(c.get().isFinishing)
    }

    @Test fun internalCameraSettingStartsCameraScreen() {
        sp.edit().putBoolean("more_internal_camera", true).commit()
        val a = start()
        a.etCode.setText("123"); a.ivTake.performClick(); idle()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(214, started.requestCode)
        assertEquals(CameraControllerActivity::class.java.name, started.intent.component!!.className)
        // bucketName is the activity's class name, the same folder name under filesDir that the
        // leaving test checks is emptied.
        assertEquals(MainActivity::class.java.name, started.intent.getBundleExtra("inputData")!!.getString("bucketName"))
        // A result naming p.jpg must not finish the screen.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("resultData", arrayOf("p.jpg"))); idle()
        assertFalse(a.isFinishing)
    }

    @Test fun numberButtonsStepPastExistingFilesUnlessOverwrite() {
        val a = start()
        a.etFileName1.setText("Shoe")
        // Starting from 1: plus gives 2, plus gives 3, and minus returns to 2.
        a.btnNumPlus.performClick(); a.btnNumPlus.performClick(); a.btnNumMinus.performClick()
        assertEquals("2", a.etNum.text.toString())
        pics.mkdirs()
        File(pics, "Shoe_002.jpg").createNewFile() // an empty placeholder is not a taken number
        a.etNum.setText("2")
        assertEquals("2", a.etNum.text.toString())
        File(pics, "Shoe_003.jpg").writeText("x"); File(pics, "Shoe_004.jpg").writeText("x")
        a.btnNumPlus.performClick()
        // From 2, plus would give 3, but 003 and 004 both hold content, so it jumps to 5.
        assertEquals("5", a.etNum.text.toString())
        a.swOverwrite.isChecked = true
        a.btnNumMinus.performClick()
        // With overwrite on, minus steps from 5 to 4 even though 004 exists.
        assertEquals("4", a.etNum.text.toString())
        assertTrue(path(a).endsWith("Shoe_004.jpg"))
    }

    @Test fun scansFillBarcodeAndTempFolderFiltered() {
        val a = start()
        a.btnTakeCode.performClick(); idle()
        var scan = shadowOf(a).nextStartedActivityForResult
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode)
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "AB-12 3")); idle()
        // "AB-12 3" loses the dash and space, becoming AB123, and the field shows an error.
        assertEquals("AB123", a.etCode.text.toString())
        assertEquals("Only acept letters and numbers!", a.etCode.error)

        a.btnTakeCodeFolderTemp.performClick(); idle()
        scan = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "Shelf9")); idle()
        assertEquals("Shelf9", a.etTempFolder.text.toString())
        // The scanned temp folder appears as its own path segment.
        assertTrue(path(a), path(a).contains("/Shelf9/"))

        a.btnTakeCode.performClick(); idle()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null); idle()
        assertEquals("Canceled!", ShadowToast.getTextOfLatestToast())
    }

    @Test fun folderDialogPicksClearsAndEditsTheList() {
        sp.edit().putString("foldersList", "Box/Bag").commit()
        val a = start()
        a.etFileName1.setText("Shoe")
        a.btnFolder.performClick(); idle()
        val list = dialog().findViewById<ListView>(R.id.foldlist_listview)!!
        // Child 1 is Bag, the second name in the stored Box/Bag.
        list.getChildAt(1).performClick(); idle()
        assertEquals("Bag", a.btnFolder.text.toString())
        assertTrue(path(a).contains("/Pictures/Bag/"))

        a.btnFolder.performClick(); idle()
        // The neutral button clears the folder, so the path ends at Pictures before the line
        // break.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL)
        assertEquals("", a.btnFolder.text.toString())
        assertTrue(path(a).contains("/Pictures/\n"))

        a.btnFolder.performClick(); idle()
        click(dialog(), DialogInterface.BUTTON_POSITIVE)
        val editor = dialog()
        val name = editor.findViewById<EditText>(R.id.foldlist_folder)!!
        val create = editor.findViewById<View>(R.id.foldlist_btn_create)!!
        create.performClick()
        // An empty name is refused first, then a name already in the list.
        assertEquals("Add a folder name!", name.error)
        name.setText("Box"); create.performClick()
        assertEquals("This folder already exist!", name.error)
        name.setText("Cup"); create.performClick()
        val items = editor.findViewById<ListView>(R.id.foldlist_listview)!!
        // Box, Bag and Cup make three entries.
        assertEquals(3, items.adapter.count)
        items.adapter.getView(0, null, items).findViewById<View>(R.id.lif_delete).performClick(); idle()
        // Deleting Box asks for confirmation. The editor's positive button then stores Bag/Cup.
        click(dialog(), DialogInterface.BUTTON_POSITIVE)
        click(editor, DialogInterface.BUTTON_POSITIVE)
        assertEquals("Bag/Cup", sp.getString("foldersList", null))
    }

    @Test fun tagPopupPutsTagIntoPath() {
        sp.edit().putBoolean("file_add_file_tag", true).putString("file_filename_tag_list", "Red/Blue").commit()
        val a = start()
        a.etFileName1.setText("Shoe")
        a.btnCustomTAG.performClick(); idle()
        // Position 2 picks Blue, and the button text names the chosen tag.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2); idle()
        assertEquals("SELECTED TAG -> Blue", a.btnCustomTAG.text.toString())
        // The tag comes first, as in the default file order.
        assertTrue(path(a), path(a).endsWith("\nBlue_Shoe_001.jpg"))
    }

    @Test fun menuSettingsWithAndWithoutPasscode() {
        val a = start()
        menu(a, R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, next(a).component!!.className)

        // With a passcode set, settings open only after the right code is entered.
        sp.edit().putBoolean("show_passcode", true).putString("key_passcode", "1234").commit()
        menu(a, R.id.action_settings)
        dialog().findViewById<EditText>(R.id.etPasscode)!!.setText("0000")
        click(dialog(), DialogInterface.BUTTON_POSITIVE)
        // A wrong code starts nothing and shows the stored wrong-passcode message on screen.
        assertNull(next(a))
        assertTrue(texts(a.window.decorView).contains("Wrong passcode!"))
        menu(a, R.id.action_settings)
        dialog().findViewById<EditText>(R.id.etPasscode)!!.setText("1234")
        click(dialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(SettingsActivity::class.java.name, next(a).component!!.className)
    }

    @Test fun menuHelpLastImageAndGallery() {
        val a = start()
        menu(a, R.id.action_help)
        val help = next(a)
        assertEquals(BrowserActivity::class.java.name to "HELP", help.component!!.className to help.getStringExtra("title"))
        assertEquals(a.getString(R.string.url_helper), help.getStringExtra("url"))

        menu(a, R.id.action_last_image)
        // Before any shot there is no last image to open.
        assertEquals("There is no image to show.", ShadowToast.getTextOfLatestToast())
        val shot = shoot(a)
        File(pics, "Shoe_001.jpg").writeText("jpg")
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null); idle()
        menu(a, R.id.action_last_image)
        // Opening the last image restores its name and the next number, 2.
        assertEquals(listOf("Shoe", "2"), listOf(a.etFileName1, a.etNum).map { it.text.toString() })
        val view = next(a)
        assertEquals(Intent.ACTION_VIEW to "$pics/Shoe_001.jpg", view.action to view.data.toString())

        menu(a, R.id.action_gallery)
        // The gallery entry toasts until an activity with a launcher filter exists for that
        // package, and starts it afterwards.
        assertEquals("This app is not installed in your device!", ShadowToast.getTextOfLatestToast())
        val photos = ComponentName("com.google.android.apps.photos", "com.google.android.apps.photos.Home")
        shadowOf(app.packageManager).addActivityIfNotPresent(photos)
        shadowOf(app.packageManager).addIntentFilterForActivity(photos,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        menu(a, R.id.action_gallery)
        assertEquals(photos, next(a).component)
    }

    /**
     * Only tutorial target views that sit directly in the decor view are counted.
     */
    private fun tapTargets(a: Activity) = (a.window.decorView as ViewGroup).let { d ->
        (0 until d.childCount).map { d.getChildAt(it) }.filterIsInstance<TapTargetView>() }

    @Test fun tutorialRunsOnFirstStartUntilFinished() {
        sp.edit().putBoolean("tutorial_loaded", false).commit()
        val a = start()
        val bounds = TapTargetView::class.java.getDeclaredField("targetBounds").apply { isAccessible = true }
        // Ten steps: each waits 600 ms for the animation, then taps the centre of the topmost
        // visible target.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            val view = tapTargets(a).last { it.isVisible }
            val b = bounds.get(view) as Rect
            // The target's bounds are read through the private targetBounds field so the touch
            // lands on the target.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, b.exactCenterX(), b.exactCenterY(), 0))
            view.performClick()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("Tutorial finished!", ShadowToast.getTextOfLatestToast())
        // Finishing the tutorial toasts, stores tutorial_loaded and removes every target view.
        assertTrue(sp.getBoolean("tutorial_loaded", false))
        assertTrue(tapTargets(a).isEmpty())
        val b = start()
        // A later start shows no tutorial, but the menu entry brings up one target.
        assertTrue(tapTargets(b).isEmpty())
        menu(b, R.id.action_tutorial)
        assertEquals(1, tapTargets(b).size)
    }

    @Test fun cookieNoticeThenRotatingHouseAdsOffline() {
        sp.edit().remove("aceptedCookies").commit()
        val declined = start()
        val notice = dialog()
        assertEquals(app.getString(R.string.dialog_cookies_message), notice.findViewById<TextView>(android.R.id.message)!!.text)
        // The neutral button opens the cookie policy page and shows the notice again as a new
        // dialog.
        click(notice, DialogInterface.BUTTON_NEUTRAL)
        assertEquals("https://www.google.com/policies/technologies/cookies/", next(declined).data.toString())
        assertNotSame(notice, dialog())
        click(dialog(), DialogInterface.BUTTON_NEGATIVE)
        // Declining finishes the screen.
        assertTrue(declined.isFinishing)

        val c = controller()
        val a = c.get()
        click(dialog(), DialogInterface.BUTTON_POSITIVE)
        assertTrue(sp.getBoolean("aceptedCookies", false))
        val titles = app.resources.getStringArray(R.array.ads_title)
        // Offline, the house ad shows the first title, and tapping it opens the app's store
        // listing.
        assertEquals(listOf(titles[0]), texts(a.layout_ad))
        a.layout_ad.performClick()
        assertTrue(next(a).data.toString().endsWith("details?id=com.garrozo.inventoryphotosplus"))
        // After 30 seconds the rotation moves on to the second title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(listOf(titles[1]), texts(a.layout_ad))
        // A second rotation on the layout replaces the first one, and none outlives the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        a.createOfflineLayout(a.layout_ad)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        // The new rotation starts at the first title. Twenty seconds later it still shows it, so
        // the old timer that would have fired at 30 seconds is gone.
        assertEquals(listOf(titles[0]), texts(a.layout_ad))
        a.root.layoutParams.height = 10; a.root.requestLayout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Shrinking the root to 10 pixels hides the ad layout.
        assertEquals(View.GONE, a.layout_ad.visibility)
        c.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // After destroy, 30 more seconds change nothing in the ad layout.
        assertEquals(listOf(titles[0]), texts(a.layout_ad))
    }

    @Test fun consentAskedTodayServesTheStoredChoice() {
        // With consent already loaded today, the stored non-personalized status is used without
        // asking again.
        app.consentLoadedToday = today
        start(online = true)
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)
    }

    @Test fun failedBannerAfterConsentGivesHouseAds() {
        val a = start(online = true)
        click(dialog(), DialogInterface.BUTTON_POSITIVE)
        // Once consent is given online, the ad layout still ends up showing the first house ad
        // title.
        assertEquals(listOf(app.resources.getStringArray(R.array.ads_title)[0]), texts(a.layout_ad))
    }

    // Prefs' rules for the main screen, applied in onResume and by the field watchers.
    @Test fun settingsShapeTheScreen() {
        sp.edit().putInt("file_rows", 3).putString("fileRow2Hint", "Color").putString("fileSeparator", "(")
            .putBoolean("show_barcode", false).putBoolean("keyboard_numbers", true).putString("barcode_hint", "EAN")
            .putBoolean("file_numeration", false).putBoolean("file_view_filename", true).commit()
        val a = start()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            listOf(a.etFileNameInput, a.etFileNameInput2, a.etFileNameInput3, a.etFileNameInput4, a.etFileNameInput5).map { it.visibility })
        assertEquals("Color", a.etFileNameInput2.hint)
        assertEquals("EAN", a.etCodeInput.hint)
        assertEquals(View.GONE to View.GONE, a.layoutBarcode.visibility to a.btnCustomTAG.visibility)
        // keyboard_numbers set to true gives number input. The button flips it to text and stores
        // false.
        assertEquals(InputType.TYPE_CLASS_NUMBER, a.etFileName3.inputType)
        a.btnInputType.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT to false, a.etFileName3.inputType to sp.getBoolean("keyboard_numbers", true))
        a.etFileName1.setText("Shoe"); a.etFileName3.setText("Red")
        // With numbering off, the number stays empty.
        assertEquals("", a.etNum.text.toString())
        // file_view_filename turns the header into File name and the separator "(" joins Shoe and
        // Red.
        assertEquals("File name:\nShoe(Red).jpg", path(a))
    }

    @Test fun newNameOrBarcodeRestartsNumberWhenSet() {
        val a = start()
        a.etFileName1.setText("Shoe"); a.etNum.setText("5")
        a.etFileName1.setText("Shoe")
        // Setting the same name again keeps the number at 5.
        assertEquals("5", a.etNum.text.toString())
        a.etFileName1.setText("Hat")
        assertEquals("1", a.etNum.text.toString())
        a.etNum.setText("5"); a.etCode.setText("9")
        // A new barcode also restarts the number at 1.
        assertEquals("1", a.etNum.text.toString())
        sp.edit().putBoolean("file_numeration_reset", false).commit()
        a.etNum.setText("5"); a.etCode.setText("8"); a.etFileName1.setText("Cap")
        // With reset off, neither a new barcode nor a new name changes the number.
        assertEquals("5", a.etNum.text.toString())
    }

    @Test fun leavingDeletesPlaceholderAndCameraBucket() {
        val c = controller()
        val a = c.get()
        shoot(a)
        val placeholder = File(pics, "Shoe_001.jpg")
        val bucket = File(a.filesDir, MainActivity::class.java.name).apply { mkdirs() }
        File(bucket, "p.jpg").writeText("jpg")
        // The placeholder is removed on pause, and again on stop and destroy after being
        // recreated.
        c.pause()
        assertFalse(placeholder.exists())
        placeholder.createNewFile(); c.stop()
        assertFalse(placeholder.exists())
        placeholder.createNewFile(); c.destroy()
        assertFalse(placeholder.exists())
        // Leaving also empties the camera's bucket folder.
        assertEquals(0, bucket.list()!!.size)
    }
}
