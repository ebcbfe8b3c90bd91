package com.jalrinix.vip.teacher_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalrinix.vip.R

/**
 * Shows single-choice section chips over the list given to the constructor, with the same
 * orange/blue selection and tap rules as the other section adapter. The adapter keeps the caller's
 * ArrayList itself rather than a copy, so changes made to it show up only after the caller
 * notifies the adapter.
 */
class SectionAdapter(private val list: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the selected chip, or -1 when none is selected; setting it directly does not redraw
     * anything.
     */
    var selpos = -1
    private var onItemTapListener: OnItemTapListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_section, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position], position)
    }

    override fun getItemId(position: Int) = position.toLong()

    override fun getItemViewType(position: Int) = position

    fun setOnItemTapListener(listener: OnItemTapListener) {
        onItemTapListener = listener
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(s: String, position: Int) {
            if (position == selpos) {
                itemView.findViewById<TextView>(R.id.ad_tv).setBackgroundResource(R.drawable.chip_orange_slim)
            } else {
                itemView.findViewById<TextView>(R.id.ad_tv).setBackgroundResource(R.drawable.chip_blue_slim)
            }
            itemView.findViewById<TextView>(R.id.ad_tv).text = s
            // Tapping the selected chip again clears the selection
            itemView.findViewById<TextView>(R.id.ad_tv).setOnClickListener {
                // The old selpos is notified before it is overwritten, so the old chip is redrawn
                // as unselected and the new one as selected.
                if (position != selpos) {
                    onItemTapListener?.onTap(s)
                    notifyItemChanged(selpos)
                    notifyItemChanged(position)
                    selpos = position
                } else {
                    // Reports "" so the listener can tell that nothing is selected now.
                    onItemTapListener?.onTap("")
                    selpos = -1
                    notifyItemChanged(position)
                }
            }
        }
    }

    interface OnItemTapListener {
        fun onTap(s: String)
    }
}
