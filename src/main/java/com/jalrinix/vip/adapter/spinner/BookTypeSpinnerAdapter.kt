/*
 * Spinner adapter over a fixed string array. ArrayAdapter builds and recycles the rows from
 * spinner_layout, and each row it returns is then restyled: the closed view gets the regular font
 * and black text, and the drop-down rows get only the font.
 */
package com.jalrinix.vip.adapter.spinner

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.jalrinix.vip.R

// plain spinner of strings; selectedItem.toString() is the shown text
open class BookTypeSpinnerAdapter(context: Context, items: Array<String>) :
    ArrayAdapter<String>(context, R.layout.spinner_layout, items) {

    private var fontRegular: Typeface? = ResourcesCompat.getFont(context, R.font.proxima_nova_regular)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast holds only while spinner_layout's root is a TextView, which ArrayAdapter's
        // default text binding also needs.
        val view = super.getView(position, convertView, parent) as TextView
        view.typeface = fontRegular
        view.setTextColor(Color.BLACK)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Drop-down rows keep the layout's own text colour; only the closed view is forced to
        // black.
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.typeface = fontRegular
        return view
    }
}
