/*
 * Shows tag strings in a ListView, each row with a title and a delete button, and removes an entry
 * after the user confirms in a dialog. The adapter keeps a reference to the caller's list, not a
 * copy, so a confirmed delete also removes the item from the list the caller holds. Row taps and
 * each binding of a delete button are passed to the TagsListener.
 */
package com.garrozo.inventoryphotosplus.helper.tags

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garrozo.inventoryphotosplus.R

class TagsAdapter (private val context: Context,
                    private var dataSource: ArrayList<String>,
                    private val listener: TagsListener
): BaseAdapter()
{
    private val inflater: LayoutInflater
            = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Replaces the backing list and asks the ListView to rebind; after a delete it is called with
     * the same list only to refresh the rows.
     */
    fun updateItems(data: ArrayList<String>) {
        dataSource = data
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    /**
     * Ids are positions, so an item's id changes when an item before it is deleted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder

        // A newly inflated row stores its ViewHolder in the view's tag, so a recycled row can skip
        // findViewById.
        if (convertView == null) {

            view = inflater.inflate(R.layout.list_item_tag, parent, false)

            holder = ViewHolder()
            holder.title = view.findViewById(R.id.lif_name)
            holder.delete = view.findViewById(R.id.lif_delete)
            view.tag = holder

        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val titleTextView = holder.title
        val deleteBtn = holder.delete

        titleTextView.text = dataSource.get(position)

        // Listeners are set on every bind because a recycled row still carries the listeners for
        // the position it showed before.
        deleteBtn.setOnClickListener {
            dialogDeleteItem(position, dataSource)
        }

        view.setOnClickListener {
            listener.onClick(dataSource, position)
        }

        listener.hideDelButton(deleteBtn)

        return view
    }

    private fun dialogDeleteItem(position: Int, dataSource: ArrayList<String>) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Delete folder: " + dataSource[position] + "?")
            .setPositiveButton(context.getString(R.string.btn_delete),
                DialogInterface.OnClickListener { dialog, id ->
                    dataSource.removeAt(position)
                    updateItems(dataSource)
                })
            .setNegativeButton(context.getString(R.string.btn_cancel),
                DialogInterface.OnClickListener { dialog, id ->
                })
        builder.create().show()
    }

    private class ViewHolder {
        lateinit var title: TextView
        lateinit var delete: ImageButton
    }

}
