/*
 * Lets the user pick a class and, optionally, a section, then opens ActivityViewBusDetail for that
 * choice. onCreate sends one JSON-object request with code 100, but only when a connection is
 * available. The JSONObject callback fills the class spinner, with a placeholder at position 0,
 * and builds the section grid. The grid's tap listener writes the shared `section` field. The
 * button later reads that field together with the spinner selection and passes both on as intent
 * extras.
 */
package com.jalrinix.vip.admin_module

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import android.view.View

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter
import com.jalrinix.vip.teacher_module.adapter.recycler.SectionAdapter
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import kotlinx.android.synthetic.main.activity_bus_detail.*

import org.json.JSONArray
import org.json.JSONObject

class ActivityBusDetail : AppCompatActivity(), ResponseCallback {
    /**
     * Written only by the section grid's tap listener. If no section is tapped, it keeps its
     * initial value, and that value is what the button passes on.
     */
    private var section: String = ""
    /**
     * Hands string replies to the interface default. The only request made here is a JSON-object
     * request, so its reply arrives in the JSONObject overload below.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
       super.onLegitResponse( response, requestCode)
    }

    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
       super.onLegitResponse( response, requestCode)
    }

    /**
     * Only the toolbar up arrow is handled, and it acts as back. Any other item returns false so
     * that other handlers still get a chance.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bus_detail)
        setSupportActionBar(dashboard_toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Bus Detail"

        grid_rec.setHasFixedSize(true)
        // Sections are laid out four per row, so eight sections fill two rows.
        grid_rec.layoutManager = GridLayoutManager(this, 4)

        // With no connection, nothing is requested and the spinner never gets an adapter. Its
        // selected position then never exceeds 0, so the button only shows the toast.
        if (hasInternet(this)) {
            VolleyHandler.addRequestWithoutPostParam(
                this,
                "http://api.school.example/api_new/faculty/app-student-class.php", 100, VolleyHandler.JSON_OBJECT_REQUEST
            )


        }

        see_data.setOnClickListener {
            // Position 0 is the placeholder added in the response handler, so any position above 0
            // is a real class. For example, classes ["A","B"] become [placeholder,"A","B"], and
            // position 2 sends "A"'s neighbour "B".
            if (class_spinner.selectedItemPosition > 0) {
                val intent = Intent(this, ActivityViewBusDetail::class.java)
                intent.putExtra("class", class_spinner.selectedItem.toString())
                intent.putExtra("section", section)
                startActivity(intent)
            } else {
                showShortToast(this, "Please select class")
            }
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        try {
            // optInt gives 0 when "status" is missing, which sends the reply to the else branch.
            // There, getString throws if "msg" is also absent, and the catch reports a JSON error.
            val status = response.optInt("status")

            if (status == 1) {
                if (requestCode == 100) {
                   val classList=ArrayList<String>()
                    val sectionList=ArrayList<String>()
                    // These getters throw when "data", "class" or "section" is missing, so a
                    // partial payload reaches the catch instead of leaving a half-built screen.
                    val data=response.getJSONObject("data")
                    val classArray=data.getJSONArray("class")
                    val sectionArray=data.getJSONArray("section")

                    for (i in 0 until classArray.length()) {
                        classList.add(classArray.getString(i))
                    }

                    for (i in 0 until sectionArray.length()) {
                        sectionList.add(sectionArray.getString(i))
                    }

                    // The placeholder is inserted after the copy, which shifts the real classes to
                    // positions 1..n. The button's check depends on this.
                    classList.add(0,"Please select class")
                    class_spinner.adapter= BookTypeSpinnerAdapter(this, classList.toTypedArray())

                    // With no sections, the grid and its label are hidden, so `section` cannot
                    // change and keeps its initial value.
                    if(sectionList.isEmpty())
                    {
                        section_text.visibility=View.GONE
                        grid_rec.visibility=View.GONE
                    }else{
                        section_text.visibility=View.VISIBLE
                        grid_rec.visibility=View.VISIBLE
                        val sectionAdapter= SectionAdapter(sectionList)
                        sectionAdapter.setOnItemTapListener(object : SectionAdapter.OnItemTapListener{
                            // Each tap overwrites the previous choice, so the last section tapped
                            // is the one sent.
                            override fun onTap(sectionName: String) {
                                section=sectionName
                            }
                        })
                        grid_rec.adapter=sectionAdapter
                    }

                }
            }else{
                val msg = response.getString("msg")
                showShortToast(this, msg)
            }

        } catch (e:Exception){
            // Any exception in the parsing above ends up here, including a wrong element type
            // inside the arrays.
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        // Every network failure gets the same generic message, whatever the request code.
        showServerError(this)
    }

}
