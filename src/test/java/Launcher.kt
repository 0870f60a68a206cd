/*
 * Runs the app's launcher screen, and the rename screen when given an image, under Robolectric on
 * a 360 by 640 dp screen with native drawing. show resolves which in-app activity an intent
 * reaches, takes it through setup and drains the main looper. It then prints the visible texts and
 * draws every newly opened window onto one bitmap sized by the first window.
 */
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

// Host part, not a test: mvn test -Dtest=Launcher [-Dimage=/path/to/image]
// Starts the app as Android does, prints the screen's texts, saves target/<screen>.png
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class Launcher {
    @Test fun start() {
        show("main", Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        System.getProperty("image")?.let {
            show("rename", Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(it))))
        }
    }

    private fun show(name: String, intent: Intent) {
        val app = RuntimeEnvironment.getApplication()
        // setPackage keeps resolution inside the app, and an intent with no matching activity
        // fails the run at !!.
        val info = app.packageManager.resolveActivity(intent.setPackage(app.packageName), 0)!!.activityInfo
        val wm = WindowManagerGlobal.getInstance()
        // Roots that existed before are left out, so only windows this launch opened get drawn.
        val before = wm.viewRootNames.toSet()
        Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent.setClassName(app, info.name)).setup()
        // About two seconds of sleeping and idling lets background work post its results back.
        repeat(20) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
        println("== ${info.name} (target/$name.png)")
        // The activity's base window has the lowest type, so it sorts first and sets the bitmap
        // size.
        val windows = wm.viewRootNames.filter { it !in before }.map { wm.getRootView(it) }.sortedBy { (it.layoutParams as WindowManager.LayoutParams).type }
        val bitmap = Bitmap.createBitmap(windows[0].width, windows[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (w in windows) {
            texts(w)
            canvas.save()
            canvas.translate((bitmap.width - w.width) / 2f, (bitmap.height - w.height) / 2f) // dialogs centred
            w.draw(canvas)
            canvas.restore()
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        // Cleared so that a toast from one screen is not printed again for the next.
        ShadowToast.reset()
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView) listOf(v.text, v.hint).filter { !it.isNullOrEmpty() }.forEach { println(it) }
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i))
    }
}
