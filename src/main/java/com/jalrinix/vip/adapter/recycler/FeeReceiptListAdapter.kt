/*
 * Lists fee receipts one row each, showing a serial number, the reformatted receipt date, the
 * receipt number, the paid amount and the paid months as names. onBindViewHolder hands the
 * position and list item to Item.bindData, which does all formatting, and a tap on a row passes
 * that row's ReceiptModel to the listener set through setOnItemTapListener.
 */
package com.jalrinix.vip.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.model.ReceiptModel
import com.jalrinix.vip.utils.GENERIC_DATE_FORMAT
import com.jalrinix.vip.utils.SERVER_DATE_FORMAT
import com.jalrinix.vip.utils.mapMonthReverse

import java.text.SimpleDateFormat
import java.util.Locale

class FeeReceiptListAdapter(private val list: List<ReceiptModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private var onItemTapListener: OnItemTapListener? = null

    private val bdayDateFormat = SimpleDateFormat( "MMMM dd", Locale.ROOT )

    private inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView){

        // The serial number is one-based, so position 0 shows "S.No.- 1".
        fun bindData(pos: Int, model: ReceiptModel){
            itemView.findViewById<TextView>(R.id.tv_sn).text = "S.No.- ${pos + 1}"
            // udate is parsed with SERVER_DATE_FORMAT and printed with GENERIC_DATE_FORMAT; a
            // parse failure throws and is caught in onBindViewHolder.
            itemView.findViewById<TextView>(R.id.tv_rec_date).text = "Rec. Date- ${GENERIC_DATE_FORMAT.format( SERVER_DATE_FORMAT.parse(model.udate))}"
            itemView.findViewById<TextView>(R.id.tv_rec_no).text = "Rec. No.- ${model.id}"
            itemView.findViewById<TextView>(R.id.tv_amt).text = "Amount- ${model.paid}"
            // months holds comma-separated month numbers, e.g. "1,3" gives two names joined by ",
            // "; a non-number (including an empty string or one with spaces) throws
            // NumberFormatException, and a number missing from mapMonthReverse throws from
            // getValue.
            val monthNumbers = model.months.split(",")
            val sb = StringBuilder()
            for (i in 0 until monthNumbers.size) {
                if (i == 0)
                    sb.append(mapMonthReverse.getValue(monthNumbers[i].toInt()))
                else
                    sb.append(", " + mapMonthReverse.getValue(monthNumbers[i].toInt()))
            }
            itemView.findViewById<TextView>(R.id.tv_month).text = "Month- $sb"
            // The listener is read at tap time, so one set after binding still receives taps; with
            // none set, a tap does nothing.
            itemView.setOnClickListener {
                onItemTapListener?.onTap( model )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_fee_receipt_list, parent, false)
        return Item(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any failure while binding is only logged, so the row keeps the texts set before the
        // failing step and, since the click listener is set last, gets no new tap handler.
        try{
            (holder as Item).bindData(position, list[position] )
        } catch (e: Exception){
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemTapListener(listener : OnItemTapListener){
        onItemTapListener = listener
    }

    interface OnItemTapListener{
        fun onTap( model: ReceiptModel)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
