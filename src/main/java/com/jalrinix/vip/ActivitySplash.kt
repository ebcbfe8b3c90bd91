/*
 * Decides where the app goes at launch. Each resume sends a JSON request for app info if there is
 * a connection; without one it shows a message and closes. The response callback reads the version
 * field and hands it to versionControl. That either opens a dashboard or the login screen, chosen
 * from stored login preferences, or shows a blocking update dialog. Bad JSON shows a message, and
 * a network error also closes the splash.
 */
package com.jalrinix.vip

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager
import com.android.volley.VolleyError
import com.jalrinix.vip.admin_module.ActivityDashboardAdmin
import com.jalrinix.vip.student_module.ActivityDashboard
import com.jalrinix.vip.teacher_module.ActivityDashboardTeacher
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import org.json.JSONObject

class ActivitySplash : AppCompatActivity(), ResponseCallback {
    private val timeOut: Long = 10
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested before setContentView, because window features must be set before the content
        // view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
    }

    override fun onResume() {
        super.onResume()
        if (hasInternet()) {
            // Runs on every resume, so coming back from the store page sends the request again and
            // checks the version again.
            VolleyHandler.addRequestWithoutPostParam(
                this,
                "https://portal.example/api_new/app-info.php?token_data=YOUR_API_TOKEN",
                100,
                VolleyHandler.JSON_OBJECT_REQUEST
            )
        } else {
            showInternetUnavailable()
            finish()
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(response)
        try {
            // optInt gives 0 when "status" is absent, so a missing field is handled like any
            // status other than 1 and nothing further happens.
            if (response.optInt("status") == 1) {
                // getJSONObject and getInt throw when a key is missing or has the wrong type. The
                // catch below turns that, or anything versionControl throws, into a JSON error
                // message.
                val data = response.getJSONObject("data")
                val statusData = data.getJSONObject("status-info")
                val appVersion = statusData.getInt("app_version")
                versionControl(appVersion)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError()
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(error)
        // as without a connection: the message, then the splash closes
        showServerError()
        finish()
    }


    private fun versionControl(appPlayStoreVersion: Int) {
        // Being lazy, the dialog is built only in the branch that shows it.
        val alert by lazy { makeDialog() }

        // Only 0 or 1 lets the user in; for example, 2 falls to the else branch and shows the
        // update dialog.
        if (appPlayStoreVersion == 0 || appPlayStoreVersion == 1) {
            val loginPref = getSharedPreferences("login", MODE_PRIVATE)
            val teacherPref = getSharedPreferences("teacher_login", MODE_PRIVATE)
            val adminPref = getSharedPreferences("admin_login", MODE_PRIVATE)
            // Checked in the order student, teacher, admin, and the first store holding both keys
            // wins. A store that also holds admin_pass is skipped.
            val intent = if (loginPref.contains("idno") && loginPref.contains("password")
                && !loginPref.contains("admin_pass")
            ) {
                Intent(this, ActivityDashboard::class.java)
            } else if (teacherPref.contains("idno") && teacherPref.contains("password")
                && !teacherPref.contains("admin_pass")
            ) {
                Intent(this, ActivityDashboardTeacher::class.java)
            } else if (adminPref.contains("login_id") && adminPref.contains("password")) {
                // Clearing the student and teacher stores stops later launches from matching those
                // branches before the admin check.
                loginPref.edit().clear().apply()
                teacherPref.edit().clear().apply()
                Intent(this, ActivityDashboardAdmin::class.java)

                } else {
                    Intent(this, ActivityNewLogin::class.java)
            }
            startActivity(intent)
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish()

        } else {
            alert.show()
                }
        }

    private fun makeDialog(): Dialog {
        val builder = AlertDialog.Builder(this).apply {
            // Not cancelable, so Back or a touch outside won't close it, and Exit or Update are
            // the only ways out.
            setCancelable(false)
            setTitle("New Version Available!")
            setMessage("Please update the app from playstore")
            setPositiveButton("Exit") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            setNegativeButton("Update") { _, _ ->
                try {
                    // If no app handles the market scheme, startActivity throws and the catch
                    // opens the store page over https instead.
                    val appPlayStoreLink = "market://details?id=$packageName"
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appPlayStoreLink)))
                } catch (ex: Exception) {
                    val appPlayStoreLink =
                        "https://play.google.com/store/apps/details?id=$packageName"
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appPlayStoreLink)))
                }
            }

        }
        return builder.create()


    }


}
