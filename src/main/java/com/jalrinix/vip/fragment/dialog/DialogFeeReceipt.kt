/*
 * Shows a fee receipt as a vertical list in an untitled dialog. The ReceiptModel argument carries
 * a JSON detail string, which Gson turns into a map; each entry becomes one label-value row. The
 * name, fname, class and admissionno values are read from the "login" shared preferences. All of
 * these are passed to FeeReceiptAdapter.
 */
package com.jalrinix.vip.fragment.dialog

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.FeeReceiptAdapter
import com.jalrinix.vip.model.FeeAdapterModel
import com.jalrinix.vip.model.ReceiptModel
import kotlinx.android.synthetic.main.dialog_fee_receipt.*

class DialogFeeReceipt : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE,R.style.dialog_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fee_receipt, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rec_receipt.setHasFixedSize(true)
        rec_receipt.layoutManager = LinearLayoutManager(activity)

        val model = arguments?.getParcelable<ReceiptModel>("model")

        // Gson reads into a plain HashMap, so row order follows the map's iteration rather than
        // the JSON order. JSON numbers arrive as Double, so 500 shows as "500.0".
        val detailMap = Gson().fromJson(model?.detail,HashMap::class.java)
        val data =  ArrayList<FeeAdapterModel>()

        detailMap.forEach { (s, u) ->
            data.add(FeeAdapterModel(s.toString(),u.toString()))
        }

        if (activity != null) {
            val sharedPreferences = activity?.getSharedPreferences("login", Context.MODE_PRIVATE)
            // A missing key yields the default empty string; "NA" is used only when the preference
            // lookup itself returns null.
            val name = sharedPreferences?.getString("name","") ?: "NA"
            val className = sharedPreferences?.getString("class","") ?: "NA"
            val fname = sharedPreferences?.getString("fname","") ?: "NA"
            val admission = sharedPreferences?.getString("admissionno","") ?: "NA"
            rec_receipt.adapter = FeeReceiptAdapter(model,data,name,fname,className, admission)
        }
    }
}
