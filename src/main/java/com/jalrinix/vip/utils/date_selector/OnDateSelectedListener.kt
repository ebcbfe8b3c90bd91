package com.jalrinix.vip.utils.date_selector

interface OnDateSelectedListener {
    // the picked date formatted as asked in DateSelector.chooseDate
    fun onDateSelected(date: String?, requestCode: Int)

    // the picked date as numbers; month is 0-based as in Calendar
    fun onRawDateSet(year: Int, month: Int, dayOfMonth: Int, requestCode: Int)
}
