/*
 * Shows folder names in a ListView, each row with a name and a delete button. getView binds each
 * row, sends row taps to the FoldersListener and lets it change the delete button's visibility on
 * every bind. The delete button asks for confirmation, then removes the name from the backing list
 * and redraws the rows. The backing list is the caller's own ArrayList, so a deletion changes the
 * caller's data as well.
 */
package com.garrozo.inventoryphotosplus.helper.folders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.garrozo.inventoryphotosplus.R

class FoldersAdapter (private val context: Context,
                      private var dataSource: ArrayList<String>,
                      private val listener: FoldersListener ) : BaseAdapter() {


    private val inflater: LayoutInflater
            = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A recycled row keeps its ViewHolder in its tag, so the child views are looked up only when a
     * row is inflated. Both click listeners are set again on every bind because a recycled view
     * may now show a different position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder

        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_folder, parent, false)
            holder = ViewHolder()
            holder.titleFolder = view.findViewById<TextView>(R.id.lif_name)
            holder.delFolder = view.findViewById<ImageButton>(R.id.lif_delete)

            view.tag = holder
        } else {

            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val title = holder.titleFolder
        val btn_delete = holder.delFolder

        title.text = dataSource[position]

        btn_delete.setOnClickListener {
            dialogDeleteItem(position, dataSource)
        }

        view.setOnClickListener {
            listener.onClick(dataSource, position)
        }

        // Runs on every bind, including for recycled rows, so a listener that hides the button
        // keeps it hidden after the row is reused.
        listener.hideDelButton(btn_delete)

        return view
    }

    //*******************************************************************************************************
    //************************************ FUNCTIONS INSIDE ADAPTER CLASS ***********************************
    //*******************************************************************************************************

    fun updateItems(data: ArrayList<String>) {
        dataSource = data
        notifyDataSetChanged()
    }

    /**
     * The confirm action removes the name at the position captured when the row was bound. For
     * example, deleting at 1 from [A, B, C] leaves [A, C]. notifyDataSetChanged then binds the
     * rows again, so C's row gets position 1.
     */
    private fun dialogDeleteItem(position: Int, dataSource: ArrayList<String>) {
        val builder = AlertDialog.Builder(context)

        builder.setMessage("Delete folder: " + dataSource[position] + "?")
            .setPositiveButton(context.getString(R.string.btn_delete), { dialog, id ->
                dataSource.removeAt(position)
                updateItems(dataSource)
            })
            .setNegativeButton(context.getString(R.string.btn_cancel), { dialog, id ->
                // User cancelled the dialog
            })
        // Create the AlertDialog object and show it
        builder.create().show()
    }

    /**
     * Caches a row's child views so getView avoids calling findViewById again on reuse.
     */
    private class ViewHolder {
        lateinit var titleFolder: TextView
        lateinit var delFolder: ImageButton
    }

}
