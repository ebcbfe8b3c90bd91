/*
 * Shows a no-title settings dialog whose four switches mirror message and attendance statuses kept
 * on the server. After the view is created, listeners are wired to the switches and, if online,
 * the current statuses are requested with request code 100. onLegitResponse then reads four
 * integers from data.status-info and applies each one through changeStatus: 1 is on, 2 is off, and
 * 3 is off and locked. A user tap on a switch sends its new value through changeSetting with
 * request code 200. The student circular state is also copied into the preferences opened in
 * onCreate.
 */
package com.jalrinix.vip.admin_module.fragment.dialog_fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import org.json.JSONArray
import org.json.JSONObject

class DialogSettingAdmin : DialogFragment(), ResponseCallback {
    /**
     * Set in onCreate and null if no activity was attached then; the safe calls below simply skip
     * the local write in that case.
     */
    private var sp: SharedPreferences? = null

    /**
     * String and array responses only defer to the interface defaults, since every request made
     * here uses JSON_OBJECT_REQUEST.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.dialog_theme)
        activity?.let {
            sp = it.getSharedPreferences("sms_setting", Context.MODE_PRIVATE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_dialog_setting, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<TextView>(R.id.app_title_dialog).text = "Settings"

        view!!.findViewById<ImageView>(R.id.back_button).setOnClickListener { dismiss() }

        view!!.findViewById<Switch>(R.id.homework_switch).setOnCheckedChangeListener { _, isChecked ->
            val switch = view!!.findViewById<Switch>(R.id.homework_switch)
            // Only a real touch sends an update; when changeStatus sets isChecked from the server
            // reply, the listener still fires but the switch is not pressed, so no request is sent
            // back.
            if (switch.isPressed) {
                changeSetting("homework_sms_status", getStatus(isChecked))
            }
        }

        // Unlike the other switches, this one stores its flag before the isPressed check, so both
        // user taps and server-driven changes update the preference.
        view!!.findViewById<Switch>(R.id.student_circular_switch).setOnCheckedChangeListener { _, isChecked ->

            sp?.edit()?.putBoolean("student_circular", isChecked)?.apply()

            val switch = view!!.findViewById<Switch>(R.id.student_circular_switch)
            if (switch.isPressed) {
                changeSetting("st_circular_sms_status", getStatus(isChecked))
            }

        }

        view!!.findViewById<Switch>(R.id.att_present_switch).setOnCheckedChangeListener { _, isChecked ->
            val switch = view!!.findViewById<Switch>(R.id.att_present_switch)
            if (switch.isPressed) {
                changeSetting("att_pre_status", getStatus(isChecked))
            }
        }

        view!!.findViewById<Switch>(R.id.att_absent_switch).setOnCheckedChangeListener { _, isChecked ->
            val switch = view!!.findViewById<Switch>(R.id.att_absent_switch)
            if (switch.isPressed) {
                changeSetting("att_abs_status", getStatus(isChecked))
            }
        }

        // When offline, the initial fetch is skipped without any message, and the switches keep
        // their layout defaults.
        if (hasInternet(this)) {
            activity?.let {
                VolleyHandler.addRequestWithoutPostParam(this, it, "https://api.school-portal.example/api_new/app-info.php?token_data=YOUR_TOKEN_DATA", 100, VolleyHandler.JSON_OBJECT_REQUEST)
            }
        }
    }

    /**
     * The type is the server field name, and status comes from getStatus, so it is 1 or 2; for
     * example, turning the absent switch off sends att_abs_status with status 2.
     */
    private fun changeSetting(type: String, status: Int) {
        if (hasInternet(this)) {
            activity?.let {
                VolleyHandler.addRequestWithoutPostParam(this, it, "https://api.school-portal.example/api_new/app-info-setting.php?setting_type=$type&status=$status", 200, VolleyHandler.JSON_OBJECT_REQUEST)
            }
        } else showInternetUnavailable(this)
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        // Replies to request code 200 match no branch here, so they are only logged.
        if (requestCode == 100) {
            try {
                // A missing status makes optInt return 0, so any reply without status 1 leaves
                // every switch unchanged.
                if (response.optInt("status") == 1) {
                    // All four values are read before any switch is touched; a missing key throws,
                    // is caught below, and leaves every switch as it was.
                    val dataObject: JSONObject = response.getJSONObject("data").getJSONObject("status-info")
                    val homeworkSwitchStatus = dataObject.getInt("homework_sms_status")
                    val stCircularSwitchStatus = dataObject.getInt("st_circular_sms_status")
                    val attPreSwitchStatus = dataObject.getInt("att_pre_status")
                    val attAbsSwitchStatus = dataObject.getInt("att_abs_status")

                    val homeworkSwitch = view!!.findViewById<Switch>(R.id.homework_switch)
                    changeStatus(homeworkSwitchStatus, homeworkSwitch)

                    val stCircularSwitch = view!!.findViewById<Switch>(R.id.student_circular_switch)
                    changeStatus(stCircularSwitchStatus, stCircularSwitch)

                    //saving in local memory
                    sp?.let {
                        // This matches changeStatus, where 1 is on and 2 or 3 is off; any other
                        // value leaves the stored flag alone. It writes even when the switch
                        // already held that state and its listener did not fire.
                        when (stCircularSwitchStatus) {
                            1 -> it.edit().putBoolean("student_circular", true).apply()
                            2, 3 -> it.edit().putBoolean("student_circular", false).apply()
                        }
                    }

                    val attPreSwitch = view!!.findViewById<Switch>(R.id.att_present_switch)
                    changeStatus(attPreSwitchStatus, attPreSwitch)

                    val attAbsSwitch = view!!.findViewById<Switch>(R.id.att_absent_switch)
                    changeStatus(attAbsSwitchStatus, attAbsSwitch)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showJSONError(this)
            }
        }
    }

    /**
     * Failures are only logged; the user sees no message.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
    }

    /**
     * Status 3 also disables the switch so it cannot be toggled; 1 and 2 do not re-enable it, and
     * other values change nothing.
     */
    private fun changeStatus(status: Int, targetSwitch: Switch) {
        when (status) {
            1 -> targetSwitch.isChecked = true
            2 -> targetSwitch.isChecked = false
            3 -> {
                targetSwitch.isChecked = false
                targetSwitch.isEnabled = false
            }
        }
    }

    /**
     * A tap can therefore only send 1 or 2; status 3 comes only from the server.
     */
    private fun getStatus(value: Boolean): Int = if (value) 1 else 2

}
