/*
 * Lists fee rows, each showing a fee type and an amount, with a month header shown above rows
 * flagged as headers. The list is fixed at construction. feeMonth picks which month-name map turns
 * each row's month key into the header label.
 */
package com.jalrinix.vip.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalrinix.vip.R
import com.jalrinix.vip.model.FeeModelData
import com.jalrinix.vip.utils.mapMonthReverse
import com.jalrinix.vip.utils.mapMonthJulyReverse
import kotlinx.android.synthetic.main.adapter_monthly_fee.view.*

class HostelFeeAdapter(private val list: List<FeeModelData>,private val feeMonth: Int = 0) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemTapListener: OnItemTapListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_monthly_fee, parent, false)
        return Item(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each position is its own view type, so holders are not shared between positions.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(modelData: FeeModelData) {

            // Visibility is set on every bind, both shown and gone, so a rebound view never keeps
            // an earlier state.
            if(modelData.isHeader)
                itemView.month_header.visibility = View.VISIBLE
            else
                itemView.month_header.visibility = View.GONE

            itemView.month.text = modelData.feeType

            // feeMonth 1 uses mapMonthReverse and 2 uses mapMonthJulyReverse. Any other value,
            // including the default 0, leaves the header text as inflated. The label is set even
            // when the header is hidden, since only visibility depends on isHeader.
            if(feeMonth == 1)
                itemView.month_header.text = mapMonthReverse[modelData.month]
            else if(feeMonth == 2)
                itemView.month_header.text = mapMonthJulyReverse[modelData.month]


            itemView.tuition.text = modelData.feeAmount
        }

    }

    fun setOnItemTapListener(listener: OnItemTapListener) {
        this.onItemTapListener = listener
    }

    interface OnItemTapListener {
        fun onTap()
    }
}
