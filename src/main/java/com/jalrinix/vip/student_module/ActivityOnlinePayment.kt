/*
 * Shows a student's unpaid fees split into a monthly tab and a hostel tab, and passes a chosen
 * payment on to another screen. Startup runs in a fixed order: a request with code 200 returns
 * fee_month, then the login preferences supply the student values that build feeAPI, and a second
 * request with code 100 fetches the fee record that parseResponse turns into two FeeModelData
 * lists. Those lists travel in Bundles to FragmentPayMonthlyFee and FragmentPayHostelFee inside
 * the pager. A status extra, or a call from page script through JSI, shows the transaction result
 * dialog, while onPayClicked starts ActivityPaymentHandler.
 */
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
import com.jalrinix.vip.utils.getMapMonthReverse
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

/**
 * Receives both network callbacks through ResponseCallback and the pay action through
 * OnlinePaymentMed; every network reply is dispatched by its request code.
 */
class ActivityOnlinePayment : AppCompatActivity(), ResponseCallback, OnlinePaymentMed {

    /**
     * Empty until the code-200 reply builds it from the login preferences, so loadDataFromServer
     * only has a real address to call after that reply.
     */
    private var feeAPI = ""
    /**
     * These student values are read from the login preferences in the code-200 handler; they stay
     * empty strings until then and feed both feeAPI and the payment JSON.
     */
    private var idno: String? = ""
    private var session: String? = ""
    private var name: String? = ""
    private var phone: String? = ""
    private var mail: String? = ""
    private var sp: SharedPreferences? = null
    private var className: String? = ""
    /**
     * Holds fee_month from the code-200 reply and is 0 before it. It selects the maps that
     * getMapMonth and getMapMonthReverse return and is passed to both fragments, so it must be set
     * before parseResponse runs.
     */
    private var feeMonth: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_payment)
        // A "data" extra holds a transaction status. The values "1" and "0" pick the success or
        // failure look in makeDialog, and when the extra is absent no dialog is shown.
        val data = intent.getStringExtra("data")
        if (data != null) {
            makeDialog(data).show()
        }

        // The code-200 handler reads the student values from this same preferences file.
        sp = getSharedPreferences("login", Activity.MODE_PRIVATE)
        if (hasInternet(this)) {
            // Request code 200 marks this app-info call; onLegitResponse reads fee_month from its
            // reply and only then starts the fee-record request.
            val url =
                "http://school.feeportal.example/api_new/app-info.php?token_data=TOKEN_PLACEHOLDER"
            VolleyHandler.addRequestWithoutPostParam(this, url, 200, VolleyHandler.JSON_OBJECT_REQUEST)
        }
    }

    /**
     * Uses request code 100. onLegitResponse sends this code, and any other code except 200, to
     * parseResponse. It relies on feeAPI having been set by the code-200 handler.
     */
    fun loadDataFromServer() {
        if (hasInternet(this))
            VolleyHandler.addRequestWithoutPostParam(this, feeAPI, 100, VolleyHandler.JSON_OBJECT_REQUEST)
    }

    private fun makeDialog(data: String): AlertDialog {
        // The dialog is held in a nullable var because the OK listener is created before the
        // dialog exists. The lambda reads it only when clicked, and by then create has assigned
        // it.
        var dialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this)
        val dialogView = View.inflate(this, R.layout.dialog_transaction_status, null)
        // Any value other than "1" or "0" leaves the image and text exactly as the layout defines
        // them.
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

    /**
     * Expects status 1 and a data array whose items each carry a subject and a months object of
     * fee entries. The due entries of each subject go into either hostelData or otherData. Within
     * a list, the first entry met for a month gets true as its fourth argument and later ones for
     * the same month do not. Any parse failure, including a month missing from the maps, lands in
     * the catch and shows the JSON error.
     */
    private fun parseResponse(response: JSONObject) {

        try {
            if (response.optInt("status") == 1) {
                val data = response.getJSONArray("data")
                val hostelData = ArrayList<FeeModelData>()
                val otherData = ArrayList<FeeModelData>()
                // Holds the months already flagged. The two hostel subjects share hostelMonths and
                // all other subjects share otherMonths, so a month flagged by one subject stays
                // unflagged in any other subject of the same group.
                val hostelMonths = HashSet<String>()
                val otherMonths = HashSet<String>()
                val dataLen = data.length()

                for (i in 0 until dataLen) {
                    val mainObject = data.getJSONObject(i)
                    val feeList = ArrayList<FeeModel>()
                    val months = mainObject.getJSONObject("months")
                    val iterator = months.keys()
                    var dateStr: String
                    while (iterator.hasNext()) {
                        val feeObject = months.getJSONObject(iterator.next())
                        val order = feeObject.getString("order")
                        val mon = feeObject.getString("month")
                        val amt = feeObject.getString("amount")
                        val given = feeObject.getString("given")
                        dateStr = feeObject.optString("date")
                        val status = feeObject.getString("status")
                        feeList.add(FeeModel(order, mon, amt, given, dateStr, status))
                    }

                    val subject = mainObject.optString("subject")
                    // Subject names are compared ignoring case; anything other than the three
                    // named subjects falls to the else branch.
                    when {
                        subject.equals("Hostel Fee", true) -> {
                            val monthsObject = mainObject.getJSONObject("months")
                            val monthKeys = monthsObject.keys()
                            while (monthKeys.hasNext()) {
                                val feeObject = monthsObject.getJSONObject(monthKeys.next())
                                val key = feeObject.getString("month")
                                // Only entries with status Due count here, and the amount is
                                // listed as given, without subtracting what was paid.
                                if (feeObject.getString("status").equals("Due", true)) {
                                    if (hostelMonths.contains(key)) {
                                        hostelData.add(
                                            FeeModelData(
                                                getMapMonth(feeMonth).getValue(feeObject.getString("month")),
                                                subject,
                                                feeObject.getString("amount")
                                            )
                                        )
                                    } else {
                                        hostelMonths.add(key)
                                        hostelData.add(
                                            FeeModelData(
                                                getMapMonth(feeMonth).getValue(feeObject.getString("month")),
                                                subject,
                                                feeObject.getString("amount"),
                                                true
                                            )
                                        )
                                    }
                                }
                            }
                        }

                        subject.equals("Hostel Other Fee", true) -> {
                            var rem = 0

                            val monthsObject = mainObject.getJSONObject("months")
                            val monthKeys = monthsObject.keys()
                            while (monthKeys.hasNext()) {
                                val feeObject = monthsObject.getJSONObject(monthKeys.next())
                                // month1 is looked up in the reverse map so the key is the same
                                // kind of string the Hostel Fee branch stores in hostelMonths. A
                                // month1 missing from the map throws and aborts the whole parse.
                                val month = getMapMonthReverse(feeMonth).getValue(feeObject.getInt("month1"))
                                val given = feeObject.getInt("given")
                                val amt = feeObject.getInt("amount")
                                // Only the remainder is listed. Amount 1200 and given 500 give rem
                                // 700, stored as "700". Equal or overpaid amounts give 0 or less
                                // and are skipped.
                                rem = amt - given
                                if (rem > 0) {
                                    if (hostelMonths.contains(month)) {
                                        hostelData.add(
                                            FeeModelData(
                                                feeObject.getInt("month1"),
                                                feeObject.getString("month"),
                                                rem.toString()
                                            )
                                        )
                                    } else {
                                        hostelMonths.add(month)
                                        hostelData.add(
                                            FeeModelData(
                                                feeObject.getInt("month1"),
                                                feeObject.getString("month"),
                                                rem.toString(),
                                                true
                                            )
                                        )
                                    }
                                }

                            }
                        }
                        // Uses the same remainder rule as Hostel Other Fee, but the entry goes to
                        // otherData and also carries the entry's status.
                        subject.equals("Other Fee", true) -> {
                            var rem = 0
                            val monthsObject = mainObject.getJSONObject("months")
                            val monthKeys = monthsObject.keys()
                            while (monthKeys.hasNext()) {
                                val feeObject = monthsObject.getJSONObject(monthKeys.next())
                                val month = getMapMonthReverse(feeMonth).getValue(feeObject.getInt("month1"))
                                val given = feeObject.getInt("given")
                                val amt = feeObject.getInt("amount")
                                rem = amt - given
                                if (rem > 0) {
                                    if (otherMonths.contains(month)) {
                                        otherData.add(
                                            FeeModelData(
                                                feeObject.getInt("month1"),
                                                feeObject.getString("month"),
                                                rem.toString(),
                                                false, feeObject.getString("status")
                                            )
                                        )
                                    } else {
                                        otherMonths.add(month)
                                        otherData.add(
                                            FeeModelData(
                                                feeObject.getInt("month1"),
                                                feeObject.getString("month"),
                                                rem.toString(),
                                                true, feeObject.getString("status")
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        else -> {
                            val monthsObject = mainObject.getJSONObject("months")
                            val monthKeys = monthsObject.keys()
                            while (monthKeys.hasNext()) {
                                val feeObject = monthsObject.getJSONObject(monthKeys.next())
                                // The month is trimmed first, so a value with surrounding spaces
                                // still matches the map key and the set entry.
                                val m = feeObject.getString("month").trim()
                                if (feeObject.getString("status").equals("Due", true)) {
                                    if (otherMonths.contains(m)) {
                                        otherData.add(
                                            FeeModelData(
                                                getMapMonth(feeMonth).getValue(m),
                                                subject,
                                                feeObject.getString("amount"), false,
                                                feeObject.getString("status")
                                            )
                                        )
                                    } else {
                                        otherMonths.add(m)
                                        otherData.add(
                                            FeeModelData(
                                                getMapMonth(feeMonth).getValue(m),
                                                subject,
                                                feeObject.getString("amount"), true,
                                                feeObject.getString("status")
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Both lists are ordered by their month field before they reach the fragments; a
                // list of zero or one entry is left as it is.
                if (otherData.size > 1)
                    otherData.sortWith(compareBy<FeeModelData> { it.month })

                if (hostelData.size > 1)
                    hostelData.sortWith(compareBy<FeeModelData> { it.month })

                for (model in hostelData) {
                    model.feeAmount.toFloat()
                }

                // Each fragment gets its own list under "data" and the same feeMonth under
                // "fee_month".
                val args = Bundle()
                args.putParcelableArrayList("data", hostelData)
                args.putInt("fee_month", feeMonth)
                val hostelFragment = FragmentPayHostelFee()
                hostelFragment.arguments = args

                val args2 = Bundle()
                args2.putParcelableArrayList("data", otherData)
                args2.putInt("fee_month", feeMonth)
                val monthlyFragment = FragmentPayMonthlyFee()
                monthlyFragment.arguments = args2

                act_host.visibility = View.VISIBLE

                // The fragments are handed over in this order, monthly first and hostel second,
                // and setupWithViewPager then builds the tabs from this adapter.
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

    /**
     * Hides the progress bar for every reply, then routes by request code: 200 is the app-info
     * reply, and every other code is treated as the fee record.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        progressBar.visibility = View.GONE

        when (requestCode) {
            200 -> {
                try {
                    if (response.optInt("status") == 1) {
                        // fee_month is stored before the fee-record request is made, so feeMonth
                        // is already set when that reply reaches parseResponse.
                        feeMonth = response.getJSONObject("data").getJSONObject("status-info").getInt("fee_month")
                        // A missing preference key becomes an empty string, which then appears as
                        // an empty value in the query of feeAPI.
                        sp?.apply {
                            idno = getString("idno", "")
                            session = getString("session", "")
                            val schoolId = getString("school_id", "")
                            name = getString("name", "")
                            phone = getString("mobile", "")
                            mail = getString("email","")
                            className = getString("class","")

                            feeAPI =
                                "http://school.feeportal.example/api_new/student/app-feeRecord.php?idno=$idno&session=$session&school_id=$schoolId"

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

    /**
     * Any network failure, for either request code, hides the progress bar and shows the generic
     * server error.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        progressBar.visibility = View.GONE
        showServerError(this)
        showLog(this, error)
    }

    /**
     * Called through OnlinePaymentMed. It only forwards the values to ActivityPaymentHandler: the
     * model under "model", monthCount under "mc" and payType under "pay_type".
     */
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

    /**
     * Builds the payment JSON from the chosen amounts and the student values, then loads the
     * payment page with that JSON in the response query parameter.
     */
    private fun startPaymentFlow(monthCount: String, finalPayModel: FinalPayModel) {
        // The id joins the first label of the host, the student's idno and the current time in
        // milliseconds. For this host it reads "school_", then idno, then "_" and the
        // milliseconds.
        val transactionId = "${"school.feeportal.example".substringBefore('.')}_${idno}_${Date().time}"
        // A blank or null contact field is replaced by "NA", and the replacement stays in the
        // field for later calls.
        if (mail.isNullOrBlank())
            mail = "NA"

        if (phone.isNullOrBlank())
            phone = "NA"

        // school_name uses the same first host label as the transaction id, and the amounts come
        // straight from finalPayModel.
        val dataObject = JSONObject().apply {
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
            put("idno", idno)
            put("fee_amt", finalPayModel.feeAmt)
            put("cnv_amt", finalPayModel.convFee)
            put("tax", finalPayModel.tax)
            put("last_month", finalPayModel.lastMonth)
            put("class",className)
            put("device","android")
        }
        showLog(this,dataObject)
        // one Base64 line, URL-encoded, so that the query carries it unchanged
        val encodedData = URLEncoder.encode(Base64.encodeToString(dataObject.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP), "UTF-8")

        web.loadUrl("https://www.feeportal.example/payment/?action=process&response=$encodedData")
    }

    /**
     * Turns on script and DOM storage so the payment page can run, and registers JSI so the page
     * can report the result back.
     */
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
        // Page script reaches JSI as window.Android, and only methods marked @JavascriptInterface
        // can be called from it.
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
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        web.webViewClient = WebViewClient()
    }

    /**
     * Bridge object that the loaded page calls with the transaction status.
     */
    inner class JSI {
        val activity: ActivityOnlinePayment get() = this@ActivityOnlinePayment

        /**
         * The WebView calls this on a background thread, so the dialog is built and shown through
         * runOnUiThread. The data follows the same "1"/"0" rule as the start extra.
         */
        @JavascriptInterface
        fun getResponceData(data: String) {
            showLog(this@ActivityOnlinePayment, data)

            runOnUiThread {
                makeDialog(data).show()
            }
        }
    }
}
