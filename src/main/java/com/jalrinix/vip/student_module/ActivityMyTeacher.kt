/*
 * Lists the student's class teacher followed by the subject teachers. onCreate reads class,
 * session and section from the "login" preferences and, when online, sends one JSON request
 * through VolleyHandler, with this activity as the ResponseCallback. onLegitResponse turns the
 * "data" object into ClassTeacherModel rows for SubjectTeacherAdapter, and onErrorResponse reports
 * a server error. Both callbacks, and the offline branch, hide the progress bar.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.content.SharedPreferences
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
import com.jalrinix.vip.adapter.recycler.SubjectTeacherAdapter
import com.jalrinix.vip.model.ClassTeacherModel
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import org.json.JSONArray
import org.json.JSONObject

class ActivityMyTeacher : AppCompatActivity(), ResponseCallback {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_class_teacher)

        val toolbar = findViewById<Toolbar>(R.id.dashboard_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowHomeEnabled(true);
        supportActionBar?.setDisplayShowTitleEnabled(false);
        findViewById<TextView>(R.id.app_title).text = "My Teacher"

        // Missing keys default to an empty string, which is then sent as an empty query value.
        val sharedPref: SharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE)
        val studentClass = sharedPref.getString("class", "")
        val studentSession = sharedPref.getString("session", "")
        val studentSection = sharedPref.getString("section", "")

        findViewById<RecyclerView>(R.id.rec_sub_teacher).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rec_sub_teacher).layoutManager = LinearLayoutManager(this)

        if (hasInternet(this)) {
            // Request code 100 is passed along, but the callbacks ignore it because only one
            // request is made.
            VolleyHandler.addRequestWithoutPostParam(this, "http://api.school.example/api_new/student/app-class-teacher-view.php?class=$studentClass&session=$studentSession&section=$studentSection", 100, VolleyHandler.JSON_OBJECT_REQUEST)
        } else {
            showInternetUnavailable(this)
            // With no request in flight no callback will come, so the progress bar is hidden here.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }


    /**
     * Builds the list so that index 0 is always the class teacher row, whenever status is 1 and
     * parsing succeeds.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        try {
            // A missing or non-numeric "status" reads as 0 and goes to the message branch.
            if (response.optInt("status") == 1) {
                val teacherList = ArrayList<ClassTeacherModel>()
                val dataObj = response.getJSONObject("data")
                // get throws if "class_teacher" is missing, and the catch then shows a JSON error;
                // any non-object value gives the placeholder row instead.
                val classTeacherJSONObj = dataObj.get("class_teacher")
                if (classTeacherJSONObj is JSONObject) {
                    val name = classTeacherJSONObj.getString("name")
                    val photo = classTeacherJSONObj.getString("photo")
                    val subject = classTeacherJSONObj.getString("subject")
                    // If the object lacks name, photo or subject, getString throws and no list is
                    // shown.
                    teacherList.add(0, ClassTeacherModel(name, photo, subject))
                } else {
                    // The "NA" placeholder keeps index 0 reserved for the class teacher, so the
                    // first row keeps the same meaning.
                    teacherList.add(0, ClassTeacherModel("NA", "NA", "NA"))
                }
                // If "subject_teacher" is not an array, no subject rows are added. For example, a
                // class teacher object plus a two-element array gives three rows, with the class
                // teacher first.
                val subjectTeacherJSONObj = dataObj.get("subject_teacher")
                if (subjectTeacherJSONObj is JSONArray) {
                    for (i in 0 until subjectTeacherJSONObj.length()) {
                        val subTeacherObj = subjectTeacherJSONObj.getJSONObject(i)
                        val name = subTeacherObj.getString("name")
                        val photo = subTeacherObj.getString("photo")
                        val subject = subTeacherObj.getString("subject")
                        teacherList.add(ClassTeacherModel(name, photo, subject))
                    }
                }
                // The list is made visible only on this success path.
                findViewById<RecyclerView>(R.id.rec_sub_teacher).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rec_sub_teacher).adapter = SubjectTeacherAdapter(teacherList)
            } else {
                // The current adapter is left as it is, and a missing "msg" goes to the catch.
                showShortToast(this, response.getString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    /**
     * Runs on network or HTTP failure; the list is left unchanged.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        showServerError(this)
    }


    /**
     * Only the toolbar home/up arrow is handled, by acting as back; other items return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }


}
