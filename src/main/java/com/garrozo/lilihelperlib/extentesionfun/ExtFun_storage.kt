/*
 * Reports external storage state through Environment.getExternalStorageState.
 */
package com.garrozo.lilihelperlib.extentesionfun

import android.os.Environment

fun isExternalStorageWritable(): Boolean {
    // Only a read-write mount counts as writable.
    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        return true
    }
    return false
}

fun isExternalStorageReadable(): Boolean {
    val state = Environment.getExternalStorageState()
    // A read-only mount counts as readable but not writable.
    return (state == Environment.MEDIA_MOUNTED ||
            state == Environment.MEDIA_MOUNTED_READ_ONLY)
}
