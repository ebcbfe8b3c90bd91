/*
 * Sets up the apply-leave screen with the same toolbar pattern as the other student screens. It
 * then fills a ViewPager from ChatPagerAdapter and links the tab strip to it, so tabs and pages
 * stay in step. The up arrow behaves like Back.
 */
package com.jalrinix.vip.student_module

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.pager.ChatPagerAdapter

class ActivityApplyLeave : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_leave)
        val toolbar=findViewById<Toolbar>(R.id.dashboard_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        findViewById<TextView>(R.id.app_title).text="Apply Leave"
        val viewPager=findViewById<ViewPager>(R.id.pager)
        viewPager.adapter=ChatPagerAdapter(supportFragmentManager)
        val slidingTabs=findViewById<TabLayout>(R.id.sliding_tabs)
        // setupWithViewPager builds the tabs from the adapter's pages, so the adapter has to be
        // set first. The pager is looked up again by id, which gives the same view as viewPager.
        slidingTabs.setupWithViewPager(findViewById(R.id.pager))

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
