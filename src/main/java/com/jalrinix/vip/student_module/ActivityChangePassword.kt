/*
 * Lets a logged-in student change their password by checking three input fields against each other
 * and against the password stored in the "login" preferences. makeServerRequest then posts the old
 * and new password with the id and session. Before queuing the POST it shows a progress dialog
 * that only the response callbacks dismiss. When the response has status 1, every "login"
 * preference is cleared and ActivityNewLogin starts as a fresh task. The JSON-object and
 * JSON-array callbacks defer to ResponseCallback's defaults.
 */
package com.jalrinix.vip.student_module

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.MenuItem
import com.android.volley.VolleyError
import com.jalrinix.vip.ActivityNewLogin
import com.jalrinix.vip.R
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.activity_change_password.*
import org.json.JSONArray
import org.json.JSONObject

class ActivityChangePassword : AppCompatActivity(), ResponseCallback {


    /**
     * Both are set in onCreate and reused by makeServerRequest and the callbacks.
     */
    private var sp: SharedPreferences? = null
    private var progress: ProgressDialog? = null
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super<ResponseCallback>.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        super<ResponseCallback>.onLegitResponse(response, requestCode)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Change Password"
        progress = ProgressDialog(this)
        progress?.isIndeterminate = true
        // The dialog cannot be cancelled, so the user waits until a callback dismisses it.
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Updating Password")
        sp = getSharedPreferences("login", Context.MODE_PRIVATE)
        // The stored password is read once here, and the click handler compares against this
        // value.
        val password = sp?.getString("password", "")
        // A null transformation shows plain text. The checkbox switches all three fields together.
        show_pwd.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_old_pass.transformationMethod = null
                et_new_pass.transformationMethod = null
                et_retype_pass.transformationMethod = null
            } else {
                et_old_pass.transformationMethod = PasswordTransformationMethod()
                et_new_pass.transformationMethod = PasswordTransformationMethod()
                et_retype_pass.transformationMethod = PasswordTransformationMethod()
            }

        }

        bt_change_pass.setOnClickListener {
            // The connection is checked before any validation, so offline users see only the
            // unavailability message.
            if (hasInternet(this)) {
                val oldPass = et_old_pass.text.toString()
                val newPass = et_new_pass.text.toString()
                val retypePass = et_retype_pass.text.toString()
                var isSuccess = false
                // Whitespace-only input such as "   " fails the isBlank test and counts as empty.
                if (oldPass.isNotEmpty() && !oldPass.isBlank()) {
                    isSuccess = true
                } else {
                    showShortToast(this, "Please enter old password")
                    return@setOnClickListener
                }
                if (newPass.isNotEmpty() && !newPass.isBlank()) {

                } else {
                    showShortToast(this, "Please enter new password")
                    return@setOnClickListener
                }
                if (retypePass.isNotEmpty() && !retypePass.isBlank()) {

                } else {
                    showShortToast(this, "Please retype new password")
                    return@setOnClickListener
                }
                // ignoreCase is false, so the check is case-sensitive: "Abc" and "abc" are
                // rejected as different.
                if (newPass.equals(retypePass, false)) {

                } else {
                    showShortToast(this, "New password is not same")
                    return@setOnClickListener
                }
                // This comparison is also case-sensitive, against the value read in onCreate.
                if (password.equals(oldPass, false)) {

                } else {
                    showShortToast(this, "Old password is not correct")
                    return@setOnClickListener
                }

                if (isSuccess) {
                    makeServerRequest(oldPass, newPass)
                }
            } else {
                showInternetUnavailable(this)
            }
        }


    }

    private fun makeServerRequest(oldPass: String, newPass: String) {
        // The id and session are read when the request is sent, not in onCreate.
        val idno = sp?.getString("idno", "")
        val session = sp?.getString("session", "")
        val js = JSONObject()
        js.put("id", idno)
        js.put("session", session)
        js.put("old_pass", oldPass)
        js.put("new_pass", newPass)

        // the server expects the JSON payload Base64-encoded in the "json" parameter
        val data = js.toString()
        // With Base64.DEFAULT the output wraps lines and ends with a newline; the string is sent
        // as it is.
        val encData = Base64.encodeToString(data.toByteArray(), Base64.DEFAULT)
        val map = mutableMapOf<String, String>()
        map["json"] = encData

        progress?.show()
        // Request code 100 comes back to the callbacks, which do not check it.
        VolleyHandler.addRequestWithPostParam(this, "https://api.school.example/api_new/student/app-change-password.php", 100, map)
    }


    override fun onLegitResponse(response: String, requestCode: Int) {
        // The dialog is dismissed before parsing, so it closes whatever the outcome.
        if (progress != null && progress!!.isShowing)
            progress!!.dismiss()
        showLog(this, response)
        try {
            val obj = JSONObject(response)
            // The server's message is shown for any status, with a fallback text when "msg" is
            // absent.
            val msg = obj.optString("msg", "Unknown error occurred!")
            showShortToast(this, msg)
            val status = obj.optInt("status", 0)
            if (status == 1) {
                if (sp != null) {
                    // clear removes every key in "login", including idno and session, so the user
                    // must log in again.
                    sp!!.edit().clear().apply()
                }
                startActivity(Intent(this, ActivityNewLogin::class.java).apply {
                    // CLEAR_TASK together with NEW_TASK removes the existing back stack, so Back
                    // cannot return to the logged-in screens.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                })
                finish()
            }
        } catch (e: Exception) {
            // A body that is not valid JSON ends here, and the preferences stay unchanged.
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        if (progress != null && progress!!.isShowing)
            progress!!.dismiss()
        showLog(this, error)
        showServerError(this)
    }

    /**
     * Up goes back; all other items return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return false
    }
}
