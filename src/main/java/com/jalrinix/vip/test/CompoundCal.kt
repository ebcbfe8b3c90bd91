/*
 * Builds a month calendar view: a header with the previous, current and next month names above a
 * seven-column RecyclerView grid driven by CalAdapter. The two-argument constructor reads styling
 * flags and colours from XML attributes before initView, which inflates the layout, wires the
 * arrows and calls makeCalendar to create the adapter. currentDate holds the month on screen;
 * gotoPrevMonth and gotoNextMonth move it by one month, checked against the optional minDate and
 * maxDate, and makeCalendar then refills the existing adapter with a new list of dates. Date
 * clicks travel from the adapter through a bridge listener to the OnDateClickListener set here.
 */
package com.jalrinix.vip.test

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.utils.showShortToast

import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

class CompoundCal : LinearLayout {
    /**
     * Navigation mutates this calendar, and its day of month and time of day carry into every
     * generated cell date.
     */
    private val currentDate = Calendar.getInstance()
    private var adapter: CalAdapter? = null
    private var maxDate: Date? = null
    private var minDate: Date? = null
    private val MONTHS_ARRAY = arrayOf(
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
        "Dec"
    )
    private var onDateClickListener: OnDateClickListener? = null
    private var isBackDateDisabled = false
    private var isSundayHighlighted = false
    private var hideDateOutsideMonth = false
    private var hideMonthHeader = false
    /**
     * With constructors other than the attribute one, these colours stay 0, which is fully
     * transparent, and backgroundShape stays 0.
     */
    private var sundayColor = 0
    private var sundayTextColor = 0
    private var borderColor = 0
    private var dateTextColor = 0
    private var backgroundShape = 0

    /**
     * Uses the field defaults: no flags set, shape 0 and transparent colours.
     */
    constructor(ctx: Context) : super(ctx) {
        initView()
    }

    constructor(ctx: Context, attr: AttributeSet) : super(ctx, attr) {
        val array = ctx.obtainStyledAttributes(attr, R.styleable.CompoundCal)
        array.run {
            isBackDateDisabled = getBoolean(R.styleable.CompoundCal_isBackDateEnable, false)
            isSundayHighlighted = getBoolean(R.styleable.CompoundCal_isSundayHighlighted, false)
            hideDateOutsideMonth = getBoolean(R.styleable.CompoundCal_hideDateWhichNotBelongToCurrMonth, false)
            hideMonthHeader = getBoolean(R.styleable.CompoundCal_hideMonthHeader, false)
            sundayColor = getColor(R.styleable.CompoundCal_sundayMarkColor, Color.CYAN)
            sundayTextColor = getColor(R.styleable.CompoundCal_sundayTextColor, Color.BLACK)
            borderColor = getColor(R.styleable.CompoundCal_border_color, Color.BLUE)
            dateTextColor = getColor(R.styleable.CompoundCal_dateColor, Color.BLACK)
            // The shape defaults to 1, a bordered oval, when the attribute is absent, unlike the 0
            // left by the other constructors.
            backgroundShape = getInt(R.styleable.CompoundCal_dateShape, 1)
            recycle()
        }

        // This call must come after the attributes are read, because initView reads
        // hideMonthHeader and makeCalendar builds the DataModel from these fields.
        initView()
    }


    /**
     * No attributes are read here, so XML styling is ignored with this constructor.
     */
    constructor(ctx: Context, attr: AttributeSet, defStyle: Int) : super(ctx, attr, defStyle) {
        initView()
    }


