/*
 * Lets the user pick a start and end date and, once the range is valid, loads a web page built
 * from those dates into the embedded web view. Both date fields share one DateSelector, and the
 * two are told apart by request codes 100 (from) and 200 (to). Each pick arrives through two
 * callbacks: onDateSelected stores the display text and a parsed Date, and onRawDateSet stores
 * separate day, month and year strings for the query. Pressing "see data" checks the Date objects
 * but builds the query from the raw strings plus the session and school id stored under
 * "admin_login". Both sets of state are saved across recreation, and restoring a valid range
 * reloads the page.
 */
package com.jalrinix.vip.admin_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.webkit.WebView
import com.jalrinix.vip.R
import com.jalrinix.vip.admin_module.adapter.recycler.FeeCollectionAdapter
import com.jalrinix.vip.utils.GENERIC_DATE_FORMAT
import com.jalrinix.vip.utils.date_selector.DateSelector
import com.jalrinix.vip.utils.date_selector.OnDateSelectedListener
import com.jalrinix.vip.utils.showShortToast
import kotlinx.android.synthetic.main.activity_fee_collection.*
import java.util.Date
import java.util.Locale

class ActivityFeeCollection : AppCompatActivity(), OnDateSelectedListener {

    /**
     * Raw day, 1-based month and year strings filled by onRawDateSet and sent unpadded as query
     * values, so 5 March becomes "5", "3". They stay empty until a date is picked.
     */
    private var fromDate = ""
    private var fromMonth = ""
    private var fromYear = ""
    private var toDate = ""
    private var toMonth = ""
    private var toYear = ""

