/*
 * Shows a teacher list in which the first entry is the class teacher and every later entry is a
 * subject teacher. getItemViewType marks position 0 as type 1. onCreateViewHolder inflates the
 * class-teacher layout for type 1 and the subject-teacher layout otherwise, and onBindViewHolder
 * picks the matching bind method with the same position test. The two checks must therefore stay
 * in step.
 */
package com.jalrinix.vip.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import com.jalrinix.vip.model.ClassTeacherModel
import kotlinx.android.synthetic.main.adapter_class_teacher_view.view.*
import kotlinx.android.synthetic.main.adapter_subject_teacher.view.*

class SubjectTeacherAdapter(private val list: List<ClassTeacherModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemTapListener: OnItemTapListener? = null

    interface OnItemTapListener {
        fun onTap()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1)
            Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_class_teacher_view, parent, false))
        else
            Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_subject_teacher, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 always pairs with type 1 from getItemViewType, so each holder is bound by the
        // method written for the layout it inflated.
        if(position == 0)
            (holder as Item).bindDataClassTeacher(list[position])
        else
            (holder as Item).bindDataSubjectTeacher(list[position])
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindDataClassTeacher(model: ClassTeacherModel) {
            itemView.cls_teacher_name.text = model.teacherName
            itemView.tv_cls_teacher_subject.text = model.subject
            // The photo URL is the portal base address followed by model.img, scaled with
            // centerInside; if loading fails, Glide shows the no_image drawable.
            Glide.with(itemView.context).load("http://school-portal.example/" + model.img).centerInside().error(R.drawable.no_image).into(itemView.cls_teacher_img)
        }

        fun bindDataSubjectTeacher(model: ClassTeacherModel){
            itemView.sub_teacher_name.text = model.teacherName
            itemView.tv_subject.text = model.subject
            Glide.with(itemView.context).load("http://school-portal.example/" + model.img).centerInside().error(R.drawable.no_image).into(itemView.sub_teacher_img)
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
        // With an empty list no rows exist, and with a single entry only the class-teacher row
        // appears.
        return if (position == 0)
            1
        else
            2
    }
}
