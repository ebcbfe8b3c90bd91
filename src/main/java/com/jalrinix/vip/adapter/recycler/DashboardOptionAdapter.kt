/*
 * A RecyclerView adapter that shows a fixed set of dashboard options, either as list rows
 * (viewMode 2) or as grid cells (any other viewMode). Each option is a GridModel holding an icon,
 * a label and either an activity class or a numeric flag. When a row or cell is bound, a click
 * listener is attached that passes the tap to the OnItemTapListener set through
 * setOnItemTapListener. Options with an activity class go to onTap, and those without one go to
 * onTapCustomOption with their flag. Until a listener is set, taps do nothing.
 */
package com.jalrinix.vip.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.student_module.ActivityAttendance
import com.jalrinix.vip.student_module.ActivityBirthday
import com.jalrinix.vip.student_module.ActivityCalendar
import com.jalrinix.vip.student_module.ActivityChangePassword
import com.jalrinix.vip.student_module.ActivityCircular
import com.jalrinix.vip.student_module.ActivityCommunication
import com.jalrinix.vip.student_module.ActivityFee
import com.jalrinix.vip.student_module.ActivityHomework
import com.jalrinix.vip.student_module.ActivityImageGallery
import com.jalrinix.vip.student_module.ActivityMyClassmate
import com.jalrinix.vip.student_module.ActivityMyTeacher
import com.jalrinix.vip.student_module.ActivityOnlinePayment
import com.jalrinix.vip.student_module.ActivityPerformance
import com.jalrinix.vip.student_module.ActivityProfile
import com.jalrinix.vip.student_module.ActivityResult
import com.jalrinix.vip.student_module.ActivitySyllabus
import com.jalrinix.vip.student_module.ActivityTimeTable
import com.jalrinix.vip.student_module.ActivityTransport

/**
 * viewMode is fixed at construction, so one adapter instance always shows either list rows or grid
 * cells, never a mix.
 */
