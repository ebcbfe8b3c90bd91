/*
 * Shows a tuition fee payment screen. Fee entries from the fragment arguments are listed up to a
 * chosen month and summed, and a convenience fee and tax are added using rates fetched from the
 * server. onCreate copies the arguments and onActivityCreated requests the rates. initData runs
 * only after a successful response, and it wires up the list, the month spinner and the pay
 * button. Each spinner selection recomputes the amounts and monthCounter, and the pay button reads
 * those displayed figures back to hand a FinalPayModel to the hosting activity.
 */
package com.jalrinix.vip.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.MonthlyFeeAdapter
import com.jalrinix.vip.adapter.spinner.MonthSpinnerAdapter
import com.jalrinix.vip.adapter.spinner.MonthSpinnerJulyAdapter
import com.jalrinix.vip.fragment.meds.OnlinePaymentMed
import com.jalrinix.vip.model.FeeModelData
import com.jalrinix.vip.model.FinalPayModel
import com.jalrinix.vip.utils.DECIMAL_FORMAT
import com.jalrinix.vip.utils.NATIVE_TO_PROJECT_MONTH_MAP
import com.jalrinix.vip.utils.NATIVE_TO_PROJECT_MONTH_MAP_JULY
import com.jalrinix.vip.utils.getMapMonth
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.mapMonth
import com.jalrinix.vip.utils.mapMonthJuly
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import java.util.Calendar

class FragmentPayMonthlyFee : Fragment(), ResponseCallback {
    /**
     * Fee entries from the "data" argument, in the order given; the filters below rely on each
     * entry's month, feeAmount and isHeader.
     */
    private val monthList = ArrayList<FeeModelData>()
    private val calendar = Calendar.getInstance()
    /**
     * Months of the header entries in the current selection, rebuilt on every spinner change and
     * sent as its toString form, e.g. "[4, 5, 6]".
     */
    private val monthCounter = ArrayList<Int>()
    /**
     * Percentage rates read from the server response; they stay 0.0 until then, and initData is
     * only reached after both are set.
     */
    private var convFee: Double = 0.0
    private var tax: Double = 0.0
    /**
     * 1 selects the calendar-year spinner and month maps, 2 the July-based ones; any other value
     * sets no adapter here and makes the month filter keep nothing.
     */
    private var feeMonth: Int = 0

