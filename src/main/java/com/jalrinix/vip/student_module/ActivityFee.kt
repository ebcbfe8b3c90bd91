/*
 * Shows a student's fees in four pager tabs, built from two chained network calls. onCreate
 * requests app info with request code 200. onLegitResponse handles that reply by storing fee_month
 * in feeMonth, then requests the fee record with code 100, using idno, session and school_id from
 * the "login" preferences. The code 100 reply goes to parseResponse, which sorts the subjects into
 * three lists, hands each to a fragment in a Bundle, adds a receipt fragment, and attaches the
 * pager to the tab strip. feeMonth must be set before parseResponse runs, because every month-name
 * lookup there and every fragment Bundle depends on it.
 */
package com.jalrinix.vip.student_module

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.pager.FeePagerAdapter
import com.jalrinix.vip.fragment.FragmentFeeReceipt
import com.jalrinix.vip.fragment.FragmentHostelFee
import com.jalrinix.vip.fragment.FragmentMonthlyFee
import com.jalrinix.vip.fragment.FragmentViewFee
import com.jalrinix.vip.model.FeeModel
import com.jalrinix.vip.model.FeeModelData
import com.jalrinix.vip.model.NestedFeeModel
import com.jalrinix.vip.utils.getMapMonth
import com.jalrinix.vip.utils.getMapMonthReverse
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import java.util.HashSet
import org.json.JSONArray
import org.json.JSONObject

class ActivityFee : AppCompatActivity(), ResponseCallback {


