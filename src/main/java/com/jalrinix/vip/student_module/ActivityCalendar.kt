/*
 * Builds a CalendarView spanning the academic year named by the stored session and adds it to the
 * container x. The "startYear-endYear" session string from the "login" preferences sets the start
 * and end dates.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.jalrinix.vip.R
import com.jalrinix.vip.widget.CalendarView
import kotlinx.android.synthetic.main.activity_calendar.*
import java.util.Calendar

class ActivityCalendar : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Calendar"
        val sp = getSharedPreferences("login", Context.MODE_PRIVATE)
        val idno = sp.getString("idno", "")
        val session = sp.getString("session", "")
        val schoolId = sp.getString("school_id", "")
        if (session != null) {
            // session is "startYear-endYear"; the calendar spans 1 April to 31 March
            val years = session.split("-")

            val startCalendar = Calendar.getInstance()
            // The clone gives both ends the same time-of-day, because set(year, month, day)
            // changes only the date fields.
            val endCalendar = startCalendar.clone() as Calendar

            startCalendar.set(years[0].toInt(), Calendar.APRIL, 1)
            // The day is set to 1 first, so getActualMaximum reads the length of March in the end
            // year. Example: "2023-2024" gives 1 Apr 2023 to 31 Mar 2024.
            endCalendar.set(years[1].toInt(), Calendar.MARCH, 1)
            val actualMaximum = endCalendar.getActualMaximum(Calendar.DATE)
            endCalendar.set(years[1].toInt(), Calendar.MARCH, actualMaximum)
            val calendarView = CalendarView(this, null, startCalendar.time, endCalendar.time)
            x.addView(calendarView)
        }
    }

    /**
     * Only Up is handled, by going back; other items return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return false

    }
}
