/*
 * Lists a student's performance entries fetched from the school server. onCreate reads class,
 * section, id and session from the "login" preferences, builds a GET URL and, when online, queues
 * a Volley JSON-object request. The outcome arrives through the ResponseCallback methods.
 * onLegitResponse reformats each entry's date and fills the RecyclerView, while onErrorResponse
 * reports a server error. Both callbacks hide the progress bar.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.PerformanceViewAdapter
import com.jalrinix.vip.model.PerformanceViewModel
import com.jalrinix.vip.utils.GENERIC_DATE_FORMAT
import com.jalrinix.vip.utils.SERVER_DATE_FORMAT
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import org.json.JSONObject

class ActivityPerformance : AppCompatActivity(), ResponseCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_performance)

        setSupportActionBar(findViewById<Toolbar>(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The built-in title is hidden, so the heading goes into the toolbar's own TextView.
        findViewById<TextView>(R.id.app_title).text = "Performance"

        findViewById<RecyclerView>(R.id.rec_performance).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rec_performance).layoutManager = LinearLayoutManager(this)
        // When offline, no request is sent, the progress bar keeps spinning and no message is
        // shown.
        if (hasInternet(this)) {
            val sp              = getSharedPreferences("login", Context.MODE_PRIVATE)
            val sidno           = sp.getString("idno","")
            val studentSession = sp.getString("session", "")
            val studentClass    = sp.getString("class","")
            val studentSection  = sp.getString("section","")
            // Preference values are concatenated into the query as they are. A missing one goes
            // out empty, e.g. "&section=".
            val url = "http://demo.schoolhost.example/api_new/student/app-performance-view-student.php?class=$studentClass" +
                    "&section=$studentSection&student_id=$sidno&session=${studentSession}"
            showLog(this, url)
            // Request code 100 is passed back to both callbacks, which do not check it.
            VolleyHandler.addRequestWithoutPostParam(this, url, 100, VolleyHandler.JSON_OBJECT_REQUEST)
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        try {
            // optInt yields 0 when status is missing or not numeric, so such replies take the else
            // branch. There, a missing "msg" throws into the catch.
            if (response.optInt("status") == 1) {
                val performanceList = ArrayList<PerformanceViewModel>()
                val data         = response.getJSONArray("data")
                val count        = data.length()
                for (i in 0 until count) {
                    val obj  = data.getJSONObject(i)
                    // Each date is parsed with the server format and reprinted in the display
                    // format. One unparseable date aborts the whole loop, so no adapter is set.
                    val date = GENERIC_DATE_FORMAT.format(SERVER_DATE_FORMAT.parse(obj.getString("date")))
                    val detail = obj.getString("detail")
                    performanceList.add(PerformanceViewModel(date, detail))
                }
                // Each reply replaces the adapter with the full list; an empty data array shows an
                // empty list.
                findViewById<RecyclerView>(R.id.rec_performance).adapter =
                    PerformanceViewAdapter(this, performanceList)

            }else{
                val msg = response.getString("msg")
                showShortToast(this, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any JSON or date-parsing failure ends in the same generic JSON error message.
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        showServerError(this)
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves exactly like the system back button.
                onBackPressed()
                return true
            }
            else -> return false
        }
    }
}
