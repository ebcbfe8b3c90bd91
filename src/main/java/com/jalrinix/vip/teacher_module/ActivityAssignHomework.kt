/*
 * Shows the homework a teacher has assigned, one day at a time, on a scrollable date timeline
 * bounded by the teacher's academic session. onCreate reads the login values from shared
 * preferences, sets the timeline range and wires up the date listener and the list adapter.
 * onStart fetches every homework entry for the session each time the screen becomes visible.
 * onLegitResponse regroups the entries by date into the map. The shared calendar holds the
 * selected day, and both the date listener and the response handler look that day up in the map.
 */
package com.jalrinix.vip.teacher_module

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.android.volley.VolleyError
import com.github.badoualy.datepicker.DatePickerTimeline
import com.jalrinix.vip.R
import com.jalrinix.vip.model.HomeworkModel
import com.jalrinix.vip.teacher_module.adapter.recycler.HomeworkTeacherAdapter
import com.jalrinix.vip.utils.SERVER_DATE_FORMAT
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_assign_homework.*
import kotlinx.android.synthetic.main.dialog_circular_detail.view.*

import org.json.JSONObject

class ActivityAssignHomework : AppCompatActivity(), ResponseCallback {

    var id: String? = ""
    var schoolId: String? = ""
    private var progress: ProgressDialog? = null
    var session: String? = ""
    /**
     * Keyed by the server's "date" text, so the lookups at the date listener and after a reload
     * only match if SERVER_DATE_FORMAT produces exactly that text.
     */
    private val map = HashMap<String, ArrayList<HomeworkModel>>()
    /**
     * Starts at today and is moved by the date listener, so it always holds the day currently
     * shown.
     */
    private val calendar = Calendar.getInstance()

