/*
 * Shows a "Downloads" screen whose WebView opens a PayU payment page, and holds two more payment
 * paths. onCreate sets up the toolbar, then calls webNative. webNative configures the WebView,
 * exposes a PayUMoney JavaScript bridge, and POSTs the form body from getPostString. payumoney
 * builds a split-payment JSON and an SDK PaymentParam, signs it with a SHA-512 hash, and starts
 * the PayUmoney SDK flow, whose result returns through onActivityResult. testPay loads a different
 * page with Base64 JSON parameters and listens through an "Android" bridge.
 */
package com.jalrinix.vip.student_module

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.payumoney.core.PayUmoneySdkInitializer
import com.payumoney.core.entity.TransactionResponse
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager
import com.jalrinix.vip.R
import com.jalrinix.vip.test.PayUJavaScriptInterface
import com.jalrinix.vip.test.Payumoney
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showShortToast
import android.content.Intent
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.android.synthetic.main.activity_download.*
import org.json.JSONArray
import org.json.JSONObject

class ActivityDownload : AppCompatActivity(){

    /**
     * The toolbar must be made the support action bar before the supportActionBar calls, or they
     * return null and the ?. calls silently do nothing. The built-in title is hidden so the custom
     * app_title TextView shows instead. webNative runs after setContentView because the synthetic
     * `web` view exists only once the layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)

        setSupportActionBar(findViewById(R.id.dashboard_toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<TextView>(R.id.app_title).text="Downloads"

        webNative()
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and acts as Back. Returning false for
     * any other item leaves it to default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    /**
     * Every setting and the bridge are applied before postUrl, so the first page already runs with
     * JavaScript, DOM storage and window.PayUMoney available. The empty WebViewClient keeps
     * navigations, including the redirects to surl or furl, inside this WebView instead of handing
     * them to a browser.
     */
    private fun webNative(){

        web.settings.domStorageEnabled=true
        web.settings.javaScriptEnabled=true
        web.settings.loadWithOverviewMode = true
        web.settings.useWideViewPort=true
        web.settings.cacheMode=WebSettings.LOAD_NO_CACHE
        web.settings.setSupportMultipleWindows(true)
        web.settings.setSupportZoom(true)
        web.settings.builtInZoomControls=true
        web.settings.displayZoomControls=false
        web.scrollBarStyle= WebView.SCROLLBARS_OUTSIDE_OVERLAY
        web.isScrollbarFadingEnabled=false
        web.settings.javaScriptCanOpenWindowsAutomatically=true
        web.addJavascriptInterface(PayUJavaScriptInterface(), "PayUMoney");

        web.webChromeClient=object : WebChromeClient(){
        }

        web.webViewClient=object : WebViewClient(){

        }

        // postUrl sends the bytes as a POST body, so the page receives the same fields that the
        // hash below was computed over.
        web.postUrl("https://test.payu.in/_payment", getPostString().toByteArray(Charset.forName("UTF-8")))

    }

