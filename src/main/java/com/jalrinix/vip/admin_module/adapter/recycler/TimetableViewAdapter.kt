/*
 * Shows timetable entries from a list passed in at construction and read directly. Each row has an
 * image loaded with Glide, a class label and a section label. Each image path is appended to a
 * fixed base address, and tapping a row gives that same full address to the registered listener.
 */
package com.jalrinix.vip.admin_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import com.jalrinix.vip.model.TimetableAdminModel
import com.jalrinix.vip.utils.isLegitString

class TimetableViewAdapter(private val list: ArrayList<TimetableAdminModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setOnItemTapListener is called, so taps before then do nothing.
     */
    private var onItemTapListener: OnItemTapListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_timetable_view, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as Item
        holder.bindDataView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindDataView(model: TimetableAdminModel) {

            // Builds the image address by appending imgURL to a fixed base. If loading fails,
            // Glide shows the no_image drawable instead.
            Glide.with(itemView.context).load("http://vip.school.example/${model.imgURL}").centerInside().error(R.drawable.no_image)
                    .into(itemView.findViewById<ImageView>(R.id.imgx))
            itemView.findViewById<TextView>(R.id.cls_tv).text = "Class- ${model.className}"
            // Both branches set the section text, so a recycled row never keeps the section from
            // an earlier entry.
            if (isLegitString(model.section)) {
                itemView.findViewById<TextView>(R.id.sec_tv).text = "Sec- ${model.section}"
            } else {
                itemView.findViewById<TextView>(R.id.sec_tv).text = "Sec- NA"
            }
            itemView.setOnClickListener {
                if (onItemTapListener != null) onItemTapListener!!.onTap("http://vip.school.example/${model.imgURL}")
            }
        }
    }

    fun setOnItemTapListener(listener: OnItemTapListener) {
        this.onItemTapListener = listener
    }

    interface OnItemTapListener {
        fun onTap(imgURL: String)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
