/*
 * Builds a two-page pager for leave screens: page 0 lists the user's leaves and page 1 holds the
 * apply form, each with a matching tab title.
 */
package com.jalrinix.vip.adapter.pager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.jalrinix.vip.fragment.FragmentApplyLeave
import com.jalrinix.vip.fragment.FragmentViewLeave

class ChatPagerAdapter(fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager) {

    /**
     * A new fragment is built on every call, and any position other than 0 gets the apply form.
     */
    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            FragmentViewLeave()
        } else {
            FragmentApplyLeave()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) {
            "MY LEAVES"
        } else {
            "APPLY LEAVES"
        }
    }

    override fun getCount(): Int = 2
}
