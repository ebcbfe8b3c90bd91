/*
 * Lets a teacher pick a class, a section and a date within the academic session, then opens
 * ActivitySubmitAttendance with those three values as extras. onCreate bounds the calendar view
 * from the "session" string in the teacher_login preferences, wires the chips and the proceed
 * button, and sends one network request. Its reply arrives in onLegitResponse or onErrorResponse
 * and fills the class spinner and the section grid. A grid tap stores the section text, while the
 * four chips only toggle their own highlight in sectionMap. The proceed handler reads selectedDate
 * and section.
 */
package com.jalrinix.vip.teacher_module

import android.content.Context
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
import com.jalrinix.vip.utils.GENERIC_DATE_FORMAT
import com.jalrinix.vip.utils.SERVER_DATE_FORMAT
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_mark_attendance.*

import org.json.JSONObject

class ActivityMarkAttendance : AppCompatActivity(), View.OnClickListener, ResponseCallback {

    private var progress: android.app.ProgressDialog?= null
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Tracks which of the four section chips is highlighted; onClick keeps at most one entry true.
     */
    private val sectionMap = mutableMapOf<Int, Boolean>(
            R.id.sec_0 to false,
            R.id.sec_1 to false,
            R.id.sec_2 to false,
            R.id.sec_3 to false
    )
    /**
     * Set only by the SectionAdapter tap listener and passed on as is, so it stays empty if no
     * grid cell is tapped.
     */
    private var section: String = ""
    /**
     * Server-format date sent to the next screen; it holds today until the calendar view reports a
     * change.
     */
    private var selectedDate: String = SERVER_DATE_FORMAT.format(System.currentTimeMillis())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_attendance)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Mark Attendance"

        val prefs = getSharedPreferences("teacher_login", Context.MODE_PRIVATE)
        // Expects two years joined by a hyphen, so years[0] is the first year and years[1] the
        // second.
        val years = prefs.getString("session", "")?.split("-")

        // Created before the request below so that progress?.show() has a dialog to show.
        createProgressDialog()

        if (years != null) {
            // Session runs from 1 April of the first year to the end of March of the second
            calendar.set(years[0].toInt(), Calendar.APRIL, 1)
            // The time-of-day fields come from getInstance and carry into minDate and maxDate.
            cal.minDate = calendar.timeInMillis

            // The calendar is still in April from the call above, so moving it to March first
            // makes getActualMaximum measure March rather than April.
            calendar.set(years[1].toInt(), Calendar.MARCH, 1)
            //Set maximum date
            val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            calendar.set(years[1].toInt(), Calendar.MARCH, maxDay)
            cal.maxDate = calendar.timeInMillis
        }
        date.text = GENERIC_DATE_FORMAT.format(System.currentTimeMillis())
        // Reuses the shared calendar, so the bounds computed above are overwritten, but they are
        // already stored in minDate and maxDate; month arrives zero-based, as Calendar expects.
        cal.setOnDateChangeListener { _, year, month, dayOfMonth ->
            calendar.set(year, month, dayOfMonth)
            selectedDate = SERVER_DATE_FORMAT.format(calendar.time)
            date.text = GENERIC_DATE_FORMAT.format(calendar.time)
        }

        sec_0.setOnClickListener(this)
        sec_1.setOnClickListener(this)
        sec_2.setOnClickListener(this)
        sec_3.setOnClickListener(this)

        proceed_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Position 0 is the placeholder inserted in onLegitResponse, so only a real class
                // passes.
                if (class_spinner.selectedItemPosition <= 0) {
                    showShortToast(this@ActivityMarkAttendance, "Please select class to proceed")
                } else {
                    sectionMap.forEach {
                        if (it.value) {
                            return@forEach
                        }
                    }
                    // The class extra is the spinner item's toString text; section and date come
                    // from the fields.
                    val intent = Intent(this@ActivityMarkAttendance, ActivitySubmitAttendance::class.java)
                    intent.putExtra("class", class_spinner.selectedItem.toString())
                    intent.putExtra("section", section)
                    intent.putExtra("date", selectedDate)
                    startActivity(intent)
                }
            }

        })

        // Without a connection no request is sent, so the spinner gets no adapter.
        if (hasInternet(this)) {
            progress?.show()
            // Request code 100 is handed back to both callbacks, which ignore it.
            VolleyHandler.addRequestWithoutPostParam(this,
                    "http://api.example/api_new/faculty/app-student-class.php", 100, VolleyHandler.JSON_OBJECT_REQUEST)

        }

        grid.setHasFixedSize(true)
        // Four section cells per row.
        grid.layoutManager = GridLayoutManager(this, 4)
    }

    /**
     * Resets every child of section_host to blue first, then re-highlights at most one. For
     * example, with sec_1 selected, tapping sec_1 matches selectedId, sets its entry false and
     * leaves it blue, while tapping sec_2 makes sec_2 the only true entry.
     */
    override fun onClick(view: View?) {
        (0 until section_host.childCount).forEach {
            (section_host.getChildAt(it)).setBackgroundResource(R.drawable.chip_blue_slim)
        }
        if (view != null) {
            // Id of the currently selected section chip, 0 when none is selected
            val selectedId = sectionMap.entries.firstOrNull { it.value }?.key ?: 0
            if (view.id == selectedId) {
                view.setBackgroundResource(R.drawable.chip_blue_slim)
                sectionMap[selectedId] = false
                return
            }
            view.setBackgroundResource(R.drawable.chip_orange_slim)
            // Only values of existing keys are written during the loop, so the map's keys never
            // change while it is iterated.
            sectionMap.forEach {
                sectionMap[it.key] = it.key == view.id
            }
        }

    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this@ActivityMarkAttendance, response)
        // Dismissed before parsing so that a parse failure still clears the dialog.
        dismissProgressDialog()
        try {
            // optInt gives 0 when status is missing, which leads to the else branch; there
            // getString throws if msg is also absent, landing in the catch.
            if (response.optInt("status") == 1) {
                val classNames = ArrayList<String>()
                val sectionList = ArrayList<String>()

                val data = response.getJSONObject("data")
                val classList = data.getJSONArray("class")
                val jsectionList = data.getJSONArray("section")
                for (i in 0 until classList.length()) {
                    classNames.add(classList.getString(i))
                }
                for (i in 0 until jsectionList.length()) {
                    sectionList.add(jsectionList.getString(i))
                }

                // Inserting the prompt at index 0 shifts the server classes to positions 1 to n.
                classNames.add(0, "Please select class")
                class_spinner.adapter = BookTypeSpinnerAdapter(this, classNames.toTypedArray())

                // An empty section array hides both the label and the grid, leaving section empty.
                if (sectionList.isEmpty()) {
                    section_text.visibility = View.GONE
                    grid.visibility = View.GONE
                } else {
                    section_text.visibility = View.VISIBLE
                    grid.visibility = View.VISIBLE

                    val adapter = SectionAdapter(sectionList)
                    adapter.setOnItemTapListener(object : SectionAdapter.OnItemTapListener {
                        override fun onTap(s: String) {
                            // The latest tap overwrites any earlier choice.
                            section = s
                        }
                    })

                    grid.adapter = adapter
                }

            } else {
                showShortToast(this@ActivityMarkAttendance, response.getString("msg"))
            }

        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        // The dialog is cleared on failure just as on success.
        dismissProgressDialog()
        showServerError(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        // Any other menu item is reported as unhandled.
        return false
    }

    private fun createProgressDialog() {
        progress = android.app.ProgressDialog(this)
        progress?.isIndeterminate = true
        // Not cancelable, so the user cannot close it while the request runs; only
        // dismissProgressDialog closes it.
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        progress?.setTitle("Loading Data")
    }

    private fun dismissProgressDialog() {
        // Dismisses only a dialog that is showing, so repeat calls do nothing.
        progress?.apply {
            if (this.isShowing) {
                this.dismiss()
            }
        }
    }
}
