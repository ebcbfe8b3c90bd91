/*
 * Feeds a seven-column month grid to a RecyclerView: positions 0 to 6 are weekday header cells,
 * and each later position shows one Date from the list, offset by seven. Cell styling comes from
 * the DataModel: one shared drawable for plain days, a Sunday drawable, and a fresh copy of the
 * event drawable tinted per event for dates found in the event map. Each bind first resets a cell
 * to its plain look, then applies the out-of-month, back-date, Sunday and event rules in that
 * order, so the later rules' colours win. updateList and assignEvent change the data and then
 * redraw every cell.
 */
package com.jalrinix.vip.test

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrinix.vip.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

/**
 * selectedMonth is a zero-based month as produced by Calendar.MONTH and is compared with each
 * cell's Date.month; updateList rewrites the list object passed here in place.
 */
class CalAdapter(private val list: ArrayList<Date>, private var selectedMonth: Int, private val dataModel: DataModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    private val calendar = Calendar.getInstance()
    /**
     * Event styles are keyed by the date in yyyy-MM-dd form, the same pattern dateFormat produces;
     * entries only accumulate through assignEvent.
     */
    private val event = linkedMapOf<String, EventModel>()
    /**
     * The size of this array, seven, is the number of leading header positions and the offset
     * subtracted from item positions.
     */
    private val dayNames = arrayOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
    private val commonDrawable = GradientDrawable()
    private val sundayDrawable = GradientDrawable()
    private val eventDrawable = GradientDrawable()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    init {
        // Shape 0 gives plain ovals, 1 gives ovals with a 1px border on ordinary days only, and 2
        // gives rectangles with a border on ordinary and event days; any other value leaves
        // GradientDrawable's default rectangle with no border. eventDrawable gets no fill here,
        // because each event cell sets its own fill on a copy.
        when (dataModel.backgroundShape) {
            0 -> {
                commonDrawable.shape = GradientDrawable.OVAL
                sundayDrawable.shape = GradientDrawable.OVAL
                eventDrawable.shape = GradientDrawable.OVAL
            }
            1 -> {
                commonDrawable.shape = GradientDrawable.OVAL
                sundayDrawable.shape = GradientDrawable.OVAL
                eventDrawable.shape = GradientDrawable.OVAL
                commonDrawable.setStroke(1, dataModel.borderColor)
            }
            2 -> {
                commonDrawable.shape = GradientDrawable.RECTANGLE
                sundayDrawable.shape = GradientDrawable.RECTANGLE
                eventDrawable.shape = GradientDrawable.RECTANGLE
                eventDrawable.setStroke(1, dataModel.borderColor)
                commonDrawable.setStroke(1, dataModel.borderColor)
            }
        }
        commonDrawable.setColor(Color.WHITE)
        sundayDrawable.setColor(dataModel.sundayFillColor)


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType comes from getItemViewType: 0 for a weekday header and 1 for a date cell.
        return if (viewType == 0) {
            Header(inflater.inflate(R.layout.a_cal_header, parent, false))
        } else {
            // Every date cell is given the same commonDrawable instance as its background.
            Item(inflater.inflate(R.layout.a_date_view_test, parent, false)).apply {
                itemView.findViewById<TextView>(R.id.date_text).run {
                    background = commonDrawable
                    setTextColor(dataModel.dateTextColor)
                }

            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == 0) {
            (holder as Header).bindDataToView(dayNames[position])
        } else {
            // Position 7 maps to list index 0. Any exception from the lookup or the bind is
            // printed, and the cell keeps whatever it showed before.
            try {
                (holder as? Item)?.bindDataToView(list[position - dayNames.size])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * For example, a 35-date grid gives 42 positions, 7 headers followed by 35 dates.
     */
    override fun getItemCount(): Int = list.size + dayNames.size

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindDataToView(dateValue: Date) {
            // the start of today: a cell's date carries a time of day, so today is not a back date
            val maxDate = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }.time
            calendar.time = dateValue
            itemView.findViewById<TextView>(R.id.date_text).text = calendar[Calendar.DAY_OF_MONTH].toString()
            // a recycled cell drops the sunday or event colours of the date it showed before
            itemView.findViewById<TextView>(R.id.date_text).background = commonDrawable
            itemView.findViewById<TextView>(R.id.date_text).setTextColor(dataModel.dateTextColor)
            //disable dates which don't belong to current month
            if (dateValue.month != selectedMonth) {
                if (dataModel.hideDateOutsideMonth)
                    itemView.visibility = View.INVISIBLE
                else
                    itemView.findViewById<View>(R.id.disable_view).visibility = View.VISIBLE
            } else {
                if (itemView.visibility == View.INVISIBLE) {
                    itemView.visibility = View.VISIBLE
                }
                // Only in-month cells get a click listener here, and it reports the bound Date
                // with its time of day included.
                itemView.setOnClickListener {
                    onItemClickListener?.onItemClicked(dateValue)
                }
                if (itemView.findViewById<View>(R.id.disable_view).visibility == View.VISIBLE) {
                    itemView.findViewById<View>(R.id.disable_view).visibility = View.GONE
                }
                //disable backdates
                if (dataModel.isBackDateDisabled && dateValue.before(maxDate)) {
                    itemView.findViewById<View>(R.id.disable_view).visibility = View.VISIBLE
                }

            }
            //do sunday highlight
            if (dataModel.isSundayHighlighted && calendar[Calendar.DAY_OF_WEEK] == 1 && selectedMonth == dateValue.month) {
                itemView.findViewById<TextView>(R.id.date_text).background = sundayDrawable
                itemView.findViewById<TextView>(R.id.date_text).setTextColor(dataModel.sundayTextColor)
            }

            if (event.size > 0) {
                // The key is built with the same yyyy-MM-dd pattern as the event map keys, so an
                // event matches by calendar day whatever the time of day.
                val key = dateFormat.format(dateValue)
                if (event.containsKey(key)) {
                    val value = event[key]
                    value?.let {
                        // The copy keeps eventDrawable's shape and stroke but, after mutate(),
                        // takes its own fill colour, so tinting one event day does not recolour
                        // eventDrawable or any other cell.
                        val tempdrawablecopy = eventDrawable.constantState!!.newDrawable().mutate() as GradientDrawable
                        tempdrawablecopy.setColor(it.fillColor)
                        itemView.findViewById<TextView>(R.id.date_text).background = tempdrawablecopy
                        itemView.findViewById<TextView>(R.id.date_text).setTextColor(it.textColor)
                    }

                }
            }
        }

    }

    inner class Header(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindDataToView(dayName: String) {
            (itemView as TextView).text = dayName
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(date: Date)
    }

    fun setOnDateClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun getItemId(position: Int): Long = position.toLong()


    override fun getItemViewType(position: Int): Int {
        // The range 0..6 matches the seven dayNames entries; changing the size of dayNames
        // requires changing this range too.
        return if (position in 0..6) {
            0
        } else {
            1
        }
    }

    fun updateList(newList: ArrayList<Date>, month: Int) {
        selectedMonth = month
        // The adapter keeps the list object it was constructed with and replaces its contents,
        // then redraws every position.
        list.clear()
        list.addAll(newList)
        notifyDataSetChanged()
    }

    fun assignEvent(makeEvent: LinkedHashMap<String, EventModel>) {
        // Entries in makeEvent replace existing entries with the same key, and keys absent from
        // makeEvent remain.
        event.putAll(makeEvent)
        notifyDataSetChanged()
    }

}
