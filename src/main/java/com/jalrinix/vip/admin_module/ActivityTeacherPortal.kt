/*
 * Shows a list of teachers fetched for the admin's stored session, filters it from a search box
 * that waits for a pause in typing, and on a tap asks the server for that teacher's login record.
 * If the server grants it, the record is saved into the teacher preferences and the teacher
 * dashboard opens. Both requests go through VolleyHandler with this activity as the
 * ResponseCallback, and onLegitResponse tells the replies apart by request code. Code 100 is the
 * teacher list and 200 the teacher login. The session string read in onCreate is built into both
 * request URLs.
 */
package com.jalrinix.vip.admin_module

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.admin_module.adapter.recycler.TeacherPortalAdapter
import com.jalrinix.vip.model.TeacherPortalModel
import com.jalrinix.vip.teacher_module.ActivityDashboardTeacher
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.isLegitString
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import kotlinx.android.synthetic.main.activity_teacher_portal.*

import org.json.JSONArray
import org.json.JSONObject

class ActivityTeacherPortal : AppCompatActivity(), ResponseCallback {

    /**
     * Holds the teacher rows: the code-100 reply fills it, and the search box filters or resets
     * it.
     */
    private val adapter = TeacherPortalAdapter()
    /**
     * Opened in onCreate before either request can be sent, so the code-200 branch normally finds
     * it set.
     */
    private var spTeacher: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_portal)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        app_title.text = "Teacher Portal"

        // Falls back to an empty string when no admin session is stored, and is inserted as-is
        // into both URLs.
        val sessionStr = getSharedPreferences("admin_login", Context.MODE_PRIVATE).getString("session", "")
        spTeacher = getSharedPreferences("teacher_login", Context.MODE_PRIVATE)

        // White rounded box for the search field, with a 2-pixel gray border and a corner radius
        // of 10.
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.setColor(Color.WHITE)
        shape.setStroke(2, Color.GRAY)
        shape.cornerRadius = 10.0f
        ViewCompat.setBackground(search_box, shape)

        rec_teacher.setHasFixedSize(true)
        rec_teacher.layoutManager = LinearLayoutManager(this)
        // The tap checks connectivity first, then sends only a mobile number that passes
        // isLegitString as the login_id.
        adapter.setOnItemTapListener(object : TeacherPortalAdapter.OnItemTapListener {
            override fun onTap(mob: String) {
                if (hasInternet()) {
                    if (mob.isLegitString()) {
                        val url = "https://portal.example/api_new/admin/app-login-admin.php?user_type=teacher&login_id=$mob&session=$sessionStr"
                        showLog(url)
                        // Request code 200 routes the reply to the teacher-login branch of
                        // onLegitResponse.
                        VolleyHandler.addRequestWithoutPostParam(this@ActivityTeacherPortal, url, 200, VolleyHandler.JSON_OBJECT_REQUEST)
                    } else {
                        showLongToast("Unable to access teacher information because phone number doesn't exist")
                    }
                } else {
                    showInternetUnavailable()
                }
            }
        })
        rec_teacher.adapter = adapter
        rec_teacher.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))

        // fetch teachers
        val url = "https://portal.example/api_new/faculty/app-teacher-list.php?session=$sessionStr"
        // When offline, no list request is made here and no message is shown.
        if (hasInternet())
            VolleyHandler.addRequestWithoutPostParam(this, url, 100, VolleyHandler.JSON_OBJECT_REQUEST)

        // text change listener
        val handler = Handler(Looper.getMainLooper())
        // Kept in a var so each new edit can cancel the filter still waiting from the previous
        // one.
        var runnable: Runnable? = null

        search_box.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isEmpty())
                    adapter.resetSearch()
                else {
                    // For example, typing "a" then "b" within 500 ms: the "a" filter is removed
                    // before it runs, and only filter("ab") runs, 500 ms after the last keystroke.
                    handler.removeCallbacks(runnable)
                    runnable = object : Runnable {
                        override fun run() {
                            adapter.filter(s.toString())
                        }
                    }
                    handler.postDelayed(runnable, 500L)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Only JSON object replies arrive here, and requestCode picks the branch; any other code is
     * ignored.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(response)
        try {
            when (requestCode) {
                100 -> {
                    // optInt returns 0 for a missing status, so a reply without one takes the else
                    // branch. If that reply also lacks "msg", getString throws and the user sees
                    // the JSON error.
                    if (response.optInt("status") == 1) {
                        val teachers = ArrayList<TeacherPortalModel>()
                        val dataArr = response.getJSONArray("data")
                        // Every entry needs all four fields. One missing field throws before
                        // updateAdapter, so the adapter keeps its earlier rows.
                        for (i in 0 until dataArr.length()) {
                            val obj = dataArr.getJSONObject(i)
                            // Constructor order: name, fname, subject, mobile.
                            val model = TeacherPortalModel(obj.getString("name"), obj.getString("fname"), obj.getString("subject"), obj.getString("mobile"))
                            teachers.add(model)
                        }
                        adapter.updateAdapter(teachers)
                    } else {
                        val msg = response.getString("msg")
                        showShortToast(msg)
                    }
                }
                200 -> {
                    if (response.optInt("status") == 1) {
                        val data = response.getJSONObject("data")
                        // Every getString in this chain runs before apply, so a missing field
                        // throws and nothing is written. On success, all listed fields plus
                        // admin_pass=true replace the stored teacher values.
                        spTeacher?.edit()?.putString("idno", data.getString("idno"))
                                ?.putString("department", data.getString("department"))
                                ?.putString("designation", data.getString("designation"))
                                ?.putString("salery", data.getString("salery"))
                                ?.putString("shift", data.getString("shift"))
                                ?.putString("medium", data.getString("medium"))
                                ?.putString("sex", data.getString("sex"))
                                ?.putString("experience", data.getString("experience"))
                                ?.putString("doj", data.getString("doj"))
                                ?.putString("name", data.getString("name"))
                                ?.putString("dob", data.getString("dob"))
                                ?.putString("fname", data.getString("fname"))
                                ?.putString("mname", data.getString("mname"))
                                ?.putString("foccupation", data.getString("foccupation"))
                                ?.putString("qualification", data.getString("qualification"))
                                ?.putString("email", data.getString("email"))
                                ?.putString("mobile", data.getString("mobile"))
                                ?.putString("address", data.getString("address"))
                                ?.putString("photo", data.getString("photo"))
                                ?.putString("session", data.getString("session"))
                                ?.putString("status", data.getString("status"))
                                ?.putString("udate", data.getString("udate"))
                                ?.putString("password", data.getString("password"))
                                ?.putString("school_id", data.getString("school_id"))
                                ?.putString("added_by", data.getString("added_by"))
                                ?.putBoolean("admin_pass", true)?.apply()
                        // The dashboard opens on top of this activity, which stays on the back
                        // stack.
                        startActivity(Intent(this, ActivityDashboardTeacher::class.java))
                    } else {
                        val msg = response.getString("msg")
                        showShortToast(msg)
                    }
                }
            }
        } catch (e: Exception) {
            // A parse failure in either branch ends here and is shown only as a generic JSON
            // error.
            e.printStackTrace()
            showJSONError()
        }
    }

    /**
     * Failures of both requests show the same server error; the logged request code tells them
     * apart.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showServerError()
        showLog("$error/-----$requestCode")
    }

    /**
     * Both requests ask for JSON objects, so string replies just pass to the interface's default
     * handler.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        super<ResponseCallback>.onLegitResponse(response, requestCode)
    }

    /**
     * JSON array replies are likewise passed to the interface default.
     */
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super<ResponseCallback>.onLegitResponse(response, requestCode)
    }

    /**
     * The toolbar's up arrow acts as Back. Other items return false without calling super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else
            false
    }
}
