/*
 * Shows a hostel fee breakdown passed in through the fragment arguments, lets the user choose a
 * month up to which fees are paid, and hands the resulting amounts to the host activity for
 * payment. onCreate copies the fee rows into superList. onActivityCreated sends one network
 * request, and its response in onLegitResponse supplies the convenience and tax percentages before
 * initFragment builds the list, the month spinner and the pay button. Each spinner selection
 * rebuilds the list adapter, writes fee, convenience fee, tax and total into TextViews, and
 * refills monthCounter. The pay button reads those TextViews back as floats.
 */
package com.jalrinix.vip.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.HostelFeeAdapter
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
import com.jalrinix.vip.utils.mapMonthReverse
import com.jalrinix.vip.utils.mapMonthJuly
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import java.util.Calendar
import java.util.HashSet

import kotlinx.android.synthetic.main.fragment_hostel_pay_fee.view.*

import org.json.JSONObject

/**
 * Acts as its own ResponseCallback, so the Volley request sent in onActivityCreated reports back
 * to onLegitResponse or onErrorResponse.
 */
class FragmentPayHostelFee: Fragment(), ResponseCallback {
    /**
     * Captured when the fragment is constructed, so the spinner's default month reflects that
     * moment rather than when the list is built.
     */
    private val calendar = Calendar.getInstance()

    /**
     * A value of 1 selects the calendar-year spinner and mapMonth, and 2 selects the July-based
     * spinner and mapMonthJuly. Any other value leaves the spinner without an adapter and makes
     * the month filter match nothing.
     */
    private var feeMonth: Int = 0

    private var paymentInterface: OnlinePaymentMed? = null

    /**
     * Holds every fee row. The spinner filters into new lists and never changes this one.
     */
    val superList = ArrayList<FeeModelData>()

    /**
     * Holds the months of the header rows currently shown. It is sent to the host as a list string
     * such as "[4, 5]".
     */
    private val monthCounter = ArrayList<Int>()

    /**
     * Convenience fee as a percentage of the fee sum. It stays 0.0 until the status response has
     * been read.
     */
    private var convFee = 0.0

    /**
     * Tax as a percentage of the convenience fee, not of the fee itself.
     */
    private var tax = 0.0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val bundle = arguments
        val dataList = bundle?.getParcelableArrayList<FeeModelData>("data")
        // Missing arguments or a missing key give 0, which matches neither spinner variant.
        feeMonth = bundle?.getInt("fee_month", 0) ?: 0

        // Clears before adding so superList holds exactly the passed rows. If there is no "data"
        // list, superList is left untouched.
        dataList?.let { superList.apply { clear(); addAll(it )}}

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_hostel_pay_fee, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no connection no request is sent, so initFragment never runs and the list, spinner
        // and pay button stay unset.
        if(hasInternet(this)){
            if(activity!=null){
                val composedUrl="https://portal.example/api_new/app-info.php?token_data=TOKEN_PLACEHOLDER"
                // Uses request code 100. The callbacks do not check the code, so any response on
                // this callback is read as status info.
                VolleyHandler.addRequestWithoutPostParam(this, activity!!, composedUrl, 100, VolleyHandler.JSON_OBJECT_REQUEST)

            }
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this,response)

