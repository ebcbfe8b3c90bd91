/*
 * Lets the user choose a class, an optional section and a month, then opens ActivityViewDue with
 * those choices as extras. onCreate sets up the toolbar, the four-column section grid and the
 * month spinner. When hasInternet reports a connection, it also asks for class and section lists
 * under request code 100. onLegitResponse fills the class spinner and section grid from that
 * reply. The section field is shared state: taps in the grid write it, and the see-data button
 * reads it.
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
import com.jalrinix.vip.adapter.spinner.MonthSpinnerAdapter
import com.jalrinix.vip.teacher_module.adapter.recycler.SectionAdapter
import com.jalrinix.vip.utils.MONTH_MAP_SIMPLE
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.activity_dues.*
import org.json.JSONArray
import org.json.JSONObject

class ActivityDues : AppCompatActivity(), ResponseCallback {
    /**
     * Last tapped section name. It stays empty when no section is tapped or the grid is hidden,
     * and that empty value is what gets sent.
     */
    private var section = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dues)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Dues"
        grid_rec.setHasFixedSize(true)
        grid_rec.layoutManager = GridLayoutManager(this, 4)
        month_spinner.adapter = MonthSpinnerAdapter(this)
        // Without a connection no request is made, so the class spinner never gets an adapter and
        // the button can only show the class prompt.
        if (hasInternet(this)) {
            VolleyHandler.addRequestWithoutPostParam(
                this,
                "http://portal.school.example/api_new/faculty/app-student-class.php",
                100,
                VolleyHandler.JSON_OBJECT_REQUEST
            )
        }
        see_data.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Position 0 is the placeholder inserted in onLegitResponse, so only positions
                // from 1 up are real classes.
                if (class_spinner.selectedItemPosition > 0) {
                    // Position 0 of the month spinner is treated as no choice.
                    if (month_spinner.selectedItemPosition != 0) {
                        val intent = Intent(this@ActivityDues, ActivityViewDue::class.java)
                        intent.putExtra("class", class_spinner.selectedItem.toString())
                        intent.putExtra("section", section)
                        // The selected month label is looked up in MONTH_MAP_SIMPLE, and the
                        // looked-up value is sent as a string.
                        intent.putExtra("month", MONTH_MAP_SIMPLE[month_spinner.selectedItem.toString()].toString())
                        startActivity(intent)
                    } else {
                        showShortToast(this@ActivityDues, "Please select month")
                    }
                } else {
                    showShortToast(this@ActivityDues, "Please select class")
                }
            }

        })
    }


    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        try {
            // Any status other than 1 counts as failure and shows the server's msg. If msg is
            // absent, getString throws and the catch shows the JSON error.
            if (response.optInt("status") == 1) {
                if (requestCode == 100) {
                    var classList = ArrayList<String>()
                    val sectionList = ArrayList<String>()
                    val obj = response.getJSONObject("data")
                    val arr = obj.getJSONArray("class")
                    val arr2 = obj.getJSONArray("section")
                    // For an empty array the range 0..-1 is empty, so nothing is added.
                    for (i in 0..(arr.length() - 1)) {
                        classList.add(arr.getString(i))
                    }
                    for (i in 0..(arr2.length() - 1)) {
                        sectionList.add(arr2.getString(i))
                    }
                    // The placeholder goes in after parsing, so ["V","VI"] becomes ["Please select
                    // class","V","VI"]. This shift is why the click handler needs position > 0.
                    classList.add(0, "Please select class")
                    class_spinner.adapter = BookTypeSpinnerAdapter(this, classList.toTypedArray())
                    // With no sections, the label and grid are hidden and section stays unset.
                    if (sectionList.isEmpty()) {
                        section_text.visibility = View.GONE
                        grid_rec.visibility = View.GONE
                    } else {
                        section_text.visibility = View.VISIBLE
                        grid_rec.visibility = View.VISIBLE
                        val adapter = SectionAdapter(sectionList)
                        adapter.setOnItemTapListener(object : SectionAdapter.OnItemTapListener {
                            override fun onTap(sectionName: String) {
                                // Each tap overwrites the previous choice, and there is no way to
                                // clear it.
                                section = sectionName
                            }
                        })
                        grid_rec.adapter = adapter
                    }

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

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        // Every network failure gets the same message, whatever the request code.
        showServerError(this)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar Up arrow acts as Back; returning false for other items leaves them to
        // default handling.
        if (item.itemId == android.R.id.home) {
            this.onBackPressed()
        } else {
            return false
        }
        return true
    }


}
