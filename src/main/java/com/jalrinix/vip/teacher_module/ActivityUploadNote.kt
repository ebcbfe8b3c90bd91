/*
 * Shows the Upload Notes screen: it sets the layout and a toolbar with an up arrow and a fixed
 * title, and does nothing else in this code.
 */
package com.jalrinix.vip.teacher_module

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.TextView

import com.jalrinix.vip.R

class ActivityUploadNote : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_upload_note)

    /*
      Set toolbar
     */
    setSupportActionBar(findViewById(R.id.dashboard_toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    supportActionBar?.setDisplayShowTitleEnabled(false)
    findViewById<TextView>(R.id.app_title).text = "Upload Notes"
  }

  /**
   * Treats the up arrow as a back press; any other item returns false.
   */
  override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId == android.R.id.home) {
    true -> {
      onBackPressed()
      true
    }
    else -> false
  }
}