    private val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())


    private var homeworkTeacherAdapter: HomeworkTeacherAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_homework)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Assign Homework"
        val sharedPreferences = getSharedPreferences("teacher_login", Context.MODE_PRIVATE)
        id = sharedPreferences.getString("idno", "")
        session = sharedPreferences.getString("session", "")
        schoolId = sharedPreferences.getString("school_id", "")
        createProgressDialog()


        session?.let {
            // Cloned so that setting the end date does not move the shared calendar; it is set to
            // March 1 only so that getActualMaximum returns the length of March.
            val endCal = calendar.clone() as Calendar
            // Expects two numeric years joined by a dash, for example "YYYY-YYYY"; a session with
            // no dash or with non-numeric parts throws here while onCreate is running.
            val years = it.split("-")
            //first visible date is 1st April of the session's start year
            endCal.set(years[1].toInt(), Calendar.MARCH, 1)
            timeline.setFirstVisibleDate(years[0].toInt(), Calendar.APRIL, 1)
            //last visible date is 31 March of the session's end year
            timeline.setLastVisibleDate(years[1].toInt(), Calendar.MARCH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH))
        }

        //initially select todays date
        timeline.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))


        timeline.setOnDateSelectedListener(object : DatePickerTimeline.OnDateSelectedListener {
            override fun onDateSelected(year: Int, month: Int, day: Int, index: Int) {

                // Only the year, month and day change; the time of day carried over from the
                // calendar does not affect the formatted key.
                val selected = calendar.clone() as Calendar
                selected.set(year, month, day)
                // a reload (back from adding homework) shows the selected day, not today
                calendar.set(year, month, day)


                val dateKey = SERVER_DATE_FORMAT.format(selected.time)

                // A day with no entry in the map shows the empty-state view instead of the list.
                if (map.containsKey(dateKey)) {
                    no_work.visibility = View.GONE
                    rec_homework.visibility = View.VISIBLE
                    homeworkTeacherAdapter?.updateAdapter(map.getValue(dateKey))
                } else {
                    no_work.visibility = View.VISIBLE
                    rec_homework.visibility = View.GONE
                }
            }
        })


        // The builder and detail view are created once and reused for every tap.
        val builder = AlertDialog.Builder(this, R.style.dialog_theme_2)
        val detailView = View.inflate(this, R.layout.dialog_circular_detail, null)

        rec_homework.setHasFixedSize(true)
        rec_homework.layoutManager = LinearLayoutManager(this)


        homeworkTeacherAdapter = HomeworkTeacherAdapter(this.supportFragmentManager)
        homeworkTeacherAdapter?.setOnItemTapListener(object : HomeworkTeacherAdapter.OnItemTapListener {
            override fun onTap(sub: String, detail: String) {
                detailView.title.text = sub
                detailView.content.text = detail
                (detailView.parent as? ViewGroup)?.removeView(detailView)
                builder.setView(detailView)
                builder.show()
            }
        })
        rec_homework.adapter = homeworkTeacherAdapter
    }

    override fun onStart() {
        super.onStart()

        // Runs on every return to this screen, for example after ActivityAddHomework closes, so
        // newly added homework appears.
        loadDataFromServer()
    }

    private fun loadDataFromServer() {
        // Without a connection no request is sent, no message is shown, and the list stays as it
        // was.
        if (hasInternet(this)) {
            progress?.show()

            val url = "http://api.school-app.example/api_new/faculty/app-homework-view.php?session=$session&school_id=$schoolId&Added_by=$id"
            showLog(this, url)
            // Results arrive in onLegitResponse or onErrorResponse; neither handler checks the
            // request code 100.
            VolleyHandler.addRequestWithoutPostParam(this, url, 100, VolleyHandler.JSON_OBJECT_REQUEST)
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        dismissProgressDialog()
        showLog(this, response)

        try {
            if (response.optInt("status") == 1) {

                // Rebuilt from scratch so entries removed on the server disappear.
                map.clear() // clear previous data

                val data = response.getJSONArray("data")


                // Walking backwards reverses the server order within each date: entries A then B
                // for the same day end up listed as B, A.
                for (i in data.length() - 1 downTo 0) {
                    val dataObj = data.getJSONObject(i)
                    val date = dataObj.getString("date")
                    if (map.containsKey(date)) {
                        val arrayList = map[date]
                        arrayList?.add(HomeworkModel(dataObj.getString("subject"), "", dataObj.getString("detail"), dataObj.getString("file")))

                        if (arrayList != null) {
                            map[date] = arrayList
                        }


                    } else {
                        map.put(date, arrayListOf(HomeworkModel(dataObj.getString("subject"), "", dataObj.getString("detail"), dataObj.getString("file"))))
                    }

                }


                // Uses the calendar rather than today's date, so a reload keeps the day the user
                // last picked.
                val forToday = SERVER_DATE_FORMAT.format(calendar.time)
                if (map.containsKey(forToday)) {
                    rec_homework.visibility = View.VISIBLE
                    no_work.visibility = View.GONE
                    homeworkTeacherAdapter?.updateAdapter( map.getValue(forToday))
                } else {
                    rec_homework.visibility = View.GONE
                    no_work.visibility = View.VISIBLE
                }


            } else {

                //no work
                rec_homework.visibility = View.GONE
                no_work.visibility = View.VISIBLE
                // If "msg" is missing this throws, and the catch below shows the JSON error
                // instead.
                val msg = response.getString("msg")
                showShortToast(this, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
        showServerError(this)
        dismissProgressDialog()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id is the toolbar's up arrow enabled in onCreate.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else if (item.itemId == R.id.action_add_homework) {
            startActivity(Intent(this, ActivityAddHomework::class.java))
            return true
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_homework, menu)
        return true
    }

    //create progress dialog
    private fun createProgressDialog() {
        // Not cancelable, so it stays up until a response or an error dismisses it.
        progress = ProgressDialog(this)
        progress?.isIndeterminate = true
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Loading Data")
    }

    //dismiss progress dialog
    private fun dismissProgressDialog() {
        // Dismisses only when the dialog is actually showing, so a response after a skipped or
        // finished load does nothing here.
        if (progress != null && progress?.isShowing!!) {
            progress?.dismiss()
        }
    }
}
