// Stand-in for the DatePickerTimeline library (com.github.badoualy.datepicker), own code written from the app's callers.
package com.github.badoualy.datepicker

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar

/**
 * A horizontal strip of days from the first to the last visible date (months 0-based, as in
 * Calendar). Tapping a day selects it and reports (year, month, day, index), index counting days
 * from the first visible date. Without a range set, the strip shows the current year.
 */
class DatePickerTimeline @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val firstDate = Calendar.getInstance()
    private val lastDate = Calendar.getInstance()
    private var selectedIndex = -1
    private var dayCount = 0
    private var onDateSelectedListener: OnDateSelectedListener? = null
    private val strip = RecyclerView(context)
    private val adapter = DayAdapter()

    /**
     * This stub reads none of the library's own styling attributes from attrs, so the colours,
     * sizes and text of the strip are fixed here, where the library lets a layout set them.
     */
    init {
        orientation = VERTICAL
        setDay(firstDate, firstDate.get(Calendar.YEAR), Calendar.JANUARY, 1)
        setDay(lastDate, lastDate.get(Calendar.YEAR), Calendar.DECEMBER, 31)
        countDays()
        strip.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        strip.adapter = adapter
        addView(strip, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setFirstVisibleDate(year: Int, month: Int, day: Int) {
        setDay(firstDate, year, month, day)
        countDays()
        adapter.notifyDataSetChanged()
    }

    fun setLastVisibleDate(year: Int, month: Int, day: Int) {
        setDay(lastDate, year, month, day)
        countDays()
        adapter.notifyDataSetChanged()
    }

    /**
     * Marks the day as selected and scrolls to it; the listener is not called.
     */
    fun setSelectedDate(year: Int, month: Int, day: Int) {
        val date = firstDate.clone() as Calendar
        setDay(date, year, month, day)
        selectedIndex = indexOf(date)
        adapter.notifyDataSetChanged()
        if (selectedIndex >= 0)
            strip.scrollToPosition(selectedIndex)
    }

    fun setOnDateSelectedListener(listener: OnDateSelectedListener) {
        onDateSelectedListener = listener
    }

    private fun dateAt(index: Int): Calendar {
        val date = firstDate.clone() as Calendar
        date.add(Calendar.DAY_OF_MONTH, index)
        return date
    }

    // Position of the date in the strip, or -1 when it lies outside the visible range.
    private fun indexOf(date: Calendar): Int {
        for (i in 0 until dayCount) {
            if (dateAt(i) == date)
                return i
        }
        return -1
    }

    // Days are compared at midnight, so the time of day never counts.
    private fun setDay(date: Calendar, year: Int, month: Int, day: Int) {
        date.clear()
        date.set(year, month, day)
    }

    private fun countDays() {
        dayCount = 0
        val d = firstDate.clone() as Calendar
        while (!d.after(lastDate)) {
            dayCount++
            d.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    private inner class DayAdapter : RecyclerView.Adapter<DayHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
            val density = parent.context.resources.displayMetrics.density
            val cell = LinearLayout(parent.context)
            cell.orientation = VERTICAL
            cell.gravity = Gravity.CENTER
            val padding = (8 * density).toInt()
            cell.setPadding(padding, padding, padding, padding)
            cell.layoutParams = RecyclerView.LayoutParams((64 * density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            val month = TextView(parent.context)
            month.textSize = 12f
            month.gravity = Gravity.CENTER
            val day = TextView(parent.context)
            day.textSize = 20f
            day.gravity = Gravity.CENTER
            val weekDay = TextView(parent.context)
            weekDay.textSize = 12f
            weekDay.gravity = Gravity.CENTER
            cell.addView(month)
            cell.addView(day)
            cell.addView(weekDay)
            return DayHolder(cell, month, day, weekDay)
        }

        override fun onBindViewHolder(holder: DayHolder, position: Int) {
            val date = dateAt(position)
            holder.month.text = MONTHS[date.get(Calendar.MONTH)]
            holder.day.text = date.get(Calendar.DAY_OF_MONTH).toString()
            holder.weekDay.text = WEEK_DAYS[date.get(Calendar.DAY_OF_WEEK) - 1]
            val selected = position == selectedIndex
            holder.itemView.setBackgroundColor(if (selected) Color.parseColor("#3F51B5") else Color.TRANSPARENT)
            val textColor = if (selected) Color.WHITE else Color.parseColor("#424242")
            holder.month.setTextColor(textColor)
            holder.day.setTextColor(textColor)
            holder.weekDay.setTextColor(textColor)
            holder.itemView.setOnClickListener {
                val index = holder.adapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    selectedIndex = index
                    notifyDataSetChanged()
                    val picked = dateAt(index)
                    onDateSelectedListener?.onDateSelected(
                        picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH), index
                    )
                }
            }
        }

        override fun getItemCount(): Int = dayCount
    }

    private class DayHolder(itemView: View, val month: TextView, val day: TextView, val weekDay: TextView) :
        RecyclerView.ViewHolder(itemView)

    interface OnDateSelectedListener {
        fun onDateSelected(year: Int, month: Int, day: Int, index: Int)
    }

    companion object {
        private val MONTHS = arrayOf("JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC")
        private val WEEK_DAYS = arrayOf("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT")
    }
}
