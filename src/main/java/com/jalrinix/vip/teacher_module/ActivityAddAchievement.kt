/*
 * Teacher screen for achievements: sets up the toolbar, a list backed by PerformanceListAdapter, a
 * class spinner filled from the school_class array and four section chips. Tapping a chip recolors
 * all children of section_host_ach blue, marks the tapped one orange and updates sectionMap so
 * only its id is true. The toolbar add action opens ActivityEditAchievement.
 */
package com.jalrinix.vip.teacher_module

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter
import com.jalrinix.vip.teacher_module.adapter.recycler.PerformanceListAdapter
import kotlinx.android.synthetic.main.activity_add_achievement.*

class ActivityAddAchievement : AppCompatActivity(),View.OnClickListener {
    // Section chip id -> whether that section is currently selected
    private val sectionMap: MutableMap<Int,Boolean> = mutableMapOf(R.id.se_na to false,R.id.se_a to false,R.id.se_b to false,R.id.se_c to false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_achievement)

        // The bar's own title is hidden; the visible label comes from app_title, set below.
        setSupportActionBar(findViewById(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Achievement"

        rec_ach_teacher.setHasFixedSize(true)
        rec_ach_teacher.layoutManager = LinearLayoutManager(this)
        rec_ach_teacher.adapter = PerformanceListAdapter()


        val classAdapter = BookTypeSpinnerAdapter(this,resources.getStringArray(R.array.school_class))
        class_perform_spin.adapter = classAdapter

        se_na.setOnClickListener(this)
        se_a.setOnClickListener(this)
        se_b.setOnClickListener(this)
        se_c.setOnClickListener(this)


    }

    // Single-choice behavior: tapping se_b leaves only R.id.se_b true in sectionMap and only that
    // chip orange. A null view still resets every chip to blue but leaves the map unchanged.
    override fun onClick(v: View?) {
        for(i in 0 until section_host_ach.childCount){
            section_host_ach.getChildAt(i).setBackgroundResource(R.drawable.chip_blue_slim)
        }
        if (v != null) {
            v.setBackgroundResource(R.drawable.chip_orange_slim)
            for(section in sectionMap){
                // Only values of existing keys are replaced, so the map keeps its four entries.
                sectionMap.put(section.key,section.key==v.id)
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_homework,menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home ->{
                onBackPressed()
                return true
            }
            // The menu is inflated from add_homework; its add item leads to the edit screen.
            R.id.action_add_homework ->{
                startActivity(Intent(this@ActivityAddAchievement,ActivityEditAchievement::class.java))
                return true
            }
            else -> {
                return false
            }
        }
    }
}
