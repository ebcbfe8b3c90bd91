/*
 * Shows the logged-in student's transport details in three panels: bus stop, driver with
 * conductor, and incharge. Three icons switch between the panels, and each click marks its own
 * icon as selected and hides the other two panels. onCreate wires the icons and, if online,
 * requests bus details using idno, session and school_id from the "login" preferences.
 * onLegitResponse stores every field in the activity's string properties and fills only the stop
 * panel. The driver and incharge panels copy those properties on each icon tap, so a tap before
 * the response arrives shows empty text.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.activity_transport.*

import org.json.JSONObject

class ActivityTransport : AppCompatActivity(),ResponseCallback{

    /**
     * These cached response values start empty and change only when a successful response is
     * parsed. The panel methods read them later.
     */
    var busName=""
    var busNum=""
    var busRout=""
    var busPoint=""
    var dropPoint=""

    var inchargeName=""
    var inchargeNum=""
    var driverName=""
    var driverNum=""
    var conductName=""
    var conductNum=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transport)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text="Transport"

        // This listener only switches visibility and icons. The stop panel's text is set by
        // busStop from the response handler, not on tap.
        im_bus_stop.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                im_bus_stop.setImageResource(R.drawable.ic_bus_selected_50dp)
                bus_stop_lay.visibility=View.VISIBLE
                im_driver.setImageResource(R.drawable.ic_driver_unselected_50dp)
                bus_driver_lay.visibility=View.GONE
                im_incharge.setImageResource(R.drawable.ic_incharge_unselected_50dp)
                bus_incharge_lay.visibility=View.GONE
            }

        })

        im_driver.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                im_driver.setImageResource(R.drawable.ic_driver_selected_50dp)
                bus_driver_lay.visibility=View.VISIBLE
                im_bus_stop.setImageResource(R.drawable.ic_bus_unselected_50dp)
                bus_stop_lay.visibility=View.GONE
                im_incharge.setImageResource(R.drawable.ic_incharge_unselected_50dp)
                bus_incharge_lay.visibility=View.GONE
                // Text is copied from the cached properties on every tap, so a tap after the
                // response shows the loaded values.
                driver()
            }

        })

        im_incharge.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                im_incharge.setImageResource(R.drawable.ic_incharge_selected_50dp)
                bus_incharge_lay.visibility=View.VISIBLE
                im_bus_stop.setImageResource(R.drawable.ic_bus_unselected_50dp)
                bus_stop_lay.visibility=View.GONE
                im_driver.setImageResource(R.drawable.ic_driver_unselected_50dp)
                bus_driver_lay.visibility=View.GONE
                incharge()
            }

        })
        // With no else branch, an offline start sends no request and gives no message, and all
        // panels stay empty.
        if(hasInternet(this)){
            val sharedPreferences=getSharedPreferences("login", Context.MODE_PRIVATE)
            val idno=sharedPreferences.getString("idno","")
            val session=sharedPreferences.getString("session","")
            val schoolId=sharedPreferences.getString("school_id","")
            VolleyHandler.addRequestWithoutPostParam(this,"http://school.example/api_new/student/app-busDetail.php?idno=$idno&session=$session&school_id=$schoolId",100,VolleyHandler.JSON_OBJECT_REQUEST)
        }
    }

    fun busStop(){
        pick_route.text= busPoint
        drop_route.text= busPoint
    }
    fun driver(){
        driver_name.text= driverName
        driver_mob.text= driverNum
        conduct_name.text= conductName
        conduct_mob.text= conductNum
    }
    fun incharge(){
        incharge_name.text= inchargeName
        incharge_mob.text= inchargeNum
    }

    /**
     * Request code 100 from onCreate is the only request, so requestCode is ignored.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this,response)
        try {
            // optInt returns 0 for a missing "status", which sends the response to the else
            // branch. A missing "msg" there throws and ends in the JSON error.
            if (response.optInt("status") == 1) {
                // Assignments run in order, and getString throws at the first missing key. For
                // example, if "bus_no" is absent, busPoint, dropPoint, busName and busRout are
                // updated, the rest keep their old values, and busStop is skipped.
                val jsonObject=response.getJSONObject("data")
                busPoint=jsonObject.getString("pickup_root")
                dropPoint=jsonObject.getString("pickup_root")
                busName=jsonObject.getString("bus_name")
                busRout=jsonObject.getString("bus_root")
                busNum=jsonObject.getString("bus_no")
                inchargeName=jsonObject.getString("incharge_name")
                inchargeNum=jsonObject.getString("incharge_no")
                driverName=jsonObject.getString("driver_name")
                driverNum=jsonObject.getString("driver_no")
                conductName=jsonObject.getString("conductor_name")
                conductNum=jsonObject.getString("conductor_no")
                // Only the stop panel is filled here. The other two panels are filled by driver
                // and incharge when their icons are tapped.
                busStop()
            }else{
                val msg=response.getString("msg")
                showLongToast(this,msg)
            }
        }catch (e:Exception){
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        // The error is not logged here, unlike in the timetable screen. Only the generic server
        // error is shown.
        showServerError(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts as back. Any other item returns false so the default handling can run.
        when(item.itemId){
            android.R.id.home->{
                onBackPressed()
                return true
            }
        }
        return false
    }
}
