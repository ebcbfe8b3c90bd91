// Stand-in for the ChatKit library (com.stfalcon.chatkit), own code written from the app's callers.
package com.stfalcon.chatkit.dialogs

import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * A vertical list of conversations; its rows come from a DialogsListAdapter.
 */
class DialogsList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    fun setAdapter(adapter: DialogsListAdapter<*>) {
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        super.setAdapter(adapter)
    }
}