    // Form body for the PayU payment page, including the SHA-512 request hash
    private fun getPostString(): String{
        var builder =StringBuilder()

            builder.append("key=")
            builder.append("MERCHANT_KEY")

            builder.append("&")
            builder.append("txnid=")
            builder.append("TXN_1")

            builder.append("&")
            builder.append("amount=")
            builder.append("90")

            builder.append("&")
            builder.append("productinfo=")
            builder.append("Product1")

            builder.append("&")
            builder.append("firstname=")
            builder.append("test")

            builder.append("&")
            builder.append("email=")
            builder.append("test@mail.example")
            builder.append("&")
            builder.append("phone=")
            builder.append("9999999999")

            builder.append("&")
            builder.append("surl=")
            builder.append("https://www.payumoney.com/mobileapp/payumoney/success.php")

            builder.append("&")
            builder.append("furl=")
            builder.append("https://www.payumoney.com/mobileapp/payumoney/failure.php")


        // The separator is written before the hash, so either the hash field or, if SHA-512 is
        // unavailable, service_provider starts the next field. In that failure case the body
        // simply has no hash field.
        builder.append("&")
        var hash=""

        try {
            // Fields are joined with "|" in this order: key, txnid, amount, productinfo,
            // firstname, email, ten empty fields, then the salt. Each value must match its posted
            // counterpart character for character, or the page's own hash will differ.
            val hashSequenceForSHA256 = "MERCHANT_KEY" + "|" + "TXN_1" + "|" + "90" + "|" + "Product1" + "|" +
                    "test" + "|" + "test@mail.example" + "|" +
                    "" + "|" + "" + "|" + "" + "|" + "" + "|" + "" + "|" +
                    "" + "|" + "" + "|" + "" + "|" + "" + "|" + "" + "|" + "MERCHANT_SALT"
            val digest = MessageDigest.getInstance("SHA-512")
            digest.update(hashSequenceForSHA256.toByteArray())
            val mdbytes = digest.digest()
            // A SHA-512 digest is 64 bytes, and it is hex-encoded here before it is appended.
            hash= PayUJavaScriptInterface.bytesToHexString(mdbytes)
            builder.append("hash=")
            builder.append(hash)
            builder.append("&")

            showLog(this,"SHA result is " + hash)

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        builder.append("service_provider=")
        builder.append("payu_paisa")
        return builder.toString()
    }

    /**
     * The split-payment JSON travels as the product name. The hash is then rebuilt from
     * param.params, so it covers exactly what the builder stored, and a key missing from that map
     * would add the text "null".
     */
    private fun payumoney(){
        var split= JSONObject()
        split.put("name","splitID1")
        split.put("value","80")
        split.put("merchantId","SPLIT_MERCHANT_ID")
        split.put("description","test description")
        split.put("commission","10")

        var splitArray = JSONArray()
        splitArray.put(split)

        var jo= JSONObject()
        jo.put("paymentParts",splitArray)

        showLog(this,jo)


        Payumoney.hashCal("SHA-512")

        val ps = PayUmoneySdkInitializer.PaymentParam.Builder()
        ps.setAmount("90.0")
            .setTxnId("12345")
            .setPhone("9000000001")
            .setProductName(jo.toString())
            .setFirstName("alex")
            .setEmail("buyer@mail.example")
            .setsUrl("https://www.payumoney.com/mobileapp/payumoney/success.php")
            .setfUrl("https://www.payumoney.com/mobileapp/payumoney/failure.php")
            .setUdf1("").setUdf2("").setUdf3("").setUdf4("").setUdf5("")
            .setUdf6("").setUdf7("").setUdf8("").setUdf9("").setUdf10("")
            .setIsDebug(true)
            .setKey("PAYUMONEY_KEY")
            .setMerchantId("MERCHANT_ID")

        var param =ps.build()

        var builder=StringBuilder()
        builder.append(param.params["key"]+"|")
        builder.append(param.params["txnid"]+"|")
        builder.append(param.params["amount"]+"|")
        builder.append(param.params["productInfo"]+"|")
        builder.append(param.params["firstName"]+"|")
        builder.append(param.params["email"]+"|")
        builder.append(param.params["udf1"]+"|")
        builder.append(param.params["udf2"]+"|")
        builder.append(param.params["udf3"]+"|")
        builder.append(param.params["udf4"]+"|")
        // The six pipes after udf5 leave five empty fields before the salt. This matches the ten
        // trailing fields in getPostString's sequence.
        builder.append(param.params["udf5"]+"||||||")
        builder.append("PAYUMONEY_SALT")


        var code=Payumoney.hashCal("SHA-512",builder.toString())

        showLog(this,code)

        // The hash must be set before startPayUMoneyFlow. The flow's outcome arrives in
        // onActivityResult under PayUmoneyFlowManager.REQUEST_CODE_PAYMENT.
        param.setMerchantHash(code)

        PayUmoneyFlowManager.startPayUMoneyFlow(param, this, R.style.AppTheme_default, false)
    }

    private fun testPay(){

        var merID="SPLIT_MERCHANT_ID"
        // random() on 9..9999 is inclusive at both ends.
        var txID=(9..9999).random()

        var myData="Transection_id=${txID}&MerchantId=${merID}&Commission=5&Total_Amount=100&First_Name=jamie&Last_Name=doe&User_Email=info@shop.example&User_Phone=9000000002&Success_URL=https://pay.merchant.example/payment/process.php?type=success&Fail_URL=https://pay.merchant.example/payment/process.php?type=fail"

        var myPrm=JSONObject()
        // This draws a second random number, so the id sent in myPrm is independent of txID.
        myPrm.put("Transection_id",(9..9999).random().toString())
        myPrm.put("MerchantId",merID)
        myPrm.put("Commission","5")
        myPrm.put("Total_Amount","95")
        myPrm.put("First_Name","jamie")
        myPrm.put("Last_Name","doe")
        myPrm.put("User_Email","contact@shop.example")
        myPrm.put("User_Phone","9000000002")
        myPrm.put("Success_URL","https://pay.merchant.example/payment/process.php?type=success")
        myPrm.put("Fail_URL","https://pay.merchant.example/payment/process.php?type=fail")


        web.settings.domStorageEnabled=true
        web.settings.javaScriptEnabled=true
        web.settings.loadWithOverviewMode = true
        web.settings.useWideViewPort=true
        web.settings.setSupportZoom(true)
        web.settings.builtInZoomControls=true
        web.settings.displayZoomControls=false
        web.scrollBarStyle= WebView.SCROLLBARS_OUTSIDE_OVERLAY
        web.isScrollbarFadingEnabled=false

        // The page reaches this object as window.Android. On API 17 and later, only methods
        // annotated with @JavascriptInterface can be called from JavaScript, which is why both the
        // interface and the override carry it.
        web.addJavascriptInterface(object : JavaScriptInterface {
            @JavascriptInterface
            override fun getResponceData(response: String) {
                showLog(this@ActivityDownload,response)
                showShortToast(this@ActivityDownload,response)
            }
        }, "Android")


        web.getSettings().setPluginState(WebSettings.PluginState.ON)
        web.settings.allowFileAccess=true
        web.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        web.settings.cacheMode=WebSettings.LOAD_NO_CACHE
        web.settings.setAppCacheEnabled(true)
        web.settings.layoutAlgorithm=WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        web.settings.setEnableSmoothTransition(true)
        web.settings.setSupportMultipleWindows(true)
        web.settings.javaScriptCanOpenWindowsAutomatically=true
        web.settings.allowContentAccess=true
        // mediaPlaybackRequiresUserGesture exists only from API 17, hence the version guard.
        if (Build.VERSION.SDK_INT >=17) {
            web.settings.mediaPlaybackRequiresUserGesture = false
        }

        // A plain WebViewClient keeps the Success_URL or Fail_URL redirect inside this WebView.
        web.webViewClient = WebViewClient()

        // one Base64 line, URL-encoded, so that the query carries it unchanged
        var encrypString=URLEncoder.encode(Base64.encodeToString(myPrm.toString().toByteArray(), Base64.NO_WRAP),"UTF-8")
        // The server receives every parameter packed into the single response query value.
        web.loadUrl("https://pay.merchant.example/payment/?action=process&response="+encrypString)

        showLog(this,encrypString)


    }

    private interface JavaScriptInterface{
        @JavascriptInterface
        fun getResponceData(response: String)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        showShortToast(this,"on -act")
        Log.d("MainActivity", "request code $requestCode resultcode $resultCode")
        // Only a completed SDK payment with RESULT_OK and an Intent is handled. The cast to the
        // non-null TransactionResponse type requires the response extra to be present.
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK && data != null) {
            var transactionResponse:TransactionResponse= data.getParcelableExtra<Parcelable>(PayUmoneyFlowManager
                .INTENT_EXTRA_TRANSACTION_RESPONSE) as TransactionResponse;
            var payuResponse = transactionResponse.payuResponse
            var merchantResposne = transactionResponse.transactionDetails

            if (payuResponse != null) {
                showLog(this,"sts->"+transactionResponse.transactionStatus.toString())
                // Any status other than SUCCESSFUL, such as a failure or cancellation, is reported
                // as "Bad Transaction".
                if(transactionResponse.transactionStatus == TransactionResponse.TransactionStatus.SUCCESSFUL )
                    showShortToast(this,"Good Transaction");
                else showShortToast(this,"Bad Transaction")

                showLog(this,payuResponse)
                showLog(this,merchantResposne)
            } else {
                Log.d("FG", "Both objects are null!")
            }

        }
    }

}
