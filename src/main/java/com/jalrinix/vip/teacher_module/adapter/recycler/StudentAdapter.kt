/*
 * Shows students in a list with one checkbox per row, keeping the shown list and a full copy so a
 * search can narrow it and later restore it. updateAdapter loads the data: it replaces both lists
 * and the ids that start checked. When a row is bound, its checkbox takes the value from
 * checkMarkMap if there is one, otherwise it is checked when the id is in attendanceList. A user
 * toggle is stored in checkMarkMap and reported to the listener.
 */
package com.jalrinix.vip.teacher_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalrinix.vip.R
import com.jalrinix.vip.model.StudentModel
import kotlinx.android.synthetic.main.adapter_student_list.view.*

class StudentAdapter(private val list: ArrayList<StudentModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Full copy of the last list passed to updateAdapter; filter and resetSearch rebuild the shown
    // list from this copy.
    private val allList = ArrayList<StudentModel>()

    // Check states set by the user, keyed by student id
    internal val checkMarkMap : MutableMap<String, Boolean> = mutableMapOf()

    // Ids of students whose rows start checked, unless checkMarkMap already holds a value for that
    // id.
    internal val attendanceList: ArrayList<String> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Item(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_student_list, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position])
    }

    override fun getItemCount() = list.size

    fun updateAdapter(newList: List<StudentModel>, attList: ArrayList<String>) {
        list.clear()
        list.addAll(newList)
        allList.clear()
        allList.addAll(newList)

        attendanceList.clear()
        attendanceList.addAll(attList)

        notifyDataSetChanged()
    }

    // Case-insensitive match on name or admNo against the full copy. An empty text matches every
    // student, because contains("") is true.
    fun filter(text: String) {
        val list = allList.filter {
            it.name.contains(text, true) || (it.admNo.contains(text, true))
        }
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun resetSearch() {
        this.list.clear()
        this.list.addAll(allList)
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each position gets its own view type, so a holder is reused only for the same position.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(studentModel: StudentModel) {
            itemView.tv_student_name.text = "Name-" + studentModel.name
            itemView.tv_adm.text = "Adm No-" + studentModel.admNo
            itemView.tv_roll.text = "Fname-" + studentModel.fatherName
            itemView.tv_father.text = "Roll No-" + studentModel.rollNumber

            // A user's choice takes priority over the preloaded attendance. For example,
            // unchecking a student from attendanceList stores false in the map, and later binds
            // show that student unchecked.
            if (checkMarkMap.containsKey(studentModel.id))
                itemView.check.isChecked = checkMarkMap.getValue(studentModel.id)
            else if (attendanceList.contains(studentModel.id))
                itemView.check.isChecked = true
            else
                itemView.check.isChecked = false

            // Tapping anywhere on the row flips the box, which runs the change listener below.
            itemView.setOnClickListener {
                itemView.check.isChecked = !itemView.check.isChecked
            }

            // Only changes made while the row is shown are stored and reported.
            itemView.check.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isShown) {
                    checkMarkMap[studentModel.id] = isChecked
                    onItemTapListener?.onAbsentSelected(studentModel, isChecked)
                    // onEntryUpdate is sent in addition to onAbsentSelected, and only for students
                    // who were preloaded in attendanceList.
                    if (attendanceList.contains(studentModel.id))
                        onItemTapListener?.onEntryUpdate(studentModel, isChecked)

                }

            }

        }

    }

    private var onItemTapListener: OnItemTapListener? = null

    fun setOnItemTapListener(listener: OnItemTapListener) {
        this.onItemTapListener = listener
    }

    interface OnItemTapListener {
        fun onAbsentSelected(model: StudentModel, isChecked: Boolean)
        fun onEntryUpdate(model: StudentModel, isChecked: Boolean)
    }
}
