/*
 * Callbacks a folder row uses for taps and delete-button visibility.
 */
package com.garrozo.inventoryphotosplus.helper.folders

import android.widget.ImageButton

interface FoldersListener
{
    fun onClick(arrayList: ArrayList<String>, position: Int)
    fun hideDelButton(delButton: ImageButton)
}
