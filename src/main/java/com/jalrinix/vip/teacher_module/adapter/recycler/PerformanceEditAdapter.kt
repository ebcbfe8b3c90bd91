/*
 * Shows one row per student performance record, with id, name, section, a read-more action and a
 * comment box with a save button. updateList replaces the whole backing list and redraws every
 * row. Read-more writes the student's numbered performance entries into one dialog view that is
 * inflated once for the whole adapter, then shows it through a shared builder. Save passes the
 * record's id, the typed comment and the section to the listener set through setOnItemTapListener,
 * then empties the comment box.
 */
package com.jalrinix.vip.teacher_module.adapter.recycler

import android.app.Activity
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalrinix.vip.R
import com.jalrinix.vip.model.StudentPerformanceModel
import com.jalrinix.vip.utils.showShortToast

class PerformanceEditAdapter(activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val list = ArrayList<StudentPerformanceModel>()
    /**
     * One builder serves every row, and each show() call builds a new dialog from its current
     * settings.
     */
    val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity, R.style.dialog_theme_2)
    private var onItemTapListener: OnItemTapListener? = null
    /**
     * Inflated once and reused by every read-more tap, so each tap overwrites the title and
     * content left by the previous one.
     */
    val view = View.inflate(activity, R.layout.dialog_circular_detail, null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_performance_edit, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position])
    }

    /**
     * Ids are plain positions, so an id follows the position and not the record.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Each position is its own view type, so a holder is only reused for the same position even
     * though every type inflates the same layout.
     */
    override fun getItemViewType(position: Int) = position

    fun setOnItemTapListener(listener: OnItemTapListener) {
        onItemTapListener = listener
    }

    override fun getItemCount() = list.size

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(model: StudentPerformanceModel) {
            itemView.findViewById<TextView>(R.id.tv_idno).text = model.id
            itemView.findViewById<TextView>(R.id.tv_student_name).text = model.name
            // An empty section is shown as "Section-NA" rather than a bare "Section-".
            if (model.section.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.tv_sec).text = "Section-" + model.section
            } else{
                itemView.findViewById<TextView>(R.id.tv_sec).text = "Section-" + "NA"
            }
            itemView.findViewById<TextView>(R.id.read_more).setOnClickListener {
                if (model.performanceList.isNotEmpty()){
                    view.findViewById<TextView>(R.id.title).text = model.name
                    val s = StringBuilder()
                    // For a performanceList of "Good" and "Late" this builds "1 : Good\n2 :
                    // Late\n".
                    for (i in 0 until model.performanceList.size) {
                        s.append("${i + 1} : ${model.performanceList[i]}\n")
                    }
                    view.findViewById<TextView>(R.id.content).text = s
                    // The shared dialog view must be detached before it can be set again
                    val parent = view.parent as? ViewGroup
                    parent?.removeView(view)
                    dialogBuilder.setView(view)
                    dialogBuilder.show()
                } else {
                    // With no entries, no dialog is shown and only a toast appears.
                    showShortToast(it.context, "No history found")
                }
            }

            itemView.findViewById<TextView>(R.id.save).setOnClickListener {
                // The comment is read at tap time, so whatever is in the box when Save is pressed
                // is what the listener receives.
                onItemTapListener?.onTap(model.id, (itemView.findViewById<TextInputEditText>(R.id.et_comment).text).toString(), model.section)
                // Cleared after the listener call, so the listener still gets the text; the box is
                // cleared even when no listener is set.
                itemView.findViewById<TextInputEditText>(R.id.et_comment).setText("")
            }
        }
    }

    interface OnItemTapListener {
        fun onTap(id: String, comment: String, section: String)
    }

    /**
     * The items of newData are copied into this adapter's own list, so later changes to the
     * caller's list are not shown until the next call.
     */
    fun updateList(newData: List<StudentPerformanceModel>) {
        list.clear()
        list.addAll(newData)
        notifyDataSetChanged()
    }
}
