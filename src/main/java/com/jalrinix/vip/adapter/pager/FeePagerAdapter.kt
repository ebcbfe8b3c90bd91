/*
 * Shows four fragments supplied by the caller as pager pages titled Fees, Monthly Dues, Hostel
 * Dues and Fee Receipt, in the order they were passed to the constructor.
 */
package com.jalrinix.vip.adapter.pager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class FeePagerAdapter(fragmentManager: FragmentManager, vararg frag: Fragment) :
        FragmentStatePagerAdapter(fragmentManager) {

    private val fragments = frag

    /**
     * Returns the caller's own instances rather than new ones; position 3 and any higher position
     * map to the fourth fragment.
     */
    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            fragments[0]
        } else if (position == 1) {
            fragments[1]
        } else if (position == 2) {
            fragments[2]
        } else {
            fragments[3]
        }
    }

    /**
     * Titles follow the same order as the vararg, and "NA" can only appear for positions past the
     * count of 4.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) {
            "Fees"
        } else if (position == 1) {
            "Monthly Dues"
        } else if (position == 2) {
            "Hostel Dues"
        } else if (position == 3) {
            "Fee Receipt"
        } else {
            "NA"
        }
    }

    override fun getCount(): Int = 4
}
