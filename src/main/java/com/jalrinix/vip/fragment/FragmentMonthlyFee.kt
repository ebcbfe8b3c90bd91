/*
 * Shows a list of fee entries passed in through the fragment arguments, with their summed amount
 * and a month spinner that narrows the list. onCreate copies the "data" entries into monthList and
 * reads the "fee_month" mode. onActivityCreated then builds the list and total and picks the
 * spinner adapter by mode. Each spinner selection rebuilds the adapter and the total from
 * monthList, so monthList must be filled before the view is set up.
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

import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.MonthlyFeeAdapter
import com.jalrinix.vip.adapter.spinner.MonthSpinnerAdapter
import com.jalrinix.vip.adapter.spinner.MonthSpinnerJulyAdapter
import com.jalrinix.vip.model.FeeModelData
import com.jalrinix.vip.utils.NATIVE_TO_PROJECT_MONTH_MAP
import com.jalrinix.vip.utils.NATIVE_TO_PROJECT_MONTH_MAP_JULY
import com.jalrinix.vip.utils.mapMonth
import com.jalrinix.vip.utils.mapMonthJuly

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_monthly_fee.view.*

class FragmentMonthlyFee : Fragment() {

    // Mode flag read from "fee_month": 1 or 2 picks the month mapping, and any other value selects
    // no spinner adapter.
    private var feeMonth = 0

    private val monthList: ArrayList<FeeModelData> = ArrayList()

    private val calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments
        // A missing bundle or key leaves dataList null and monthList empty.
        val dataList = bundle?.getParcelableArrayList<FeeModelData>("data")
        feeMonth = bundle?.getInt("fee_month", 0) ?: 0

        if (null != dataList) {
            monthList.clear()
            monthList.addAll(dataList)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_monthly_fee, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView, so view is the inflated layout here.
        view!!.rec_fee.setHasFixedSize(true)
        view!!.rec_fee.layoutManager = LinearLayoutManager(activity)
        view!!.rec_fee.adapter = MonthlyFeeAdapter(monthList, feeMonth)
        view!!.rec_fee.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

        // Amounts are summed as Float and shown through toString, so entries of 100 and 50 display
        // as "150.0".
        var amountTotal = 0f
        monthList.forEach { m ->
            amountTotal += m.feeAmount.toFloat()
        }

        view!!.total_amount.text = amountTotal.toString()

        // Calendar.MONTH is zero-based, so January is 0; a month missing from the map falls back
        // to spinner position 0.
        val nativeMonth = calendar.get(Calendar.MONTH)

        // feeMonth 1 uses the regular month spinner, 2 the July-based one
        if (feeMonth == 1) {
            view!!.month_spinner.adapter = MonthSpinnerAdapter(activity as AppCompatActivity)
            view!!.month_spinner.setSelection(NATIVE_TO_PROJECT_MONTH_MAP[nativeMonth] ?: 0)
        } else if (feeMonth == 2) {
            view!!.month_spinner.adapter = MonthSpinnerJulyAdapter(activity as AppCompatActivity)
            view!!.month_spinner.setSelection(NATIVE_TO_PROJECT_MONTH_MAP_JULY[nativeMonth] ?: 0)
        }
        view!!.month_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                var total = 0f

                // Position 0 shows every entry; other positions keep entries up to and including
                // the selected month.
                if (position != 0) {

                    val filteredList = ArrayList<FeeModelData>()

                    monthList.forEach { m ->
                        val isInList = when (feeMonth) {
                            1 -> {
                                // getValue throws if the spinner text is not a key of mapMonth, so
                                // the spinner labels must match the map keys.
                                m.month <= mapMonth.getValue(view!!.month_spinner.selectedItem.toString())
                            }
                            2 -> {
                                m.month <= mapMonthJuly.getValue(view!!.month_spinner.selectedItem.toString())
                            }
                            else -> {
                                false
                            }
                        }
                        // Example: entries for months 2 and 5 with a selection mapping to 3 keep
                        // only month 2.
                        if (isInList) {
                            filteredList.add(m)
                        }
                    }

                    filteredList.forEach { m ->
                        total += m.feeAmount.toFloat()
                    }

                    // A new adapter replaces the old one on each selection instead of updating its
                    // data.
                    view!!.rec_fee.adapter = MonthlyFeeAdapter(filteredList, feeMonth)

                    view!!.total_amount.text = total.toString()

                } else {

                    monthList.forEach { m ->
                        total += m.feeAmount.toFloat()
                    }

                    view!!.rec_fee.adapter = MonthlyFeeAdapter(monthList, feeMonth)

                    view!!.total_amount.text = total.toString()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // With no entries, data_host and tv_no_data keep the visibility set in the layout.
        if (monthList.isNotEmpty()) {
            view!!.data_host.visibility = View.VISIBLE
            view!!.tv_no_data.visibility = View.GONE
        }

    }
}
