/*
 * Shows a searchable student list: allList keeps every student from the last updateAdapter call
 * and list holds what is on screen. filter rebuilds list from allList by case-insensitive
 * substring match, and resetSearch copies allList back, so searching never discards students.
 * Tapping a row passes the student's admission number to the listener.
 */
package com.jalrinix.vip.admin_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.model.StudentModel
import com.jalrinix.vip.utils.isLegitString

class StudentPortalAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Master copy that only updateAdapter changes; filter and resetSearch read from it.
   */
  private val allList = arrayListOf<StudentModel>()
  private val list = arrayListOf<StudentModel>()
  private var onItemTapListener: OnItemTapListener? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.adapter_student_portal2, parent, false)

    return Item(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as Item).bindData(list[position])
  }

  fun updateAdapter(newList: ArrayList<StudentModel>) {
    list.clear()
    list.addAll(newList)
    allList.clear()
    allList.addAll(newList)
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return list.size
  }

  fun setOnItemTapListener(listener: OnItemTapListener) {
    onItemTapListener = listener
  }

  interface OnItemTapListener {

    fun onTap(id: String)
  }

  inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindData(model: StudentModel) {
      itemView.findViewById<TextView>(R.id.tv_name).text = "Name- ${model.name}"
      itemView.findViewById<TextView>(R.id.tv_father_name).text = "FName- ${model.fatherName}"
      itemView.findViewById<TextView>(R.id.tv_adm_no).text = "Adm No.- ${model.admNo}"

      // When isLegitString rejects the roll number, the row shows NA instead.
      itemView.findViewById<TextView>(R.id.tv_roll_no).text = if (isLegitString(
          model.rollNumber
        )
      ) "Roll No.- ${model.rollNumber}" else "Roll No.- NA"

      itemView.setOnClickListener { onItemTapListener?.onTap(model.admNo) }
    }
  }

  fun resetSearch() {
    list.clear()
    list.addAll(allList)
    notifyDataSetChanged()
  }

  /**
   * A student is kept if name, father name, admission number or roll number contains text ignoring
   * case, so filter("ra") keeps a student named Rahul, and filter("") keeps everyone.
   */
  fun filter(text: String) {
    val filteredList = arrayListOf<StudentModel>()

    allList.forEach {
      val isMatching = it.name.contains(text, true) ||
          it.fatherName.contains(text, true) ||
          it.admNo.contains(text, true) ||
          it.rollNumber.contains(text, true)
      if (isMatching) {
        filteredList.add(it)
      }
    }

    // list is refilled in place, so matches keep the order they have in allList.
    list.clear()
    list.addAll(filteredList)
    notifyDataSetChanged()
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getItemViewType(position: Int): Int {
    return position
  }
}
