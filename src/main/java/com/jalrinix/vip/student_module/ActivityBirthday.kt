/*
 * Fetches a birthday list for the stored session and shows it in a RecyclerView. onCreate sets up
 * the toolbar and list, reads "session" from the "login" preferences and, only when hasInternet is
 * true, queues a JSON-object GET request through VolleyHandler. The reply arrives in
 * onLegitResponse(JSONObject), which flattens the class-grouped data into StudentBirthdayModel
 * rows for BirthdayAdapter. onErrorResponse hides the progress bar and shows a server error.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.BirthdayAdapter
import com.jalrinix.vip.model.StudentBirthdayModel
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.activity_birthday.*
import org.json.JSONArray
import org.json.JSONObject

class ActivityBirthday : AppCompatActivity(), ResponseCallback {


    /**
     * Neither this String overload nor the JSONArray one is used by this screen's request, so both
     * defer to ResponseCallback's default implementations.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        super<ResponseCallback>.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super<ResponseCallback>.onLegitResponse(response, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birthday)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Birthday"

        // Fixed size lets RecyclerView skip re-measuring itself when the adapter contents change.
        rec_birthday.setHasFixedSize(true)
        rec_birthday.layoutManager = LinearLayoutManager(this)

        val sp = getSharedPreferences("login", Context.MODE_PRIVATE)
        // If no session is stored, the empty default is still put into the query string.
        val session = sp.getString("session", "")
        if (hasInternet(this)) {
            val url = "http://api.school.example/api_new/student/app-birthday-view.php?session=$session"
            // Request code 100 is echoed back to the callbacks, which do not check it because only
            // one request is made here.
            VolleyHandler.addRequestWithoutPostParam(this, url, 100, VolleyHandler.JSON_OBJECT_REQUEST)

        }

    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        // The bar is hidden before parsing, so it disappears on success, on a non-1 status and on
        // a parse exception alike.
        progressBar.visibility = View.GONE
        try {
            // optInt yields 0 when "status" is missing or not numeric, which leads to the else
            // branch.
            val status = response.optInt("status")
            if (status == 1) {
                // the first student of each class is flagged so the adapter can show a class header
                val classesId = LinkedHashSet<String>()
                val arrayList = arrayListOf<StudentBirthdayModel>()
                val data = response.getJSONArray("data")
                for (n in 0 until data.length()) {
                    val single = data.getJSONObject(n)
                    val classT = single.getString("class")
                    val students = single.getJSONArray("students")
                    for (i in 0 until students.length()) {
                        val studentSingle = students.getJSONObject(i)
                        val name = studentSingle.getString("name")
                        val bday = studentSingle.getString("bday")
                        val section = studentSingle.getString("section")
                        val photo = studentSingle.getString("photo")
                        // Example: data [{class "5", students [A, B]}, {class "6", students [C]}]
                        // gives A(true), B(false), C(true). A class that appears again later in
                        // data gets only false rows, and a class with an empty students array adds
                        // no row and never enters the set.
                        if (!classesId.contains(classT)) {
                            classesId.add(classT)
                            arrayList.add(StudentBirthdayModel(classT, name, bday, section, photo, true))
                        } else {
                            arrayList.add(StudentBirthdayModel(classT, name, bday, section, photo, false))
                        }

                    }
                }
                rec_birthday.visibility = View.VISIBLE
                // A new adapter is built for each response and replaces any earlier one.
                rec_birthday.adapter = BirthdayAdapter(arrayList)


            } else {
                // getString throws when "msg" is absent, which sends control to the catch block.
                val msg = response.getString("msg")
                showShortToast(this, msg)
            }
        } catch (e: Exception) {
            // Any missing key or wrong type in the payload ends here, and no adapter is set.
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
        progressBar.visibility = View.GONE
        showServerError(this)
    }

    /**
     * Only the toolbar's Up button is handled; every other item returns false.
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
