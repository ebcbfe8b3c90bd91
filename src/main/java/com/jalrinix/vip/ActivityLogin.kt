/*
 * Signs a student in and routes to the teacher, admin or student dashboard. The sign-in button
 * checks that user id, password and session are filled, then, if the device is online, posts them
 * through VolleyHandler with request code 100. The activity itself is the ResponseCallback: a text
 * reply is parsed and handed to the JSON overload, which on status 1 saves the returned profile
 * into the "login" preferences and opens the student dashboard. sp is set in onCreate before any
 * request can be sent, and the reply writes through it.
 */
package com.jalrinix.vip

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.android.volley.VolleyError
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
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONException
import org.json.JSONObject

class ActivityLogin : AppCompatActivity(), ResponseCallback {

    /**
     * Changed only by the password touch listener; false means the next tap on the icon reveals
     * the text.
     */
    private var isPasswordVisible = false
    private var sp: SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        sp=getSharedPreferences("login", Context.MODE_PRIVATE)
        // Built on the first tap of the session field, and each show() makes a fresh dialog from
        // this builder; picking index 1 writes "2018-2019" into the field.
        val sessionList: AlertDialog.Builder by lazy {
            var items = arrayOf<CharSequence>("2017-2018", "2018-2019", "2019-2020")
            val builder = AlertDialog.Builder(this)

            builder.setItems(items) { dialog, which ->
                findViewById<EditText>(R.id.session).setText(items[which])
                dialog.dismiss()
            }.setNegativeButton("Cancel", null)
            // Set the dialog title
            builder.setTitle("Select Session")
            // returning builder instead of show()
            builder
        }
        // the logo opens only a dashboard whose login is stored on this device
        logo.setOnClickListener {
            // Only the key's presence is checked, not its value.
            if (!getSharedPreferences("teacher_login", Context.MODE_PRIVATE).contains("password")) return@setOnClickListener
            showShortToast(this,"Teacher")
            startActivity(Intent(this, ActivityDashboardTeacher::class.java))
        }
        logo.setOnLongClickListener{
            // Returning false leaves the long press unconsumed when no admin login is stored.
            if (!getSharedPreferences("admin_login", Context.MODE_PRIVATE).contains("password")) return@setOnLongClickListener false
            showShortToast(this,"Admin")
            startActivity(Intent(this, ActivityDashboardAdmin::class.java))
            true
        }
        id_sign_in.setOnClickListener {
            // Each of the three fields must be non-empty before anything is sent; every failing
            // branch shows the same toast.
            if (uid.text.isNotEmpty()) {
                if (pass.text.isNotEmpty()) {
                    if (session.text.isNotEmpty()) {
                        hideKeyboard(this)
                        //Processing login............
                        if (hasInternet(this)) {
                            // the credentials go in the POST body over https, not in the address
                            val urlString = "https://portal.example/api_new/student/app-login.php"
                            // The code 100 is passed back to the callbacks below, which do not
                            // branch on it.
                            VolleyHandler.addRequestWithPostParam(
                                this,
                                urlString,
                                100,
                                mapOf("user_type" to "student", "login_id" to uid.text.toString(), "password" to pass.text.toString(), "session" to session.text.toString())
                            )
                        } else {
                            showInternetUnavailable(this)
                        }
                    } else {
                        showShortToast(this, "User id, password and session is required")
                    }

                } else {
                    showShortToast(this, "User id, password and session is required")
                }
            } else {
                showShortToast(this, "User id, password and session is required")
            }
        }
        pass.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

                // A tap on the left drawable toggles password visibility
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getX() <= pass.compoundDrawables[0]!!.bounds.width() + pass.getCompoundDrawablePadding()) {
                    if (isPasswordVisible) {
                        // PasswordTransformationMethod masks the characters; setting null below
                        // shows them as typed.
                        pass.setTransformationMethod(PasswordTransformationMethod())
                        isPasswordVisible = false
                        pass.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_locked_24dp, 0, 0, 0)

                    } else {
                        pass.setTransformationMethod(null)
                        isPasswordVisible = true
                        pass.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_open_24dp, 0, 0, 0)
                    }
                    return true
                }
                return false
            }
        })
        findViewById<EditText>(R.id.session).setOnClickListener { sessionList.show() }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        try {
            // optInt yields 0 when "status" is missing or not a number, so such replies take the
            // failure branch.
            if (response.optInt("status") == 1) {

                // Every getString below throws if its key is missing, and that happens before
                // apply(), so a partial profile is never saved and no dashboard opens.
                val data = response.getJSONObject("data")

                sp?.edit()
                    ?.putString("idno", data.getString("idno"))
                    ?.putString("admissionno", data.getString("admissionno"))
                    ?.putString("name", data.getString("name"))
                    ?.putString("class", data.getString("class"))
                    ?.putString("mobile", data.getString("mobile"))
                    ?.putString("fname", data.getString("fname"))
                    ?.putString("mname", data.getString("mname"))
                    ?.putString("dob", data.getString("dob"))
                    ?.putString("rollno", data.getString("rollno"))
                    ?.putString("gender", data.getString("gender"))
                    ?.putString("address", data.getString("address"))
                    ?.putString("session", data.getString("session"))
                    ?.putString("password", data.getString("password"))
                    ?.putString("school_id", data.getString("school_id"))
                    ?.putString("photo", data.getString("photo"))
                    ?.putString("email", data.getString("email"))?.apply()

                startActivity(Intent(this, ActivityDashboard::class.java))
                // Finishing removes the login screen from the back stack, so Back from the
                // dashboard does not return here.
                finish()
            } else {
                // A reply without "msg" throws here and ends in the generic JSON error instead.
                showShortToast(this, response.getString("msg"))
            }
        } catch (e: Exception) {
            showJSONError(this)
        }
    }

    // the login's POST answers as text
    override fun onLegitResponse(response: String, requestCode: Int) {
        try {
            // This catch covers only text that is not a JSON object; errors inside the data are
            // handled by the JSON overload.
            onLegitResponse(JSONObject(response), requestCode)
        } catch (e: JSONException) {
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        // Every network or server failure shows the same message, whatever the request code.
        showServerError(this)
    }
}
