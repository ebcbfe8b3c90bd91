/*
 * Builds the admin dashboard menu as a RecyclerView of fixed entries, each pairing an icon, a
 * label and an activity class. viewMode chooses the presentation: 2 gives a list row with the icon
 * at the left, and any other value gives a grid cell with the icon above the text.
 * onCreateViewHolder and onBindViewHolder branch on the same value, so each layout gets its
 * matching bind method. A tap goes to the registered listener as the entry's class or, for an
 * entry without one, as its optionFlag.
 */
package com.jalrinix.vip.admin_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.admin_module.ActivityBusDetail
import com.jalrinix.vip.admin_module.ActivityCancelStudent
import com.jalrinix.vip.admin_module.ActivityChangePasswordAdmin
import com.jalrinix.vip.admin_module.ActivityDues
import com.jalrinix.vip.admin_module.ActivityEnquiryDetail
import com.jalrinix.vip.admin_module.ActivityExpenseSheet
import com.jalrinix.vip.admin_module.ActivityFeeCollection
import com.jalrinix.vip.admin_module.ActivityHostelDetail
import com.jalrinix.vip.admin_module.ActivityImageGalleryAdmin
import com.jalrinix.vip.admin_module.ActivityNewStudent
import com.jalrinix.vip.admin_module.ActivityProfileAdmin
import com.jalrinix.vip.admin_module.ActivityStudentCircular
import com.jalrinix.vip.admin_module.ActivityStudentDetail
import com.jalrinix.vip.admin_module.ActivityStudentPortal
import com.jalrinix.vip.admin_module.ActivityTeacherPortal
import com.jalrinix.vip.admin_module.ActivityViewSyllabus
import com.jalrinix.vip.admin_module.ActivityViewTimetable

class DashboardOptionAdapterAdmin(private val viewMode: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemTapListener: OnItemTapListener? = null
    /**
     * Array order is adapter position, so reordering entries reorders the dashboard; every entry
     * here passes a class, so each keeps the default optionFlag of 0.
     */
    private val gridData = arrayOf(
        GridModel(R.drawable.ic_profile_20dp, "My Profile", ActivityProfileAdmin::class.java),
        GridModel(R.drawable.ic_circular_20dp, "Student Circular", ActivityStudentCircular::class.java),
        GridModel(R.drawable.ic_fees_20dp, "Fee Collection", ActivityFeeCollection::class.java),
        GridModel(R.drawable.ic_expense_sheet_20dp, "Expense Sheet", ActivityExpenseSheet::class.java),
        GridModel(R.drawable.ic_gallery_20dp, "Image Gallery", ActivityImageGalleryAdmin::class.java),
        GridModel(R.drawable.ic_student_20dp, "Student Portal", ActivityStudentPortal::class.java),
        GridModel(R.drawable.ic_teacher_20dp, "Teacher Portal", ActivityTeacherPortal::class.java),
        GridModel(R.drawable.ic_due_20dp, "Dues", ActivityDues::class.java),
        GridModel(R.drawable.ic_change_pass_20dp, "Change Password", ActivityChangePasswordAdmin::class.java),
        GridModel(R.drawable.ic_student_detail_20dp, "Student Detail", ActivityStudentDetail::class.java),
        GridModel(R.drawable.ic_enquiry_20dp, "Enquiry Detail", ActivityEnquiryDetail::class.java),
        GridModel(R.drawable.ic_bus_detail_20dp, "Bus Detail", ActivityBusDetail::class.java),
        GridModel(R.drawable.ic_hostel_detail_20dp, "Hostel Detail", ActivityHostelDetail::class.java),
        GridModel(R.drawable.ic_add_student_20dp, "New Student", ActivityNewStudent::class.java),
        GridModel(R.drawable.ic_cancel_student_20dp, "Cancel Student", ActivityCancelStudent::class.java),
        GridModel(R.drawable.ic_add_timetable_20dp, "Timetable", ActivityViewTimetable::class.java),
        GridModel(R.drawable.ic_add_syllabus_20dp, "Syllabus", ActivityViewSyllabus::class.java),
        GridModel(R.drawable.ic_assign_teacher_20dp, "Assign Teacher", ActivityChangePasswordAdmin::class.java)
    )

    /**
     * gridData is a fixed array, so the count stays the same after construction.
     */
    override fun getItemCount() = gridData.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A viewMode of 2 inflates adapter_dashboard_list; 0, 1 or any other value falls to the
        // grid layout.
        return when(viewMode){
            2-> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.adapter_dashboard_list, parent, false)
                Item(view)
            }
            else->{
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_dashboard_grid, parent, false)
            Item(view)}
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Must match the branch in onCreateViewHolder: bindViewToList looks up R.id.text_item_list
        // and bindViewToGrid R.id.text_item, so each expects the layout inflated for the same
        // viewMode.
        when(viewMode){
            2->{
               (holder as Item).bindViewToList(gridData[position])
            }else->{
               (holder as Item).bindViewToGrid(gridData[position])
            }
        }


    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindViewToGrid(model: GridModel) {
            itemView.findViewById<TextView>(R.id.text_item).text = model.name
            itemView.findViewById<TextView>(R.id.text_item)
                .setCompoundDrawablesWithIntrinsicBounds(0, model.image, 0, 0)
            itemView.setOnClickListener {
                // Entries with a class go through onTap; only an entry whose handlerClass is null
                // reaches onTapCustomOption with its flag.
                if(model.handlerClass!=null) {
                    onItemTapListener?.onTap(model.handlerClass)
                }else{
                    onItemTapListener?.onTapCustomOption(model.optionFlag)
                }
            }
        }
        fun bindViewToList(model: GridModel){
            itemView.findViewById<TextView>(R.id.text_item_list).text = model.name
            itemView.findViewById<TextView>(R.id.text_item_list)
                .setCompoundDrawablesWithIntrinsicBounds(model.image, 0, 0, 0)
            itemView.setOnClickListener {
                if(model.handlerClass!=null) {
                    onItemTapListener?.onTap(model.handlerClass)
                }else{
                    onItemTapListener?.onTapCustomOption(model.optionFlag)
                }
            }

        }
    }

    /**
     * Implemented by the host: onTap receives the entry's activity class, and onTapCustomOption
     * receives the int flag of an entry that carries no class.
     */
    interface OnItemTapListener {
        fun onTap(target:Class<*>)
        fun onTapCustomOption(flag:Int)
    }

    /**
     * Replaces any earlier listener; until one is set, taps are ignored because both bind methods
     * call through a null-safe reference.
     */
    fun setOnItemTapListener(listener: OnItemTapListener) {
        this.onItemTapListener = listener
    }

    /**
     * handlerClass is nullable so an entry can carry an action flag instead of a target class;
     * optionFlag is 0 when omitted.
     */
    data class GridModel(
            val image: Int,
            val name: String,
            val handlerClass:Class<*>?,
            val optionFlag:Int=0
    )

}
