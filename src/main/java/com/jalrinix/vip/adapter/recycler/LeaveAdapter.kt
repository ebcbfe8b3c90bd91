/*
 * Shows six fixed expandable rows that bind no data. Tapping a row's title toggles its content
 * between shown and hidden and swaps the arrow icon. The open or closed state lives only in that
 * row's views, not in the adapter.
 */
package com.jalrinix.vip.adapter.recycler

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalrinix.vip.R
import kotlinx.android.synthetic.main.expandable_textview.view.*

class LeaveAdapter : RecyclerView.Adapter<LeaveAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        with(holder.itemView){
            // Set again on each bind and replacing the earlier listener, so a row never gets two
            // handlers.
            title_holder.setOnClickListener{
                if(content.visibility == View.GONE) {
                    content.visibility = View.VISIBLE
                    ico.setImageResource(R.drawable.ic_dropdown_more)
                }
                else {
                    content.visibility = View.GONE
                    ico.setImageResource(R.drawable.ic_expand_more)
                }
            }

            // Even positions get the #EDEDEE background and odd ones get white, so position 0 gets
            // #EDEDEE.
            if(position % 2 == 0)
                title_holder.setBackgroundColor(Color.parseColor("#EDEDEE"))
            else
                title_holder.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.expandable_textview,parent,false)
        return ItemViewHolder(view)
    }

    // The row count is always six, with no backing list.
    override fun getItemCount(): Int =6

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ItemViewHolder(itemView: View)  : RecyclerView.ViewHolder(itemView)
}
