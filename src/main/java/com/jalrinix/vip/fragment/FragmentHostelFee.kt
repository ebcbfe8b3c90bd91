/*
 * Shows hostel fees as a list with a total, and offers a month spinner that narrows the list to
 * fees up to the chosen month. onCreate copies the fee list from the "data" argument into
 * superList, along with "fee_month". fee_month picks the month scheme: 1 uses MonthSpinnerAdapter
 * with mapMonth, and 2 uses MonthSpinnerJulyAdapter with mapMonthJuly. onActivityCreated then
 * builds the list, total and spinner from superList, and every filter is computed fresh from that
 * list. parseResponse offers a second route that fills superList from a JSON reply and flags the
 * first entry seen for each month.
 */
package com.jalrinix.vip.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.HostelFeeAdapter
import com.jalrinix.vip.adapter.spinner.MonthSpinnerAdapter
import com.jalrinix.vip.adapter.spinner.MonthSpinnerJulyAdapter
import com.jalrinix.vip.model.FeeModelData
import com.jalrinix.vip.utils.NATIVE_TO_PROJECT_MONTH_MAP
import com.jalrinix.vip.utils.NATIVE_TO_PROJECT_MONTH_MAP_JULY
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.mapMonth
import com.jalrinix.vip.utils.mapMonthReverse
import com.jalrinix.vip.utils.mapMonthJuly
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import org.json.JSONObject
import java.util.Calendar

