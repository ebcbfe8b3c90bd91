/*
 * Shows circulars in a RecyclerView, each row giving title, detail and the date split into a day
 * number and a month/year line, and reports taps on "read more" to a registered listener. The
 * adapter edits the list passed to its constructor in place and keeps a full copy in allList, so
 * filter and resetSearch can narrow and restore the shown rows. updateAdapter must run first to
 * fill that copy.
 */
package com.jalrinix.vip.admin_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.model.CircularModel
import com.jalrinix.vip.utils.MONTHS_ARRAY

import java.util.ArrayList
import java.util.Calendar

class AdminCircularAdapter(
        private val dataList: ArrayList<CircularModel>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemTapListener: OnItemTapListener? = null
    /**
     * One Calendar is shared by every row; bindData sets its time before reading any field, so
     * each read reflects only the model being bound.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Full unfiltered set, written only by updateAdapter; filter and resetSearch read from it, so
     * before any updateAdapter call both leave the list empty.
     */
    private val allList=ArrayList<CircularModel>()


    override fun getItemCount() = dataList.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_circular_admin, parent, false)
        return Item(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder as Item
        item.bindData(dataList[position])
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(model: CircularModel) {
            calendar.time = model.dateValue

            itemView.findViewById<TextView>(R.id.circular_title).text = model.noticeTitle
            itemView.findViewById<TextView>(R.id.circular_detail).text = model.noticeDetail
            itemView.findViewById<TextView>(R.id.circular_date).text =
                    calendar.get(Calendar.DAY_OF_MONTH).toString()
            // Calendar.MONTH is zero-based, so January picks MONTHS_ARRAY[0]; the year goes on a
            // second line.
            itemView.findViewById<TextView>(R.id.month_year).text =
                    "${MONTHS_ARRAY[calendar.get(Calendar.MONTH)]}\n${calendar.get(Calendar.YEAR)}"

            itemView.findViewById<TextView>(R.id.read_more).setOnClickListener {
                // Nothing happens on tap while no listener is set.
                onItemTapListener?.onTap(model)
            }
        }
    }

    interface OnItemTapListener {
        fun onTap(model: CircularModel)
    }

    fun setOnItemTapListener(listener: OnItemTapListener) {
        this.onItemTapListener = listener
    }

    fun updateAdapter(newList: ArrayList<CircularModel>) {
        dataList.clear()
        dataList.addAll(newList)

        allList.clear()
        allList.addAll(newList)
        notifyDataSetChanged()
    }

    fun filter(text: String) {
        val tempList = ArrayList<CircularModel>()
        for(model in allList){
            // The match ignores case and checks detail or title; an empty text matches every
            // model, giving the same rows as resetSearch.
            if(model.noticeDetail.contains(text,true)||model.noticeTitle.contains(text,true)) {
                tempList.add(model)
            }
        }
        dataList.clear()
        dataList.addAll(tempList)
        notifyDataSetChanged()
    }

    fun resetSearch() {
        dataList.clear()
        dataList.addAll(allList)
        notifyDataSetChanged()
    }

}
