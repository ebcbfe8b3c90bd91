/*
 * Lets an admin browse the school's students and sign in as one of them. On create it sets up the
 * toolbar and search box, then requests the student list with request code 100, and
 * onLegitResponse turns that reply into StudentModel rows for the adapter. Tapping a row sends a
 * login request with code 200, and its reply is copied into the "login" preferences before the
 * student dashboard opens. Both requests carry the session read from the "admin_login"
 * preferences, and every reply or failure comes back through the ResponseCallback methods, told
 * apart by request code.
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
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.TextView
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.admin_module.adapter.recycler.StudentPortalAdapter
import com.jalrinix.vip.model.StudentModel
import com.jalrinix.vip.student_module.ActivityDashboard
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_student_portal.*
import org.json.JSONObject

class ActivityStudentPortal : AppCompatActivity(), ResponseCallback {
    /**
     * Student login preferences, assigned in onCreate before any request is sent, so they are set
     * by the time onLegitResponse writes to them.
     */
    private var studentSP: SharedPreferences? = null
    /**
     * Created with the activity so the tap listener, the search watcher and the response handler
     * all share one adapter.
     */
    var adapter: StudentPortalAdapter = StudentPortalAdapter()

    /**
     * The toolbar up arrow acts as back and is consumed; any other item returns false so it is
     * left for default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            else -> return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_portal)

        // toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val title: TextView = findViewById(R.id.app_title)
        title.text = "Student Portal"

        val pref = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
        // Falls back to an empty string when no admin session is stored; the value is captured by
        // the tap listener and appended to both request URLs.
        val session = pref.getString("session","")
        studentSP = getSharedPreferences("login", Context.MODE_PRIVATE)

        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.setColor(Color.WHITE)
        shape.setStroke(2, Color.GRAY)
        shape.cornerRadius = 10f
        ViewCompat.setBackground(search_box, shape)

        rec_student.setHasFixedSize(true)
        rec_student.layoutManager = LinearLayoutManager(this)
        // Each tap sends a login request for that row's idno with request code 200, which
        // onLegitResponse uses to pick the login branch.
        adapter.setOnItemTapListener(object : StudentPortalAdapter.OnItemTapListener{
            override fun onTap(idno: String) {
                if (hasInternet()){
                    val url = "https://school-portal.example/api_new/admin/app-login-admin.php?user_type=student&login_id=" + idno + "&session=" + session
                    showLog(this@ActivityStudentPortal, url)
                    VolleyHandler.addRequestWithoutPostParam(
                        this@ActivityStudentPortal,
                        url,
                        200,
                        VolleyHandler.JSON_OBJECT_REQUEST)
                }else{
                    showInternetUnavailable(this@ActivityStudentPortal)
                }
            }
        })
        rec_student.adapter = adapter
        rec_student.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // The list is fetched only when hasInternet() is true; unlike the tap path, no unavailable
        // message is shown here when it is false.
        if (hasInternet()){
            VolleyHandler.addRequestWithoutPostParam(
                this,
                "http://school-portal.example/api_new/faculty/app-student-list.php?session=$session",
                100,
                VolleyHandler.JSON_OBJECT_REQUEST)
        }

        // debounce the search so the list is filtered only after typing pauses
        search_box.addTextChangedListener(object : TextWatcher{
            // Posting on the main looper keeps the delayed filter on the UI thread, where the
            // adapter is used.
            private val handler = Handler(Looper.getMainLooper())
            private var runnable: Runnable? = null
            override fun afterTextChanged(s: Editable?) {
                // Clearing the box resets the list at once; any other text cancels the pending
                // filter and schedules a new one, so typing "a" then "ab" within 500 ms runs
                // filter only once, with "ab".
                if (s != null && s.isEmpty()){ adapter.resetSearch() }else{
                    handler.removeCallbacks(runnable)
                    runnable = Runnable {
                        adapter.filter(s.toString())
                    }
                    handler.postDelayed(runnable, 500)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    /**
     * Both request codes report success through status 1, read with optInt so a missing status
     * counts as 0 and falls to the message toast. A missing field makes getString or getJSONObject
     * throw, and the catch turns that into showJSONError.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        try {
            if (requestCode == 100){
                if (response.optInt("status") == 1){
                    val data = response.getJSONObject("data")
                    val students: ArrayList<StudentModel> = ArrayList()
                    val jArray = data.getJSONArray("student")
                    for (j in 0 until jArray.length()){
                        val obj = jArray.getJSONObject(j)
                        students.add(StudentModel(
                            obj.getString("idno"),
                            obj.getString("admissionno"),
                            obj.getString("name"),
                            obj.getString("fname"),
                            obj.getString("fincome"),
                            obj.getString("class"),
                            obj.getString("section"),
                            obj.getString("mobile")))
                    }
                    // Reached only after every row has parsed, so one bad entry leaves the
                    // previous list in place.
                    adapter.updateAdapter(students)
                }else{
                    showShortToast(this, response.getString("msg"))
                }
            }else if (requestCode == 200){
                if (response.optInt("status") == 1){
                    val res = response.getJSONObject("data")
                    // The editor is applied only after every getString in the chain has succeeded;
                    // if any field is missing, the exception skips apply and none of these values
                    // are saved. admin_pass is stored as true alongside the student's fields.
                    studentSP?.edit()
                        ?.putString("idno",res.getString("idno"))
                        ?.putString("admissionno",res.getString("admissionno"))
                        ?.putString("name",res.getString("name"))
                        ?.putString("class",res.getString("class"))
                        ?.putString("mobile",res.getString("mobile"))
                        ?.putString("fname",res.getString("fname"))
                        ?.putString("mname",res.getString("mname"))
                        ?.putString("dob",res.getString("dob"))
                        ?.putString("rollno",res.getString("fincome"))
                        ?.putString("gender",res.getString("gender"))
                        ?.putString("address",res.getString("address"))
                        ?.putString("session",res.getString("session"))
                        ?.putString("password",res.getString("password"))
                        ?.putString("school_id",res.getString("school_id"))
                        ?.putString("photo",res.getString("photo"))
                        ?.putString("email",res.getString("email"))
                        ?.putString("section",res.getString("section"))
                        ?.putBoolean("admin_pass",true)
                        ?.apply()
                    // apply updates the in-memory preferences at once, so the dashboard started
                    // here reads the new values; this activity stays on the back stack.
                    startActivity(Intent(this, ActivityDashboard::class.java))
                }else{
                    showShortToast(this, response.getString("msg"))
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
            showJSONError(this)
        }
    }

    /**
     * Failures for either request code show the same server error; the request code only goes to
     * the log.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showServerError(this)
        showLog(this, "$error/-----$requestCode")
    }
}
