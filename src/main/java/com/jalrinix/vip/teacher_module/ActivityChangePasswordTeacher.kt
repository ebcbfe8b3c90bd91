/*
 * Lets a teacher change their password by checking three input fields against each other and
 * against the password stored in the "teacher_login" preferences, then posting the change to the
 * server through VolleyHandler. The activity passes itself as the ResponseCallback, so the reply
 * comes back to onLegitResponse(String) or onErrorResponse. Both dismiss the progress dialog. On a
 * status of 1, the stored login is wiped and the app restarts at the login screen in a fresh task.
 * onCreate must run first, because it sets up the preferences and the dialog that the later steps
 * use.
 */
package com.jalrinix.vip.teacher_module

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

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

import org.json.JSONArray
import org.json.JSONObject

class ActivityChangePasswordTeacher : AppCompatActivity(), ResponseCallback {
    private var progress: ProgressDialog? = null
    /**
     * Assigned in onCreate and read twice: once for the stored password and again for the id and
     * session sent with the request.
     */
    private var sp: SharedPreferences? = null

    /**
     * The JSONArray and JSONObject overloads only defer to the interface defaults; this screen
     * handles its reply in the String overload.
     */
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password_teacher)
        setSupportActionBar(findViewById(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val title = findViewById<TextView>(R.id.app_title)
        title.text = "Change Password"
        progress = ProgressDialog(this)
        progress?.isIndeterminate = true
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Updating Password")
        sp = getSharedPreferences("teacher_login", Context.MODE_PRIVATE)
        // Read once, when the screen is created. If no password is stored this is "", and since an
        // old password must be non-blank, the check always fails with "Old password is not
        // correct".
        val realPass = sp?.getString("password", "")
        val showPassCB = findViewById<CheckBox>(R.id.tch_show_pwd)
        // A null transformation shows the fields as plain text; a new PasswordTransformationMethod
        // masks them again.
        showPassCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.et_tch_old_pass).transformationMethod = null
                findViewById<EditText>(R.id.et_tch_new_pass).transformationMethod = null
                findViewById<EditText>(R.id.et_tch_retype_pass).transformationMethod = null
            } else {
                findViewById<EditText>(R.id.et_tch_old_pass).transformationMethod = PasswordTransformationMethod()
                findViewById<EditText>(R.id.et_tch_new_pass).transformationMethod = PasswordTransformationMethod()
                findViewById<EditText>(R.id.et_tch_retype_pass).transformationMethod = PasswordTransformationMethod()
            }
        }
        val changeBtn = findViewById<Button>(R.id.bt_tch_change_pass)
        changeBtn.setOnClickListener {
            if (hasInternet(this)) {
                val oldPass = findViewById<EditText>(R.id.et_tch_old_pass).text.toString()
                val newPass = findViewById<EditText>(R.id.et_tch_new_pass).text.toString()
                val reNewPass = findViewById<EditText>(R.id.et_tch_retype_pass).text.toString()
                // The checks run in this order: old, new, retype, match, old correct. Only the
                // first failure shows a toast, and no request is sent. Whitespace-only input such
                // as "  " fails isNotBlank.
                if (oldPass.isNotEmpty() && oldPass.isNotBlank()) {
                    if (newPass.isNotEmpty() && newPass.isNotBlank()) {
                        if (reNewPass.isNotEmpty() && reNewPass.isNotBlank()) {
                            if (newPass == reNewPass) {
                                if (realPass == oldPass) {
                                    makeServerRequest(oldPass, newPass)
                                } else {
                                    showShortToast(this, "Old password is not correct")
                                }
                            } else {
                                showShortToast(this, "New password is not same")
                            }
                        } else {
                            showShortToast(this, "Please retype new password")
                        }
                    } else {
                        showShortToast(this, "Please enter new password")
                    }
                } else {
                    showShortToast(this, "Please enter old password")
                }
            } else {
                showInternetUnavailable(this)
            }
        }
    }

    private fun makeServerRequest(oldPass: String, newPass: String) {
        // A missing key sends "" for the id or session.
        val loginId = sp?.getString("idno", "")
        val session = sp?.getString("session", "")
        val json = JSONObject()
        json.put("id", loginId)
        json.put("session", session)
        json.put("old_pass", oldPass)
        json.put("new_pass", newPass)
        // The request payload is sent as Base64-encoded JSON in the "json" field
        val bytes = json.toString().toByteArray()
        // Base64.DEFAULT adds line breaks to the encoded text, so the server must accept wrapped
        // Base64.
        val params = mutableMapOf("json" to Base64.encodeToString(bytes, Base64.DEFAULT))
        // The dialog cannot be cancelled, so it stays up until one of the callbacks dismisses it.
        progress?.show()
        // Request code 100 is passed along, but neither callback checks it.
        VolleyHandler.addRequestWithPostParam(this, "https://portal.example/api_new/faculty/app-change-password.php", 100, params)
    }

    override fun onLegitResponse(response: String, requestCode: Int) {
        // The isShowing check skips dismissing a dialog that is not on screen.
        if (progress?.isShowing == true) progress?.dismiss()
        showLog(this, response)
        try {
            val obj = JSONObject(response)
            // The server's message is shown whether the change succeeded or not; if "msg" is
            // absent, the default text is shown.
            val msg = obj.optString("msg", "Unknown error occurred!")
            showShortToast(this, msg)
            // A missing or non-numeric status becomes 0 and is treated as failure, so the user
            // stays on this screen.
            val status = obj.optInt("status", 0)
            if (status == 1) {
                // Clearing removes every teacher_login key, including the password and session, so
                // the user must log in again with the new password.
                sp?.edit()?.clear()?.apply()
                val intent = Intent(this, ActivityNewLogin::class.java)
                // NEW_TASK together with CLEAR_TASK removes the existing activity stack, so Back
                // cannot return to the logged-in screens.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A reply that is not valid JSON ends here; the dialog has already been dismissed
            // above.
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        if (progress?.isShowing == true) progress?.dismiss()
        showLog(this, error)
        showServerError(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like Back; any other item returns false so default
        // handling can continue.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
