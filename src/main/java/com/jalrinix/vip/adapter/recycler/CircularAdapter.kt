/*
 * Lists circulars with title, detail, day and month-year, and supports text search over them.
 * dataList holds the rows on screen, while allList keeps the full set from the last updateAdapter
 * call. filter narrows dataList from allList and resetSearch copies allList back, so updateAdapter
 * must run before either has anything to work with. Tapping "read more" goes to the registered
 * listener, and tapping the icon opens the circular's file in a full-image dialog.
 */
package com.jalrinix.vip.adapter.recycler

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalrinix.vip.R
import com.jalrinix.vip.fragment.dialog.DialogFullImage
import com.jalrinix.vip.model.CircularModel
import com.jalrinix.vip.utils.MONTHS_ARRAY
import com.jalrinix.vip.utils.showShortToast
import java.util.ArrayList
import java.util.Calendar

class CircularAdapter(
        private val dataList: ArrayList<CircularModel>,
        val fm: FragmentManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A single Calendar is shared by all rows; each bind sets its time first, so the values read
     * afterwards belong to the current model.
     */
    private val calendar = Calendar.getInstance()
    private var onItemTapListener: OnItemTapListener? = null
    /**
     * Starts empty and only updateAdapter fills it.
     */
    private val allList = ArrayList<CircularModel>()

    interface OnItemTapListener {
        fun onTap(model: CircularModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_circular, parent, false)
        return Item(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder as Item
        item.bindData(dataList[position])
    }

    override fun getItemCount(): Int = dataList.size

    fun setOnItemTapListener(listener: OnItemTapListener) {
        onItemTapListener = listener
    }

    /**
     * Clears and refills the list object passed to the constructor, so the caller's list changes
     * too.
     */
    fun updateAdapter(newList: ArrayList<CircularModel>) {
        dataList.apply {
            clear()
            addAll(newList)
        }
        allList.apply {
            clear()
            addAll(newList)
        }
        notifyDataSetChanged()
    }

    /**
     * Matching ignores case and checks the detail and then the title; an empty text matches every
     * circular, which gives the same rows as resetSearch.
     */
    fun filter(text: String) {
        val filteredList: List<CircularModel> = allList.filter { model ->
            model.noticeDetail.contains(text, true) || model.noticeTitle.contains(text, true)
        }
        dataList.apply {
            clear()
            addAll(filteredList)
        }
        notifyDataSetChanged()
    }

    fun resetSearch() {
        dataList.apply {
            clear()
            addAll(allList)
        }
        notifyDataSetChanged()
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(model: CircularModel) {

            calendar.time = model.dateValue

            itemView.findViewById<TextView>(R.id.circular_title).apply {
                this.text = model.noticeTitle
            }
            itemView.findViewById<TextView>(R.id.circular_detail).apply {
                this.text = model.noticeDetail
            }
            itemView.findViewById<TextView>(R.id.circular_date).apply {
                this.text = calendar[Calendar.DAY_OF_MONTH].toString()
            }
            itemView.findViewById<TextView>(R.id.month_year).apply {
                // Calendar.MONTH is 0-based, so it indexes MONTHS_ARRAY directly; a February date
                // gives index 1, and the year goes on the next line.
                val monthTxt =
                        MONTHS_ARRAY[calendar[Calendar.MONTH]] + "\n" + calendar[Calendar.YEAR]

                this.text = monthTxt
            }
            itemView.findViewById<TextView>(R.id.read_more).setOnClickListener {
                onItemTapListener?.onTap(model)
            }

            itemView.findViewById<ImageView>(R.id.img_icon).setOnClickListener {
                // A file value counts as present only if it is non-blank, does not end in "na" in
                // any case, and is not "null". For example, "notice.jpg" opens the dialog, while
                // "", "NA" or "null" shows the toast.
                if (model.file.isNotEmpty() && model
                                .file
                                .isNotBlank() && !model
                                .file
                                .endsWith("na", true) && !model.file.equals("null", true)) {
                    DialogFullImage().apply {
                        arguments = Bundle().apply {
                            putString("image", model.file)
                        }
                    }.show(fm, "img")
                } else {
                    showShortToast(it.context, "Image doesn't exist for this assignment")
                }
            }
        }
    }
}
