/*
 * Edit-achievement screen with up navigation, a class spinner filled from the school_class string
 * array, and four section chips. The activity listens to every chip click itself, and onClick
 * repaints the chips and records the chosen section in sectionMap. The RecyclerView gets only
 * fixed size and a linear layout manager here.
 */
package com.jalrinix.vip.teacher_module

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter

class ActivityEditAchievement: AppCompatActivity(), View.OnClickListener {

    /**
     * Keys are the chip view ids, and every value is false until the first tap.
     */
    private val sectionMap = mutableMapOf(
        R.id.sectio_na to false, R.id.sectio_a to false, R.id.sectio_b to false,
        R.id.sectio_c to false
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_achievement)

        setSupportActionBar(findViewById(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.app_title).text = "Achievement"
        findViewById<Spinner>(R.id.class_spin).adapter = BookTypeSpinnerAdapter(
            this,
            resources.getStringArray(R.array.school_class)
        )
        findViewById<TextView>(R.id.sectio_na).setOnClickListener(this)
        findViewById<TextView>(R.id.sectio_a).setOnClickListener(this)
        findViewById<TextView>(R.id.sectio_b).setOnClickListener(this)
        findViewById<TextView>(R.id.sectio_c).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rec_edit_ach_teacher).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rec_edit_ach_teacher).layoutManager = LinearLayoutManager(this)

    }

    override fun onClick(v: View?) {

        // Resets every child of section_host_ach to the blue chip before highlighting the tapped
        // one. If v is null, all chips end up blue and sectionMap is left unchanged.
        for (i in 0 until findViewById<LinearLayout>(R.id.section_host_ach).childCount)
            findViewById<LinearLayout>(R.id.section_host_ach).getChildAt(i).setBackgroundResource(R.drawable.chip_blue_slim)
        if (v != null) {
            v.setBackgroundResource(R.drawable.chip_orange_slim)

            // make corresponding one true only other is false
            sectionMap.entries.forEach { map ->
                sectionMap[map.key] = map.key == v.id
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            // The toolbar's up arrow acts the same as the system back button.
            android.R.id.home->{
               onBackPressed()
                true
            }
            else -> false
        }
    }
}
