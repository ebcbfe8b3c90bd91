/*
 * Shows a student's homework by date on a DatePickerTimeline whose range comes from the session in
 * the "login" preferences. onCreate sets up the timeline and list, then sends one Volley request
 * with code 100 if hasInternet passes. onLegitResponse parses the JSON reply into map, keyed by
 * date string, and shows today's entries. Each later date tap looks its key up in map and either
 * gives that list to homeworkAdapter or shows no_work. Tapping a list item reuses one inflated
 * dialog view to show its subject and detail.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.android.volley.VolleyError
import com.github.badoualy.datepicker.DatePickerTimeline
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.HomeworkAdapter
import com.jalrinix.vip.model.HomeworkModel
import com.jalrinix.vip.utils.GENERIC_DATE_FORMAT
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_homework.*
import kotlinx.android.synthetic.main.dialog_circular_detail.view.*
import org.json.JSONArray
import org.json.JSONObject

class ActivityHomework : AppCompatActivity(), ResponseCallback {

    /**
     * Maps a GENERIC_DATE_FORMAT date key to that day's homework. Only onLegitResponse fills it,
     * so a lookup matches only when the server's "date" text equals the local formatting of the
     * same day.
     */
    private val map = HashMap<String, ArrayList<HomeworkModel>>()
    /**
     * Holds the moment the activity was created and is never changed; each use clones it before
     * setting a date, so it keeps standing for today.
     */
    private val calendar = Calendar.getInstance()
    private var homeworkAdapter: HomeworkAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        app_title.text = "Homework"

        this.getSharedPreferences("login", Context.MODE_PRIVATE).run {
            val id = getString("idno", "")
            val session = getString("session", "")
            val school = getString("school_id", "")

            // Session is "startYear-endYear"; the timeline spans April 1 of the start year to the end of March of the end year
            if (session != null) {
                val temp = calendar.clone() as Calendar
                val years = session.split("-")
                // March always has 31 days, so getActualMaximum on March 1 of the end year gives
                // 31 as the last visible day.
                temp.set(years[1].toInt(), Calendar.MARCH, 1)
                timeline.setFirstVisibleDate(years[0].toInt(), Calendar.APRIL, 1)
                timeline.setLastVisibleDate(years[1].toInt(), Calendar.MARCH, temp.getActualMaximum(Calendar.DAY_OF_MONTH))
            }
            // Calendar months are zero-based, matching the Calendar.APRIL and Calendar.MARCH
            // constants above, so the timeline opens on today.
            timeline.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

            timeline.setOnDateSelectedListener(object : DatePickerTimeline.OnDateSelectedListener {
                override fun onDateSelected(year: Int, month: Int, day: Int, index: Int) {
                    // Cloning leaves calendar at today for the lookup in onLegitResponse.
                    val temp = calendar.clone() as Calendar
                    temp.set(year, month, day)
                    val key = GENERIC_DATE_FORMAT.format(temp.time)
                    // A date with no key, including any tap before the reply arrives, hides the
                    // list and shows no_work.
                    if (map.containsKey(key)) {
                        no_work.visibility = View.GONE
                        rec_homework.visibility = View.VISIBLE
                        homeworkAdapter?.updateAdapter(map.getValue(key))
                    } else {
                        no_work.visibility = View.VISIBLE
                        rec_homework.visibility = View.GONE
                    }
                }
            })


            val alert = AlertDialog.Builder(this@ActivityHomework, R.style.dialog_theme_2)
            val view = View.inflate(this@ActivityHomework, R.layout.dialog_circular_detail, null)

            rec_homework.run {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@ActivityHomework)
                homeworkAdapter = HomeworkAdapter(supportFragmentManager)
                homeworkAdapter?.setOnItemTapListener(object : HomeworkAdapter.OnItemTapListener {
                    override fun onTap(sub: String, detail: String) {
                        view.title.text = sub
                        view.content.text = detail
                        (view.parent as? ViewGroup)?.removeView(view)
                        alert.setView(view)
                        alert.show()
                    }
                })
                this.adapter = homeworkAdapter
            }

            // When offline, no request is sent and nothing here retries, so the list stays empty.
            if (hasInternet(this@ActivityHomework)) {
                val address = "https://vip.school.example/api_new/student/app-homework.php?idno=$id&session=$session&school_id=$school"
                // The reply comes back through this activity's ResponseCallback methods with
                // request code 100, which the handlers below do not check.
                VolleyHandler.addRequestWithoutPostParam(this@ActivityHomework, address, 100, VolleyHandler.JSON_OBJECT_REQUEST)
            }
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this@ActivityHomework, response)
        try {
            if (response.optInt("status") == 1) {
                // Clearing first means a parse failure part-way through leaves only the dates read
                // before it.
                map.clear()
                val dataArr = response.getJSONArray("data")
                val dataSize = dataArr.length()
                for (i in 0 until dataSize) {
                    val dataObj = dataArr.getJSONObject(i)
                    val homework = dataObj.get("homework")
                    val homeworkList = ArrayList<HomeworkModel>()
                    // An entry whose homework value is not an array adds no key, so its date shows
                    // no_work. A repeated date overwrites the earlier list.
                    if (homework is JSONArray) {
                        val homeworkSize = homework.length()
                        for (j in 0 until homeworkSize) {
                            val homeworkObject = homework.getJSONObject(j)
                            val sub = homeworkObject.getString("subject")
                            val type = homeworkObject.getString("assignment_type")
                            val detail = homeworkObject.getString("detail")
                            val file = homeworkObject.getString("file")
                            homeworkList.add(HomeworkModel(sub, type, detail, file))
                        }
                        val key = dataObj.getString("date")
                        map.put(key, homeworkList)
                    }
                }
                // Refreshes the list for today's key, the date the timeline was set to in
                // onCreate.
                val key = GENERIC_DATE_FORMAT.format(calendar.time)
                if (map.containsKey(key)) {
                    rec_homework.visibility = View.VISIBLE
                    no_work.visibility = View.GONE
                    homeworkAdapter?.updateAdapter(map.getValue(key))
                } else {
                    rec_homework.visibility = View.GONE
                    no_work.visibility = View.VISIBLE
                }
            } else {
                // A status other than 1 shows the server's msg. If msg is missing, the exception
                // thrown is caught below.
                val msg = response.getString("msg")
                showShortToast(this@ActivityHomework, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this@ActivityHomework)
        }
    }

    /**
     * Any network or HTTP failure leaves map and the list as they were.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showServerError(this@ActivityHomework)
    }

    /**
     * String and array replies go to ResponseCallback's default bodies; only JSONObject replies
     * are parsed here.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
