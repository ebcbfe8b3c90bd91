package com.jalrinix.vip.widget

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.test.CalAdapter
import com.jalrinix.vip.test.DataModel
import com.jalrinix.vip.test.EventModel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Month calendar between minDate and maxDate, opening on the current month (kept inside that
 * range). Prev/next move one month and tell the MonthChanger the month now shown as "yyyy-MM".
 * Days given to updateEvent are coloured by their attendance mark.
 */
class CalendarView(context: Context, private val monthChanger: MonthChanger?, private val minDate: Date, private val maxDate: Date) :
    LinearLayout(context) {

    private val currentDate = Calendar.getInstance()
    private val monthFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
    private val MONTHS_ARRAY = arrayOf(
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
        "Dec"
    )
    // "yyyy-MM-dd" to the colours of its mark
    private val events = LinkedHashMap<String, EventModel>()

    init {
        orientation = VERTICAL
        if (currentDate.time.before(minDate))
            currentDate.time = minDate
        if (currentDate.time.after(maxDate))
            currentDate.time = maxDate
        currentDate[Calendar.DAY_OF_MONTH] = 1

        View.inflate(context, R.layout.a_calendar_view, this)
        findViewById<RecyclerView>(R.id.calendar_grid).layoutManager = GridLayoutManager(context, 7)
        findViewById<ImageView>(R.id.next_im).setOnClickListener { gotoNextMonth() }
        findViewById<ImageView>(R.id.prev_im).setOnClickListener { gotoPrevMonth() }
        makeCalendar()
    }

    /**
     * Colours the given days: keys "yyyy-MM-dd", values the attendance mark (P present, A absent,
     * L leave, H holiday; only the first letter counts).
     */
    fun updateEvent(events: LinkedHashMap<String, String>) {
        for ((date, att) in events) {
            when (att.trim().take(1).uppercase()) {
                "P" -> this.events[date] = EventModel(Color.parseColor("#4CAF50"), Color.WHITE)
                "A" -> this.events[date] = EventModel(Color.parseColor("#F44336"), Color.WHITE)
                "L" -> this.events[date] = EventModel(Color.parseColor("#FF9800"), Color.WHITE)
                "H" -> this.events[date] = EventModel(Color.parseColor("#2196F3"), Color.WHITE)
            }
        }
        makeCalendar()
    }

    private fun gotoNextMonth() {
        val nextMonthCal = currentDate.clone() as Calendar
        nextMonthCal.add(Calendar.MONTH, 1)
        if (!nextMonthCal.time.after(maxDate)) {
            currentDate.add(Calendar.MONTH, 1)
            makeCalendar()
            monthChanger?.onNext(monthFormat.format(currentDate.time))
        }
    }

    private fun gotoPrevMonth() {
        // last day of the previous month
        val prevMonthEnd = currentDate.clone() as Calendar
        prevMonthEnd.add(Calendar.DAY_OF_MONTH, -1)
        if (!prevMonthEnd.time.before(minDate)) {
            currentDate.add(Calendar.MONTH, -1)
            makeCalendar()
            monthChanger?.onPrev(monthFormat.format(currentDate.time))
        }
    }

    private fun makeCalendar() {
        val monthCalendar = currentDate.clone() as Calendar
        // number of cells needed to cover every week of the month
        val cells = currentDate.getActualMaximum(Calendar.WEEK_OF_MONTH) * 7
        val calMonth = monthCalendar[Calendar.MONTH]
        val prevMonthCal = currentDate.clone() as Calendar
        val nextMonthCal = currentDate.clone() as Calendar
        prevMonthCal.add(Calendar.MONTH, -1)
        nextMonthCal.add(Calendar.MONTH, 1)
        findViewById<TextView>(R.id.prev_month_txt).text = MONTHS_ARRAY[prevMonthCal[Calendar.MONTH]]
        findViewById<TextView>(R.id.current_header).text = MONTHS_ARRAY[calMonth] + " " + monthCalendar[Calendar.YEAR]
        findViewById<TextView>(R.id.next_month_txt).text = MONTHS_ARRAY[nextMonthCal[Calendar.MONTH]]

        // fill cells from the Sunday on or before the 1st
        val list = ArrayList<Date>()
        monthCalendar.add(Calendar.DAY_OF_MONTH, -(monthCalendar[Calendar.DAY_OF_WEEK] - 1))
        while (list.size < cells) {
            list.add(monthCalendar.time)
            monthCalendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // a new adapter each time, so no day keeps the colours of a recycled cell
        val adapter = CalAdapter(
            list, calMonth,
            DataModel(false, false, true, false, Color.WHITE, Color.BLACK, Color.parseColor("#9E9E9E"), Color.BLACK, 1)
        )
        adapter.assignEvent(events)
        findViewById<RecyclerView>(R.id.calendar_grid).adapter = adapter
    }

    interface MonthChanger {
        fun onNext(format: String)
        fun onPrev(format: String)
    }
}
