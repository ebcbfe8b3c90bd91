/*
 * Shows fee groups in an expandable list, where each group is a subject with per-month rows. The
 * groups arrive as parcelable arguments. onCreate copies them into feeList and, for each group
 * other than "Other Fee", reorders its months by the month-position map that fee_month selects.
 * onActivityCreated binds feeList to the list. A server reply handled by onLegitResponse is parsed
 * into new groups, and the adapter is replaced with one built from them, leaving feeList
 * unchanged.
 */
package com.jalrinix.vip.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.CustomExpandableListAdapter
import com.jalrinix.vip.model.FeeModel
import com.jalrinix.vip.model.NestedFeeModel
import com.jalrinix.vip.utils.mapMonth
import com.jalrinix.vip.utils.mapMonthJuly
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import kotlin.comparisons.compareValues
import kotlinx.android.synthetic.main.fragment_view_fee.*
import org.json.JSONArray
import org.json.JSONObject

class FragmentViewFee : Fragment(), ResponseCallback {

    /**
     * Picks the month-ordering map: 1 selects mapMonth, 2 selects mapMonthJuly, and any other
     * value, including the default 0, gives every month the same rank.
     */
    private var feeMonth = 0
    private val feeList = ArrayList<NestedFeeModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val list = arguments?.getParcelableArrayList<NestedFeeModel>("data")
        feeMonth = arguments?.getInt("fee_month",0) ?: 0

        if (list != null) {
            feeList.clear()
            feeList.addAll(list)
            feeList.forEach { feeModel ->

                if (!feeModel.headerName.equals("Other Fee",true)) {

                    // A group with zero or one month needs no ordering, so the comparator is
                    // skipped.
                    if (feeModel.listData.size > 1) {
                        // Order the months by the position given in the selected month map
                        feeModel.listData.sortWith(Comparator { o1, o2 ->

                            val num1 = when (feeMonth) {
                                1 -> mapMonth[o1.month]
                                2 -> mapMonthJuly[o1.month]
                                else -> 0
                            }

                            val num2 = when (feeMonth) {
                                1 -> mapMonth[o2.month]
                                2 -> mapMonthJuly[o2.month]
                                else -> 0
                            }

                            // Example: if the chosen map ranks o1's month 3 and o2's month 1, this
                            // returns a positive value and o2 moves ahead of o1.
                            compareValues(num1, num2)
                        })
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_view_fee, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (activity != null) {
            val adapter = CustomExpandableListAdapter(activity!!.applicationContext, feeList)
            exp.setAdapter(adapter)
        }

        // The list is shown and the empty-state text hidden only when at least one group exists;
        // otherwise both views keep their layout visibility.
        if (feeList.isNotEmpty()) {
            exp.visibility = View.VISIBLE
            tv_no_data.visibility = View.GONE
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {

        showLog(response)

        try {
            // Only status 1 is success; any other value, or a missing status (optInt gives 0),
            // takes the message branch.
            if (response.optInt("status") == 1) {
                val data = ArrayList<NestedFeeModel>()

                val dataArray = response.getJSONArray("data")
                val dataLength = dataArray.length()

                for (i in 0 until dataLength) {

                    //Getting Array Details
                    val feeObject = dataArray.getJSONObject(i)

                    //Getting Months Details
                    val monthsObject = feeObject.getJSONObject("months")
                    val keys = monthsObject.keys()

                    val nestedList = ArrayList<FeeModel>()

                    //Getting Data of Individual Month
                    while (keys.hasNext()) {
                        val monthData = monthsObject.getJSONObject(keys.next())

                        // Each getString throws if its field is absent, which aborts the whole
                        // parse into the catch below. Only date uses optString, which gives an
                        // empty string when the field is missing.
                        val order = monthData.getString("order")
                        val month = monthData.getString("lastMonth")
                        val amount = monthData.getString("amount")
                        val given = monthData.getString("given")
                        val date = monthData.optString("date")
                        val status = monthData.getString("status")

                        //Setting up data to NestedList
                        nestedList.add(FeeModel(order, month, amount, given, date, status))
                    }

                    val subject = feeObject.getString("subject")

                    //Setting up data to General List
                    data.add(NestedFeeModel(subject, nestedList))
                }

                // Built from the freshly parsed list, so the month sorting from onCreate is not
                // applied to this result.
                val adapter = CustomExpandableListAdapter(activity!!.applicationContext, data)
                exp.setAdapter(adapter)
            } else {
                val msg = response.getString("msg")
                showShortToast(msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError()
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showServerError()
    }

    /**
     * Array and string replies are not handled here and fall through to the interface's default
     * behaviour.
     */
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: String, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

}