class DashboardOptionAdapter(private val viewMode: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Stays null until setOnItemTapListener is called; the safe calls in the click handlers then
     * skip the tap.
     */
    private var onItemTapListener: OnItemTapListener? = null

    /**
     * The array order is the display order and the position index. The three entries with no
     * handlerClass carry flags 1, 3 and 2, which match the flag values listed on
     * onTapCustomOption; every other entry keeps the default flag 0.
     */
    private val gridData = arrayOf(GridModel(R.drawable.ic_profile_20dp,"My Profile",ActivityProfile::class.java),
        GridModel(R.drawable.ic_attendance_20dp,"Attendance",ActivityAttendance::class.java),
        GridModel(R.drawable.ic_homework_20dp,"Homework",ActivityHomework::class.java),
        GridModel(R.drawable.ic_circular_20dp,"Circular",ActivityCircular::class.java),
        GridModel(R.drawable.ic_card_20dp,"Online Payment",ActivityOnlinePayment::class.java),
        GridModel(R.drawable.ic_fees_20dp,"View Fees",ActivityFee::class.java),
        GridModel(R.drawable.ic_result_20dp,"Results",ActivityResult::class.java),
        GridModel(R.drawable.ic_syllabus_20dp,"Syllabus",ActivitySyllabus::class.java),
        GridModel(R.drawable.ic_timetable_20dp,"Time Table",ActivityTimeTable::class.java),
        GridModel(R.drawable.ic_performance_20dp,"Performance",ActivityPerformance::class.java),
                GridModel(R.drawable.ic_web_20dp,"School Website",null,1),
        GridModel(R.drawable.ic_communication_20dp,"Communicate",ActivityCommunication::class.java),
        GridModel(R.drawable.ic_transport_20dp,"Transport",ActivityTransport::class.java),
    GridModel(R.drawable.ic_gallery_20dp,"Image Gallery",ActivityImageGallery::class.java),
    GridModel(R.drawable.ic_bday_20dp,"Birthday",ActivityBirthday::class.java),
    GridModel(R.drawable.ic_teacher_20dp,"My Teacher",ActivityMyTeacher::class.java),
    GridModel(R.drawable.ic_change_pass_20dp,"Change Password",ActivityChangePassword::class.java),
    GridModel(R.drawable.ic_calendar_20dp,"Calendar",ActivityCalendar::class.java),
    GridModel(R.drawable.ic_classmate_20dp,"My Classmate",ActivityMyClassmate::class.java),
    GridModel(R.drawable.ic_fb_20dp,"Facebook",null,3),
    GridModel(R.drawable.ic_location_20dp,"Location",null,2))


    /**
     * viewType is not used here: the layout depends only on viewMode, so every holder is an Item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item: Item
        if (viewMode == 2){
           item = Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_dashboard_list,parent,false))
        }else{
            item = Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_dashboard_grid,parent,false))
        }

        return item

    }

    /**
     * The cast cannot fail, because onCreateViewHolder only ever returns Item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       if (viewMode == 2){
            (holder as Item).bindViewToList(gridData[position])
        }else{
            (holder as Item).bindViewToGrid(gridData[position])
        }
    }

    override fun getItemCount(): Int {
        return gridData.size
    }

    fun setOnItemTapListener(listener: OnItemTapListener){
        onItemTapListener = listener
    }

    /**
     * The data array never changes, so a position works as a stable id for its entry.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position gives every entry its own view type. RecyclerView pools holders by
     * view type, so a holder is only ever rebound to the same entry. For example, a badge made
     * visible for "Circular" stays on that entry's holder.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class Item(itemView: View):RecyclerView.ViewHolder(itemView){

        /**
         * In the grid, the icon is placed above the label (top compound drawable), while the list
         * puts it on the left.
         */
        fun bindViewToGrid(model: GridModel){
            itemView.findViewById<TextView>(R.id.text_item).text=model.name
            itemView.findViewById<TextView>(R.id.text_item).setCompoundDrawablesWithIntrinsicBounds(0,model.image,0,0)
            // The badge is chosen by matching the exact label text, so renaming either label in
            // gridData removes its badge.
            if (model.name == "Circular" ||model.name == "Communicate" ){
                itemView.findViewById<TextView>(R.id.notif_badge).visibility = View.VISIBLE
            }
            // The listener captures this bind's model, so a tap always reports the entry most
            // recently bound to this holder.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // handlerClass takes priority. For example, "Facebook" has a null class, so a
                    // tap calls onTapCustomOption(3).
                    if (model.handlerClass != null){
                        onItemTapListener?.onTap(model.handlerClass)
                    }else{
                        onItemTapListener?.onTapCustomOption(model.optionFlag)
                    }
                }

            })
        }

        /**
         * This mirrors bindViewToGrid but uses the list layout's view ids (text_item_list,
         * notif_badge_list).
         */
        fun bindViewToList(model: GridModel){
            itemView.findViewById<TextView>(R.id.text_item_list).text=model.name
            itemView.findViewById<TextView>(R.id.text_item_list).setCompoundDrawablesWithIntrinsicBounds(model.image,0,0,0)
            if (model.name == "Circular" ||model.name == "Communicate" ){
                itemView.findViewById<TextView>(R.id.notif_badge_list).visibility = View.VISIBLE
            }
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (model.handlerClass != null){
                        onItemTapListener?.onTap(model.handlerClass)
                    }else{
                        onItemTapListener?.onTapCustomOption(model.optionFlag)
                    }
                }

            })
        }

    }

    /**
     * image is a drawable resource id, and optionFlag is read only when handlerClass is null.
     */
    data class GridModel(val image: Int,val name: String,val handlerClass: Class<*>?,val optionFlag: Int=0)

    interface OnItemTapListener{
        fun onTap(target: Class<*>)

        /**
         * Values of flag  =>
         *          1 - School Website
         *          2 - Location
         *          3 - Facebook
         */
        fun onTapCustomOption(flag: Int)

    }
}
