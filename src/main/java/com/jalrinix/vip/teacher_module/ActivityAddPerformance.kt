/*
 * Teacher performance screen: configures the toolbar with an up arrow and a "Performance" label,
 * fills rec_performance_teacher using PerformanceListAdapter, and inflates the add_homework menu
 * whose add item opens ActivityEditPerformance.
 */
package com.jalrinix.vip.teacher_module

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem

import com.jalrinix.vip.R
import com.jalrinix.vip.teacher_module.adapter.recycler.PerformanceListAdapter
import kotlinx.android.synthetic.main.activity_add_performance.*

class ActivityAddPerformance : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_performance)

        setSupportActionBar(findViewById(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Performance"

        // Fixed size lets the RecyclerView skip relayout of itself when adapter contents change,
        // which holds only if its size doesn't depend on the items.
        rec_performance_teacher.setHasFixedSize(true)
        rec_performance_teacher.layoutManager = LinearLayoutManager(this)
        rec_performance_teacher.adapter = PerformanceListAdapter()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_homework,menu)
        // Returning true makes the menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home ->{
                onBackPressed()
                return true
            }
            R.id.action_add_homework ->{
                startActivity(Intent(this@ActivityAddPerformance,ActivityEditPerformance::class.java))
                return true
            }
        }
        // Other item ids fall through as not handled.
        return false
    }
}
