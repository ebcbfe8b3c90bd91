/*
 * Shows two fragments supplied by the caller as pager pages titled Subject Teacher and Class
 * Teacher, in constructor order, and hands back the same instances on every request.
 */
package com.jalrinix.vip.adapter.pager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class TeacherPagerAdapter(fragmentManager: FragmentManager, vararg frag: Fragment) :
        FragmentStatePagerAdapter(fragmentManager) {

    private val fragments = frag

    /**
     * Any position other than 0 falls through to the second fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                fragments[0]
            }
            else -> {
                fragments[1]
            }
        }
    }

    /**
     * "NA" only appears for positions at or beyond the count of 2.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "Subject Teacher"
            1 -> "Class Teacher"
            else -> "NA"
        }
    }

    override fun getCount(): Int = 2
}
