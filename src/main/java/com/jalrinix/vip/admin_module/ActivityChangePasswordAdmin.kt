/*
 * Changes the admin's password. Three fields are checked locally, and the old password is compared
 * with the one stored in the "admin_login" preferences. A Base64-encoded JSON payload is then
 * posted with request code 100. The progress dialog shown before the request is dismissed in both
 * the String callback and the error callback. On status 1, the preferences are cleared and the
 * login screen opens in a fresh task.
 */
package com.jalrinix.vip.admin_module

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

import kotlinx.android.synthetic.main.activity_change_password_admin.*

import org.json.JSONArray
import org.json.JSONObject

class ActivityChangePasswordAdmin : AppCompatActivity(), ResponseCallback {
    /**
     * These two overloads defer to the interface defaults. The password POST's reply is handled by
     * the String overload below.
     */
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    /**
     * Built in onCreate, which must run before makeServerRequest or either callback tries to show
     * or dismiss it.
     */
    private var progress: ProgressDialog? = null
    /**
     * Holds the same preferences file used for the stored password, login_id and session. It is
     * wiped after a successful change.
     */
    private var sp: SharedPreferences? = null
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password_admin)
        setSupportActionBar(dashboard_toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Change Password"

        progress = ProgressDialog(this)
        progress?.isIndeterminate = true
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Updating Password")

        sp = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
        // Read once in onCreate, so every later check compares against this snapshot rather than
        // re-reading the preferences.
        val realPass = sp?.getString("password", "")

        // Checking the box removes masking from all three fields so they show plain text.
        // Unchecking puts a new masking method back on each field.
        adm_show_pwd.setOnCheckedChangeListener { _, isChecked ->

            run {
                if (isChecked) {
                    adm_et_old_pass.transformationMethod = null
                    adm_et_new_pass.transformationMethod = null
                    adm_et_retype_pass.transformationMethod = null
                } else {
                    adm_et_old_pass.transformationMethod = PasswordTransformationMethod()
                    adm_et_new_pass.transformationMethod = PasswordTransformationMethod()
                    adm_et_retype_pass.transformationMethod = PasswordTransformationMethod()
                }
            }
        }

        adm_bt_change_pass.setOnClickListener {
            // Checks run in a fixed order (old, new, retype, match, stored old) and stop at the
            // first failure with one toast. For example, new "x1" and retype "x2" give "New
            // password is not same", and no request is sent.
            if (hasInternet(this)) {
                val oldPass = adm_et_old_pass.text.toString()
                val newPass = adm_et_new_pass.text.toString()
                val retypePass = adm_et_retype_pass.text.toString()

                if (!oldPass.isNullOrBlank() && !oldPass.isNullOrEmpty()) {
                    if (!newPass.isNullOrEmpty() && !newPass.isNullOrBlank()) {
                        if (!retypePass.isNullOrBlank() && !retypePass.isNullOrEmpty()) {
                            if (newPass == retypePass) {
                                // realPass is nullable, so a missing stored value never equals the
                                // typed text, and the request is not sent.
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
        val id = sp?.getString("login_id", "")
        val session = sp?.getString("session", "")

        val fields = JSONObject()
        fields.put("id", id)
        fields.put("session", session)
        fields.put("old_pass", oldPass)
        fields.put("new_pass", newPass)

        // The whole JSON object travels as one Base64 string under the single POST key "json".
        val params = mutableMapOf(
            "json" to Base64.encodeToString(fields.toString().toByteArray(), Base64.DEFAULT)
        )
        progress?.show()
        // Request code 100 is not checked in the callbacks, because this is the screen's only
        // request.
        VolleyHandler.addRequestWithPostParam(this, "https://api.school.example/api_new/admin/app-change-password.php", 100, params)
    }

    override fun onLegitResponse(response: String, requestCode: Int) {
        // The dialog is dismissed before parsing so that it also closes when the reply is not
        // valid JSON.
        if (progress?.isShowing == true) progress?.dismiss()
        showLog(this, response)

        try {
            val responseJson = JSONObject(response)
            val msgDef = "Unknown error occurred!"
            // The server's message is shown on success and failure alike. When "msg" is missing,
            // the fallback text is shown instead.
            val msg = responseJson.optString("msg", msgDef)
            showShortToast(this, msg)

            // A missing status counts as 0, so the user stays on this screen.
            val status = responseJson.optInt("status", 0)
            if (status == 1) {
                //preferences reset
                sp?.edit()?.clear()?.apply()

                val intent = Intent(this, ActivityNewLogin::class.java)
                // NEW_TASK with CLEAR_TASK removes the existing back stack, and finish() ends this
                // screen, so back cannot return to the admin pages after preferences are cleared.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK

                startActivity(intent)
                finish()
            }
        } catch (e: Exception) {
            // Reached when the reply is not a JSON object. The dialog was already dismissed above.
            e.printStackTrace()
            showJSONError(this)
        }

    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        // Dismisses the dialog, logs the Volley error, then shows one generic server message for
        // any failure.
        if (progress?.isShowing == true) progress?.dismiss()
        showLog(this, error)
        showServerError(this)
    }

}
