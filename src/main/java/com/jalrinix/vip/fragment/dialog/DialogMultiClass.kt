/*
 * Lets the user pick classes from a list supplied by the server, in an untitled dialog.
 * onActivityCreated sets up an empty MultiClassAdapter and, when a connection exists and the
 * fragment is attached, sends a request tagged with code 100. The JSON reply handler fills
 * classList from data.class and passes it to the adapter. Each row tap is forwarded to the host
 * activity through OnClassSelected, together with its position, text and checked flag.
 */
package com.jalrinix.vip.fragment.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.admin_module.adapter.recycler.MultiClassAdapter
import com.jalrinix.vip.model.MultiClassModel
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.dialog_multi_class_select.*
import org.json.JSONArray
import org.json.JSONObject

class DialogMultiClass : DialogFragment(), ResponseCallback {

    private var classSelectedListener : OnClassSelected? = null
    private var adapter : MultiClassAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE,R.style.dialog_theme_3)
        // The host activity has to implement OnClassSelected; if it does not, the safe cast leaves
        // this null and taps go nowhere.
        classSelectedListener = activity as? OnClassSelected
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_multi_class_select, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        app_title_dialog.text = "Select Class"
        back_button.setOnClickListener { dismiss() }

        list_class.setHasFixedSize(true)
        list_class.layoutManager = LinearLayoutManager(activity)
        // Starts empty, so the list shows nothing until the reply arrives; with no connection no
        // request is sent and the list stays empty.
        adapter = MultiClassAdapter(ArrayList())
        adapter?.setOnItemTapListener(object : MultiClassAdapter.OnItemTapListener {
            override fun onTap(position: Int, str: String, isCheck: Boolean) {
                classSelectedListener?.onClassSelected(position,str,isCheck)
            }
        })
        list_class.adapter = adapter

        if (hasInternet()) {
            if (activity != null) {
                // Code 100 is the value onLegitResponse checks before parsing, so replies carrying
                // any other code are ignored.
                VolleyHandler.addRequestWithoutPostParam(this, activity!!.applicationContext, "http://school-portal.example/api_new/faculty/app-student-class.php",100,VolleyHandler.JSON_OBJECT_REQUEST)
            }
        }
    }

    /**
     * Holds the parsed class names; it is cleared before each refill so a repeated reply does not
     * duplicate rows.
     */
    private val classList = ArrayList<MultiClassModel>()
    private val selectionMap =  HashMap<Int, String>()

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(response)
        if (requestCode == 100) {
            try {
                if (response.optInt("status") == 1) {
                    classList.clear()

                    val dataObject = response.getJSONObject("data")
                    val classArray = dataObject.getJSONArray("class")

                    val length = classArray.length()

                    for (i in 0 until length) {
                        // Each element of data.class becomes one MultiClassModel holding that
                        // string.
                        classList.add(MultiClassModel(classArray.getString(i)))
                    }

                    adapter?.updateData(classList)

                } else {
                    // A failure reply without msg throws here and is reported through the JSON
                    // error message instead.
                    val msg = response.getString("msg")
                    showShortToast(msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showJSONError()
            }
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showServerError()
    }

    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: String, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    /**
     * Implemented by the host activity and called once per row tap with the row position, its
     * class text and the isCheck flag the adapter reports.
     */
    interface OnClassSelected{
        fun onClassSelected(pos: Int, str: String, isChecked: Boolean)
    }

}
