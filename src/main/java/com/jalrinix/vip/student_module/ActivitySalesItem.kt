/*
 * Shows a static Sales Item screen: onCreate inflates the layout, installs its toolbar as the
 * action bar with an up arrow, and hides the default title in favour of the app_title text.
 */
package com.jalrinix.vip.student_module

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.jalrinix.vip.R
import kotlinx.android.synthetic.main.activity_sales_item.*

class ActivitySalesItem : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_item)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Sales Item"
    }

    // Up acts like the back button, and other items return false for the default handling.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
