/*
 * Shows a server-generated expense sheet for a chosen date range in a WebView, using the session
 * and school id from the admin_login shared preferences. Two buttons open a DateSelector, and its
 * callbacks, keyed by request code, store the picked day as a Date and as separate day, month and
 * year strings. The show button checks that both dates are set and that the start is not after the
 * end, then loads the sheet with both dates in the server format. Picked values go into the
 * saved-instance Bundle and come back on restore, which also reloads the sheet when the restored
 * range is valid.
 */
package com.jalrinix.vip.admin_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.webkit.WebView
import com.jalrinix.vip.R
import com.jalrinix.vip.utils.GENERIC_DATE_FORMAT
import com.jalrinix.vip.utils.SERVER_DATE_FORMAT
import com.jalrinix.vip.utils.date_selector.DateSelector
import com.jalrinix.vip.utils.date_selector.OnDateSelectedListener
import com.jalrinix.vip.utils.showShortToast
import kotlinx.android.synthetic.main.activity_expense_sheet.*
import java.util.Date
import java.util.Locale

class ActivityExpenseSheet : AppCompatActivity(), OnDateSelectedListener {

    /**
     * Null until the matching date is picked or restored; both the show button and the restore
     * path need both to be non-null before loading.
     */
    private var fromDateObj: Date? = null
    private var toDateObj: Date? = null

    /**
     * Filled by onRawDateSet and carried through the saved-instance Bundle; the sheet request is
     * built from the Date objects, not from these strings.
     */
    private var fromDate = ""
    private var fromMonth = ""
    private var fromYear = ""
    private var toDate = ""
    private var toMonth = ""
    private var toYear = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expense_sheet)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Expense Sheet"

        // Read once here and captured by the show button's click listener; restore reads them
        // again because it runs its own load.
        val adminSharedPreferences = getSharedPreferences("admin_login", Context.MODE_PRIVATE)

        val session = adminSharedPreferences.getString("session", "")
        val schoolId = adminSharedPreferences.getString("school_id", "")

        val dateSelector = DateSelector(this)

        // Wide viewport with overview mode fits the sheet to the screen width; pinch zoom is
        // allowed while the on-screen zoom buttons stay hidden.
        webview.settings.loadWithOverviewMode = true
        webview.settings.useWideViewPort = true
        webview.settings.setSupportZoom(true)
        webview.settings.setBuiltInZoomControls(true)
        webview.settings.setDisplayZoomControls(false)

        webview.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        webview.isScrollbarFadingEnabled = false

        // request code 100 = from date, 200 = to date
        from_date.setOnClickListener {
            dateSelector.chooseDate(
                "dd-MM-yyyy",
                Locale.getDefault(),
                100,
                false
            )
        }

        to_date.setOnClickListener {
            dateSelector.chooseDate(
                "dd-MM-yyyy",
                Locale.getDefault(),
                200,
                false
            )
        }

        // Until a date is picked, each field shows today's date in GENERIC_DATE_FORMAT as a hint.
        from_date.hint = GENERIC_DATE_FORMAT.format(Date())
        to_date.hint = GENERIC_DATE_FORMAT.format(Date())

        see_data.setOnClickListener {
            // Checks run in order: from date, then to date, then range, so only the first problem
            // is reported. Equal dates pass because only compareTo above zero is rejected; a from
            // date of the 10th with a to date of the 5th gives the wrong date toast.
            if (fromDateObj != null) {
                if (toDateObj != null) {
                    fromDateObj?.let {
                        if (it.compareTo(toDateObj) > 0) {
                            showShortToast(this, "wrong date")
                        } else {
                            webview.loadUrl("http://erp.example/api_new/admin/app-expance-sheet.php?session=$session&school_id=$schoolId&tfrom=${SERVER_DATE_FORMAT.format(fromDateObj)}&tto=${SERVER_DATE_FORMAT.format(toDateObj)}")
                        }
                    }
                } else {
                    showShortToast(this, "Please select to date")
                }
            } else {
                showShortToast(this, "Please select from date")
            }
        }
    }


    /**
     * The Date keys are written only when non-null, so restore detects a missing date by a null
     * lookup.
     */
    override fun onSaveInstanceState(outState: Bundle?)
    {
        super.onSaveInstanceState(outState)

        outState?.apply {
            putString("fromDate", fromDate)
            putString("fromMonth", fromMonth)
            putString("fromYear", fromYear)
            putString("toDate", toDate)
            putString("toMonth", toMonth)
            putString("toYear", toYear)

            fromDateObj?.let {
                putString(
                    "fromDateObj",
                    GENERIC_DATE_FORMAT.format(it)
                )
            }

            toDateObj?.let {
                putString(
                    "toDateObj",
                    GENERIC_DATE_FORMAT.format(it)
                )
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // Runs after onCreate, so the views and click listeners already exist when the button
        // texts are set here.
        savedInstanceState?.apply {
            fromDate = getString("fromDate", "")
            fromMonth = getString("fromMonth", "")
            fromYear = getString("fromYear", "")
            toDate = getString("toDate", "")
            toMonth = getString("toMonth", "")
            toYear = getString("toYear", "")

            // Each Date is rebuilt by parsing the GENERIC_DATE_FORMAT text it was saved as, and
            // that text goes back on its button.
            val fromDateObjString = getString("fromDateObj", null)
            if (fromDateObjString != null) {
                fromDateObj = GENERIC_DATE_FORMAT.parse(fromDateObjString)
                from_date.text = fromDateObjString
            }

            val toDateObjString = getString("toDateObj", null)
            if (toDateObjString != null) {
                toDateObj = GENERIC_DATE_FORMAT.parse(toDateObjString)
                to_date.text = toDateObjString
            }

            // Local copies of the fields let the null checks below smart-cast them to non-null
            // Date.
            val fromDateObj = this@ActivityExpenseSheet.fromDateObj
            val toDateObj = this@ActivityExpenseSheet.toDateObj

            if (fromDateObj != null && toDateObj != null) {
                // reload the sheet only for a valid range
                if (fromDateObj.compareTo(toDateObj) <= 0) {
                    val adminSharedPreferences = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
                    val session = adminSharedPreferences.getString("session", "")
                    val schoolId = adminSharedPreferences.getString("school_id", "")

                    webview.loadUrl("http://erp.example/api_new/admin/app-expance-sheet.php?session=$session&school_id=$schoolId&tfrom=${SERVER_DATE_FORMAT.format(this@ActivityExpenseSheet.fromDateObj)}&tto=${SERVER_DATE_FORMAT.format(toDateObj)}")

                }
            }

        }
    }

    /**
     * The request code chooses which field gets the picked date; other codes are ignored. The text
     * is parsed with GENERIC_DATE_FORMAT, and that Date is what the show button later sends.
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
     * Month is stored as month + 1, so a month value of 0 is kept as "1"; day and year are stored
     * unchanged.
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
     * The up arrow enabled in onCreate acts like back; other items return false for default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> false
        }
    }
}
