/*
 * Copies the content behind a content Uri into a fixed file in the public Pictures directory so
 * callers get a plain file path. It also deletes the last recorded photo if it was left empty.
 * getPathFromInputStreamUri opens the stream, createTemporalFileFrom copies it into the file from
 * createTemporalFile, and the path is returned. Every copy overwrites the same tempPicture.jpg.
 */
package com.garrozo.inventoryphotosplus.helper

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class fileHelper(context: Context) {
    var context = context
    /**
     * Returns null when the Uri has no authority, when the resolver gives no stream, or when
     * opening or copying fails; those errors are printed, not thrown.
     */
    fun getPathFromInputStreamUri(uri:Uri):String? {

        var filePath:String? = null
        uri.authority?.let {
            try {
                context.contentResolver.openInputStream(uri).use { inputStream ->
                    createTemporalFileFrom(inputStream)?.also { file->
                        filePath = file.path
                    }
                }
            }catch (e: FileNotFoundException){
                e.printStackTrace()
            }catch (e: IOException){
                e.printStackTrace()
            }
        }

        return filePath
    }

    @Throws(IOException::class)
    private fun createTemporalFileFrom(inputStream: InputStream?): File? {
        var targetFile: File? = null
        if (inputStream != null) {
            var read: Int
            // The 8 KiB buffer is reused for each chunk read from the stream.
            val buffer = ByteArray(8 * 1024)

            targetFile = createTemporalFile()
            FileOutputStream(targetFile).use { outputStream ->

                while (inputStream.read(buffer).also { read = it } != -1) {
                    // Only read bytes are written, so the last, shorter chunk does not copy stale
                    // bytes left at the end of the buffer.
                    outputStream.write(buffer, 0, read)
                }

                outputStream.flush()
            }

        }

        return targetFile
    }

    private fun createTemporalFile(): File {
        return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "tempPicture" + ".jpg")
    }

    //DESTROY ZERO SIZE FILES
    fun destroy0SizeFiles() {
        try {
            Log.i("destroy0SizeFiles", "Called!!")
            // The file is deleted only if it exists with length zero, so a real photo at that path
            // is kept. Any exception, including one from the Prefs read, is printed and swallowed.
            val fp = Prefs(context).last_file_path
            val image = File(fp)

            if (image.exists() && image.length() == 0L) {
                if (image.delete()) {
                    Log.i("FILE-DESTROY", "deleted: " + image.absolutePath)
                }
            }

        }catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
