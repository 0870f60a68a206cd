/*
 * Checks runtime permissions for the wrapped Activity and requests a single permission through the
 * Dexter library. The two check methods only read the current grant state with ContextCompat and
 * show nothing. setPermissionSnackbar builds a settings snackbar listener and an explanatory
 * dialog listener up front. A custom listener then sends each denial to one of them: the snackbar
 * when the denial is permanent, otherwise the dialog. A grant does nothing, and a rationale
 * request simply lets Dexter go on.
 */
package com.garrozo.lilihelperlib.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener
import com.garrozo.inventoryphotosplus.R

class DexPermission(activity: Activity){
    val a: Activity = activity
    /**
     * The same activity is kept as a Context because the dialog builder takes a Context.
     */
    val c: Context = activity

    // check if all permission is allowed (write external and read external)
    fun checkStoragePermission(): Boolean {
        val writeExPer = ContextCompat.checkSelfPermission(a, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readExPer = ContextCompat.checkSelfPermission(a, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Both permissions must be granted; if either one is missing, for example read granted but
        // write denied, the result is false.
        return (writeExPer == PackageManager.PERMISSION_GRANTED) && (readExPer == PackageManager.PERMISSION_GRANTED)
    }

    fun checkCameraPermission(): Boolean {
        val permission = ContextCompat.checkSelfPermission(a, Manifest.permission.CAMERA)
        return (permission == PackageManager.PERMISSION_GRANTED)
    }

    fun setPermissionSnackbar(root: android.view.View, permissionName: String = Manifest.permission.CAMERA,
                              dTitle: String = "Permission", dMsg: String = "Permission is needed.",
                              skbMsg: String = "Go to settins to activate the permission!"){
        // This snackbar carries a button that opens the app settings, which is the only way
        // forward once a permission is permanently denied.
        val snackbarPermissionListener = SnackbarOnDeniedPermissionListener.Builder
            .with(root, skbMsg)
            .withOpenSettingsButton(R.string.settings)
            .withCallback(object : Snackbar.Callback() {
                override fun onShown(sb: Snackbar?) {
                    // The duration is set to 5000 ms only after the snackbar has been shown.
                    sb?.duration = 5000
                }
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                }
            })
            .build()
        // The dialog takes its title and message from the method arguments, so callers can change
        // the text without changing this builder.
        val dialogPermissionListener: DialogOnDeniedPermissionListener = DialogOnDeniedPermissionListener.Builder
            .withContext(c)
            .withTitle(dTitle)
            .withMessage(dMsg)
            .withButtonText(android.R.string.ok)
            .withIcon(android.R.drawable.ic_dialog_info)
            .build()
        // permanently denied -> snackbar pointing to settings, otherwise an explanatory dialog
        val permissionListener: PermissionListener = object : PermissionListener{
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                if(response.isPermanentlyDenied){
                    snackbarPermissionListener.onPermissionDenied(response)
                }
                else{
                    dialogPermissionListener.onPermissionDenied(response)
                }
            }

            override fun onPermissionRationaleShouldBeShown(
                request: PermissionRequest?,
                token: PermissionToken?
            ) {
                // The request goes on without showing any rationale UI here; the token is skipped
                // if it is null.
                token?.continuePermissionRequest()
            }
        }
        // The composite wraps only the single custom listener, so each callback reaches it
        // unchanged.
        val compositePermissionListener: CompositePermissionListener = CompositePermissionListener(permissionListener)

        // The request starts here, and its result comes back asynchronously through the listener.
        // When no permissionName is given, the CAMERA permission is requested.
        Dexter.withActivity(a)
            .withPermission(permissionName)
            .withListener(compositePermissionListener)
            .check()
    }
}
