package com.jalrinix.vip.utils.date_selector

import android.app.DatePickerDialog
import android.support.v7.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// Date picker dialog for an activity that implements OnDateSelectedListener; the picked date
// goes back to it with the request code it was asked with.
class DateSelector(private val activity: AppCompatActivity) {

    private val listener = activity as OnDateSelectedListener

    // format and locale shape the string given to onDateSelected; with noFutureDate the dialog stops at today
    fun chooseDate(format: String, locale: Locale, requestCode: Int, noFutureDate: Boolean) {
        val calendar = Calendar.getInstance()
        val dialog = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val picked = Calendar.getInstance()
            picked.set(year, month, dayOfMonth)
            listener.onRawDateSet(year, month, dayOfMonth, requestCode)
            listener.onDateSelected(SimpleDateFormat(format, locale).format(picked.time), requestCode)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        if (noFutureDate)
            dialog.datePicker.maxDate = calendar.timeInMillis
        dialog.show()
    }
}
