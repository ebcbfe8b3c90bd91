/*
 * Shows the signed-in student's classmates in a vertical list. onCreate builds the request from
 * the class, session and section saved in the "login" preferences and sends it through
 * VolleyHandler, with this activity as the ResponseCallback. The result arrives in onLegitResponse
 * or onErrorResponse, and each of them hides the progress bar. A successful reply is parsed into
 * ClassmateModelNew items and shown through ClassmateAdapter.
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
import com.jalrinix.vip.adapter.recycler.ClassmateAdapter
import com.jalrinix.vip.model.ClassmateModelNew
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import org.json.JSONObject

class ActivityMyClassmate : AppCompatActivity(), ResponseCallback {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_classmate)

        val toolbar = findViewById<Toolbar>(R.id.dashboard_toolbar)
        setSupportActionBar(toolbar)
        // The layout's own app_title view shows the screen title, so the default action bar title
        // is turned off.
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowHomeEnabled(true);
        supportActionBar?.setDisplayShowTitleEnabled(false);
        findViewById<TextView>(R.id.app_title).text = "My Classmate"

        // The RecyclerView needs a layout manager before it can lay out any adapter set later in
        // onLegitResponse.
        findViewById<RecyclerView>(R.id.rec_classmate).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rec_classmate).layoutManager = LinearLayoutManager(this)

        if (hasInternet(this)) {
            // If a key is missing, an empty string is used, so the request is still sent with an
            // empty query value.
            val sharedPref = getSharedPreferences("login", Context.MODE_PRIVATE)
            val studentClass = sharedPref.getString("class", "")
            val studentSession = sharedPref.getString("session", "")
            val studentSection = sharedPref.getString("section", "")
            // Request code 200 is passed along, but neither callback checks it, since this screen
            // sends only this one request.
            VolleyHandler.addRequestWithoutPostParam(this, "http://api.school.example/api_new/student/app-myclass-mate.php?class=$studentClass&session=$studentSession&section=$studentSection", 200, VolleyHandler.JSON_OBJECT_REQUEST)
        } else {
            showInternetUnavailable(this)
        }
    }

    /**
     * Handles a parsed JSON reply; a JSON error sends no items to the list and shows the JSON
     * error message.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        try {
            // optInt gives 0 when "status" is missing or not a number, so such a reply takes the
            // failure branch.
            if (response.optInt("status") == 1) {
                val classmateList = ArrayList<ClassmateModelNew>()
                // getJSONArray and each getString throw if a key is missing, so one bad entry
                // drops the whole list and the catch below runs.
                val dataArray = response.getJSONArray("data")
                for (i in 0 until dataArray.length()) {
                    val dataObj = dataArray.getJSONObject(i)
                    val name = dataObj.getString("name")
                    val section = dataObj.getString("section")
                    val photo = dataObj.getString("photo")
                    classmateList.add(ClassmateModelNew(name, section, photo))
                }
                // An empty "data" array gives an adapter with zero items, so the list shows
                // nothing and no message appears.
                findViewById<RecyclerView>(R.id.rec_classmate).adapter = ClassmateAdapter(classmateList)
            } else {
                // Removing the adapter clears the list when the server reports a failure.
                findViewById<RecyclerView>(R.id.rec_classmate).adapter = null
                // getString throws if "msg" is missing, and the catch then shows the JSON error
                // instead.
                showShortToast(this, response.getString("msg"))
            }

        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }


    /**
     * Runs on network or HTTP failure, with no retry.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        showServerError(this)
    }


    /**
     * Handles only the toolbar's up arrow, which acts like the back button; any other item returns
     * false so it is handled elsewhere.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }


}