    private fun initView() {

        View.inflate(context, R.layout.a_calendar_view, this)
        findViewById<RecyclerView>(R.id.calendar_grid).layoutManager = GridLayoutManager(context, 7)
        // When the header is hidden, the arrows get no listeners, but gotoPrevMonth and
        // gotoNextMonth can still be called directly.
        if (hideMonthHeader) {
            findViewById<LinearLayout>(R.id.month_header_host).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.next_im).setOnClickListener {
                gotoNextMonth()
            }
            findViewById<ImageView>(R.id.prev_im).setOnClickListener {
                gotoPrevMonth()
            }
        }
        makeCalendar()

    }

    fun gotoPrevMonth() {
        val nextMonthCal = currentDate.clone() as Calendar
        nextMonthCal.add(Calendar.MONTH, -1)
        if (minDate == null) {
            // Calendar.add clamps the day, so day 31 becomes 30 in a 30-day month and stays 30 on
            // later moves.
            currentDate.add(Calendar.MONTH, -1)
            makeCalendar(1)
        } else {
            // The move is allowed only if minDate is strictly earlier than the same day and time
            // one month back; for example, with currentDate on day 15, a minDate on day 20 of the
            // previous month blocks the move even though most of that month comes after it.
            if (minDate!!.before(nextMonthCal.time)) {
                currentDate.add(Calendar.MONTH, -1)
                makeCalendar(1)
            } else {
                showShortToast(context,"fall short")
            }
        }
    }


    fun gotoNextMonth() {
        val nextMonthCal = currentDate.clone() as Calendar
        nextMonthCal.add(Calendar.MONTH, 1)
        if (maxDate == null) {
            currentDate.add(Calendar.MONTH, 1)
            makeCalendar(2)
        } else {
            // Moving forward requires maxDate to be after the same day and time one month ahead,
            // so with currentDate on day 15, a maxDate on day 10 of the next month blocks the
            // move.
            if (maxDate!!.after(nextMonthCal.time)) {
                currentDate.add(Calendar.MONTH, 1)
                makeCalendar(2)
            } else {
                showShortToast(context,"EXCEED")
            }

        }

    }


    /**
     * The limit is checked only on later navigation; the grid is not redrawn or clamped when it is
     * set.
     */
    fun setMaxDate(maxDateParam: Date) {
        maxDate = maxDateParam
    }

    fun setMinDate(minDateParam: Date) {
        minDate = minDateParam
    }


    fun setOnDateClickListener(listener: OnDateClickListener) {
        onDateClickListener = listener
    }

    fun setEvent(makeEvent: LinkedHashMap<String, EventModel>) {
        // Does nothing while adapter is null, but makeCalendar has already created it during
        // construction.
        adapter?.assignEvent(makeEvent)
    }

    /**
     * mode 0 creates a new adapter; any other value refills the existing one, and the 1 and 2
     * passed by navigation are handled alike.
     */
    private fun makeCalendar(mode: Int = 0) {
        val monthCalendar = currentDate.clone() as Calendar
        // number of cells needed to cover every week of the month
        val cells = currentDate.getActualMaximum(Calendar.WEEK_OF_MONTH) * 7
        val calMonth = monthCalendar[Calendar.MONTH]
        val calYear = monthCalendar[Calendar.YEAR]
        // MONTHS_ARRAY is indexed by the zero-based Calendar.MONTH, 0 to 11.
        val titleMonth = MONTHS_ARRAY[calMonth] + " " + calYear
        val prevMonthCal = currentDate.clone() as Calendar
        val nextMonthCal = currentDate.clone() as Calendar
        prevMonthCal.add(Calendar.MONTH, -1)
        nextMonthCal.add(Calendar.MONTH, 1)

        updatedHeaderText(
            MONTHS_ARRAY[prevMonthCal[Calendar.MONTH]],
            titleMonth,
            MONTHS_ARRAY[nextMonthCal[Calendar.MONTH]]
        )

        // fill cells
        val list = ArrayList<Date>()
        monthCalendar[Calendar.DAY_OF_MONTH] = 1
        // Backs up to the Sunday on or before day 1; if day 1 is a Wednesday, DAY_OF_WEEK 4, it
        // moves back 3 days.
        monthCalendar.add(Calendar.DAY_OF_MONTH, -(monthCalendar[Calendar.DAY_OF_WEEK] - 1))
        while (list.size < cells) {
            // Each call to time yields a new Date, carrying currentDate's time of day.
            list.add(monthCalendar.time)
            monthCalendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        if (mode == 0) {
            // The DataModel arguments are positional, so their order must match its constructor.
            adapter = CalAdapter(
                list,
                calMonth, DataModel(
                    isBackDateDisabled,
                    isSundayHighlighted,
                    hideDateOutsideMonth,
                    hideMonthHeader,
                    sundayColor,
                    sundayTextColor,
                    borderColor,
                    dateTextColor,
                    backgroundShape
                )
            )
            // The bridge reads onDateClickListener at click time, so a listener set after
            // construction still receives clicks.
            adapter?.setOnDateClickListener(object : CalAdapter.OnItemClickListener {
                override fun onItemClicked(date: Date) {
                    onDateClickListener?.onDateClicked(date)
                }

            })
            findViewById<RecyclerView>(R.id.calendar_grid).adapter = adapter
        } else {
            adapter?.updateList(list, calMonth)
            // Replays the grid's layout animation for the new month.
            findViewById<RecyclerView>(R.id.calendar_grid).scheduleLayoutAnimation()
        }

    }

    /**
     * Expects exactly three values, in this order: the previous month name, the title and the next
     * month name.
     */
    private fun updatedHeaderText(vararg headerText: String) {
        findViewById<TextView>(R.id.prev_month_txt).text = headerText[0]
        findViewById<TextView>(R.id.current_header).text = headerText[1]
        findViewById<TextView>(R.id.next_month_txt).text = headerText[2]
    }

    interface OnDateClickListener {
        fun onDateClicked(date: Date)
    }


}
