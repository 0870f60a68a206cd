/*
 * Callbacks that TagsAdapter uses for row taps and delete-button setup.
 */
package com.garrozo.inventoryphotosplus.helper.tags

import android.widget.ImageButton

interface TagsListener {
    fun onClick(arrayList: ArrayList<String>, position: Int)
    fun hideDelButton(delButton: ImageButton)
}
