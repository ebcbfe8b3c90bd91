/*
 * Shows a fixed count of 35 rows inflated from one layout, with no data behind them. Binding
 * leaves each row exactly as it was inflated.
 */
package com.jalrinix.vip.teacher_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalrinix.vip.R

class PerformanceListAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemTapListener: OnItemTapListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_performance_list, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData()
    }

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Each position gets its own view type, so holders are reused only for that same position.
     */
    override fun getItemViewType(position: Int) = position

    fun setOnItemTapListener(listener: OnItemTapListener) {
        onItemTapListener = listener
    }

    override fun getItemCount(): Int {
        // The count is fixed at 35 and does not depend on any data.
        return 35
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Sets nothing, so every row looks the same as its inflated layout.
         */
        fun bindData() {

        }
    }

    interface OnItemTapListener {
        fun onTap()
    }
}
