/*
 * Shows a searchable list of teachers, with each row giving the name, phone and subject and
 * passing the row's mobile number to a registered listener when tapped. updateAdapter loads the
 * data into two lists: a full copy and a displayed copy. filter rebuilds the displayed copy from
 * the full one, and resetSearch restores it. updateAdapter must run before either search method
 * has anything to work with.
 */
package com.jalrinix.vip.admin_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.model.TeacherPortalModel
import com.jalrinix.vip.utils.isLegitString

class TeacherPortalAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the full data set. filter and resetSearch never change it and only updateAdapter
     * replaces it, so every search starts from all entries.
     */
    private val allList = ArrayList<TeacherPortalModel>()
    /**
     * Holds the rows actually shown. getItemCount and onBindViewHolder both read this list.
     */
    private val list = ArrayList<TeacherPortalModel>()
    private var onItemTapListener: OnItemTapListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_teacher_portal, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as Item
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun resetSearch() {
        list.clear()
        list.addAll(allList)
        notifyDataSetChanged()
    }

    /**
     * Does a case-insensitive substring match on name, mobile and subject. For example, "mat"
     * keeps a teacher whose subject is "Maths", and an empty text keeps every entry.
     */
    fun filter(text: String) {
        list.clear()
        allList.forEach {
            if (it.name.contains(text, true) || it.mobile.contains(text, true) || (it.subject.contains(text, true))) {
                list.add(it)
            }
        }
        notifyDataSetChanged()
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(model: TeacherPortalModel) {
            itemView.findViewById<TextView>(R.id.tv_name).text = "Name- ${model.name}"
            // Shows "NA" when isLegitString rejects the value, but the tap handler below still
            // passes the raw mobile string.
            val mob = if (isLegitString(model.mobile)) "Phone- ${model.mobile}" else "Phone- NA"
            itemView.findViewById<TextView>(R.id.tv_mob).text = mob
            val sub = if (isLegitString(model.subject)) "Subject- ${model.subject}" else "Subject- NA"
            itemView.findViewById<TextView>(R.id.tv_sub).text = sub
            itemView.setOnClickListener {
                if (onItemTapListener != null) onItemTapListener!!.onTap(model.mobile)
            }
        }
    }

    /**
     * Copies the entries into both lists instead of keeping newList itself, so adding to or
     * removing from the caller's list later does not change the rows.
     */
    fun updateAdapter(newList: ArrayList<TeacherPortalModel>) {
        list.clear()
        list.addAll(newList)

        allList.clear()
        allList.addAll(newList)

        notifyDataSetChanged()
    }

    fun setOnItemTapListener(listener: OnItemTapListener) {
        this.onItemTapListener = listener
    }

    interface OnItemTapListener {
        fun onTap(mob: String)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