    /**
     * The parsed picks are used only for the null checks and the ordering check; null means that
     * side has not been chosen yet.
     */
    private var fromDateObj: Date? = null
    private var toDateObj: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_collection)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        app_title.text = "Fee Collection"

        rec_fee_collection.setHasFixedSize(true)
        rec_fee_collection.layoutManager = LinearLayoutManager(this@ActivityFeeCollection)
        rec_fee_collection.adapter = FeeCollectionAdapter()
        rec_fee_collection.addItemDecoration(DividerItemDecoration(this@ActivityFeeCollection, DividerItemDecoration.VERTICAL))

        // Session and school id are read once here and captured by the click listener, so later
        // changes to these preferences are not seen until the activity is recreated.
        val prefs = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
        prefs.getString("id", "")
        val sessionValue = prefs.getString("session", "")
        val schoolId = prefs.getString("school_id", "")

        val selector = DateSelector(this@ActivityFeeCollection)

        // Fits the page to the screen width and allows pinch zoom without on-screen zoom buttons;
        // scrollbars overlay the content and do not fade.
        webview.settings.loadWithOverviewMode = true
        webview.settings.useWideViewPort = true
        webview.settings.setSupportZoom(true)
        webview.settings.builtInZoomControls = true
        webview.settings.displayZoomControls = false
        webview.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        webview.isScrollbarFadingEnabled = false

        // Request code 100 picks the "from" date, 200 the "to" date
        from_date.setOnClickListener { selector.chooseDate("dd-MM-yyyy", Locale.getDefault(), 100, false) }
        to_date.setOnClickListener { selector.chooseDate("dd-MM-yyyy", Locale.getDefault(), 200, false) }

        // Until a date is picked, both fields hint today's date in GENERIC_DATE_FORMAT.
        from_date.hint = GENERIC_DATE_FORMAT.format(Date())
        to_date.hint = GENERIC_DATE_FORMAT.format(Date())

        see_data.setOnClickListener {
            // Checks run in a fixed order: missing from date, missing to date, then from after to.
            // compareTo returns 0 for equal dates, so a one-day range passes.
            if (fromDateObj == null) {
                showShortToast(this@ActivityFeeCollection, "Please select from date")
            } else if (toDateObj == null) {
                showShortToast(this@ActivityFeeCollection, "Please select to date")
            } else if (fromDateObj!!.compareTo(toDateObj) > 0) {
                showShortToast(this@ActivityFeeCollection, "wrong date")
            } else {
                // The query uses the raw strings rather than the Date objects, so it relies on
                // onRawDateSet having run for the same picks.
                webview.loadUrl(
                    "http://vip.school-portal.example/api_new/admin/collection_sheet.php?fdate=" + fromDate
                        + "&fmonth=" + fromMonth
                        + "&fyear=" + fromYear
                        + "&tdate=" + toDate
                        + "&tmonth=" + toMonth
                        + "&tyear=" + toYear
                        + "&session=" + sessionValue
                        + "&school_id=" + schoolId
                )
            }
        }
    }

    /**
     * Dates are stored as formatted strings and left out when null, so restore can tell an unset
     * side from a set one.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if (outState != null) {
            outState.putString("fromDate", fromDate)
            outState.putString("fromMonth", fromMonth)
            outState.putString("fromYear", fromYear)
            outState.putString("toDate", toDate)
            outState.putString("toMonth", toMonth)
            outState.putString("toYear", toYear)

            if (fromDateObj != null) {
                outState.putString("fromDateObj", GENERIC_DATE_FORMAT.format(fromDateObj))
            }

            if (toDateObj != null) {
                outState.putString("toDateObj", GENERIC_DATE_FORMAT.format(toDateObj))
            }
        }
    }

    /**
     * This runs after onCreate, so the views and web view are already set up when the labels and
     * page are restored here.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            fromDate = savedInstanceState.getString("fromDate", "")
            fromMonth = savedInstanceState.getString("fromMonth", "")
            fromYear = savedInstanceState.getString("fromYear", "")
            toDate = savedInstanceState.getString("toDate", "")
            toMonth = savedInstanceState.getString("toMonth", "")
            toYear = savedInstanceState.getString("toYear", "")

            val fromDateObjString = savedInstanceState.getString("fromDateObj", null)
            if (fromDateObjString != null) {
                fromDateObj = GENERIC_DATE_FORMAT.parse(fromDateObjString)
                from_date.text = fromDateObjString
            }

            val toDateObjString = savedInstanceState.getString("toDateObj", null)
            if (toDateObjString != null) {
                toDateObj = GENERIC_DATE_FORMAT.parse(toDateObjString)
                to_date.text = toDateObjString
            }

            // This applies the same ordering rule as the button, but a partial or reversed range
            // loads nothing and shows no message.
            if (fromDateObj != null && toDateObj != null) {
                if (fromDateObj!!.compareTo(toDateObj) <= 0) {
                    val prefs = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
                    val sessionValue = prefs.getString("session", "")
                    val schoolId = prefs.getString("school_id", "")

                    webview.loadUrl(
                        "http://vip.school-portal.example/api_new/admin/collection_sheet.php?fdate=" + fromDate
                            + "&fmonth=" + fromMonth
                            + "&fyear=" + fromYear
                            + "&tdate=" + toDate
                            + "&tmonth=" + toMonth
                            + "&tyear=" + toYear
                            + "&session=" + sessionValue
                            + "&school_id=" + schoolId
                    )
                }
            }
        }
    }

    /**
     * Request codes other than 100 and 200 are ignored. The text shown is the picker's string, and
     * the Date is parsed with GENERIC_DATE_FORMAT.
     */
    override fun onDateSelected(date: String?, requestCode: Int) {
        when (requestCode) {
            100 -> {
                from_date.text = date
                fromDateObj = GENERIC_DATE_FORMAT.parse(date)
            }
            200 -> {
                to_date.text = date
                toDateObj = GENERIC_DATE_FORMAT.parse(date)
            }
        }
    }

    /**
     * The incoming month is 0-based, so month 0 becomes "1" for January. Day and month are not
     * zero-padded.
     */
    override fun onRawDateSet(year: Int, month: Int, dayOfMonth: Int, requestCode: Int) {
        when (requestCode) {
            100 -> {
                fromDate = dayOfMonth.toString()
                fromMonth = (month + 1).toString()
                fromYear = year.toString()
            }
            200 -> {
                toDate = dayOfMonth.toString()
                toMonth = (month + 1).toString()
                toYear = year.toString()
            }
        }
    }

    /**
     * Only the toolbar's up arrow is handled; it acts as back. Any other item returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
