/*
 * Lists homework entries with their subject and detail, an icon that shows the attached image in a
 * full-screen dialog, and a read-more link that passes subject and detail to a listener. The
 * FragmentManager given at construction is what the image dialog is shown with. Rows change only
 * when updateAdapter replaces the whole list and redraws every row.
 */
package com.jalrinix.vip.teacher_module.adapter.recycler

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalrinix.vip.R
import com.jalrinix.vip.fragment.dialog.DialogFullImage
import com.jalrinix.vip.model.HomeworkModel
import com.jalrinix.vip.utils.showShortToast

class HomeworkTeacherAdapter(val fm:FragmentManager):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private var onItemTapListener:OnItemTapListener?=null
    /**
     * Owned by the adapter; updateAdapter copies entries into it instead of keeping the caller's
     * list.
     */
    private val list=ArrayList<HomeworkModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_teacher_homework,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position],position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemTapListener(listener:OnItemTapListener){
        this.onItemTapListener=listener
    }

    inner class Item(itemView:View): RecyclerView.ViewHolder(itemView) {
        fun bindData(model:HomeworkModel,position:Int)=with(itemView){
            findViewById<TextView>(R.id.subject).text = "Subject: " + model.subject
            findViewById<TextView>(R.id.detail).text = model.detail
            findViewById<ImageView>(R.id.img_icon).setOnClickListener {
                // Only a non-blank image name opens the dialog; an empty or whitespace-only name
                // shows a toast instead.
                if(model.img.isNotEmpty() && !model.img.isBlank()) {
                    val image = DialogFullImage()
                    val bundle = Bundle()
                    // The dialog reads the image location under the key "image" as the stored name
                    // appended to a fixed base prefix.
                    bundle.putString("image", "http://app.example/" + model.img)
                    image.arguments = bundle
                    image.show(fm, "img")
                }
                else
                    it.context.showShortToast("Image doesn't exist for this assignment")
            }
            // The subject gets the same "Subject: " prefix as the on-screen text.
            findViewById<TextView>(R.id.read_more).setOnClickListener { onItemTapListener?.onTap("Subject: "+model.subject,model.detail) }
            // Even positions (0, 2, 4) use homework_bg and odd ones (1, 3) use homework_bg_2, so
            // backgrounds alternate row by row.
            if (position % 2 == 0) {
                findViewById<FrameLayout>(R.id.img_host).setBackgroundResource(R.drawable.homework_bg)
            } else {
                findViewById<FrameLayout>(R.id.img_host).setBackgroundResource(R.drawable.homework_bg_2)
            }
        }
    }

    interface OnItemTapListener{
        fun onTap(sub:String,detail:String)
    }

    /**
     * Clearing first leaves exactly newList's entries; notifyDataSetChanged then rebinds every
     * row.
     */
    fun updateAdapter(newList:ArrayList<HomeworkModel>){
        list.clear()
        list.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Ids follow the row's place, not the homework entry, so they shift when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position makes each row its own view type, so a holder is reused only at the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