        try{
            // Any status other than 1 is ignored without feedback.
            if(response.optInt("status")==1){




                // Both keys are required. A missing one throws, the exception is caught below, and
                // initFragment is skipped.
                val jsonObject = response.getJSONObject("data").getJSONObject("status-info")
                convFee = jsonObject.getDouble("convenience")
                tax = jsonObject.getDouble("GST")

                // The Double is concatenated as is, so a GST of 18.0 displays as "Tax(18.0%)".
                view!!.findViewById<TextView>(R.id.tax_tv).text = "Tax(" + tax + "%)"

                // Runs only after the percentages are stored, so every total the spinner computes
                // uses the received values.
                initFragment()

            }


        }catch (e: java.lang.Exception){
            e.printStackTrace()
            showJSONError(this)
        }







    }

    /**
     * Builds rows from a fee-list response. For each "Hostel Fee" or "Hostel Other Fee" subject it
     * adds one FeeModelData per month entry and flags the first row seen for each month label as a
     * header. It then shows all rows with their plain sum.
     */
    private fun parseResponse(response: JSONObject) {
        try {
            val status = response.optInt("status")
            if (status == 1) {
                val data = response.getJSONArray("data")

                var sub: String
                // Holds month labels from both subjects, so header detection spans the whole
                // response.
                val set: HashSet<String> = HashSet()
                (0 until data.length()).forEach { it ->
                    val row = data.getJSONObject(it)
                    sub = row.optString("subject")

                    // The subject match ignores case.
                    if (sub.equals("Hostel Fee", true)) {
                        val monthDataCluster = row.getJSONObject("months")

                        monthDataCluster.keys().forEach {
                            val monthRow = monthDataCluster.getJSONObject(it)
                            if (set.contains(monthRow.getString("lastMonth")))
                                superList.add(
                                    FeeModelData(
                                        mapMonth.getValue(monthRow.getString("lastMonth")),
                                        sub,
                                        monthRow.getString("amount")
                                    )
                                )
                            else {
                                set.add(monthRow.getString("lastMonth"))
                                superList.add(
                                    FeeModelData(
                                        mapMonth.getValue(monthRow.getString("lastMonth")),
                                        sub,
                                        monthRow.getString("amount"),
                                        true
                                    )
                                )
                            }
                        }
                    } else if (sub.equals("Hostel Other Fee", true)) {
                        val hostelOtherCluster = row.getJSONObject("months")

                        hostelOtherCluster.keys().forEach {
                            val monthRow = hostelOtherCluster.getJSONObject(it)
                            // Here the month arrives as a number and is turned back into a label
                            // with mapMonthReverse so it can share the set. The row's lastMonth
                            // value fills the second field instead of the subject.
                            if (set.contains(mapMonthReverse.getValue(monthRow.getInt("month1"))))
                                superList.add(
                                    FeeModelData(
                                        monthRow.getInt("month1"),
                                        monthRow.getString("lastMonth"),
                                        monthRow.getString("amount")
                                    )
                                )
                            else {
                                set.add(mapMonthReverse.getValue(monthRow.getInt("month1")))
                                superList.add(
                                    FeeModelData(
                                        monthRow.getInt("month1"),
                                        monthRow.getString("lastMonth"),
                                        monthRow.getString("amount"),
                                        true
                                    )
                                )
                            }
                        }

                    }


                }

                // Plain sum of the row amounts with no convenience fee or tax added.
                var totalAmt = 0F
                superList.forEach {
                    totalAmt += it.feeAmount.toFloat()
                }

                view!!.rec_hostel_fee.adapter =
                    HostelFeeAdapter(
                        superList,
                        feeMonth
                    )
                view!!.total_amount.text = totalAmt.toString()
            } else {
                showShortToast(this, response.getString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
        showServerError(this)
    }

    private fun initFragment() {
        // The host activity must implement OnlinePaymentMed, otherwise this cast throws.
        paymentInterface = activity as OnlinePaymentMed


        view!!.rec_hostel_fee.setHasFixedSize(true)
        view!!.rec_hostel_fee.layoutManager = LinearLayoutManager(activity)
        // Each call to initFragment adds one more divider decoration.
        view!!.rec_hostel_fee.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )

        // Calendar.MONTH is zero-based, with January as 0. The maps convert it to a spinner
        // position, falling back to position 0 when there is no entry.
        var currentMonth = calendar.get(Calendar.MONTH)
        when (feeMonth) {
            1 -> {

                view!!.month_spinner.adapter =
                    MonthSpinnerAdapter(activity as AppCompatActivity)
                view!!.month_spinner.setSelection(NATIVE_TO_PROJECT_MONTH_MAP[currentMonth] ?: 0)
            }
            2 -> {

                view!!.month_spinner.adapter =
                    MonthSpinnerJulyAdapter(activity as AppCompatActivity)
                view!!.month_spinner.setSelection(NATIVE_TO_PROJECT_MONTH_MAP_JULY[currentMonth] ?: 0)
            }

            else -> {
            }
        }
        view!!.month_spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {


                    // Position 0 shows every row unfiltered.
                    if (position != 0) {
                        val filteredList = superList.filter {
                            when (feeMonth) {
                                1 -> {
                                    // Keeps rows whose month number is at most the selected
                                    // label's number. For example, a label that maps to 3 keeps
                                    // months 1, 2 and 3.
                                    it.month <= mapMonth.getValue(
                                        view!!.month_spinner.selectedItem.toString()
                                    )
                                }
                                2->{
                                    it.month <= mapMonthJuly.getValue(
                                        view!!.month_spinner.selectedItem.toString()
                                    )
                                }
                                else->{
                                    false
                                }
                            }


                        }
                        var totalAmt = 0F
                        filteredList.forEach {
                            totalAmt += it.feeAmount.toFloat()
                        }

                        monthCounter.clear()
                        // Only header rows contribute, so each month appears once however many
                        // rows it has.
                        monthCounter.addAll(filteredList.filter { item -> item.isHeader }.map { header -> header.month })

                        view!!.rec_hostel_fee.adapter =
                            HostelFeeAdapter(filteredList,feeMonth)
                        // The pay button later parses this text and the three amounts below back
                        // into Floats.
                        view!!.fee_amount.text = totalAmt.toString()

                        // convenience fee is a percentage of the fee, tax a percentage of the convenience fee
                        val feeAmt = totalAmt.toDouble()
                        // For a fee of 1000 with convFee 2.0 and tax 18.0, the convenience fee is
                        // 20.0, the tax is 3.6 and the total is 1023.6.
                        val convFeeAmt = convFee * feeAmt / 100
                        val taxAmt = tax * convFeeAmt / 100

                        view!!.conv_fee_amt.text = DECIMAL_FORMAT.format(convFeeAmt)
                        view!!.tax_amt.text = DECIMAL_FORMAT.format(taxAmt)
                        view!!.total_amount.text = DECIMAL_FORMAT.format(feeAmt + convFeeAmt + taxAmt)




                        // A zero sum, including an empty filter result, hides the amount card and
                        // shows the no-data text.
                        if (totalAmt == 0F) {
                            view!!.amt_card.visibility = View.GONE
                            view!!.tv_no_data.visibility = View.VISIBLE
                        } else {
                            view!!.amt_card.visibility = View.VISIBLE
                            view!!.tv_no_data.visibility = View.GONE
                        }

                    } else {

                        // Repeats the same computation over the whole superList.
                        var totalAmt = 0F
                        superList.forEach {
                            totalAmt += it.feeAmount.toFloat()
                        }

                        monthCounter.clear()
                        monthCounter.addAll(superList.filter { item -> item.isHeader }.map { header -> header.month })


                        view!!.rec_hostel_fee.adapter =
                            HostelFeeAdapter(superList,feeMonth)
                        view!!.fee_amount.text = totalAmt.toString()

                        val feeAmt = totalAmt.toDouble()
                        val convFeeAmt = convFee * feeAmt / 100
                        val taxAmt = tax * convFeeAmt / 100

                        view!!.conv_fee_amt.text = DECIMAL_FORMAT.format(convFeeAmt)
                        view!!.tax_amt.text = DECIMAL_FORMAT.format(taxAmt)
                        view!!.total_amount.text = DECIMAL_FORMAT.format(feeAmt + convFeeAmt + taxAmt)

                        if (totalAmt == 0F) {
                            view!!.amt_card.visibility = View.GONE
                            view!!.tv_no_data.visibility = View.VISIBLE
                        } else {
                            view!!.amt_card.visibility = View.VISIBLE
                            view!!.tv_no_data.visibility = View.GONE
                        }
                    }


                }
            }


        // Shows the content only when rows exist. Otherwise visibility stays as the layout defines
        // it.
        if (!superList.isEmpty()) {
            view!!.data_main.visibility = View.VISIBLE
            view!!.tv_no_data.visibility = View.GONE
        }



        view!!.pay_now.setOnClickListener {
            // the first entry, "Select Month", lists every month: up to the fee year's last
            val month = getMapMonth(feeMonth)[
                view!!.month_spinner.selectedItem.toString()
            ] ?: 12

            // Passes the header months as a list string, the four displayed amounts parsed back to
            // Float, the month bound and the "hostel" tag.
            paymentInterface?.onPayClicked(
                monthCounter.toString(), FinalPayModel(
                    view!!.fee_amount.text.toString().toFloat(),
                    view!!.conv_fee_amt.text.toString().toFloat(),
                    view!!.tax_amt.text.toString().toFloat(),
                    view!!.total_amount.text.toString().toFloat(),
                    month),"hostel")
        }
    }
}
