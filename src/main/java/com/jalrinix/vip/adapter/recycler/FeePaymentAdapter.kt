/*
 * Shows 50 fee checkboxes that must be ticked in order. Two BooleanArrays indexed by position
 * record which boxes are checked and which are enabled. bindData reads that state into each row.
 * The checkbox listener writes to the arrays and then calls notifyItemChanged or
 * notifyItemRangeChanged, so the affected rows are rebound from the new state. lastIndex marks the
 * furthest row that a check has enabled.
 */
package com.jalrinix.vip.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import com.jalrinix.vip.R

class FeePaymentAdapter : RecyclerView.Adapter<FeePaymentAdapter.ItemViewHolder>() {

    /**
     * The size 50 matches the fixed getItemCount, so every position has a slot.
     */
    private val isEnabledList = BooleanArray(50)
    private val isCheckList = BooleanArray(50)
    /**
     * Set to the row after the one most recently checked; unchecking clears rows up to this index.
     */
    private var lastIndex = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_fee_payment, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun getItemCount(): Int {
        return 50
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(position: Int) {
            itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = isCheckList[position]
            // The first row is always enabled, whatever isEnabledList holds, so there is always a
            // place to start.
            if (position == 0) {
                itemView.findViewById<CheckBox>(R.id.checkbox).isEnabled = true
            } else {
                itemView.findViewById<CheckBox>(R.id.checkbox).isEnabled = isEnabledList[position]
            }

            // Checking an item enables the next one; unchecking clears and disables all later items.
            itemView.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // State is written only while the checkbox is shown on screen.
                    if (itemView.findViewById<CheckBox>(R.id.checkbox).isShown){
                        isCheckList[position] = isChecked
                        if (isChecked) {
                            if (position + 1 < isEnabledList.size) {
                                // Example: checking row 2 sets lastIndex to 3, enables row 3 and
                                // rebinds it. Checking row 49 changes nothing, because 50 is not
                                // below the size of 50.
                                lastIndex = position + 1
                                isEnabledList[lastIndex] = isChecked
                                notifyItemChanged(lastIndex)
                            }
                        } else {

                            // Example: unchecking row 1 with lastIndex 4 clears rows 2 to 4 and
                            // calls notifyItemRangeChanged(2, 3), so all three rows rebind as
                            // unchecked and disabled.
                            for (i in position + 1..lastIndex) {
                                isEnabledList[i] = false
                                isCheckList[i] = false
                            }
                            notifyItemRangeChanged(position + 1, lastIndex - position)
                        }
                    }

                }

            })
        }

    }
}
