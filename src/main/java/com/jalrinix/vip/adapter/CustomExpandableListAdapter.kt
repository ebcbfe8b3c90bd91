/*
 * Feeds an ExpandableListView with fee data. Each NestedFeeModel is a group whose header shows its
 * name, and each FeeModel in its listData is a child row showing month, paid amount, amount and
 * status. Group and child positions index straight into the list passed in, so ids are just
 * positions. The list reuses rows, so every bind sets each text, colour, visibility and icon
 * instead of relying on the inflated defaults. Three fonts are loaded once at construction and
 * applied on each bind.
 */
package com.jalrinix.vip.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.jalrinix.vip.R
import com.jalrinix.vip.model.FeeModel
import com.jalrinix.vip.model.NestedFeeModel
import java.util.ArrayList

class CustomExpandableListAdapter(
    private val context: Context,
    private val arrayList: ArrayList<NestedFeeModel>
) :
    BaseExpandableListAdapter() {

    /**
     * Loaded once per adapter rather than once per row. getFont returns a nullable Typeface, so
     * these fields stay nullable.
     */
    private val proximaRegular: Typeface? = ResourcesCompat.getFont(context, R.font.proxima_nova_regular)
    private val proximaSemibold: Typeface? = ResourcesCompat.getFont(context, R.font.proxima_nova_semibold)
    private val proximaBold: Typeface? = ResourcesCompat.getFont(context, R.font.proxima_nova_bold)

    override fun getChild(listPosition: Int, expandedListPosition: Int): FeeModel {
        // Throws IndexOutOfBoundsException for a position outside either list; getGroupCount and
        // getChildrenCount define the valid ranges.
        return arrayList[listPosition].listData[expandedListPosition]
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        // Ids are positions within one group only, so different groups share child ids.
        // hasStableIds returning false tells the list not to rely on them across data changes.
        return expandedListPosition.toLong()
    }

    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        recycledView: View?,
        parent: ViewGroup
    ): View {

        // A recycled row keeps whatever the previous bind set, which is why every property below
        // is assigned again on each call.
        val convertView = recycledView ?: View.inflate(
            context,
            R.layout.adapter_feedetails_item_horizontal,
            null
        )
        // Positional destructuring takes FeeModel's 2nd, 3rd, 4th and 6th components, so
        // reordering FeeModel's properties changes which value lands in which column.
        val (_, month, amount, paidAmt, _, status) = getChild(
            listPosition,
            expandedListPosition
        )


        // An empty string or the text "null" in any case shows as 0. For example, "NULL" gives "0"
        // and "250" stays "250".
        val paidShown = if (paidAmt.isEmpty() || paidAmt.equals("null", ignoreCase = true)) {
            "0"
        } else paidAmt

        convertView.findViewById<TextView>(R.id.month).text = month
        convertView.findViewById<TextView>(R.id.paid_amt).text = paidShown
        convertView.findViewById<TextView>(R.id.amount).text = amount
        convertView.findViewById<TextView>(R.id.status).text = status

        // The status match ignores case, so "Paid" turns green and "DUE" turns red.
        if (status.equals("paid", ignoreCase = true))
            convertView.findViewById<TextView>(R.id.status).setTextColor(Color.parseColor("#43a047"))
        else if (status.equals("due", ignoreCase = true))
            convertView.findViewById<TextView>(R.id.status).setTextColor(Color.RED)
        else // the layout's colour, not the one a reused row had
            convertView.findViewById<TextView>(R.id.status).setTextColor(Color.parseColor("#333333"))

        convertView.findViewById<TextView>(R.id.month).typeface = proximaRegular
        convertView.findViewById<TextView>(R.id.paid_amt).typeface = proximaRegular
        convertView.findViewById<TextView>(R.id.amount).typeface = proximaRegular
        convertView.findViewById<TextView>(R.id.status).typeface = proximaSemibold


        //For setting last divider visible
        if (listPosition == arrayList.size - 1 && isLastChild) {
            convertView.findViewById<View>(R.id.last_divider).visibility = View.VISIBLE
        } else {
            if (convertView.findViewById<View>(R.id.last_divider).visibility == View.VISIBLE) {
                convertView.findViewById<View>(R.id.last_divider).visibility = View.GONE
            }
        }
        return convertView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        return arrayList[listPosition].listData.size
    }

    override fun getGroup(listPosition: Int): NestedFeeModel {
        return arrayList[listPosition]
    }

    override fun getGroupCount(): Int {
        return arrayList.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        recycledView: View?,
        parent: ViewGroup
    ): View {

        val listTitle = getGroup(listPosition).headerName
        val convertView = recycledView ?: View.inflate(context, R.layout.list_group, null)

        convertView.findViewById<TextView>(R.id.listTitle).text = listTitle

        // The match ignores case, so "Other Fee" labels the first column "For", and every other
        // group gets "Month".
        if (listTitle.equals("other fee", ignoreCase = true)) {
            convertView.findViewById<TextView>(R.id.month_header).text = "For"

        } else {
            convertView.findViewById<TextView>(R.id.month_header).text =
                "Month"

        }


        // The column header row and the right-side arrow icon follow the expanded state, and
        // collapsed groups hide the headers.
        if (isExpanded) {
            convertView.findViewById<LinearLayout>(R.id.header_host).visibility = View.VISIBLE

            convertView.findViewById<TextView>(R.id.listTitle)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_dropdown_more,
                    0
                )
        } else {
            convertView.findViewById<LinearLayout>(R.id.header_host).visibility = View.GONE

            convertView.findViewById<TextView>(R.id.listTitle)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_expand_more,
                    0
                )
        }

        convertView.findViewById<TextView>(R.id.listTitle).typeface = proximaBold
        convertView.findViewById<TextView>(R.id.month_header).typeface = proximaSemibold
        convertView.findViewById<TextView>(R.id.paid_amt_header).typeface = proximaSemibold
        convertView.findViewById<TextView>(R.id.amount_header).typeface = proximaSemibold
        convertView.findViewById<TextView>(R.id.status_header).typeface = proximaSemibold

        return convertView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every child row reports itself as selectable, whatever its position.
     */
    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }
}
