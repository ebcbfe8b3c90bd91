/*
 * Shows a student's fee receipts in a list and opens a detail dialog for a tapped receipt. Once
 * the host activity exists, it builds a GET URL from the idno, session and school_id values saved
 * in the "login" preferences. It hands that URL to VolleyHandler with request code 100 and this
 * fragment as the callback. A JSON reply arrives through onLegitResponse, which turns data.tution
 * into ReceiptModel items for FeeReceiptListAdapter, while a transport failure arrives through
 * onErrorResponse. One DialogFeeReceipt instance is reused for every tap, and its arguments are
 * replaced each time.
 */
package com.jalrinix.vip.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.FeeReceiptListAdapter
import com.jalrinix.vip.fragment.dialog.DialogFeeReceipt
import com.jalrinix.vip.model.ReceiptModel
import com.jalrinix.vip.utils.GET_FEE_RECEIPT
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import org.json.JSONArray
import org.json.JSONObject

class FragmentFeeReceipt: Fragment(), ResponseCallback {
    /**
     * One dialog lives as long as the fragment; onTap overwrites its arguments before each show,
     * so it displays the receipt tapped last.
     */
    private val dialogFeeReceipt = DialogFeeReceipt()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_view_fee_receipt, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fixed size lets RecyclerView skip relayouts of the list's bounds when the adapter
        // changes, and the LinearLayoutManager makes the list vertical.
        requireView().findViewById<RecyclerView>(R.id.rec_view_receipt).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rec_view_receipt).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        // Missing preference keys fall back to an empty string, so the query still carries all
        // three parameters, just with empty values.
        val preferences = activity!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        // Stored values are appended to the query as they are, with no URL encoding; both
        // callbacks receive request code 100 but neither checks it.
        VolleyHandler.addRequestWithoutPostParam(this, activity!!, GET_FEE_RECEIPT + "?idno=" + preferences.getString("idno", "") + "&session=" + preferences.getString("session", "") + "&school_id=" + preferences.getString("school_id", ""), 100, VolleyHandler.JSON_OBJECT_REQUEST)

    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        try {
            // optInt yields 0 when status is missing or not a number, so such a reply takes the
            // else branch.
            if (response.optInt("status") == 1) {
                requireView().findViewById<RecyclerView>(R.id.rec_view_receipt).visibility = View.VISIBLE
                // getJSONObject and getJSONArray throw JSONException if data or tution is absent,
                // and the catch below turns that into the JSON error message.
                val jsonArray: JSONArray = response.getJSONObject("data").getJSONArray("tution")

                // Receipts are listed newest first, so the array is read from the end
                val feeReceiptList = java.util.ArrayList<ReceiptModel>()
                // For an array of 3 receipts, i runs 2, 1, 0, so the list holds elements [2], [1],
                // [0]; an empty array skips the loop and the adapter gets an empty list.
                var i = jsonArray.length() - 1
                while (i >= 0) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    // getString throws if any of these keys is absent, so one incomplete receipt
                    // aborts the whole list through the catch.
                    val id = jsonObject.getString("id")
                    val date = jsonObject.getString("udate")
                    val months = jsonObject.getString("Months")
                    val totalAmt = jsonObject.getString("total")
                    val paidAmt = jsonObject.getString("paid")
                    val remainingAmt = jsonObject.getString("remaining")
                    val paymentMode = jsonObject.getString("payment_mode")
                    val addedBy = jsonObject.getString("added_by")
                    val detail = jsonObject.getString("detail")
                    feeReceiptList.add(
                        ReceiptModel(
                            id,
                            date,
                            months,
                            totalAmt,
                            paidAmt,
                            remainingAmt,
                            paymentMode,
                            addedBy,
                            detail
                        )
                    )
                    i--
                }
                val adapter = FeeReceiptListAdapter(feeReceiptList)
                adapter.setOnItemTapListener(object: FeeReceiptListAdapter.OnItemTapListener{
                    override fun onTap(model: ReceiptModel) {
                        val bundle = Bundle()
                        // The tapped receipt travels as a Parcelable under "model", and
                        // childFragmentManager ties the dialog to this fragment.
                        bundle.putParcelable("model", model)
                        dialogFeeReceipt.arguments = bundle
                        dialogFeeReceipt.show(childFragmentManager, "DIA")
                    }

                })
                requireView().findViewById<RecyclerView>(R.id.rec_view_receipt).adapter = adapter
            } else {
                // getString throws if msg is missing, which also ends in the JSON error message.
                showShortToast(this, response.getString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    /**
     * On a network or server failure the spinner is hidden and a generic server error is shown;
     * the list is left unchanged.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        showServerError(this)

    }


}
