package com.jalrinix.vip.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import com.jalrinix.vip.R

/**
 * This is a recycler adapter for handling smooth months selection. It contains a boolean array for keeping the tap
 * aspect of checkboxes. At the time of recycler change notification, the checkbox state is set from the boolean array.
 * A month becomes selectable only after the month before it has been checked.
 */

class FeePaymentAdapterSmooth() : RecyclerView.Adapter<FeePaymentAdapterSmooth.ItemViewHolder>() {

    //It holds the index of the last enabled item of the recycler view.
    private var lastIndex : Int = 0
    //It tells if the item is enable or not
    val isEnabledList: BooleanArray = BooleanArray(50)
    //It is for saving the check state of each item.
    val isCheckList: BooleanArray = BooleanArray(50)

    /**
     * This [ItemViewHolder] is used for all three item types: the first row, the last row and the month rows
     * in between. Only the month rows are bound with data.
     *
     * @see ItemViewHolder
     */
    inner class ItemViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){

        /**
         * It set the data in view and a listener to handle the onCheckedStateChange event for each views.
         *
         * @param position index of the month in the state arrays
         */
        fun bindData(position: Int ){
            itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = isCheckList[position]
            if(position == 0)
                itemView.findViewById<CheckBox>(R.id.checkbox).isEnabled = true
            else
                itemView.findViewById<CheckBox>(R.id.checkbox).isEnabled = isEnabledList[position]

            itemView.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, checked ->

                if(itemView.findViewById<CheckBox>(R.id.checkbox).isShown) {
                    isCheckList[position] = checked
                    if (checked) {
                        // Enable the following month, staying inside the state arrays
                        lastIndex = minOf(position + 1, isEnabledList.size - 1)
                        isEnabledList[lastIndex] = checked
                        notifyItemChanged(lastIndex + 1)
                    } else {
                        // Unchecking a month clears and disables every month after it
                        for (i in position + 1..lastIndex) {
                            isEnabledList[i] = false
                            isCheckList[i] = false
                        }
                        // month rows sit one below their index, after the first row
                        notifyItemRangeChanged(position + 2, lastIndex - position)
                    }
                }

            }

        }
    }

    /**
     * This onCreateViewHolder method inflates the layout of ItemViewHolder and return them to the ItemViewHolder class for bindings.
     *
     * @see ItemViewHolder
     */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when(viewType){
                    1 -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fee_test_1, parent, false))
                    2 -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fee_test_2, parent, false))
                    else -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_fee_payment, parent, false))
        }
    }

    /**
     * This method binds the month rows only; the first and the last row carry no data.
     *
     * @see ItemViewHolder
     */

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        when(holder.itemViewType){
            3 -> holder.bindData( position - 1 )
        }
    }

    override fun getItemCount(): Int {
        return 52
    }

    /**
     * It uses the position as the item id.
     *
     * @param position
     * @see ItemViewHolder
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * It returns the value according to the position which in turn helps in placing the right view at the right place.
     *
     * @param position
     * @see ItemViewHolder
     */
    override fun getItemViewType(position: Int): Int {
        return when (position){
            0 -> 1
            51 -> 2
            else -> 3
        }
    }

}
