/*
 * Builds its whole view in code, with no layout file: a RecyclerView that fills its parent, uses a
 * vertical linear layout and gets a new LeaveAdapter each time the view is created.
 */
package com.jalrinix.vip.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalrinix.vip.adapter.recycler.LeaveAdapter

// "MY LEAVES" tab: the student's leaves as expandable rows (LeaveAdapter)
class FragmentViewLeave : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Tells RecyclerView that adapter changes do not alter its own size, which holds because
        // it matches its parent.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        recyclerView.adapter = LeaveAdapter()
        return recyclerView
    }
}
