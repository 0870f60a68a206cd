/*
 * Manages a user-editable list of filename tags kept in Prefs as one "/"-joined string.
 * dialogTagEdit loads that string into a list and lets the user add tags through a text field and
 * delete them through TagsAdapter. It writes the list back only when SAVE is pressed, and CANCEL
 * discards the changes. dialogGetTagsList attaches a popup to a button so the user can pick one
 * tag into Prefs. Both methods build their list with getTagsList, which always puts HIDE_TAG
 * first.
 */
package com.garrozo.inventoryphotosplus.helper.tags

import android.app.Activity
import android.content.DialogInterface
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListPopupWindow
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.garrozo.inventoryphotosplus.R
import com.garrozo.inventoryphotosplus.helper.HIDE_TAG
import com.garrozo.inventoryphotosplus.helper.Prefs

class tagsHelper(val activity: Activity) {

    val prefs = Prefs(activity)

    fun dialogTagEdit() {

        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val thisView = inflater.inflate(R.layout.dialog_tag_list, null)
        val taglist_btn = thisView.findViewById<Button>(R.id.taglist_btn)
        val taglist_listview = thisView.findViewById<ListView>(R.id.taglist_listview)
        val taglist_et = thisView.findViewById<EditText>(R.id.taglist_et)

        // Tags are stored as one "/"-joined string, so a tag cannot hold "/" itself.
        val data = getTagsList(prefs.file_filename_tag_list.split("/"))
        // The adapter holds this same data list, so deletes made in the adapter and adds made
        // below both end up in what SAVE writes. Both listener callbacks do nothing here.
        val adapter = TagsAdapter(activity, data, object : TagsListener {
            override fun onClick(arrayList: ArrayList<String>, position: Int) {}
            override fun hideDelButton(delButton: ImageButton) {}
        })
        taglist_listview.adapter = adapter

        taglist_btn.setOnClickListener {
            val itemGet = taglist_et.text.toString()
            val len = itemGet.length
            // The checks run in this order: empty input, then a duplicate, then a slash. HIDE_TAG
            // counts as a duplicate because it is already in the list.
            if (len == 0) {
                taglist_et.error = "Add a tag name!"
            } else if (data.contains(itemGet)) {
                taglist_et.error = "This tag already exist!"
            } else if (itemGet.contains("/")) {
                taglist_et.error = "A tag cannot contain /!"
            } else if (len > 0 && !data.contains(itemGet)) {
                data.add(itemGet)
                adapter.updateItems(data)
            }
        }
        builder.setView(thisView)
            .setPositiveButton("SAVE") { dialog, id ->
                saveUpdatedTags(data)
                dialog.dismiss()
            }
            .setNegativeButton("CANCEL",
                DialogInterface.OnClickListener { dialog, id -> dialog!!.dismiss() })
        builder.create().show()
    }

    fun dialogGetTagsList(listPopupWindowButton: Button, function: () -> Unit) {
        val listPopupWindow = ListPopupWindow(activity, null, R.attr.listPopupWindowStyle)
        listPopupWindow.anchorView = listPopupWindowButton
        // The tag list is read once here, so tags saved later only appear after this method runs
        // again.
        val data = getTagsList(prefs.file_filename_tag_list.split("/"))
        val adapter = ArrayAdapter<String>(activity, R.layout.list_popup_window_item, data)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.setOnItemClickListener { parent, view, position, id ->
            prefs.file_filename_tag = data[position]
            listPopupWindowButton.text = "SELECTED TAG -> " + prefs.file_filename_tag
            // The caller's callback runs after the chosen tag is stored and the button text is
            // updated.
            function()
            listPopupWindow.dismiss()
        }
        listPopupWindowButton.setOnClickListener { listPopupWindow.show() }
    }

    private fun saveUpdatedTags(data: ArrayList<String>) {
        // Joins the items with "/" by putting a slash before every item after the first. For
        // example, [X, "box", "shelf"] gives "X/box/shelf".
        var updatedSave = ""
        for (item in data) {
            if (updatedSave.length == 0) {
                updatedSave = item
            } else {
                updatedSave += "/$item"
            }
        }
        prefs.file_filename_tag_list = updatedSave
        Log.i("SAVED", updatedSave)
    }

    private fun getTagsList(tagsListInPrefs: List<String>): ArrayList<String> {
        var data = ArrayList<String>()
        data.add(HIDE_TAG)
        Log.i("list.size", tagsListInPrefs.size.toString())
        // An empty stored string splits into [""], so this check still passes and the empty entry
        // is dropped below. In the same way, "a//b" gives only "a" and "b".
        if (tagsListInPrefs.isNotEmpty()) {
            for (itemTag in tagsListInPrefs) {
                Log.i("itemTag", itemTag)
                // Stored copies of HIDE_TAG are skipped because it was already added first and
                // would otherwise appear twice.
                if (itemTag.length > 0 && itemTag != HIDE_TAG) {
                    data.add(itemTag)
                }
            }
        }
        return data
    }

}
