/*
 * Sets up a fee challan screen with no other content: the toolbar acts as the action bar, shows an
 * up arrow, hides the built-in title in favour of the app_title view, and closes the screen when
 * up is tapped.
 */
package com.jalrinix.vip.student_module

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.jalrinix.vip.R
import kotlinx.android.synthetic.main.activity_fee_challan.*

class ActivityFeeChallan : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_challan)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        app_title.text = "Fee Challan"
    }

    // Only the up arrow is consumed; every other item returns false without calling super.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

}
