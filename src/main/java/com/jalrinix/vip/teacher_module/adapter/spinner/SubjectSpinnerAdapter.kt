/*
 * Feeds a list of SubjectModel items to a spinner, showing each item's subject text in a regular
 * font that is loaded once when the adapter is built. Both the selected view and the drop-down
 * rows reuse the TextView that ArrayAdapter inflates and replace its default text. Only the
 * selected view is also forced to black text.
 */
package com.jalrinix.vip.teacher_module.adapter.spinner

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.model.SubjectModel

class SubjectSpinnerAdapter(context: Context, items: List<SubjectModel>) :
    ArrayAdapter<SubjectModel>(context, R.layout.spinner_layout, items) {

    private var fontSemiBold: Typeface? = null
    private var fontRegular: Typeface? = null

    /**
     * ResourcesCompat.getFont may return null; setting that as the typeface leaves the TextView
     * with the default font.
     */
    init {
        fontSemiBold = ResourcesCompat.getFont(context, R.font.proxima_nova_semibold)
        fontRegular = ResourcesCompat.getFont(context, R.font.proxima_nova_regular)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast expects spinner_layout's root view to be a TextView. A null item or subject
        // leaves the text empty.
        return super.getView(position, convertView, parent).also {
            (it as TextView).apply {
                typeface = fontRegular
                setTextColor(Color.BLACK)
                text = getItem(position)?.subject
            }
        }

    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        return super.getDropDownView(position, convertView, parent).also {
            (it as TextView).apply {
                typeface = fontRegular
                text = getItem(position)?.subject
            }
        }
    }
}