    /**
     * String replies are left to the interface's default handling; only JSONObject replies are
     * acted on in this activity.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    /**
     * JSONArray replies likewise go to the interface's default handling.
     */
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_new)
        setSupportActionBar(findViewById(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val title = findViewById<TextView>(R.id.app_title)
        title.text = "Fees"
        // Without a connection no request is sent, so neither response callback runs and the
        // progress bar is never hidden by this class.
        if (hasInternet(this)) {
            val url = "https://api.fees-portal.example/api_new/app-info.php?token_data=YOUR_TOKEN_DATA"
            // Request code 200 routes the reply to the app-info branch of onLegitResponse, which
            // starts the second request.
            VolleyHandler.addRequestWithoutPostParam(this, url, 200, VolleyHandler.JSON_OBJECT_REQUEST)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button; any other item is reported as
        // unhandled by returning false.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    /**
     * Reads the same status/data/months shape as parseResponse into NestedFeeModel entries, one
     * FeeModel per key under "months". When status is not 1 it shows the server's msg. Any missing
     * key or bad type lands in the catch and shows the generic JSON error.
     */
    private fun parseFeeData(response: JSONObject) {
        try {
            if (response.optInt("status") == 1) {
                val data = ArrayList<NestedFeeModel>()
                val array = response.getJSONArray("data")
                for (i in 0 until array.length()) {
                    val mainObject = array.getJSONObject(i)
                    val months = mainObject.getJSONObject("months")
                    val keys = months.keys()
                    val monthData = ArrayList<FeeModel>()
                    while (keys.hasNext()) {
                        val feeObject = months.getJSONObject(keys.next())
                        val order = feeObject.getString("order")
                        val month = feeObject.getString("month")
                        val amount = feeObject.getString("amount")
                        val given = feeObject.getString("given")
                        val date = feeObject.optString("date")
                        val status = feeObject.getString("status")
                        monthData.add(FeeModel(order, month, amount, given, date, status))
                    }
                    data.add(NestedFeeModel(mainObject.getString("subject"), monthData))
                    data.add(NestedFeeModel(mainObject.getString("subject"), monthData))
                    data.add(NestedFeeModel(mainObject.getString("subject"), monthData))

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

    /**
     * Holds the fee_month value from the app-info reply and stays 0 until that reply arrives. It
     * selects the month maps from getMapMonth and getMapMonthReverse, and it is copied into every
     * fragment Bundle.
     */
    private var feeMonth = 0


    /**
     * Each subject object in "data" adds all its months to mainData for the view tab. By subject,
     * "Hostel Fee" and "Hostel Other Fee" entries then go to hostelData, while "Other Fee" and
     * every other subject go to otherData. A missing key, an unknown month name or a non-numeric
     * field throws, is caught, and shows the JSON error with no tabs built.
     */
    private fun parseResponse(response: JSONObject) {
        try {
            if (response.optInt("status") == 1) {
                val array = response.getJSONArray("data")
                val hostelData = mutableListOf<FeeModelData>()
                val otherData = mutableListOf<FeeModelData>()

                val mainData = ArrayList<NestedFeeModel>()
                // These sets record month names already added. Hostel Fee and Hostel Other Fee
                // share one set, and Other Fee shares the other set with the remaining subjects.
                // So only the first due entry of a month in each list gets the true flag. For
                // example, if Hostel Fee is due in a month and Hostel Other Fee is also owing that
                // month, only the Hostel Fee entry is flagged.
                val tempSetHostel = HashSet<String>()
                val tempSetOtherFee = HashSet<String>()
                for (i in 0 until array.length()) {
                    val mainObject = array.getJSONObject(i)
                    val months = mainObject.getJSONObject("months")
                    val keys = months.keys()
                    val monthData = ArrayList<FeeModel>()

                    // Main Data for View Fee
                    while (keys.hasNext()) {
                        val feeObject = months.getJSONObject(keys.next())
                        val order = feeObject.getString("order")
                        val month = feeObject.getString("month")

                        val amount = feeObject.getString("amount")
                        val given = feeObject.getString("given")
                        val date = feeObject.optString("date")
                        val status = feeObject.getString("status")
                        monthData.add(FeeModel(order, month, amount, given, date, status))
                    }
                    mainData.add(NestedFeeModel(mainObject.getString("subject"), monthData))

                    // Hostel Fee
                    val subject = mainObject.optString("subject")
                    // The comparison ignores case, so "hostel fee" also matches.
                    if (subject.equals("Hostel Fee", true)) {
                        val monthObject = mainObject.getJSONObject("months")
                        val monthKeys = monthObject.keys()
                        while (monthKeys.hasNext()) {
                            val feeObject = monthObject.getJSONObject(monthKeys.next())
                            val month = feeObject.getString("month")
                            val status = feeObject.getString("status")
                            // Only entries whose status is "Due" are kept; any other status is
                            // skipped.
                            if (status.equals("Due", true)) {
                                if (tempSetHostel.contains(month)) {

                                    // getValue throws when the month name is not in the map for
                                    // feeMonth. The outer catch then shows the JSON error and
                                    // aborts the whole parse.
                                    val monthNumber = getMapMonth(feeMonth).getValue(feeObject.getString("month"))
                                    val amount = feeObject.getString("amount")
                                    hostelData.add(
                                        FeeModelData(
                                            monthNumber,
                                            subject,
                                            amount
                                        )
                                    )
                                } else {
                                    tempSetHostel.add(month)

                                    val monthNumber = getMapMonth(feeMonth).getValue(feeObject.getString("month"))
                                    val amount = feeObject.getString("amount")
                                    hostelData.add(
                                        FeeModelData(
                                            monthNumber,
                                            subject,
                                            amount,
                                            true
                                        )
                                    )
                                }
                            }
                        }
                    } else if (subject.equals("Hostel Other Fee", true)) {
                        val monthObject = mainObject.getJSONObject("months")
                        val monthKeys = monthObject.keys()
                        while (monthKeys.hasNext()) {
                            val feeObject = monthObject.getJSONObject(monthKeys.next())
                            // The numeric month1 is turned back into a month name so it can be
                            // checked against the same set of names that the Hostel Fee branch
                            // fills.
                            val month = getMapMonthReverse(feeMonth).getValue(feeObject.getInt("month1"))
                            val given = feeObject.getInt("given")
                            val amount = feeObject.getInt("amount")
                            // Owing amount: an amount of 1500 with 500 given leaves 1000, which is
                            // listed as "1000". A fully paid entry (0) or an overpaid one
                            // (negative) is skipped.
                            val remaining = amount - given
                            if (remaining > 0) {
                                if (tempSetHostel.contains(month)) {
                                    val month1 = feeObject.getInt("month1")
                                    // Unlike the Hostel Fee branch, the second argument here is
                                    // the entry's own "month" text rather than the subject name.
                                    hostelData.add(
                                        FeeModelData(
                                            month1,
                                            feeObject.getString("month"),
                                            remaining.toString()
                                        )
                                    )
                                } else {
                                    tempSetHostel.add(month)
                                    hostelData.add(
                                        FeeModelData(
                                            feeObject.getInt("month1"),
                                            feeObject.getString("month"),
                                            remaining.toString(),
                                            true
                                        )
                                    )
                                }
                            }
                        }
                    } else if (subject.equals("Other Fee", true)) {
                        val monthObject = mainObject.getJSONObject("months")
                        val monthKeys = monthObject.keys()
                        while (monthKeys.hasNext()) {
                            val feeObject = monthObject.getJSONObject(monthKeys.next())
                            // This uses the same reverse lookup as the hostel branch, but it
                            // checks against tempSetOtherFee, so hostel months do not affect the
                            // flags in this list.
                            val month = getMapMonthReverse(feeMonth).getValue(feeObject.getInt("month1"))
                            val given = feeObject.getInt("given")
                            val amount = feeObject.getInt("amount")
                            val remaining = amount - given
                            if (remaining > 0) {

                                if (tempSetOtherFee.contains(month)) {
                                    val month1 = feeObject.getInt("month1")
                                    otherData.add(
                                        FeeModelData(
                                            month1,
                                            feeObject.getString("month"),
                                            remaining.toString(),
                                            false, date = feeObject.getString("status")
                                        )
                                    )
                                } else {
                                    tempSetOtherFee.add(month)
                                    otherData.add(
                                        FeeModelData(
                                            feeObject.getInt("month1"),
                                            feeObject.getString("month"),
                                            remaining.toString(),
                                            true, date = feeObject.getString("status")
                                        )
                                    )
                                }

                            }
                        }
                    } else {
                        val monthObject = mainObject.getJSONObject("months")
                        val monthKeys = monthObject.keys()
                        while (monthKeys.hasNext()) {
                            val feeObject = monthObject.getJSONObject(monthKeys.next())
                            // The name is trimmed before the set check and the map lookup, so a
                            // month with stray spaces still matches.
                            val month = feeObject.getString("month").trim()
                            val status = feeObject.getString("status")
                            if (status.equals("Due", true)) {
                                if (tempSetOtherFee.contains(month)) {

                                    // This is a repeat month in this list, so the entry is added
                                    // without the first-of-month flag.
                                    val monthNumber = getMapMonth(feeMonth).getValue(month)
                                    val amount = feeObject.getString("amount")
                                    otherData.add(
                                        FeeModelData(
                                            monthNumber,
                                            subject,
                                            amount,
                                            false, date = feeObject.getString("status")
                                        )
                                    )
                                } else {
                                    tempSetOtherFee.add(month)
                                    showLog(this,month)

                                    val monthNumber = getMapMonth(feeMonth).getValue(month)
                                    val amount = feeObject.getString("amount")
                                    otherData.add(
                                        FeeModelData(
                                            monthNumber,
                                            subject,
                                            amount,
                                            true, date = feeObject.getString("status")
                                        )
                                    )
                                }

                            }
                        }

                    }
                }
                // Both lists are sorted by month number. sortBy is stable, so within one month the
                // flagged first entry stays ahead of the later ones, because it was added first.
                if (otherData.size > 1) {
                    otherData.sortBy { it.month }

                }
                if (hostelData.size>1){
                    hostelData.sortBy { it.month }
                }
                // The converted value is discarded. A hostel amount that is not a number still
                // throws here, which sends control to the catch before any tab is built.
                hostelData.forEach {
                    it.feeAmount.toFloat()
                }

                val hostelBundle = Bundle()
                // mutableListOf creates an ArrayList on the JVM, so this cast succeeds. Every
                // Bundle uses the same "data" and "fee_month" keys for its fragment.
                hostelBundle.putParcelableArrayList("data", hostelData as ArrayList<out Parcelable>)
                hostelBundle.putInt("fee_month", feeMonth)


                val hostelFragment = FragmentHostelFee()
                hostelFragment.arguments = hostelBundle

                val otherBundle = Bundle()
                otherBundle.putParcelableArrayList("data", otherData as ArrayList<out Parcelable>)
                otherBundle.putInt("fee_month", feeMonth)


                val otherFragment = FragmentMonthlyFee()
                otherFragment.arguments = otherBundle

                val viewBundle = Bundle()
                viewBundle.putParcelableArrayList("data", mainData as ArrayList<out Parcelable>)
                viewBundle.putInt("fee_month", feeMonth)

                val viewFragment = FragmentViewFee()
                viewFragment.arguments = viewBundle
                // The receipt fragment is created with no arguments.
                val fragmentReceipt = FragmentFeeReceipt()

                // The tab host is made visible only after parsing has succeeded. A failure leaves
                // it as the layout set it.
                findViewById<LinearLayout>(R.id.act_host).visibility = VISIBLE
                val pager = findViewById<ViewPager>(R.id.pager)
                // The array order sets the tab order: view fee, monthly/other fee, hostel fee,
                // receipt.
                val fragmentList = arrayOf(
                    viewFragment,
                    otherFragment, hostelFragment, fragmentReceipt
                )
                pager.adapter = FeePagerAdapter(supportFragmentManager, *fragmentList)
                // Binding the TabLayout to the pager keeps tab selection and swiping in step.
                findViewById<TabLayout>(R.id.sliding_tabs_fee).setupWithViewPager(pager)
            } else {
                // A status other than 1 shows the server's msg. If msg is absent, getString throws
                // and the JSON error is shown.
                val msg = response.getString("msg")
                showShortToast(this, msg)

            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)

        }

    }

    /**
     * Each JSONObject reply is logged and the progress bar is hidden before the request code is
     * checked.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        findViewById<ProgressBar>(R.id.progressBar).visibility = GONE
        when (requestCode) {
            200 -> {
                try {
                    if (response.optInt("status") == 1) {
                        // fee_month is read from data.status-info. It has to be stored before the
                        // code 100 request, whose reply is parsed with it.
                        feeMonth = response.getJSONObject("data").getJSONObject("status-info")
                            .getInt("fee_month")
                        if (hasInternet(this)) {
                            // A missing idno, session or school_id becomes an empty string in the
                            // query.
                            val preferences =
                                getSharedPreferences("login", Context.MODE_PRIVATE)
                            val url =
                                "https://api.fees-portal.example/api_new/student/app-feeRecord.php?idno=" + preferences.getString(
                                    "idno",
                                    ""
                                ) + "&session=" + preferences.getString(
                                    "session",
                                    ""
                                ) + "&school_id=" + preferences.getString(
                                    "school_id",
                                    ""
                                )
                            showLog(this, url)
                            // Request code 100 sends the fee record reply to parseResponse.
                            VolleyHandler.addRequestWithoutPostParam(
                                this,
                                url,
                                100,
                                VolleyHandler.JSON_OBJECT_REQUEST
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showJSONError(this)
                }
            }
            100 -> {
                parseResponse(response)
            }

        }

    }

    /**
     * A failure of either request hides the progress bar, shows the generic server error and logs
     * the VolleyError. No retry is made.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = GONE
        showServerError(this)
        showLog(this, error)
    }

}