    private var paymentInterface: OnlinePaymentMed? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = arguments?.getParcelableArrayList<FeeModelData>("data")
        feeMonth = arguments?.getInt("fee_month", 0) ?: 0
        data?.run {
            // Clearing first means a repeated onCreate replaces the entries instead of appending
            // duplicates.
            monthList.clear()
            monthList.addAll(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pay_monthly_fee, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a connection no request is made and the screen keeps its inflated state.
        hasInternet(this).let { hasInternet ->
            if (hasInternet) {
                activity?.let {
                    val jsonObjectRequest = JsonObjectRequest(URL_APP_INFO, null,
                        Response.Listener { response ->
                            showLog(this, response)
                            try {
                                // Any status other than 1 leaves the screen uninitialised without
                                // a message.
                                if (response.optInt("status") == 1) {
                                    val statusInfo = response.getJSONObject("data").getJSONObject("status-info")
                                    // getDouble throws when a key is missing or not numeric, which
                                    // lands in the catch below and shows the JSON error.
                                    convFee = statusInfo.getDouble("convenience")
                                    tax = statusInfo.getDouble("GST")
                                    requireView().findViewById<TextView>(R.id.tax_tv).text = "Tax($tax%)"
                                    // Called only after both rates are stored, so the first
                                    // computed totals already use them.
                                    initData()
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                                showJSONError(this@FragmentPayMonthlyFee)
                            }
                        }, Response.ErrorListener { error ->
                            showLog(this@FragmentPayMonthlyFee, error)
                            showServerError(this@FragmentPayMonthlyFee)

                        })

                    VolleyHandler.getInstance(it).addToRequestQueue(jsonObjectRequest)
                }
            }
        }
    }

    private fun initData() {
        // The host activity must implement OnlinePaymentMed; a failed cast throws here, inside the
        // response try block.
        paymentInterface = activity as OnlinePaymentMed
        requireView().findViewById<LinearLayout>(R.id.host_card_pay)
            .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up_animation))
        requireView().findViewById<RecyclerView>(R.id.rec_fee).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rec_fee).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rec_fee).addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
        // Calendar.MONTH is zero-based (January is 0); the maps turn it into a spinner position,
        // falling back to position 0 when a month has no entry.
        val currentMonth = calendar.get(Calendar.MONTH)
        when (feeMonth) {
            1 -> {
                requireView().findViewById<Spinner>(R.id.month_spinner).adapter =
                    MonthSpinnerAdapter(activity as AppCompatActivity)
                requireView().findViewById<Spinner>(R.id.month_spinner).setSelection(
                    NATIVE_TO_PROJECT_MONTH_MAP[currentMonth] ?: 0
                )
            }
            2 -> {
                requireView().findViewById<Spinner>(R.id.month_spinner).adapter =
                    MonthSpinnerJulyAdapter(activity as AppCompatActivity)
                requireView().findViewById<Spinner>(R.id.month_spinner).setSelection(
                    NATIVE_TO_PROJECT_MONTH_MAP_JULY[currentMonth] ?: 0
                )
            }
        }
        // A spinner reports its current selection once laid out, so this listener also fills the
        // first totals after the setSelection above.
        requireView().findViewById<Spinner>(R.id.month_spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Position 0 uses the whole list unfiltered; any other position keeps only
                    // entries up to the chosen month.
                    if (position != 0) {
                        // Keeps entries whose month is at most the mapped value of the selected
                        // label, e.g. a label mapped to 3 keeps months 1, 2 and 3; getValue throws
                        // if the label is not a key of the map.
                        val filterList = monthList.filter {
                            when (feeMonth) {
                                1 -> it.month <= mapMonth.getValue(requireView().findViewById<Spinner>(R.id.month_spinner).selectedItem.toString())
                                2 -> it.month <= mapMonthJuly.getValue(requireView().findViewById<Spinner>(R.id.month_spinner).selectedItem.toString())
                                else -> false
                            }
                        }
                        var feeAmount = 0.0f
                        filterList.forEach { feeAmount += it.feeAmount.toFloat() }
                        monthCounter.clear()
                        // Only header entries contribute their month, so each month appears once
                        // however many rows it has.
                        monthCounter.addAll(filterList.filter { it.isHeader }.map { it.month })
                        requireView().findViewById<RecyclerView>(R.id.rec_fee).adapter =
                            MonthlyFeeAdapter(filterList, feeMonth)
                        // The fee is shown without DECIMAL_FORMAT, and the pay button parses this
                        // text back.
                        requireView().findViewById<TextView>(R.id.fee_amount).text = "$feeAmount"
                        // The tax applies to the convenience fee only, not to the fee itself.
                        // Example: fee 1000 with convFee 2 gives 20, tax 18 gives 3.6, total
                        // 1023.6.
                        val conFeeAmt = feeAmount * convFee / 100
                        val taxAmount = conFeeAmt * tax / 100
                        requireView().findViewById<TextView>(R.id.conv_fee_amt).text =
                            "${DECIMAL_FORMAT.format(conFeeAmt)}"
                        requireView().findViewById<TextView>(R.id.tax_amt).text =
                            "${DECIMAL_FORMAT.format(taxAmount)}"
                        requireView().findViewById<TextView>(R.id.total_amount).text =
                            "${DECIMAL_FORMAT.format(feeAmount + conFeeAmt + taxAmount)}"
                        // A zero sum, including an empty filter result, hides the amount card and
                        // shows the no-data text instead.
                        if (feeAmount == 0.0f) {
                            requireView().findViewById<CardView>(R.id.amt_card).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<CardView>(R.id.amt_card).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                        }
                    } else {
                        // Same computation as the branch above, applied to every entry in
                        // monthList.
                        var feeAmount = 0.0f
                        monthList.forEach { feeAmount += it.feeAmount.toFloat() }
                        monthCounter.clear()
                        monthCounter.addAll(monthList.filter { it.isHeader }.map { it.month })
                        requireView().findViewById<RecyclerView>(R.id.rec_fee).adapter =
                            MonthlyFeeAdapter(monthList, feeMonth)
                        requireView().findViewById<TextView>(R.id.fee_amount).text = "$feeAmount"
                        val conFeeAmt = feeAmount * convFee / 100
                        val taxAmount = conFeeAmt * tax / 100
                        requireView().findViewById<TextView>(R.id.conv_fee_amt).text = "${DECIMAL_FORMAT.format(conFeeAmt)}"
                        requireView().findViewById<TextView>(R.id.tax_amt).text = "${DECIMAL_FORMAT.format(taxAmount)}"
                        requireView().findViewById<TextView>(R.id.total_amount).text =
                            "${DECIMAL_FORMAT.format(feeAmount + conFeeAmt + taxAmount)}"
                        if (feeAmount == 0.0f) {
                            requireView().findViewById<CardView>(R.id.amt_card).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<CardView>(R.id.amt_card).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                        }
                    }
                }

            }
        // data_host is only made visible when entries exist; with an empty list it keeps its
        // inflated visibility.
        if (monthList.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.data_host).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
        }
        // The amounts are parsed from the text views, so the payment uses exactly what was last
        // displayed.
        requireView().findViewById<TextView>(R.id.pay_now).setOnClickListener {
            // the first entry, "Select Month", lists every month: up to the fee year's last
            val month = getMapMonth(feeMonth)[requireView().findViewById<Spinner>(R.id.month_spinner).selectedItem.toString()] ?: 12
            // monthCounter is passed as its bracketed list text, alongside the parsed amounts, the
            // month limit and the "tuition" tag.
            paymentInterface?.onPayClicked(
                monthCounter.toString(),
                FinalPayModel(
                    requireView().findViewById<TextView>(R.id.fee_amount).text.toString()
                        .toFloat(),
                    requireView().findViewById<TextView>(R.id.conv_fee_amt).text.toString()
                        .toFloat(),
                    requireView().findViewById<TextView>(R.id.tax_amt).text.toString()
                        .toFloat(),
                    requireView().findViewById<TextView>(R.id.total_amount).text.toString()
                        .toFloat(),
                    month
                ),
                "tuition"
            )
        }

    }

    companion object {
        /**
         * Endpoint whose "status-info" object supplies the convenience and GST percentages read in
         * onActivityCreated.
         */
        private const val URL_APP_INFO = "https://vip.example/api_new/app-info.php?token_data=YOUR_TOKEN_HERE"
    }

}
