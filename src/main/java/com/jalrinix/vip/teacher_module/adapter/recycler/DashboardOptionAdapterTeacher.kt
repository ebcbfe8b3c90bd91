/*
 * Supplies the teacher dashboard's eight fixed options to a RecyclerView and draws each one as a
 * grid cell or a list row, using the viewMode given at construction. onCreateViewHolder and
 * onBindViewHolder both switch on that same immutable viewMode, so the inflated layout and the
 * bind method always match. Each row does not open a screen itself. It forwards its target
 * Activity class, or its option flag, to the listener set through setOnItemTapListener.
 */
package com.jalrinix.vip.teacher_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalrinix.vip.R
import com.jalrinix.vip.student_module.ActivityCommunication
import com.jalrinix.vip.teacher_module.ActivityAssignHomework
import com.jalrinix.vip.teacher_module.ActivityChangePasswordTeacher
import com.jalrinix.vip.teacher_module.ActivityEditPerformance
import com.jalrinix.vip.teacher_module.ActivityImageGalleryTeacher
import com.jalrinix.vip.teacher_module.ActivityMarkAttendance
import com.jalrinix.vip.teacher_module.ActivityProfileTeacher
import com.jalrinix.vip.teacher_module.ActivitySubmitResult

class DashboardOptionAdapterTeacher(private val viewMode:Int):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Read when a row is tapped, not when it is bound, so a listener set after binding still gets
     * taps on rows already shown; while it is null, taps do nothing.
     */
    private var onItemTapListener:OnItemTapListener?=null
    /**
     * When handlerClass is null, a tap reports optionFlag instead, which is 0 unless given.
     */
    data class GridModel(val image:Int,val name:String,val handlerClass:Class<*>?,val optionFlag:Int=0)

    /**
     * Array order is display order: index 0, My Profile, is the first cell, and getItemCount
     * returns the array size, 8.
     */
    private val gridData= arrayOf(
            GridModel(R.drawable.ic_profile_20dp,"My Profile",ActivityProfileTeacher::class.java),
            GridModel(R.drawable.ic_attendance_20dp,"Mark Attendance",ActivityMarkAttendance::class.java),
            GridModel(R.drawable.ic_homework_20dp,"Assign Homework",ActivityAssignHomework::class.java),
            GridModel(R.drawable.ic_communication_20dp,"Chat",ActivityCommunication::class.java),
            GridModel(R.drawable.ic_gallery_20dp,"Image Gallery",ActivityImageGalleryTeacher::class.java),
            GridModel(R.drawable.ic_result_20dp,"Submit Result",ActivitySubmitResult::class.java),
            GridModel(R.drawable.ic_performance_20dp,"Performance",ActivityEditPerformance::class.java),
            GridModel(R.drawable.ic_change_pass_20dp,"Change Password",ActivityChangePasswordTeacher::class.java)
    )

    // viewMode 2 shows the options as a list, any other value as a grid
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewMode){
            2->Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_dashboard_list,parent,false))
            else-> Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_dashboard_grid,parent,false))
        }
    }

    /**
     * The cast to Item holds because onCreateViewHolder only ever creates Item holders.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
          when(viewMode){
              2-> (holder as Item).bindViewToList(gridData[position])
              else-> (holder as Item).bindViewToGrid(gridData[position])
          }

    }

    override fun getItemCount(): Int {
       return gridData.size
    }

    inner class Item(itemView:View):RecyclerView.ViewHolder(itemView){
        fun bindViewToGrid(model:GridModel){
            itemView.findViewById<TextView>(R.id.text_item).text=model.name
            // The icon goes in the top compound-drawable slot, so it sits above the label.
            itemView.findViewById<TextView>(R.id.text_item).setCompoundDrawablesWithIntrinsicBounds(0,model.image,0,0)
            // Each bind installs a new click listener that replaces the old one, so a recycled
            // holder opens the option it now shows.
            itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    if(model.handlerClass!=null){
                        onItemTapListener?.onTap(model.handlerClass)
                    }else{
                        onItemTapListener?.onTapCustomOption(model.optionFlag)
                    }
                }
            })

        }
        /**
         * Works like bindViewToGrid, except that it uses the list layout's text_item_list view and
         * puts the icon in the left slot, beside the label.
         */
        fun bindViewToList(model:GridModel){
            itemView.findViewById<TextView>(R.id.text_item_list).text=model.name
            itemView.findViewById<TextView>(R.id.text_item_list).setCompoundDrawablesWithIntrinsicBounds(model.image,0,0,0)
            itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    if(model.handlerClass!=null){
                        onItemTapListener?.onTap(model.handlerClass)
                    }else{
                        onItemTapListener?.onTapCustomOption(model.optionFlag)
                    }

                }
            })

        }
    }

    fun setOnItemTapListener(listener:OnItemTapListener){
        this.onItemTapListener=listener
    }

    /**
     * onTap receives the Activity class to open; onTapCustomOption receives the flag of an option
     * that has no class.
     */
    interface OnItemTapListener{
        fun onTap(target:Class<*>)
        fun onTapCustomOption(flag:Int)
    }

}
