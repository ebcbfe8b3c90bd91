/*
 * Shows timetable images from a list of relative paths, one per row, and reports the full image
 * URL of a tapped row to an optional listener. Each path is joined to the portal base address both
 * when it is loaded into im_tt and when the URL passed to onTap is built.
 */
package com.jalrinix.vip.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import kotlinx.android.synthetic.main.adapter_timetable_list.view.*

class TimetableAdapter(private val list: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemTapListener: OnItemTapListener? = null

    interface OnItemTapListener {
        fun onTap(imgURL: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_timetable_list, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindDataView(list[position])
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindDataView(imgPath: String) {
            // Glide scales the image with centerInside; no error drawable is set for this load.
            Glide.with(itemView.context).load("http://school-portal.example/" + imgPath).centerInside()
                    .into(itemView.im_tt)

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // With no listener set, the ?. call skips the tap, so taps do nothing until
                    // setOnItemTapListener has run. The listener receives the full URL rather than
                    // the bare path.
                    onItemTapListener?.onTap("http://school-portal.example/" + imgPath)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemTapListener(listener: OnItemTapListener) {
        onItemTapListener = listener
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
