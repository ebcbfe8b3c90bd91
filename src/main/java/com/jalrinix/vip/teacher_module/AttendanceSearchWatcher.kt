/*
 * Debounces search input for the adapter of ActivitySubmitAttendance. Each non-empty edit cancels
 * the pending filter and schedules a new one 500 ms later, while clearing the field resets the
 * search at once.
 */
package com.jalrinix.vip.teacher_module

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class AttendanceSearchWatcher(private val attendance : ActivitySubmitAttendance)   : TextWatcher {

    /**
     * Bound to the main looper, so delayed filter calls reach the adapter on the UI thread.
     */
    private val handler   : Handler =   Handler(Looper.getMainLooper())
    private var runnable  : Runnable? =   null

    override fun afterTextChanged(str : Editable?) {
        if (str?.length == 0){
            attendance.adapter?.resetSearch()
        }else{
            // debounce: filter only after typing pauses for 500 ms
            handler.removeCallbacks(runnable)
            runnable=   Runnable {
                attendance.adapter?.filter(str.toString())
            }
            handler.postDelayed(runnable,500)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //do nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //do nothing
    }

}