class FragmentHostelFee : Fragment(), ResponseCallback {
    /**
     * It is 0 when the argument is absent, and any value other than 1 or 2 leaves the spinner
     * without an adapter.
     */
    private var feeMonth = 0
    /**
     * Calendar.getInstance captures the time at construction, so the preselected month is the one
     * current when the fragment was created.
     */
    private val calendar = Calendar.getInstance()
    /**
     * This is the full, unfiltered list; filtering builds new lists from it and never writes back.
     */
    val superList = ArrayList<FeeModelData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        val arrayList = bundle?.getParcelableArrayList<FeeModelData>("data")
        feeMonth = bundle?.getInt("fee_month", 0) ?: 0
        // The list is replaced rather than appended to; without a "data" list it is left as it
        // was.
        arrayList?.let { superList.clear(); superList.addAll(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hostel_fee, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rec_hostel_fee).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rec_hostel_fee).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rec_hostel_fee).addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
        var total = 0f
        // Each feeAmount is converted with toFloat and summed. For amounts 1500 and 250.5 the
        // label shows 1750.5, and a whole sum still prints with a decimal, such as 1750.0.
        superList.forEach { total += it.feeAmount.toFloat() }
        requireView().findViewById<RecyclerView>(R.id.rec_hostel_fee).adapter = HostelFeeAdapter(superList, feeMonth)
        requireView().findViewById<TextView>(R.id.total_amount).text = total.toString()

        // Calendar.MONTH is zero-based (January is 0); the map turns it into a spinner position,
        // falling back to position 0 when the month has no entry.
        val currentMonth = calendar.get(Calendar.MONTH)
        when(feeMonth){
            1 -> {
                // The cast throws ClassCastException if the host is not an AppCompatActivity.
                requireView().findViewById<Spinner>(R.id.month_spinner).adapter = MonthSpinnerAdapter(activity as AppCompatActivity)
                requireView().findViewById<Spinner>(R.id.month_spinner).setSelection(NATIVE_TO_PROJECT_MONTH_MAP[currentMonth] ?: 0)
            }
            2 -> {
                requireView().findViewById<Spinner>(R.id.month_spinner).adapter = MonthSpinnerJulyAdapter(activity as AppCompatActivity)
                requireView().findViewById<Spinner>(R.id.month_spinner).setSelection(NATIVE_TO_PROJECT_MONTH_MAP_JULY[currentMonth] ?: 0)
            }
        }

        // Spinner reports its current selection to the listener after layout, so onItemSelected
        // also runs for the preselected position and replaces the adapter built above.
        requireView().findViewById<Spinner>(R.id.month_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // Position 0 acts as no filter, so all of superList and its full total are shown
                // again.
                if(position == 0) {
                    var total = 0f
                    superList.forEach { total += it.feeAmount.toFloat() }
                    requireView().findViewById<RecyclerView>(R.id.rec_hostel_fee).adapter = HostelFeeAdapter(superList, feeMonth)
                    requireView().findViewById<TextView>(R.id.total_amount).text = total.toString()
                }else{
                    // Keep only fees up to the selected month
                    val filterList = superList.filter {
                        // When feeMonth is neither 1 nor 2 the filter keeps nothing, which leaves
                        // an empty list and a total of 0.0.
                        when(feeMonth){
                            // The selected label is looked up in mapMonth, and getValue throws
                            // NoSuchElementException for a label that is not a key. If the label
                            // maps to 3, fees for months 1, 2 and 3 stay and later ones are
                            // dropped.
                            1 -> it.month <= mapMonth.getValue(requireView().findViewById<Spinner>(R.id.month_spinner).selectedItem.toString())
                            2 -> it.month <= mapMonthJuly.getValue(requireView().findViewById<Spinner>(R.id.month_spinner).selectedItem.toString())
                            else -> false
                        }

                    }
                    var total = 0f
                    filterList.forEach { total += it.feeAmount.toFloat() }
                    requireView().findViewById<RecyclerView>(R.id.rec_hostel_fee).adapter = HostelFeeAdapter(filterList, feeMonth)
                    requireView().findViewById<TextView>(R.id.total_amount).text = total.toString()
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }


        // The data and no-data views are switched only when fees exist; with an empty list they
        // keep whatever the layout sets.
        if(superList.isNotEmpty()){
            requireView().findViewById<LinearLayout>(R.id.data_main).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
        }
    }

    /**
     * Every reply received through ResponseCallback is logged and parsed, and requestCode is not
     * checked.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        parseResponse(response)
    }

    private fun parseResponse(response: JSONObject) {

        try {
            // A missing or non-numeric status reads as 0 and leads to the msg toast.
            if (response.optInt("status") == 1) {
                val jsonArray = response.getJSONArray("data")

                // Months already seen; the first entry of each month is flagged
                val set: MutableSet<String> = HashSet()


                // len is read once, which holds because the array is not changed inside the loop.
                var i = 0
                var len = jsonArray.length()
                while (i < len) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val subject = jsonObject.optString("subject")
                    // Subjects are matched ignoring case, and entries with any other subject are
                    // skipped.
                    if (subject.equals("Hostel Fee", true)) {


                        val monthsObject = jsonObject.getJSONObject("months")

                        // Each value under months is itself an object, and the first-of-month flag
                        // goes to whichever entry for that month keys() visits first.
                        val iterator = monthsObject.keys()
                        while (iterator.hasNext()) {
                            val monthObject = monthsObject.getJSONObject(iterator.next())
                            if (set.contains(monthObject.getString("lastMonth")))
                                // A Hostel Fee entry takes its month number from mapping the
                                // lastMonth label through mapMonth, which throws for an unknown
                                // label, and the subject fills the second field.
                                superList.add(FeeModelData(mapMonth.getValue(monthObject.getString("lastMonth")), subject, monthObject.getString("amount")))
                            else {
                                set.add(monthObject.getString("lastMonth"))
                                superList.add(FeeModelData(mapMonth.getValue(monthObject.getString("lastMonth")), subject, monthObject.getString("amount"), true))
                            }
                        }

                    }else if(subject.equals("Hostel Other Fee", true)){

                        val monthsObject = jsonObject.getJSONObject("months")
                        val iterator = monthsObject.keys()
                        while (iterator.hasNext()) {
                            val monthObject = monthsObject.getJSONObject(iterator.next())
                            // A Hostel Other Fee entry already carries a numeric month1, which
                            // mapMonthReverse turns back into a label so both subjects share one
                            // seen set. If a Hostel Fee entry for that month came first, this
                            // entry is not flagged; here lastMonth fills the second field instead
                            // of the subject.
                            if (set.contains(mapMonthReverse.getValue(monthObject.getInt("month1"))))
                                superList.add(FeeModelData(monthObject.getInt("month1"), monthObject.getString("lastMonth"), monthObject.getString("amount")))
                            else {
                                set.add(mapMonthReverse.getValue(monthObject.getInt("month1")))
                                superList.add(FeeModelData(monthObject.getInt("month1"), monthObject.getString("lastMonth"), monthObject.getString("amount"), true))
                            }
                        }
                    }
                    i++
                }
                var total = 0f
                superList.forEach { total += it.feeAmount.toFloat() }
                // Entries are appended to whatever superList already holds, and the total covers
                // all of it; this adapter is built without feeMonth.
                requireView().findViewById<RecyclerView>(R.id.rec_hostel_fee).adapter = HostelFeeAdapter(superList)
                requireView().findViewById<TextView>(R.id.total_amount).text = total.toString()

            }else {
                showShortToast(this, response.getString("msg"))
            }
        } catch (e: Exception) {
            // Any JSONException, missing key or failed month lookup in the loop ends here, after
            // entries added so far remain in superList.
            e.printStackTrace()
            showJSONError(this)
        }
    }

    /**
     * Only the server error message is shown; the error itself is not logged here.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showServerError(this)
    }
}
