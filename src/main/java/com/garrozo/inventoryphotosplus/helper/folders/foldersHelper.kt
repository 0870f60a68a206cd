/*
 * Builds two dialogs over a folder list that prefs store as one slash-separated string. The edit
 * dialog splits that string into a list. Its create button appends new names and the adapter
 * removes deleted ones, both in the same list. SAVE joins the list and writes it back, and CANCEL
 * writes nothing. The select dialog hides the create row and the delete buttons. A tapped row
 * writes its name into the given button and closes the dialog.
 */
package com.garrozo.inventoryphotosplus.helper.folders

import android.app.Activity
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AlertDialog

import com.garrozo.inventoryphotosplus.R
import com.garrozo.inventoryphotosplus.helper.Prefs

class foldersHelper(val activity: Activity) {

    val prefs: Prefs

    init {
        this.prefs = Prefs(activity)
    }

    fun dialogFoldersEdit() {

        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.dialog_folders_list, null)
        val foldlistLV = view.findViewById<ListView>(R.id.foldlist_listview)
        val foldlistFOLDER = view.findViewById<EditText>(R.id.foldlist_folder)
        val foldlistBTNCREATE = view.findViewById<Button>(R.id.foldlist_btn_create)
        val foldersFromPrefs = prefs.foldersList
        // prefs.foldersList must not be null here, because !! throws otherwise. For example,
        // "Tools//Paint" splits to [Tools, "", Paint], and getFolderList keeps only Tools and
        // Paint.
        val foldersArrayList = getFolderList(foldersFromPrefs!!.split("/"))
        // The same list object goes to the adapter, so deletions in the adapter and additions from
        // the create button both change foldersArrayList, which SAVE then writes. Both callbacks
        // are empty, so rows keep their delete buttons and taps do nothing.
        val adapterFolders = FoldersAdapter(activity, foldersArrayList, object : FoldersListener {
            override fun hideDelButton(delButton: ImageButton) {
            }

            override fun onClick(arrayList: ArrayList<String>, position: Int) {
            }
        })
        foldlistLV.adapter = adapterFolders

        // Rejects an empty name and an exact, case-sensitive duplicate, and shows the error on the
        // text field. Otherwise it appends the name and refreshes the list.
        foldlistBTNCREATE.setOnClickListener {

            val newFolderName = foldlistFOLDER.text.toString()
            if (newFolderName.isEmpty()) {
                foldlistFOLDER.error = "Add a folder name!"
            } else {
                if (foldersArrayList.contains(newFolderName)) {
                    foldlistFOLDER.error = "This folder already exist!"
                } else {
                    foldersArrayList.apply {
                        if (newFolderName.length > 0 && !foldersArrayList.contains(newFolderName)) {
                            foldersArrayList.add(newFolderName)
                            adapterFolders.updateItems(foldersArrayList)
                        }
                    }
                }
            }
        }

        // Edits stay in memory only until SAVE. Each dialog reads prefs again when it opens, so
        // after CANCEL the next dialog shows the stored list.
        builder.setView(view)
            .setPositiveButton("SAVE", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    saveUpdatedFolders(foldersArrayList)
                    dialog.dismiss()
                }
            })
            .setNegativeButton("CANCEL", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    dialog.dismiss()
                }
            })
        // Create the AlertDialog object and show it
        builder.create().show()


    }

    /**
     * Joins the names with "/" and adds no leading separator. For example, [A, B] becomes "A/B",
     * and an empty list stores an empty string.
     */
    private fun saveUpdatedFolders(data: ArrayList<String>) {

        var dataStr = ""

        data.forEach {

            if(dataStr.length == 0) {
                dataStr = it
            } else {

                dataStr += "/" + it
            }
        }
        //SAVE PREFS HERE
        prefs.foldersList = dataStr
        Log.i("SAVED", dataStr)
    }

    /**
     * Keeps the non-empty pieces in their order. This removes the empty pieces that split produces
     * from doubled or trailing separators.
     */
    private fun getFolderList(list: List<String>): ArrayList<String> {

        val folders = ArrayList<String>()

        Log.i("list.size", list.size.toString())

        if(list.size > 0) {
            list.forEach {
                Log.i("itemfolder", it)
                if(it.length > 0) {
                    folders.add(it)
                }
            }
        }
        return folders
    }

    fun dialogFoldersSelect(btn: Button)
    {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.dialog_folders_list, null)
        // Declared before the listener so that its onClick can dismiss the dialog. The value is
        // assigned at create, and ?. covers the time before that.
        var dialog: AlertDialog? = null
        val foldersFromPrefs = prefs.foldersList
        val foldlistLV = view.findViewById<ListView>(R.id.foldlist_listview)
        val foldlistLayoutItems = view.findViewById<LinearLayout>(R.id.foldlist_items_layout)
        // Hides the name field and create button, so this dialog can only pick a folder.
        foldlistLayoutItems.visibility = View.GONE
        val foldersArrayList = getFolderList(foldersFromPrefs!!.split("/"))
        val listener = object : FoldersListener {
            override fun hideDelButton(delButton: ImageButton) {
                delButton.visibility = View.GONE
            }

            override fun onClick(arrayList: ArrayList<String>, position: Int) {
                val folderPicked = arrayList[position]
                btn.setText(folderPicked)
                Log.i("CLICK", "Folder: " + folderPicked)
                dialog?.dismiss()
            }

        }
        val adapter = FoldersAdapter(activity, foldersArrayList, listener )
        foldlistLV.adapter = adapter

        builder.setView(view)
            .setPositiveButton("CREATE NEW",
                DialogInterface.OnClickListener { dialog, id ->
                    foldersHelper(activity).dialogFoldersEdit()
                    dialog.dismiss()
                })
            .setNeutralButton("NO FOLDER", { dialog, id ->
                btn.setText("")
                dialog.dismiss()
            })
            .setNegativeButton("CANCEL", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    dialog.dismiss()
                }
            })

        dialog = builder.create()
        dialog.show()
    }

}
