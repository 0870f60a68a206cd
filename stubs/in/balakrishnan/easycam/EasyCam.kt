// Stand-in for the unserved in.balakrishnan.easycam camera library: the options bundle, the camera
// screen and bucket cleanup. No camera here: the screen hands back at once the photos already in
// its bucket folder (filesDir/<bucket name>).
package `in`.balakrishnan.easycam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/** Collects the camera options, each under its setter's name, into the "inputData" bundle. */
class CameraBundleBuilder {
    private val b = Bundle()
    fun setFullscreenMode(v: Boolean) = apply { b.putBoolean("fullscreenMode", v) }
    fun setDoneButtonString(v: String) = apply { b.putString("doneButtonString", v) }
    fun setSinglePhotoMode(v: Boolean) = apply { b.putBoolean("singlePhotoMode", v) }
    fun setMax_photo(v: Int) = apply { b.putInt("max_photo", v) }
    fun setManualFocus(v: Boolean) = apply { b.putBoolean("manualFocus", v) }
    fun setBucketName(v: String) = apply { b.putString("bucketName", v) }
    fun setPreviewEnableCount(v: Boolean) = apply { b.putBoolean("previewEnableCount", v) }
    fun setPreviewIconVisiblity(v: Boolean) = apply { b.putBoolean("previewIconVisiblity", v) }
    fun setPreviewPageRedirection(v: Boolean) = apply { b.putBoolean("previewPageRedirection", v) }
    fun setEnableDone(v: Boolean) = apply { b.putBoolean("enableDone", v) }
    fun setClearBucket(v: Boolean) = apply { b.putBoolean("clearBucket", v) }
    fun createCameraBundle() = Bundle(b)
}

/** Answers RESULT_OK with "resultData": the paths of the photos in the bucket named by "inputData". */
class CameraControllerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bucket = FileUtils.bucket(this, intent.getBundleExtra("inputData")?.getString("bucketName") ?: "")
        val photos = bucket.listFiles()?.map { it.path }?.sorted() ?: emptyList()
        setResult(RESULT_OK, Intent().putExtra("resultData", photos.toTypedArray()))
        finish()
    }
}

object FileUtils {
    internal fun bucket(context: Context, bucketName: String) = File(context.filesDir, bucketName)

    /** Deletes every file kept in the bucket. */
    fun clearAllFiles(context: Context, bucketName: String) {
        bucket(context, bucketName).listFiles()?.forEach { it.deleteRecursively() }
    }
}
