/*
 * Starts an online fee payment inside a WebView and hands the page's result back to
 * ActivityOnlinePayment. Student details from the "login" preferences and the intent's
 * FinalPayModel, month count and pay type are packed into one JSON object, then Base64- and
 * URL-encoded into the payment page's query string. The page reports back by calling
 * getResponceData on the bridge registered as "Android", which relaunches ActivityOnlinePayment
 * with the raw result and closes this screen. setupWebView runs before startPaymentFlow so the
 * settings and bridge exist when the page loads.
 */
package com.jalrinix.vip.student_module

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.jalrinix.vip.R
import com.jalrinix.vip.model.FinalPayModel
import com.jalrinix.vip.utils.showLog
import java.util.Date
import org.json.JSONObject
import java.net.URLEncoder

class ActivityPaymentHandler : AppCompatActivity() {
    /**
     * Abort-confirmation dialog built in onCreate and shown by onBackPressed; its cancel_payment
     * view leaves the payment without a result.
     */
    private var backPressDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_handler)

        setupWebView()

        val alert = AlertDialog.Builder(this)
        val dialogContent = View.inflate(this, R.layout.dialog_payment_abort, null)
        dialogContent.findViewById<TextView>(R.id.cancel_payment).setOnClickListener {
            val dash = Intent(this, ActivityOnlinePayment::class.java)
            // CLEAR_TOP returns to an ActivityOnlinePayment already in the task, removing what
            // sits above it, rather than stacking a new copy; finish() then drops this screen.
            dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(dash)
            finish()
        }
        alert.setView(dialogContent)
        backPressDialog = alert.create()

        // model is dereferenced for its amounts in startPaymentFlow, so the "model" extra must be
        // present.
        val model     = intent.getParcelableExtra<FinalPayModel>("model")
        val mc        = intent.getStringExtra("mc")
        val payType   = intent.getStringExtra("pay_type")
        startPaymentFlow(mc, model, payType)
    }

    private fun startPaymentFlow(monthCount: String, model: FinalPayModel, payType: String) {

        // getting data from shared preference
        val sp          = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Empty-string defaults mean a missing preference is sent as an empty value rather than
        // leaving the key out.
        val sidno       = sp.getString("idno","")
        val student_session  = sp.getString("session", "")
        val name        = sp.getString("name","")
        val mobile      = sp.getString("mobile","")
        val email       = sp.getString("email","")
        val studentClass       = sp.getString("class","")

        // constructing data
        val txnID = "${"demo.schoolhost.example".substringBefore('.')}_${sidno}_${Date().time}"
        val response = JSONObject().apply {
            put("Transection_id", txnID)
            put("Commission", "5")
            put("Total_Amount", model.totalAmt)
            put("First_Name", name)
            put("Last_Name", "NA")
            // Email and phone fall back to "NA" when they are blank or empty, so these fields
            // never go out empty.
            put("User_Email", if (email.isNullOrEmpty() || email.isNullOrBlank()) "NA" else email)
            put("User_Phone", if (mobile.isNullOrEmpty() || mobile.isNullOrBlank()) "NA" else mobile)
            put("school_name","demo.schoolhost.example".substringBefore('.'))
            put("session", student_session)
            put("month", monthCount)
            put("idno", sidno)
            put("fee_amt", model.feeAmt)
            put("cnv_amt", model.convFee)
            put("tax", model.tax)
            put("last_month", model.lastMonth)
            put("class", studentClass)
            put( "device", "android")
            put("pay_type",payType)
        }
        showLog(this, response)
        val dataString = response.toString()
        // UTF-8 bytes keep non-ASCII names intact through the Base64 step.
        val data = dataString.toByteArray(charset = Charsets.UTF_8)
        // one Base64 line, URL-encoded, so that the query carries it unchanged
        val encodedData = URLEncoder.encode(Base64.encodeToString(data, Base64.NO_WRAP), "UTF-8")
        // This load relies on setupWebView having run already, so JavaScript and the "Android"
        // bridge are available to the page.
        findViewById<WebView>(R.id.web)
            .loadUrl("https://www.schoolhost.example/payment/?action=process&response=$encodedData")
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val wv = findViewById<WebView>(R.id.web)
        wv.settings.domStorageEnabled = true
        wv.settings.javaScriptEnabled = true
        wv.settings.loadWithOverviewMode = true
        wv.settings.useWideViewPort = true
        wv.settings.setSupportZoom(true) // enable zoom (pinch) support
        wv.settings.builtInZoomControls = true // manual control of zoom
        wv.settings.displayZoomControls = false // no need to display manual zoom control
        wv.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        wv.isScrollbarFadingEnabled = false
        // Page scripts reach JSI as window.Android. Only its @JavascriptInterface method can be
        // called.
        wv.addJavascriptInterface(this.JSI(), "Android")
        wv.settings.pluginState = WebSettings.PluginState.ON
        wv.settings.allowFileAccess = true
        wv.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wv.settings.setAppCacheEnabled(true)
        wv.settings.setEnableSmoothTransition(true)
        wv.settings.setSupportMultipleWindows(true)
        wv.settings.javaScriptCanOpenWindowsAutomatically = true
        wv.settings.setAllowContentAccess(true)
        wv.settings.setMediaPlaybackRequiresUserGesture(false)
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an external browser.
        wv.webViewClient = WebViewClient()
    }

    inner class JSI {
        @JavascriptInterface
        fun getResponceData(data: String) {
            showLog(this@ActivityPaymentHandler, data)
            runOnUiThread {
                val dash = Intent(this@ActivityPaymentHandler, ActivityOnlinePayment::class.java)
                dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                dash.putExtra("data", data)
                startActivity(dash)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Back never leaves this screen directly; the dialog decides.
        backPressDialog?.show()
    }
}
