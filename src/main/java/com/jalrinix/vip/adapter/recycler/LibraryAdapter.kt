/*
 * Shows a fixed list of three placeholder rows inflated from the library layout, with no backing
 * data; binding only sets the background color of each row's host image.
 */
package com.jalrinix.vip.adapter.recycler

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalrinix.vip.R
import kotlinx.android.synthetic.main.adapter_library.view.*

class LibraryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemTapListener: OnItemTapListener? = null

    interface OnItemTapListener {
        fun onTap()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_library, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Even positions (0 and 2) take the first color and position 1 takes the second, so the
        // colors alternate down the list.
        if(position%2 == 0)
            holder.itemView.img_host.setBackgroundColor(Color.parseColor("#66bb6a"))
        else
            holder.itemView.img_host.setBackgroundColor(Color.parseColor("#00bcd4"))
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    fun setOnItemTapListener(listener: OnItemTapListener) {
        onItemTapListener = listener
    }

    override fun getItemCount(): Int {
        // The row count is fixed, so exactly three rows appear whatever data exists elsewhere.
        return 3
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position
    }
}
