/*
 * Lists syllabus images for the logged-in student's class. When hasInternet reports a connection,
 * onCreate reads session, class and section from the "login" preferences, builds a GET URL and
 * queues a JSON object request with code 100 through VolleyHandler, passing this activity, which
 * implements ResponseCallback. The reply lands in onLegitResponse or onErrorResponse, and both
 * hide the progress bar first. A status of 1 turns the data array into strings for a
 * TimetableAdapter, and tapping an item opens ActivityViewTimeTable with that string in the "img"
 * extra.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.TimetableAdapter
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.activity_syllabus.*
import org.json.JSONObject

class ActivitySyllabus : AppCompatActivity(), ResponseCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_syllabus)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Syllabus"


        rec_img_syllabus.setHasFixedSize(true)
        rec_img_syllabus.layoutManager = LinearLayoutManager(this)

        if (hasInternet()) {
            val sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE)

            val sessionYear = sharedPreferences.getString("session", "")
            val std = sharedPreferences.getString("class", "")
            val section = sharedPreferences.getString("section", "")

            val link = "http://portal.school.example/api_new/student/app-syllabus-view.php?session=$sessionYear&class=$std&section=$section"

            // The request code is 100 and the request carries no POST parameters; the session,
            // class and section travel only in the query string.
            VolleyHandler.addRequestWithoutPostParam(this, link, 100, VolleyHandler.JSON_OBJECT_REQUEST)
        } else {
            showInternetUnavailable()
        }
    }

    /**
     * requestCode is not checked because this screen issues only one request.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(response)
        progressBar.visibility = View.GONE
        try {
            // optInt returns 0 when status is missing or not numeric, so such replies take the msg
            // branch; a missing msg makes getString throw, and the catch then shows the JSON
            // error.
            if (response.optInt("status") == 1) {
                val imageArray = response.getJSONArray("data")
                val jsonArrayLinks = arrayListOf<String>()

                (0 until imageArray.length()).mapTo(jsonArrayLinks) {
                    imageArray.getString(it)
                }

                val timeTableAdapter = TimetableAdapter(jsonArrayLinks)
                timeTableAdapter.setOnItemTapListener(object : TimetableAdapter.OnItemTapListener {
                    override fun onTap(imgURL: String) {
                        // The qualified this is needed because a plain this inside the object
                        // expression would be the listener, not the activity.
                        startActivity(Intent(this@ActivitySyllabus, ActivityViewTimeTable::class.java).apply {
                            putExtra("img", imgURL)
                        })
                    }
                })

                rec_img_syllabus.adapter = timeTableAdapter
            } else showShortToast(response.getString("msg"))
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError()
        }
    }

    /**
     * Every Volley failure, whether a timeout, no connection or an HTTP error, ends in the same
     * server-error message.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(error)
        progressBar.visibility = View.GONE
        showServerError()
    }

    /**
     * Up goes back; false passes other items on.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
