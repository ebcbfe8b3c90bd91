/*
 * Sets up a Search Book form with a toolbar that has an up arrow, a spinner filled from the
 * book_type string array through BookTypeSpinnerAdapter, and a proceed button. No search runs
 * here: the button only calls showUnderDevelopment, and the spinner's selection is never read.
 */
package com.jalrinix.vip.student_module

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter
import com.jalrinix.vip.utils.showUnderDevelopment
import kotlinx.android.synthetic.main.activity_search_book.*

class ActivitySearchBook : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_book)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Search Book"

        val booktype = resources.getStringArray(R.array.book_type)
        val adapter = BookTypeSpinnerAdapter(this, booktype)
        class_spinner.adapter = adapter

        // The click handler ignores whatever the spinner currently holds.
        proceed_button.setOnClickListener { showUnderDevelopment() }
    }

    // Up returns like back; false lets other items fall through.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
