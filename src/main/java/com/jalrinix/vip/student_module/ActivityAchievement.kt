/*
 * Shows the achievement screen. The layout's toolbar becomes the action bar with an up arrow, and
 * the heading goes into the layout's own app_title text view because the built-in title is hidden.
 */
package com.jalrinix.vip.student_module

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView

import com.jalrinix.vip.R

class ActivityAchievement : AppCompatActivity() {
override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achievement)
        val toolbar=findViewById<Toolbar>(R.id.dashboard_toolbar)
        setSupportActionBar(toolbar)
      findViewById<TextView>(R.id.app_title).text="Achievement"
      supportActionBar?.run {
          setDisplayHomeAsUpEnabled(true)
          setDisplayShowHomeEnabled(true)
          setDisplayShowTitleEnabled(false)
      }

    }

    /**
     * Only the home (up) item is handled, and it acts like Back; every other item returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
