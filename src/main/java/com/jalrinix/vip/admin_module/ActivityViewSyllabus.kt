/*
 * Shows the admin a three-column grid of syllabus entries fetched from the server for the stored
 * session and school id. onStart sends the request through VolleyHandler with this activity as the
 * receiver. onLegitResponse builds TimetableAdminModel rows from the "data" array and hands them
 * to a TimetableViewAdapter, and onErrorResponse reports a server error. The progress bar is
 * hidden on either outcome. Tapping an entry opens ActivityViewTimeTable with its image URL, and
 * the add menu item opens ActivityAddSyllabus.
 */
package com.jalrinix.vip.admin_module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.admin_module.adapter.recycler.TimetableViewAdapter
import com.jalrinix.vip.model.TimetableAdminModel
import com.jalrinix.vip.student_module.ActivityViewTimeTable
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.activity_view_syllabus.*
import org.json.JSONObject

class ActivityViewSyllabus : AppCompatActivity(), ResponseCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_syllabus)

        setSupportActionBar(dashboard_toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text="Syllabus"

        // Declares that the grid's own size does not change with its content, which lets
        // RecyclerView skip a full relayout when items change.
        rec_syl.setHasFixedSize(true)
        rec_syl.layoutManager = GridLayoutManager(this, 3)

    }

    /**
     * Because the fetch runs on every start rather than once in onCreate, returning from
     * ActivityAddSyllabus loads the list again.
     */
    override fun onStart() {
        super.onStart()
        if (hasInternet(this)) {
            val pref = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
            val session = pref.getString("session", "")
            val schoolId =pref.getString("school_id", "")
            // Request code 100 is passed along, but neither callback checks it, since this screen
            // makes only one request.
            VolleyHandler.addRequestWithoutPostParam(this,"http://api.example/api_new/admin/app-syllabus-view-admin.php?session=$session&school_id=$schoolId",100,VolleyHandler.JSON_OBJECT_REQUEST)
        } else {
            showInternetUnavailable(this)
        }
    }


    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this,response)
        progressBar.visibility = View.GONE
        try {
            // optInt yields 0 when "status" is missing or not a number, so such replies take the
            // message branch.
            val status = response.optInt("status")
            if (status == 1) {
                val data = response.getJSONArray("data")
                val recList = ArrayList<TimetableAdminModel>()
                // Walks the array from the end so the grid is in reverse server order; with three
                // entries the indices go 2, 1, 0. An empty array gives the range -1 downTo 0,
                // which has no steps, so an empty grid is shown.
                for (x in data.length()-1 downTo 0) {
                    val obj = data.getJSONObject(x)
                    // getString throws if any of the three fields is missing, and the catch below
                    // then drops the whole list.
                    val className: String =  obj.getString("class")
                    val section = obj.getString("section")
                    // The syllabus entry's link is read from the field named "timetable" and
                    // stored as the model's third value.
                    val timetable =obj.getString("timetable")

                    recList.add(TimetableAdminModel(className,section,timetable))
                }
                val adp = TimetableViewAdapter(recList)
                adp.setOnItemTapListener(object :TimetableViewAdapter.OnItemTapListener{
                    override fun onTap(imgURL: String) {
                        // The tapped URL goes to the viewer under the "img" extra.
                        val intent = Intent(this@ActivityViewSyllabus,ActivityViewTimeTable::class.java)
                        intent.putExtra("img",imgURL)
                        startActivity(intent)
                    }
                })
                // The grid is revealed only after every row has parsed.
                rec_syl.visibility = View.VISIBLE
                rec_syl.adapter=adp

            } else {
                // getString throws if "msg" is absent, so a failure reply without a message ends
                // in the JSON error below.
                val msg = response.getString("msg")
                showShortToast(this, msg)
            }
        } catch (e: Exception) {
            // Any parsing failure, including a missing "data" array, is shown to the user as a
            // JSON error.
            e.printStackTrace()
            showJSONError(this)
        }
    }
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this,error)
        progressBar.visibility = View.GONE
        showServerError(this)
    }
    /**
     * Home goes back and the add item opens the syllabus form. Returning false for other items
     * leaves them to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
       if(item.itemId==android.R.id.home)
       {
           onBackPressed()
           return true
       }
        else if(item.itemId==R.id.action_add_homework){
           startActivity(Intent(this,ActivityAddSyllabus::class.java))
           return true
       }
       return false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Reuses the add_homework menu resource, whose action_add_homework item is checked above.
        menuInflater.inflate(R.menu.add_homework,menu)
        return true
    }

}
