package com.jalrinix.vip.student_module

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.pager.OnlinePayPagerAdapter
import com.jalrinix.vip.fragment.FragmentPayHostelFee
import com.jalrinix.vip.fragment.FragmentPayMonthlyFee
import com.jalrinix.vip.fragment.meds.OnlinePaymentMed
import com.jalrinix.vip.model.FeeModel
import com.jalrinix.vip.model.FeeModelData
import com.jalrinix.vip.model.FinalPayModel
import com.jalrinix.vip.utils.getMapMonth
import com.jalrinix.vip.utils.getMapMonth2
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import java.net.URLEncoder
import java.util.ArrayList
import java.util.Date
import java.util.HashSet

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_online_payment.*
import kotlinx.android.synthetic.main.dialog_transaction_status.view.*

import org.json.JSONObject

class ActivityOnlinePayment : AppCompatActivity(), ResponseCallback, OnlinePaymentMed {

    private var feeAPI = ""
    private var id_2: String? = ""
    private var session: String? = ""
    private var name: String? = ""
    private var phone: String? = ""
    private var mail: String? = ""
    private var sp: SharedPreferences? = null
    private var className: String? = ""
    private var feeMonth: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_payment)
        val data = intent.getStringExtra("data")
        if (intent.getStringExtra("data") != null) {
            val build = makeDialog(data!!)
            build.show()
        }

        sp = getSharedPreferences("login", Activity.MODE_PRIVATE)
        if (hasInternet(this)) {
            val url =
                "http://school.feeportal.example/api_new/app-info.php?token_data=TOKEN_PLACEHOLDER"
            VolleyHandler.addRequestWithoutPostParam(this, url, 200, VolleyHandler.JSON_OBJECT_REQUEST)
        }
    }

    fun loadDataFromServer() {
        if (hasInternet(this))
            VolleyHandler.addRequestWithoutPostParam(this, feeAPI, 100, VolleyHandler.JSON_OBJECT_REQUEST)
    }

    private fun makeDialog(data: String): AlertDialog {
        var dialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this)
        val dialogView = View.inflate(this, R.layout.dialog_transaction_status, null)
        when {
            data.equals("1", true) -> {
                Glide.with(this).asGif().load(R.raw.green_anim).into(dialogView.img_trans)
                dialogView.status_txt.text = "Transaction Successful"
                dialogView.status_txt.setTextColor(Color.GREEN)
            }
            data.equals("0", true) -> {
                Glide.with(this).load(R.drawable.fail_icon).into(dialogView.img_trans)
                dialogView.status_txt.text = "Transaction Failed"
                dialogView.status_txt.setTextColor(Color.RED)
            }
        }

        dialogView.ok_bt.setOnClickListener {
            dialog?.dismiss()
        }
        builder.setView(dialogView)
        dialog = builder.create()
        return dialog!!
    }

    private fun parseResponse(response: JSONObject) {

        try {
            if (response.optInt("status") == 1) {
                val data = response.getJSONArray("data")
                val feeDataArr = ArrayList<FeeModelData>()
                val feeDataArr1 = ArrayList<FeeModelData>()
                val hel = HashSet<String>()
                val hel_1 = HashSet<String>()
                val dataLen = data.length()

                for (i in 0 until dataLen) {
                    val jo = data.getJSONObject(i)
                    val feeList = ArrayList<FeeModel>()
                    val months = jo.getJSONObject("months")
                    val iterator = months.keys()
                    var dateStr: String
                    while (iterator.hasNext()) {
                        val jo_1 = months.getJSONObject(iterator.next())
                        val order = jo_1.getString("order")
                        val mon = jo_1.getString("month")
                        val amt = jo_1.getString("amount")
                        val given = jo_1.getString("given")
                        dateStr = jo_1.optString("date")
                        val status = jo_1.getString("status")
                        feeList.add(FeeModel(order, mon, amt, given, dateStr, status))
                    }

                    val subject = jo.optString("subject")
                    when {
                        subject.equals("Hostel Fee", true) -> {
                            val months_1 = jo.getJSONObject("months")
                            val iterator1 = months_1.keys()
                            while (iterator1.hasNext()) {
                                val jo_1 = months_1.getJSONObject(iterator1.next())
                                val key = jo_1.getString("month")
                                if (jo_1.getString("status").equals("Due", true)) {
                                    if (hel.contains(key)) {
                                        feeDataArr.add(
                                            FeeModelData(
                                                getMapMonth(feeMonth).getValue(jo_1.getString("month")),
                                                subject,
                                                jo_1.getString("amount")
                                            )
                                        )
                                    } else {
                                        hel.add(key)
                                        feeDataArr.add(
                                            FeeModelData(
                                                getMapMonth(feeMonth).getValue(jo_1.getString("month")),
                                                subject,
                                                jo_1.getString("amount"),
                                                true
                                            )
                                        )
                                    }
                                }
                            }
                        }

                        subject.equals("Hostel Other Fee", true) -> {
                            var rem = 0

                            val months_1 = jo.getJSONObject("months")
                            val iterator1 = months_1.keys()
                            while (iterator1.hasNext()) {
                                val jo_1 = months_1.getJSONObject(iterator1.next())
                                val month = getMapMonth2(feeMonth).getValue(jo_1.getInt("month1"))
                                val given = jo_1.getInt("given")
                                val amt = jo_1.getInt("amount")
                                rem = amt - given
                                if (rem > 0) {
                                    if (hel.contains(month)) {
                                        feeDataArr.add(
                                            FeeModelData(
                                                jo_1.getInt("month1"),
                                                jo_1.getString("month"),
                                                rem.toString()
                                            )
                                        )
                                    } else {
                                        hel.add(month)
                                        feeDataArr.add(
                                            FeeModelData(
                                                jo_1.getInt("month1"),
                                                jo_1.getString("month"),
                                                rem.toString(),
                                                true
                                            )
                                        )
                                    }
                                }

                            }
                        }
                        subject.equals("Other Fee", true) -> {
                            var rem = 0
                            val months_1 = jo.getJSONObject("months")
                            val iterator1 = months_1.keys()
                            while (iterator1.hasNext()) {
                                val jo_1 = months_1.getJSONObject(iterator1.next())
                                val month = getMapMonth2(feeMonth).getValue(jo_1.getInt("month1"))
                                val given = jo_1.getInt("given")
                                val amt = jo_1.getInt("amount")
                                rem = amt - given
                                if (rem > 0) {
                                    if (hel_1.contains(month)) {
                                        feeDataArr1.add(
                                            FeeModelData(
                                                jo_1.getInt("month1"),
                                                jo_1.getString("month"),
                                                rem.toString(),
                                                false, jo_1.getString("status")
                                            )
                                        )
                                    } else {
                                        hel_1.add(month)
                                        feeDataArr1.add(
                                            FeeModelData(
                                                jo_1.getInt("month1"),
                                                jo_1.getString("month"),
                                                rem.toString(),
                                                true, jo_1.getString("status")
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        else -> {
                            val months_1 = jo.getJSONObject("months")
                            val iterator1 = months_1.keys()
                            while (iterator1.hasNext()) {
                                val jo_1 = months_1.getJSONObject(iterator1.next())
                                val m = jo_1.getString("month").trim()
                                if (jo_1.getString("status").equals("Due", true)) {
                                    if (hel_1.contains(m)) {
                                        feeDataArr1.add(
                                            FeeModelData(
                                                getMapMonth(feeMonth).getValue(m),
                                                subject,
                                                jo_1.getString("amount"), false,
                                                jo_1.getString("status")
                                            )
                                        )
                                    } else {
                                        hel_1.add(m)
                                        feeDataArr1.add(
                                            FeeModelData(
                                                getMapMonth(feeMonth).getValue(m),
                                                subject,
                                                jo_1.getString("amount"), true,
                                                jo_1.getString("status")
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                if (feeDataArr1.size > 1)
                    feeDataArr1.sortWith(compareBy<FeeModelData> { it.month })

                if (feeDataArr.size > 1)
                    feeDataArr.sortWith(compareBy<FeeModelData> { it.month })

                for (mondel in feeDataArr) {
                    mondel.feeAmount.toFloat()
                }

                val args = Bundle()
                args.putParcelableArrayList("data", feeDataArr)
                args.putInt("fee_month", feeMonth)
                val hostelFragment = FragmentPayHostelFee()
                hostelFragment.arguments = args

                val args2 = Bundle()
                args2.putParcelableArrayList("data", feeDataArr1)
                args2.putInt("fee_month", feeMonth)
                val monthlyFragment = FragmentPayMonthlyFee()
                monthlyFragment.arguments = args2

                act_host.visibility = View.VISIBLE

                fee_pager.adapter = OnlinePayPagerAdapter(
                    supportFragmentManager, *arrayOf(
                        monthlyFragment,
                        hostelFragment
                    )
                )
                sliding_tabs_fee_pay.setupWithViewPager(fee_pager)
            } else showShortToast(this, response.getString("msg"))

        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        progressBar.visibility = View.GONE

        when (requestCode) {
            200 -> {
                try {
                    if (response.optInt("status") == 1) {
                        feeMonth = response.getJSONObject("data").getJSONObject("status-info").getInt("fee_month")
                        sp?.apply {
                            id_2 = getString("idno", "")
                            session = getString("session", "")
                            val sch_id = getString("school_id", "")
                            name = getString("name", "")
                            phone = getString("mobile", "")
                            mail = getString("email","")
                            className = getString("class","")

                            feeAPI =
                                "http://school.feeportal.example/api_new/student/app-feeRecord.php?idno=$id_2&session=$session&school_id=$sch_id"

                            loadDataFromServer()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showJSONError(this)
                }
            }

            else -> parseResponse(response)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        progressBar.visibility = View.GONE
        showServerError(this)
        showLog(this, error)
    }

    override fun onPayClicked(
        monthCount: String,
        finalPayModel: FinalPayModel, payType: String
    ) {
        showLog(this, finalPayModel)
        showLog(this, monthCount)
        val i = Intent(this, ActivityPaymentHandler::class.java)
        i.putExtra("model", finalPayModel)
        i.putExtra("mc", monthCount)
        i.putExtra("pay_type", payType)
        startActivity(i)
    }

    private fun startPaymentFlow(monthCount: String, finalPayModel: FinalPayModel) {
        val transactionId = "${"school.feeportal.example".substringBefore('.')}_${id_2}_${Date().time}"
        if (mail.isNullOrBlank())
            mail = "NA"

        if (phone.isNullOrBlank())
            phone = "NA"

        val dataobj = JSONObject().apply {
            put("Transection_id", transactionId)
            put("Commission", "5")
            put("Total_Amount", finalPayModel.totalAmt)
            put("First_Name", name)
            put("Last_Name", "NA")
            put("User_Email", mail)
            put("User_Phone", phone)
            put("school_name", "school.feeportal.example".substringBefore('.'))
            put("session", session)
            put("month", monthCount)
            put("idno", id_2)
            put("fee_amt", finalPayModel.feeAmt)
            put("cnv_amt", finalPayModel.convFee)
            put("tax", finalPayModel.tax)
            put("last_month", finalPayModel.lastMonth)
            put("class",className)
            put("device","android")
        }
        showLog(this,dataobj)
        // one Base64 line, URL-encoded, so that the query carries it unchanged
        val data_1 = URLEncoder.encode(Base64.encodeToString(dataobj.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP), "UTF-8")

        web.loadUrl("https://www.feeportal.example/payment/?action=process&response=$data_1")
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        web.settings.domStorageEnabled = true
        web.settings.javaScriptEnabled = true
        web.settings.loadWithOverviewMode = true
        web.settings.useWideViewPort = true
        web.settings.setSupportZoom(true)
        web.settings.builtInZoomControls = true
        web.settings.displayZoomControls = false
        web.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        web.isScrollbarFadingEnabled = false
        web.addJavascriptInterface(JSI(), "Android")
        web.settings.pluginState = WebSettings.PluginState.ON
        web.settings.allowFileAccess = true
        web.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        web.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        web.settings.setAppCacheEnabled(true)
        web.settings.setEnableSmoothTransition(true)
        web.settings.setSupportMultipleWindows(true)
        web.settings.setJavaScriptCanOpenWindowsAutomatically(true)

        web.settings.allowContentAccess = true
        web.settings.setMediaPlaybackRequiresUserGesture(false)
        web.webViewClient = WebViewClient()
    }

    inner class JSI {
        val activity: ActivityOnlinePayment get() = this@ActivityOnlinePayment

        @JavascriptInterface
        fun getResponceData(data: String) {
            showLog(this@ActivityOnlinePayment, data)

            runOnUiThread {
                makeDialog(data).show()
            }
        }
    }
}
