/*
 * Shows a student's results screen with a toolbar that has an up arrow, a CompoundCal calendar
 * with a fixed set of coloured date markers, and a WebView that loads a results page picked from
 * an exam spinner. onCreate reads the login values idno, session, school_id and class from the
 * "login" preferences once. The spinner listener captures those values, builds three query URLs on
 * every selection and loads one of them by position. The calendar markers come from makeEvent, and
 * createWebPrintJob can send a WebView's current page to the system print service.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.support.annotation.RequiresApi
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.AdapterView
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter
import com.jalrinix.vip.test.CompoundCal
import com.jalrinix.vip.test.EventModel
import com.jalrinix.vip.utils.showShortToast
import kotlinx.android.synthetic.main.activity_result.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

class ActivityResult : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Results"

        // Pattern MMyyyy parses "012019" as 1 January 2019 in the device's default time zone, and
        // that becomes the earliest date the calendar offers.
        com_cal.setMinDate(SimpleDateFormat("MMyyyy", Locale.getDefault()).parse("012019"))
        com_cal.setOnDateClickListener(object : CompoundCal.OnDateClickListener {
            override fun onDateClicked(date: Date) {
                showShortToast(date.toString())
            }
        })

        // makeEvent builds a new map on each call, and the calendar receives it only once, here.
        com_cal.setEvent(makeEvent())

        val webSettings = webview.settings
        // Together with useWideViewPort on the next line, the page lays out at its wide viewport
        // and opens zoomed out to fit the screen width.
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webview.settings.setSupportZoom(true)
        webview.settings.builtInZoomControls = true
        // Pinch zoom stays on through builtInZoomControls, while the on-screen zoom buttons are
        // hidden.
        webview.settings.displayZoomControls = false
        webview.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        webview.isScrollbarFadingEnabled = false

        // These values are read only once, so every URL the spinner builds later uses them even if
        // the stored login changes while this activity is open; a missing key puts an empty value
        // into the query string.
        val loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE)

        val idNo = loginPrefs.getString("idno", "")
        val session = loginPrefs.getString("session", "")
        val schoolId = loginPrefs.getString("school_id", "")
        val std = loginPrefs.getString("class", "")

        val adapter = BookTypeSpinnerAdapter(this, resources.getStringArray(R.array.exam_compact))
        spinner_exam.adapter = adapter

        // Android reports the initial selection once the adapter is set, so position 0 fires at
        // start and nothing loads until the user picks an exam.
        spinner_exam.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val term1 = "http://portal.school.example/api_new/student/result_term1.php?idno=$idNo&class=$std&school_id=$schoolId&session=$session"
                val term2 = "http://portal.school.example/api_new/student/result_term2.php?idno=$idNo&class=$std&school_id=$schoolId&session=$session"
                val term3 = "http://portal.school.example/api_new/student/result_final.php?idno=$idNo&class=$std&school_id=$schoolId&session=$session"
                // Position 0 is the prompt entry; 1-3 pick term 1, term 2 and final results
                when (position) {
                    // Positions with no branch, such as 0, leave the page the WebView already
                    // shows.
                    1 -> webview.loadUrl(term1)
                    2 -> webview.loadUrl(term2)
                    3 -> webview.loadUrl(term3)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Keys are yyyy-MM-dd date strings, and LinkedHashMap keeps insertion order, so the calendar
     * gets the markers in date order.
     */
    private fun makeEvent(): LinkedHashMap<String, EventModel> {
        val map = LinkedHashMap<String, EventModel>()
        map["2019-03-01"] = EventModel(Color.MAGENTA, Color.RED)
        map["2019-03-05"] = EventModel(Color.RED, Color.GRAY)
        map["2019-03-11"] = EventModel(Color.GREEN, Color.BLUE)
        map["2019-03-21"] = EventModel(Color.RED, Color.CYAN)
        return map
    }

    /**
     * Up calls onBackPressed and returns true to consume the event; every other item returns false
     * so normal menu handling continues.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    /**
     * The print framework calls used here exist from KitKat on; the as? cast yields null when the
     * service is not a PrintManager, and print is then skipped without an error.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun createWebPrintJob(webView: WebView) {

        // Get a PrintManager instance
        val printManager = this
            .getSystemService(Context.PRINT_SERVICE) as? PrintManager

        // This name labels the job in the system print queue; the adapter prints whatever page the
        // WebView holds at that moment, and the default attributes leave paper and layout to the
        // print dialog.
        val jobName = getString(R.string.app_name) + " Print Test"

        // Get a print adapter instance
        val printAdapter = webView.createPrintDocumentAdapter()

        // Create a print job with name and adapter instance
        printManager?.print(
            jobName,
            printAdapter,
            PrintAttributes.Builder().build()
        )

    }
}
