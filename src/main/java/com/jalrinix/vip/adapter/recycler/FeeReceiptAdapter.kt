/*
 * Builds a receipt screen as one list. Position 0 shows the student and receipt details, position
 * 1 is a fixed header row, and each later position shows one fee line. Because getItemViewType
 * returns the position itself, onCreateViewHolder picks the layout and onBindViewHolder picks the
 * binding by that same number, so both must change together if rows are added or moved.
 */
package com.jalrinix.vip.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.model.FeeAdapterModel
import com.jalrinix.vip.model.ReceiptModel

import java.util.ArrayList

class FeeReceiptAdapter(private val model: ReceiptModel?, private val feeList: ArrayList<FeeAdapterModel>,
                        private val name: String, private val fName: String, private val cls: String, private val admNo : String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemTapListener: OnItemTapListener? = null



    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView){

        fun bindUserInfo(){
            itemView.findViewById<TextView>(R.id.name_st).text = name
            itemView.findViewById<TextView>(R.id.fname_cst).text = fName
            itemView.findViewById<TextView>(R.id.cls_st).text = cls
            itemView.findViewById<TextView>(R.id.adm_st).text = admNo
            // With no receipt model, the receipt number, date, mode and added-by views keep the
            // text they were inflated with, and only the four student fields are filled.
            if(model != null){
                itemView.findViewById<TextView>(R.id.rec_no).text = model.id
                itemView.findViewById<TextView>(R.id.date_rec).text = model.udate
                itemView.findViewById<TextView>(R.id.mode).text = model.paymentMode
                itemView.findViewById<TextView>(R.id.added_by).text = model.addedBy
            }

        }

        fun bindReceiptDetail(){

        }

        fun bindFeeBreakdown(fee: FeeAdapterModel){
            itemView.findViewById<TextView>(R.id.fee_head).text = fee.name
            itemView.findViewById<TextView>(R.id.fee_amount).text = fee.amount
        }
    }

    /**
     * viewType is the adapter position, so positions 0 and 1 each get their own layout and every
     * position from 2 up gets the fee line layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
                    0 ->  Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_receipt_user_info, parent, false))
                    1 ->  Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_receipt_header, parent, false))
                    else ->  Item(LayoutInflater.from(parent.context).inflate(R.layout.adapter_receipt_list, parent, false))
        }
    }

    /**
     * Position 1 is a static header and needs no binding; a fee row at position p shows feeList[p
     * - 2], e.g. with three fees the rows are 0 to 4 and row 4 shows feeList[2].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType){
            0 -> (holder as FeeReceiptAdapter.Item).bindUserInfo()
            1 -> {}
            else -> (holder as FeeReceiptAdapter.Item).bindFeeBreakdown(feeList[position - 2])
        }
    }

    override fun getItemCount(): Int {
        // The two fixed rows sit above the fees, so an empty feeList still shows the user info and
        // the header.
        return feeList.size + 2
    }

    fun setOnItemTapListener(listener : OnItemTapListener){
        onItemTapListener = listener
    }

    interface OnItemTapListener{
        fun onTap()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position gives every row a distinct view type, so RecyclerView only reuses a
     * holder for that same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
