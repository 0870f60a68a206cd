/*
 * Reads this app's package info and version name, and stores and reads a saved version name in
 * MySharedPrefs.
 */
package com.garrozo.lilihelperlib.extentesionfun

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.garrozo.lilihelperlib.MySharedPrefs

// read app info extension
fun Activity.app_info(): PackageInfo? {
    return packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
}

fun Context.app_info(): PackageInfo? {
    return packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
}

/**
 * Null when the package info or its versionName is null.
 */
fun Context.deviceVersionName(): String? {
    return this.app_info()?.versionName
}

val saved_version_name = "saved_version_name"

fun Context.getSaveDeviceVersionName(): String {
    // Gives an empty string when no version name has been saved yet.
    return MySharedPrefs(this).getPref(saved_version_name, "")!!
}
fun Context.setSaveDeviceVersionName(value: String) {
    MySharedPrefs(this).setPref(saved_version_name, value)
}
