/*
 * Fetches lists of classes and sections once at creation, then lets the user choose a class from a
 * spinner and, optionally, a section from a four-column grid before opening
 * ActivityViewHostelDetail. The request is sent only when hasInternet reports a connection. Its
 * reply arrives through onLegitResponse or onErrorResponse under request code 100. A field keeps
 * the section from the grid's last tap, and the button passes it along with the class as intent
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
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import kotlinx.android.synthetic.main.activity_hostel_detail.*
import org.json.JSONObject

class ActivityHostelDetail : AppCompatActivity(), ResponseCallback {

    /**
     * Empty until a section is tapped. It is sent empty if no section was tapped, including when
     * the grid is hidden because the server returned no sections.
     */
    private var section = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hostel_detail)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        app_title.text = "Hostel Detail"

        grid_rec.setHasFixedSize(true)
        grid_rec.layoutManager = GridLayoutManager(this@ActivityHostelDetail, 4)

        // Without a connection no request is made and the spinner gets no adapter. The button then
        // only shows the "select class" toast, because an empty spinner reports no position above
        // 0.
        if (hasInternet(this@ActivityHostelDetail)) {
            VolleyHandler.addRequestWithoutPostParam(this@ActivityHostelDetail, "http://vip.school-portal.example/api_new/faculty/app-student-class.php", 100, VolleyHandler.JSON_OBJECT_REQUEST)
        }

        see_data.setOnClickListener {
            // Position 0 holds the placeholder, so only positions above 0 are real classes.
            if (class_spinner.selectedItemPosition > 0) {
                val intent = Intent(this@ActivityHostelDetail, ActivityViewHostelDetail::class.java)
                intent.putExtra("class", class_spinner.selectedItem.toString())
                intent.putExtra("section", section)
                startActivity(intent)
            } else showShortToast(this@ActivityHostelDetail, "Please select class")
        }
    }

    /**
     * Every failed request shows the same server error, whatever its request code.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showServerError(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this@ActivityHostelDetail, response)
        try {
            // Any status other than 1 shows the server's "msg". If "msg" is missing, getString
            // throws and the catch below reports a JSON error.
            if (response.optInt("status") == 1) {
                when (requestCode) {
                    100 -> {
                        val allClass = ArrayList<String>()
                        val allSection = ArrayList<String>()

                        val data = response.getJSONObject("data")
                        val classDetails = data.getJSONArray("class")
                        val sectionDetails = data.getJSONArray("section")

                        // Each array entry is read as a string, in server order.
                        for (i in 0 until classDetails.length())
                            allClass.add(classDetails.getString(i))

                        for (i in 0 until sectionDetails.length())
                            allSection.add(sectionDetails.getString(i))

                        // Placeholder entry at position 0, rejected when "see data" is tapped
                        allClass.add(0, "Please select class")

                        class_spinner.adapter = BookTypeSpinnerAdapter(this@ActivityHostelDetail, allClass.toTypedArray())

                        // An empty section list hides both the label and the grid, so only a class
                        // can be chosen.
                        if (allSection.isEmpty()) {
                            section_text.visibility = View.GONE
                            grid_rec.visibility = View.GONE
                        } else {
                            section_text.visibility = View.VISIBLE
                            grid_rec.visibility = View.VISIBLE

                            val sectionAdapter = SectionAdapter(allSection)
                            sectionAdapter.setOnItemTapListener(object :SectionAdapter.OnItemTapListener{
                                override fun onTap(sectionName: String) {
                                    // The last tapped section wins. It is not cleared when the
                                    // class changes.
                                    section = sectionName
                                }
                            })
                            grid_rec.adapter = sectionAdapter
                        }

                    }
                }
            } else showShortToast(this@ActivityHostelDetail, response.getString("msg"))
        } catch (e: Exception) {
            // Any failure while parsing or filling the views lands here, such as a missing "data",
            // "class" or "section" key. The screen may then be only partly filled.
            e.printStackTrace()
            showJSONError(this@ActivityHostelDetail)
        }
    }
}
