/*
 * Lets an admin send one SMS text to every student in the chosen classes. On start it loads the
 * class list (request code 100) and the student list for the stored session (code 500) through
 * VolleyHandler, and the responses come back through the ResponseCallback methods. Class picks
 * arrive from DialogMultiClass through onClassSelected and are kept in selectionMap. Send starts
 * one POST for each matching student, each with its own code from 1000 up. pendingSms counts the
 * open requests, and the screen closes when the last one succeeds.
 */
package com.jalrinix.vip.admin_module

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.admin_module.adapter.recycler.MultiClassAdapter
import com.jalrinix.vip.fragment.dialog.DialogMultiClass
import com.jalrinix.vip.model.MultiClassModel
import com.jalrinix.vip.model.StudentModel
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.activity_send_sms.*
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

class ActivitySendSMS : AppCompatActivity(),
    ResponseCallback, DialogMultiClass.OnClassSelected {
    /*
    Send SMS API
    mobile,str,page,school_id,session,Added_by

    Class list API
    faculty/app-student-class.php

    Student list API
    faculty/app-student-list.php?session=
     */
    private var progress: ProgressDialog? = null
    /**
     * Filled from the code 500 response. Each student's className is compared with the selected
     * class names when sending.
     */
    private val studentList = ArrayList<StudentModel>()
    private val classList = ArrayList<MultiClassModel>()
    /**
     * Keyed by the dialog position so an unchecked item can be removed. The linked order keeps the
     * label in the order the classes were picked.
     */
    private val selectionMap = LinkedHashMap<Int, String>()
    /**
     * These "NA" defaults are replaced in onCreate by the stored login values, which become empty
     * strings if the keys are missing.
     */
    private var session: String = "NA"
    private var addedBy: String = "NA"
    var schoolID: String? = ""
    private var adapter: MultiClassAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_sms)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Send SMS"
        progress = ProgressDialog(this)
        progress?.isIndeterminate = true
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Sending SMS")
        val classList =  resources.getStringArray(R.array.school_class)
        classList.toMutableList().add(1, "All")
        val preferences = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
        session = preferences.getString("session", "")
        schoolID = preferences.getString("school_id", "")
        addedBy = preferences.getString("id", "")
        val dialogMultiClass = DialogMultiClass()
        // Each time the dialog opens, the earlier selection is cleared, so the classes have to be
        // picked again.
        class_tv.setOnClickListener { v->
            selectionMap.clear()
            dialogMultiClass.show(supportFragmentManager, "d")
        }

        // Both load requests are started only when a connection is present. Without one,
        // studentList stays empty, and no later send can match a student.
        if (hasInternet(this)) {
            VolleyHandler.addRequestWithoutPostParam(this,
                "http://vip.school.example/api_new/faculty/app-student-class.php", 100, VolleyHandler.JSON_OBJECT_REQUEST)
            VolleyHandler.addRequestWithoutPostParam(this,
                "http://vip.school.example/api_new/faculty/app-student-list.php?session=" + session,
                500, VolleyHandler.JSON_OBJECT_REQUEST)

        }
        // Checks run in this order: connection, at least one class, then non-empty text. Each
        // check that fails shows its own message and nothing is sent.
        send.setOnClickListener { v ->
            if (hasInternet(this)) {
                if (selectionMap.isNotEmpty()) {
                    if (et.text.length > 0) {
                        var requestCode = 1000
                        progress?.show()
                        // A student is sent one request for each selected class whose name equals
                        // the student's class, ignoring case. For example, three matching students
                        // get codes 1000, 1001 and 1002, and pendingSms becomes 3.
                        for (student in studentList) {
                            for ((classKey, value) in selectionMap) {
                                if (student.className.equals(value, ignoreCase = true)) {
                                    // The counter is raised before the request is queued, so a
                                    // fast response can't take it to zero while requests are still
                                    // being added.
                                    pendingSms.incrementAndGet()
                                    sendSMS(student.phone, et.text.toString(), requestCode)
                                    requestCode++
                                }
                            }
                        }
                        // no student matched, so no response will close the dialog
                        if (requestCode == 1000) {
                            progress?.dismiss()
                        }
                    } else {
                        showShortToast(this, "Please enter content to send")
                    }
                } else {
                    showShortToast(this, "Please select class")
                }
            } else {
                showInternetUnavailable(this)
            }
        }
    }

    /**
     * Property initializers run when the activity is constructed, so this counter exists before
     * onCreate uses it, even though it is declared later.
     */
    private val pendingSms = AtomicInteger(0)
    /**
     * The fields are wrapped in a JSON object, and its text is posted as the single form parameter
     * "json". requestCode lets the response be matched back to the SMS group.
     */
    private fun sendSMS(number: String, str: String, requestCode: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", number)
        jsonObject.put("str", str)
        jsonObject.put("session", session)
        jsonObject.put("page", "Android/Admin/SendSMS")
        jsonObject.put("school_id", schoolID)
        jsonObject.put("Added_by", addedBy)
        val map = HashMap<String, String>()
        map["json"] = jsonObject.toString()
        VolleyHandler.addRequestWithPostParam(this,
            "http://vip.school.example/api_new/app_message.php", requestCode, map)
    }

    override fun onLegitResponse(response: String, requestCode: Int) {
        showLog(this, response)
        // request codes from 1000 up belong to the SMS requests
        if (requestCode in 1000..Integer.MAX_VALUE) {
            try {
                val remaining = pendingSms.decrementAndGet()
                if (remaining == 0) {
                    if (progress != null && progress!!.isShowing) {
                        progress!!.dismiss()
                    }
                    showShortToast(this, "Message sent successfully")
                    finish()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                showJSONError(this)
            }
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        // Code 100 carries the class names, and code 500 carries the students. Any other code is
        // ignored here.
        if (requestCode == 100) {
            try {
                if (response.optInt("status") == 1) {
                    val sectionNames = ArrayList<String>()
                    classList.clear()
                    val data = response.getJSONObject("data")
                    // Each class name becomes a MultiClassModel. The section names are read into a
                    // local list that is not used again in this method.
                    val array = data.getJSONArray("class")
                    val section = data.getJSONArray("section")
                    var i = 0
                    val n = array.length()
                    while (i < n) {
                        classList.add(MultiClassModel(array.getString(i++)))
                    }
                    i = 0
                    val m = section.length()
                    while (i < m) {
                        sectionNames.add(section.getString(i++))
                    }

                    adapter?.updateData(classList)

                } else {
                    val msg = response.getString("msg")
                    showShortToast(this, msg)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                showJSONError(this)
            }
        } else if (requestCode == 500) {
            try {
                // A status other than 1 shows the server's "msg". If that key is missing,
                // getString throws and the JSON error is shown instead.
                if (response.optInt("status") == 1) {

                    studentList.clear()
                    val data = response.getJSONObject("data")
                    val jsonArray = data.getJSONArray("student")
                    var i = 0
                    val n = jsonArray.length()
                    while (i < n) {
                        // getString throws on the first student missing any key. Students already
                        // added stay in the list, and the JSON error message is shown.
                        val student = jsonArray.getJSONObject(i++)
                        val studentID = student.getString("idno")
                        val admissionNo = student.getString("admissionno")
                        val studentName = student.getString("name")
                        val fatherName = student.getString("fname")
                        // The "fincome" value is passed in the roll number position of
                        // StudentModel.
                        val rollNumber = student.getString("fincome")
                        val className = student.getString("class")
                        val section = student.getString("section")
                        val phoneNumber = student.getString("mobile")
                        studentList.add(StudentModel(studentID, admissionNo, studentName,
                            fatherName, rollNumber, className, section, phoneNumber))
                    }
                } else {
                    val msg = response.getString("msg")
                    showShortToast(this, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showJSONError(this)
            }
        }
    }

    /**
     * A failed SMS request still lowers pendingSms, so later successes can still bring it to zero
     * and close the screen. Any error also dismisses the progress dialog right away.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
        showServerError(this)
        if (requestCode in 1000..Integer.MAX_VALUE) pendingSms.decrementAndGet()
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button. Other items are not handled here.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    /**
     * The label is rebuilt from the whole map on every change. For example, picking "V" and then
     * "I" gives "Class: V,I". When nothing is selected it reads "Class: ".
     */
    override fun onClassSelected(pos: Int, str: String, isChecked: Boolean) {
        if (isChecked) selectionMap.put(pos, str) else selectionMap.remove(pos)
        var i = 0
        var classText: String = "Class: "
        for ((key, value) in selectionMap) {
            if (i++ == 0)
                classText += value
            else
                classText += "," + value
        }
        class_tv.text = classText
    }
}
