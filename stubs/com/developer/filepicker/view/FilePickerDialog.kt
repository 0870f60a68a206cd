// Stand-in for the unserved com.developer.filepicker library's dialog: lists the folders under
// properties.root; the one tapped is handed to the selection listener (single folder selection,
// the only kind the app asks for).
package com.developer.filepicker.view

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.developer.filepicker.model.DialogProperties

class FilePickerDialog(private val context: Context, private val properties: DialogProperties) {
    private var title: String? = null
    private var listener: ((Array<String>) -> Unit)? = null

    fun setTitle(title: String) { this.title = title }
    fun setDialogSelectionListener(listener: (Array<String>) -> Unit) { this.listener = listener }

    fun show() {
        val folders = properties.root.listFiles { f -> f.isDirectory }?.sortedBy { it.name } ?: emptyList()
        AlertDialog.Builder(context).setTitle(title)
            .setItems(folders.map { it.name }.toTypedArray()) { _, i -> listener?.invoke(arrayOf(folders[i].path)) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
