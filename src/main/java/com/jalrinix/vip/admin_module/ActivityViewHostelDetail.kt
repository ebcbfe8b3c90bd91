/*
 * Displays a server-rendered hostel detail page for one class and section in a WebView. It reuses
 * the bus detail layout and its view ids and otherwise follows the same flow: intent extras and
 * admin_login preferences become the query string, and the progress bar hides once the page has
 * finished loading.
 */
package com.jalrinix.vip.admin_module

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalrinix.vip.R
import kotlinx.android.synthetic.main.activity_view_bus_detail.*

class ActivityViewHostelDetail: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the layout is shared, web_view_bus_detail and progressBar here are the views of
        // activity_view_bus_detail.
        setContentView(R.layout.activity_view_bus_detail)

        intent?.let { i ->
            val className = i.getStringExtra("class")
            val section = i.getStringExtra("section")

            val pref = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
            val session = pref.getString("session","")
            val schoolId = pref.getString("school_id", "")

            web_view_bus_detail.settings.setLoadWithOverviewMode(true)
            web_view_bus_detail.settings.setUseWideViewPort(true)
            web_view_bus_detail.settings.setSupportZoom(true)
            web_view_bus_detail.settings.setBuiltInZoomControls(true)
            web_view_bus_detail.settings.setDisplayZoomControls(false)
            web_view_bus_detail.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            web_view_bus_detail.setScrollbarFadingEnabled(false)
            web_view_bus_detail.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.visibility = View.GONE
                    web_view_bus_detail.visibility = View.VISIBLE
                }
            }
            // With class 5 and section A the query ends in class=5&section=A. A missing session or
            // school id preference falls back to an empty value, such as school_id=.
            web_view_bus_detail.loadUrl("http://portal.example/api_new/admin/app-hostel-detail.php?session=$session&school_id=$schoolId&class=$className&section=$section")
        }
    }
}
