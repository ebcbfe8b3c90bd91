/*
 * Lists performance entries as rows of detail and date text, and opens a dialog with the entry's
 * date and detail when a row is tapped. One builder and one inflated dialog view are created with
 * the adapter and shared by all rows. Each tap rewrites that same view and shows a new dialog
 * built from it.
 */
package com.jalrinix.vip.adapter.recycler

import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalrinix.vip.R
import com.jalrinix.vip.model.PerformanceViewModel
import com.jalrinix.vip.utils.randomColor
import kotlinx.android.synthetic.main.adapter_performance_view.view.*
import kotlinx.android.synthetic.main.dialog_circular_detail.view.*

class PerformanceViewAdapter(activity: AppCompatActivity, private val list: List<PerformanceViewModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemTapListener: OnItemTapListener? = null

    interface OnItemTapListener {
        fun onTap()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_performance_view, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position])
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(model: PerformanceViewModel) {
            itemView.detail.text = model.detail
            itemView.date.text = model.date
            // The host image is recolored from randomColor on every bind, so a row's color is set
            // again each time it is bound.
            itemView.img_host.setBackgroundColor(randomColor)

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialogView.title.text = model.date
                    dialogView.content.text = model.detail

                    // A view can have only one parent, and after an earlier tap the shared view is
                    // still attached to the old dialog. It is detached first because adding a view
                    // that already has a parent throws.
                    if(dialogView.parent != null)
                        (dialogView.parent as? ViewGroup)?.removeView(dialogView)
                    dialogBuilder.setView(dialogView)
                    dialogBuilder.show()
                }
            })
        }
    }

    // Both are built once from the constructor's activity, which is used for nothing else; the
    // dialog view is inflated with no parent.
    internal val dialogBuilder = AlertDialog.Builder(activity,R.style.dialog_theme_2)
    internal val dialogView = View.inflate(activity,R.layout.dialog_circular_detail,null)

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
        return position
    }
}
