/*
 * Shows the library screen: a toolbar with up navigation, a vertical list filled by
 * LibraryAdapter, and a search menu item. Tapping search opens ActivitySearchBook; tapping the up
 * arrow acts as back.
 */
package com.jalrinix.vip.student_module

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem

import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.LibraryAdapter
import kotlinx.android.synthetic.main.activity_library.*

class ActivityLibrary : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text="Library"
        rec_library.setHasFixedSize(true)
        rec_library.layoutManager=LinearLayoutManager(this)
        // The adapter is built without arguments, so this activity passes it no data.
        rec_library.adapter=LibraryAdapter()
    }

    // The search menu is inflated only when a menu is supplied. Returning false otherwise means no
    // options menu is shown.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if(menu!=null){
            menuInflater.inflate(R.menu.library_search,menu)
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId==android.R.id.home){
            onBackPressed()
            return true
        }else if(item.itemId==R.id.search){
            startActivity(Intent(this,ActivitySearchBook::class.java))
            return true
        }
        return false
    }
}
