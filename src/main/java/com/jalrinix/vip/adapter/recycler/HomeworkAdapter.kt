/*
 * Shows homework entries, each with its subject, assignment type and detail text. The adapter
 * keeps its own copy of the rows, which updateAdapter fills. Each bound row wires two taps. The
 * icon opens a full-image dialog through the given FragmentManager. The read-more link passes the
 * subject and detail to the listener set with setOnItemTapListener. Rows alternate between two
 * background drawables by position.
 */
package com.jalrinix.vip.adapter.recycler

import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalrinix.vip.R
import com.jalrinix.vip.fragment.dialog.DialogFullImage
import com.jalrinix.vip.model.HomeworkModel
import com.jalrinix.vip.utils.showShortToast
import android.os.Bundle
import kotlinx.android.synthetic.main.adapter_homework.view.*

class HomeworkAdapter(private val fm:FragmentManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Stays null until setOnItemTapListener is called, and until then read-more taps do nothing.
    private var onItemTapListener: OnItemTapListener? = null
    private val list: ArrayList<HomeworkModel> = ArrayList()

    interface OnItemTapListener {
        fun onTap(sub:String,detail:String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_homework, parent, false)
        return Item(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position], position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each position is its own view type, so a holder is only reused for the same position.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(model: HomeworkModel,position: Int) {
            itemView.subject.text = "Subject: ${model.subject}"
            itemView.assign_type.text = model.assignment
            itemView.detail.text = model.detail

            itemView.img_icon.setOnClickListener {
                // An image path that is empty, blank or ends in "na" in any case, such as "NA",
                // counts as missing, and the tap shows a toast instead of the dialog.
                if (model.img.isNotEmpty() && !model.img.isBlank() && !model.img.endsWith("na", true)) {
                    val dialog = DialogFullImage()
                    val bundle = Bundle()
                    bundle.putString("image", model.img)
                    dialog.arguments = bundle
                    dialog.show(fm, "img")
                }else
                    it.context.showShortToast("Image doesn't exist for this assignment")
            }

            itemView.read_more.setOnClickListener{
                onItemTapListener?.onTap(model.subject,model.detail)
            }

            // Even positions get homework_bg and odd ones get homework_bg_2, so position 3 gets
            // homework_bg_2.
            if(position % 2 ==0)
                itemView.img_host.setBackgroundResource(R.drawable.homework_bg)
            else
                itemView.img_host.setBackgroundResource(R.drawable.homework_bg_2)
        }


    }

    fun setOnItemTapListener(listener: OnItemTapListener) {
        this.onItemTapListener = listener
    }

    // Copies the rows instead of keeping newList, so later changes to the caller's list show only
    // after another call.
    fun updateAdapter(newList: ArrayList<HomeworkModel>) {
        list.clear()
        list.addAll(newList)
        notifyDataSetChanged()
    }
}
