/*
 * Shows the current student's timetable as a list of images loaded from the server. onCreate sets
 * up the toolbar and a vertical list, then, when a connection is available, reads session, class
 * and section from the "login" preferences and queues one JSON request. The result arrives through
 * onLegitResponse or onErrorResponse, and both hide the progress bar. A successful response fills
 * a TimetableAdapter with image URLs, and tapping one opens ActivityViewTimeTable with that URL
 * under the "img" extra.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.TimetableAdapter
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.activity_time_table.*

import org.json.JSONObject

class ActivityTimeTable : AppCompatActivity(), ResponseCallback {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_table)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text="Time Table"

        rec_img.setHasFixedSize(true)
        rec_img.layoutManager= LinearLayoutManager(this)

        // Offline, no request is queued, so neither callback runs and the progress bar is never
        // hidden.
        if(hasInternet(this)){
            val sharedPreferences=getSharedPreferences("login", Context.MODE_PRIVATE)
            // Missing keys fall back to empty strings, and those empty values still go into the
            // query string.
            val session=sharedPreferences.getString("session","")
            val classId=sharedPreferences.getString("class","")
            val sectionId=sharedPreferences.getString("section","")
            // Request code 100 comes back in both callbacks, but this activity never checks it.
            VolleyHandler.addRequestWithoutPostParam(this,"http://school.example/api_new/student/app-timetable-view.php?session=$session&class=$classId&section=$sectionId",100,VolleyHandler.JSON_OBJECT_REQUEST)
        }else{
            showInternetUnavailable(this)
        }

    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this,response)
        progressBar.visibility=View.GONE
        try {
            // optInt gives 0 when "status" is absent, so that case takes the else branch. There,
            // getString throws if "msg" is also missing, and the catch shows the JSON error.
            if (response.optInt("status") == 1) {
                val arr=response.getJSONArray("data")
                val imgUrls=ArrayList<String>()
                // Rows keep the array's order, so a "data" array of three entries gives three rows
                // in that order.
                for(i in 0 until arr.length()){
                    imgUrls.add(arr.getString(i))
                }
                val adapter= TimetableAdapter(imgUrls)
                adapter.setOnItemTapListener(object :TimetableAdapter.OnItemTapListener{
                    // The adapter passes in the URL of the tapped row, and that URL is forwarded
                    // unchanged to the viewer screen.
                    override fun onTap(imgURL: String) {
                        val intent=Intent(this@ActivityTimeTable,ActivityViewTimeTable::class.java)
                        intent.putExtra("img",imgURL)
                        startActivity(intent)
                    }

                })
                // The adapter is attached only on success, so any failure leaves the list empty.
                rec_img.adapter=adapter
            }else{
                val msg=response.getString("msg")
                showShortToast(this,msg)
            }
        }catch (e:Exception){
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this,error)
        progressBar.visibility=View.GONE
        showServerError(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
         // Only the toolbar's up arrow is handled here. Returning false lets other menu items fall
         // through.
         when(item.itemId){
            android.R.id.home->{
               onBackPressed()
                return true
            }
        }
        return false
    }
}
