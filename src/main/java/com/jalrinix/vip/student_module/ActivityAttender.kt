/*
 * Shows the parents' names and mobile number stored under the "login" preferences. It uses the
 * same toolbar setup as the other student screens and treats the up arrow as Back.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView

import com.jalrinix.vip.R

class ActivityAttender : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attender)
        val toolbar=findViewById<Toolbar>(R.id.dashboard_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        findViewById<TextView>(R.id.app_title).text="Attender"
        val sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Each value falls back to "NA" when its key is absent. Both mobile lines read the same
        // "mobile" key, so father and mother show one number.
        findViewById<TextView>(R.id.father_name).text="Name : "+sharedPreferences.getString("fname","NA")
        findViewById<TextView>(R.id.mother_name).text="Name : "+sharedPreferences.getString("mname","NA")
        findViewById<TextView>(R.id.f_mob).text="Mobile : "+sharedPreferences.getString("mobile","NA")
        findViewById<TextView>(R.id.m_mob).text="Mobile : "+sharedPreferences.getString("mobile","NA")

    }

    /**
     * Items other than home return false and are not passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
