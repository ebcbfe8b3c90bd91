/*
 * Shows the student's attendance for one academic session in a month calendar, with present,
 * absent, leave and holiday totals under it. onCreate reads the id number, session and school id
 * saved under "login", builds the CalendarView over the session's date range, and then sends one
 * GET request. The JSON reply comes back to onLegitResponse, which passes it to parseResp.
 * parseResp turns the reply into per-day marks for the calendar and per-month totals in
 * totalCountMap, and the calendar's month-change callbacks read that map to refresh the totals.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.TextView

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.model.AttendanceCount
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.widget.CalendarView

import org.json.JSONArray
import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

class ActivityAttendance : AppCompatActivity(),ResponseCallback {
    private var calView: CalendarView?=null

    /**
     * Converts the English month names used in the reply into two-digit numbers for the "yyyy-MM"
     * keys. A name that is not listed gives null, which becomes the text "null" in the key.
     */
    val monthNumbers= mapOf("January" to "01",
            "February" to "02",
            "March" to "03",
            "April" to "04",
            "May" to "05",
            "June" to "06",
            "July" to "07",
            "August" to "08",
            "September" to "09",
            "October" to "10",
            "November" to "11",
            "December" to "12")
    /**
     * Per-month totals keyed "yyyy-MM", for example "2019-03". parseResp fills it, and it is read
     * when the shown month changes.
     */
    private val totalCountMap= HashMap<String,AttendanceCount>()
    private val monthFormat= SimpleDateFormat("yyyy-MM", Locale.getDefault())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)
        setSupportActionBar(findViewById(R.id.dashboard_toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        findViewById<TextView>(R.id.app_title).text="My Attendance"
        val sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE)
        val idno = sharedPreferences.getString("idno", "")
        val session = sharedPreferences.getString("session", "")
        val schoolId = sharedPreferences.getString("school_id", "")
        // The session must hold two numeric years separated by "-", or toInt or it[1] throws. For
        // "2019-2020" the range is 2019-04-01 to 2020-03-31. If the session is null, no calendar
        // is built and calView stays null.
        session?.split("-")?.let {

            // Session "YYYY-YYYY" spans 1 April of the first year to the last day of March of the second
            val calFirst = Calendar.getInstance()
            val calLast=calFirst.clone() as Calendar
            calFirst.set(it[0].toInt(),Calendar.APRIL,1)
            // March is set first so that getActualMaximum reads March's length (31) before the
            // last day is set.
            calLast.set(it[1].toInt(),Calendar.MARCH,1)
             calLast.run {
                 val month = getActualMaximum(Calendar.DAY_OF_MONTH)
                 set(it[1].toInt(),Calendar.MARCH, month)
             }
            // Both directions look up the passed string in totalCountMap. A month with no entry
            // shows "NA" in every field.
            calView=CalendarView(this,object :CalendarView.MonthChanger{
                override fun onNext(format: String) {
                    setTextStats(totalCountMap[format])
                }

                override fun onPrev(format: String) {
                    setTextStats(totalCountMap[format])
                }

            }, calFirst.time,calLast.time)
            findViewById<FrameLayout>(R.id.x).addView(calView)
        }
     // Sent after calView is created so that parseResp has a calendar to mark. The handlers do not
     // check request code 100.
     VolleyHandler.addRequestWithoutPostParam(this,"http://api.example/api_new/student/app-attendence.php?idno="
                +idno+"&session="+session+"&school_id="+schoolId, 100, VolleyHandler.JSON_OBJECT_REQUEST)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    private fun parseResp(response: JSONObject) {
        // A missing status reads as 0 and goes to the error branch. There, a missing "msg" throws,
        // and onLegitResponse catches it.
        if (response.optInt("status")==1){
            val attendanceByDate = LinkedHashMap<String, String>()
          val dataObject=  response.getJSONObject("data")
          val keys=  dataObject.keys()
            while(keys.hasNext()){
             val monthObject=  dataObject.getJSONObject(keys.next())
             // For year "2019" and month "March" the key is "2019-03". A day key "5" then becomes
             // "2019-03-05".
             val yearMonth = "${monthObject.getString("year").trim()}-${monthNumbers[monthObject.getString("month").trim()].toString()}"
              val daysObject=  monthObject.getJSONObject("days")
                val dayKeys= daysObject.keys()
                while (dayKeys.hasNext()){
                    val key=dayKeys.next()
                    val att=   daysObject.getJSONObject(key).getString("att")
                    val date="$yearMonth-${makeDate(key.toInt())}"
                    attendanceByDate[date]= att
                }
                 // Counts are kept as the reply's strings. A missing field throws and stops the
                 // parse, leaving the months already read in the map.
                 monthObject.getJSONObject("attendance_counts").run {
                     totalCountMap[yearMonth]=AttendanceCount(getString("present"),getString("absent"),
                             getString("leave"),getString("holidays"),getString("total"))
                 }
            }
            calView?.updateEvent(attendanceByDate)
            // Shows the totals for the current month, formatted with the same "yyyy-MM" pattern as
            // the map keys. A month outside the session finds nothing and shows "NA".
            setTextStats(totalCountMap[monthFormat.format(Date())])
            for (entry in totalCountMap.entries) {
                showLog(this,entry)
            }
        }else{
            showShortToast(this,response.getString("msg"))
        }


    }

    /**
     * Pads to two digits: 5 gives "05" and 12 gives "12".
     */
    private fun makeDate(key: Int):String {
        if (key<10)
            return "0$key"
        return "$key"

    }

    override fun onLegitResponse(response: String, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }
    /**
     * A null model, or a null field in it, shows "NA". The total count is not displayed.
     */
    private fun setTextStats(model:AttendanceCount?){
        findViewById<TextView>(R.id.tv_present).text=model?.present?:"NA"
        findViewById<TextView>(R.id.tv_holiday).text=model?.holidays?:"NA"
        findViewById<TextView>(R.id.tv_absent).text=model?.absent?:"NA"
        findViewById<TextView>(R.id.tv_leave).text=model?.leave?:"NA"

    }
    /**
     * Any exception from parsing, such as a missing key or a non-numeric day, is caught and
     * reported as a JSON error.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        try {
            parseResp(response)
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showServerError(this)
    }

    private fun makeEvent(): LinkedHashMap<String,Char> {
        val linkedHashMap = LinkedHashMap<String,Char>()
        linkedHashMap["2019-03-01"]='a'
        linkedHashMap["2019-03-05"]='a'
        linkedHashMap["2019-03-11"]='a'
        linkedHashMap["2019-03-07"]='h'
        linkedHashMap["2019-03-13"]='p'
        linkedHashMap["2019-03-21"]='p'
        linkedHashMap["2019-03-22"]='p'
        linkedHashMap["2019-03-28"]='l'
        linkedHashMap["2019-03-29"]='l'
        linkedHashMap["2019-03-30"]='l'
        return linkedHashMap
    }
}
