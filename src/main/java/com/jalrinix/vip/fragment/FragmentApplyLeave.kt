/*
 * Leave-application form where the from and to date fields each open their own calendar dialog,
 * built once when the activity is created. Picking a day writes it as dd-MM-yyyy into the matching
 * field and closes that dialog. If no activity is attached at that point, both dialogs stay null,
 * and tapping a date field does nothing. The apply button only shows an under-development notice.
 */
package com.jalrinix.vip.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TextView

import com.jalrinix.vip.R
import com.jalrinix.vip.utils.showUnderDevelopment

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FragmentApplyLeave : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_apply_leave, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        makeDrawable()

        // This is a lazy local, so one formatter is built on the first pick and then shared by
        // both calendars; it uses the device locale.
        val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()) }
        // These are declared before the builders so each date listener can capture and dismiss a
        // dialog that is only assigned later.
        var fromDateDialog: Dialog? = null
        var toDateDialog: Dialog? = null
        activity?.let { c ->
            val builder = AlertDialog.Builder(c)
            val view = View.inflate(c, R.layout.dialog_apply_leave_calendar, null)
            // The upper bound is the moment the form was created, so later days cannot be picked.
            view.findViewById<CalendarView>(R.id.calendar_view_dialog).maxDate = Date().time
            view.findViewById<CalendarView>(R.id.calendar_view_dialog).setOnDateChangeListener { _, year, month, dayOfMonth ->
                Calendar.getInstance().let {
                    // CalendarView and Calendar.set both count months from zero, so no shift is
                    // needed; for example, day 5 of month 0 formats as 05-01 followed by the year.
                    it.set(year, month, dayOfMonth)
                    // this.view is the fragment's root; the plain name view here is the dialog
                    // layout, which shadows it.
                    this.view!!.findViewById<TextView>(R.id.from_date).text = dateFormat.format(it.time)
                    fromDateDialog?.dismiss()
                }
            }
            builder.setView(view)
            fromDateDialog = builder.create()

            val builder2 = AlertDialog.Builder(c)
            // A second, independent dialog lets each field keep its own calendar selection.
            val view2 = View.inflate(c, R.layout.dialog_apply_leave_calendar, null)
            view2.findViewById<CalendarView>(R.id.calendar_view_dialog).maxDate = Date().time
            view2.findViewById<CalendarView>(R.id.calendar_view_dialog).setOnDateChangeListener { _, year, month, dayOfMonth ->
                Calendar.getInstance().let {
                    it.set(year, month, dayOfMonth)
                    this.view!!.findViewById<TextView>(R.id.to_date).text = dateFormat.format(it.time)
                    toDateDialog?.dismiss()
                }
            }
            builder2.setView(view2)
            toDateDialog = builder2.create()
        }

        view!!.findViewById<TextView>(R.id.from_date).setOnClickListener {
            fromDateDialog?.show()
        }

        view!!.findViewById<TextView>(R.id.to_date).setOnClickListener {
            toDateDialog?.show()
        }

        view!!.findViewById<TextView>(R.id.apply_leave).setOnClickListener {
            showUnderDevelopment(this)
        }

    }


    /**
     * Builds a white rectangle with a 2-pixel gray border and a 10-pixel corner radius, creating a
     * new drawable on each call.
     */
    private fun makeDrawable(): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(Color.WHITE)
        setStroke(2, Color.GRAY)
        cornerRadius = 10.0f
    }

    private fun makeToDateDialog() {}

}
