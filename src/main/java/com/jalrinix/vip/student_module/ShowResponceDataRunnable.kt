package com.jalrinix.vip.student_module

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import com.jalrinix.vip.R
import com.jalrinix.vip.utils.showShortToast

// Shows the data passed from the JavaScript interface, hides the web view and reloads from the server
internal class ShowResponceDataRunnable(private val jsi: ActivityOnlinePayment.JSI, private val data: String) : Runnable {
    override fun run() {
        showShortToast(jsi.activity, data)
        jsi.activity.findViewById<WebView>(R.id.web).visibility = View.GONE
        jsi.activity.findViewById<LinearLayout>(R.id.act_host).visibility = View.VISIBLE
        jsi.activity.loadDataFromServer()
    }
}
