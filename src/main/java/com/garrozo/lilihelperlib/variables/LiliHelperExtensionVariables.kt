/*
 * Stores the Android package name of the Google Photos app as a top-level value.
 */
package com.garrozo.lilihelperlib.variables

val package_googlePhotos = "com.google.android.apps.photos"
