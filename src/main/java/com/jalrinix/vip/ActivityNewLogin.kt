/*
 * Shows the login screen. It first fetches app info (logo, site name, session list, ftp and status
 * settings) into the "credential" preferences, then posts the typed id, password, chosen session
 * and user type to the login endpoint. Both requests go through VolleyHandler with request codes
 * 100 and 200, and their replies return to this activity as a ResponseCallback, where the code
 * picks the branch. A successful login stores the user's record in the preference file for the
 * checked role, opens that role's dashboard and finishes. loadData fills the logo, title and
 * session picker from stored app info, so it runs only once request 100 has answered or failed.
 */
package com.jalrinix.vip

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.jalrinix.vip.admin_module.ActivityDashboardAdmin
import com.jalrinix.vip.student_module.ActivityDashboard
import com.jalrinix.vip.teacher_module.ActivityDashboardTeacher
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.hideKeyboard
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.new_login.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ActivityNewLogin : AppCompatActivity(), ResponseCallback {

    /**
     * One non-cancelable dialog serves both requests; it is shown when a request is queued and
     * dismissed in whichever callback answers.
     */
    private var progress: ProgressDialog? = null
    /**
     * Student, teacher and admin records go to three separate preference files, so each role's
     * fields are kept apart from the others.
     */
    private var sp: SharedPreferences? = null
    private var spTeacher: SharedPreferences? = null
    private var spAdmin: SharedPreferences? = null
    /**
     * Assigned in onCreate before the app-info request is queued; loadData and the code-100 branch
     * read and write it, so neither may run before onCreate.
     */
    lateinit var appInfo: SharedPreferences


    /**
     * Builds the dialog and preference handles, starts the app-info fetch when online, and wires
     * the login button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_login)
        progress = ProgressDialog(this)
        progress?.isIndeterminate = true
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Connecting")
        sp = getSharedPreferences("login", Context.MODE_PRIVATE)
        spTeacher = getSharedPreferences("teacher_login", Context.MODE_PRIVATE)
        spAdmin = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
        appInfo = getSharedPreferences("credential", Context.MODE_PRIVATE)
        // session is chosen from the session dialog, not typed
        session_mob.inputType = 0

        // Offline, no app info is requested, so loadData never runs: the session field gets no
        // picker and the logo and title stay as laid out.
        if (hasInternet(this)) {
            progress?.show()
            VolleyHandler
                    .addRequestWithoutPostParam(this, "http://vip.school-portal.example/api_new/app-info.php?token_data=TOKEN_PLACEHOLDER", 100, VolleyHandler.JSON_OBJECT_REQUEST)
        }

        login.setOnClickListener {
            if (hasInternet(this)) {
                // All three fields must be non-empty; the session field can only be filled through
                // the picker set up in loadData.
                if (findViewById<EditText>(R.id.user)?.text?.length!! > 0 && pass?.text?.length!! > 0 && session_mob?.text?.length!! > 0) {
                    // A checked id of -1 means no radio button is selected.
                    if (rg.checkedRadioButtonId != -1) {
                        val type = when (rg.checkedRadioButtonId) {
                            R.id.rb_student -> "student"
                            R.id.rb_admin -> "admin"
                            R.id.rb_teacher -> "teacher"
                            else -> ""
                        }
                        hideKeyboard(this)
                        // the credentials go in the POST body over https, not in the address
                        val url = "https://vip.school-portal.example/api_new/student/app-login.php"
                        // Request code 200 routes the reply to the login branch of
                        // onLegitResponse; the four parameters are sent as the POST body.
                        VolleyHandler.addRequestWithPostParam(this, url, 200, mapOf("user_type" to type, "login_id" to findViewById<EditText>(R.id.user)?.text.toString(),
                                "password" to pass?.text.toString(), "session" to session_mob?.text.toString()))
                        progress?.show()
                    } else
                        showShortToast(this, "Please select user type")
                } else
                    showShortToast(this, "User id, password and session is required")
            } else
                showInternetUnavailable(this)
        }
    }

    /**
     * Handles both requests: it dismisses the dialog first, then branches on the request code
     * given when the request was queued.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        if (progress != null && progress!!.isShowing)
            progress?.dismiss()
        showLog(this, response)
        try {
            when (requestCode) {
                100 -> {
                    // optInt yields 0 when "status" is missing, so an absent status takes the
                    // failure branch rather than throwing.
                    if (response.optInt("status") == 1) {
                        val data = response.getJSONObject("data")
                        val ftp = data.getJSONObject("ftp")

                        //session
                        val sessionArray = data.getJSONArray("session")
                        // The preferences store sessions only as a set, so duplicates collapse,
                        // and the picker's order need not match the server's array.
                        val sessionSet = mutableSetOf<String>()
                        for (i in 0 until sessionArray.length())
                            sessionSet.add(sessionArray.getString(i))

                        //status-info
                        val statusInfo = data.getJSONObject("status-info")
                        // Every getString runs before apply, so one missing key throws into the
                        // catch below: nothing is written and loadData is not called.
                        appInfo.edit().putString("logo", data.getString("logo"))
                                .putString("site_name", data.getString("site_name"))
                                .putStringSet("session", sessionSet)
                                .putString("port", ftp.getString("port"))
                                .putString("uid", ftp.getString("uid"))
                                .putString("pass", ftp.getString("pass"))
                                .putString("timeout", ftp.getString("timeout"))
                                .putString("folder_path", ftp.getString("folder_path"))
                                .putString("address", data.getString("address"))
                                .putString("facebook_url", statusInfo.getString("facebook_url"))
                                .putString("school_website", statusInfo.getString("school_website"))
                                .putString("GST", statusInfo.getString("GST"))
                                .putString("convenience", statusInfo.getString("convenience"))
                                .putString("youtube", statusInfo.getString("youtube"))
                                .putString("homework_sms_status", statusInfo.getString("homework_sms_status"))
                                .putString("st_circular_sms_status", statusInfo.getString("st_circular_sms_status"))
                                .putString("att_pre_status", statusInfo.getString("att_pre_status"))
                                .putString("att_abs_status", statusInfo.getString("att_abs_status"))
                                .putString("app_version", statusInfo.getString("app_version")).apply()
                        loadData()
                    } else {
                        // the picker offers the sessions kept from the last app info
                        loadData()
                        showShortToast(this, response.getString("msg"))
                    }
                }
                200 -> {
                    // Only status 1 counts as a login; any other value shows the server's "msg"
                    // and stays on this screen.
                    if (response.optInt("status") == 1) {
                        val data = response.getJSONObject("data")
                        var intent: Intent? = null
                        // The role is read again from the radio group rather than from the type
                        // sent; the dialog blocks changes while the request is pending.
                        when (rg.checkedRadioButtonId) {
                            R.id.rb_student -> {
                                // As with app info, a missing field throws before apply, so a
                                // partial student record is never saved.
                                sp?.edit()
                                        ?.putString("idno", data.getString("idno"))
                                        ?.putString("admissionno", data.getString("admissionno"))
                                        ?.putString("name", data.getString("name"))
                                        ?.putString("class", data.getString("class"))
                                        ?.putString("mobile", data.getString("mobile"))
                                        ?.putString("fname", data.getString("fname"))
                                        ?.putString("mname", data.getString("mname"))
                                        ?.putString("dob", data.getString("dob"))
                                        ?.putString("rollno", data.getString("fincome"))
                                        ?.putString("gender", data.getString("gender"))
                                        ?.putString("address", data.getString("address"))
                                        ?.putString("session", data.getString("session"))
                                        ?.putString("password", data.getString("password"))
                                        ?.putString("school_id", data.getString("school_id"))
                                        ?.putString("photo", data.getString("photo"))
                                        ?.putString("email", data.getString("email"))
                                        ?.putString("section", data.getString("section"))
                                        ?.apply()
                                intent = Intent(this, ActivityDashboard::class.java)
                            }
                            R.id.rb_teacher -> {
                                // The teacher record is written to its own file with the teacher
                                // fields, replacing any values under the same keys.
                                spTeacher?.edit()
                                        ?.putString("idno", data.getString("idno"))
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
                                        ?.apply()
                                intent = Intent(this, ActivityDashboardTeacher::class.java)
                            }
                            R.id.rb_admin -> {
                                // The admin record holds fewer fields than the other roles: id,
                                // credentials, name, photo, mobile, school and session.
                                spAdmin?.edit()
                                        ?.putString("id", data.getString("id"))?.putString("login_id", data.getString("login_id"))
                                        ?.putString("password", data.getString("password"))?.putString("name", data.getString("name"))
                                        ?.putString("photo", data.getString("photo"))?.putString("mobile", data.getString("mobile"))
                                        ?.putString("school_id", data.getString("school_id"))?.putString("session", data.getString("session"))
                                        ?.apply()
                                intent = Intent(this, ActivityDashboardAdmin::class.java)
                            }
                        }
                        // Starting the dashboard and then finishing removes the login screen from
                        // the back stack, so Back does not return to it.
                        startActivity(intent)
                        finish()
                    } else showShortToast(this, response.getString("msg"))
                }
            }
        } catch (e: Exception) {
            // Any exception in either branch, not only a JSON error, ends here and shows the JSON
            // error message.
            e.printStackTrace()
            showJSONError(this)
        }
    }


    // the login's POST answers as text
    override fun onLegitResponse(response: String, requestCode: Int) {
        try {
            // The parsed object is handed to the handler above, which catches its own exceptions,
            // so this catch sees only text that is not valid JSON.
            onLegitResponse(JSONObject(response), requestCode)
        } catch (e: JSONException) {
            // The handler above was never reached, so the dialog must be dismissed here.
            progress?.dismiss()
            showJSONError(this)
        }
    }

    /**
     * Called when a request fails at the network or server level; the dialog is dismissed and the
     * error logged.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        if (progress != null && progress!!.isShowing)
            progress?.dismiss()
        showLog(this, error)
        // without the app info the picker offers the sessions kept from the last one
        if (requestCode == 100)
            loadData()
        // The server error message is shown for both request codes, after any fallback to stored
        // app info.
        showServerError(this)
    }

    /**
     * Reads only stored app info, with empty defaults, so on first launch with no stored data the
     * title is empty and the picker has no sessions.
     */
    private fun loadData() {
        Glide.with(this).load(appInfo.getString("logo", "")?.trim()).into(logo)
        tx.text = appInfo.getString("site_name", "")
        // The dialog builder is made lazily on the first tap and then reused; each loadData call
        // installs a new listener with a fresh lazy, so a later call shows the newer session set.
        val sessionList = lazy {
            val builder = AlertDialog.Builder(this)
            // With no stored sessions the default empty set gives a dialog with only its title and
            // Cancel button.
            val list = appInfo.getStringSet("session", mutableSetOf())
            list?.let { set ->
                builder.setItems(set.toTypedArray()) { di, index ->
                    session_mob.setText(set.elementAt(index))
                    di.dismiss()
                }
            }
            builder.setNegativeButton("Cancel", null)
            builder.setTitle("Select Session")
            builder
        }
        session_mob.setOnClickListener { sessionList.value.show() }
    }
}
